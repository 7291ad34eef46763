/*
 * Keeps one shared table of nine RectPainter objects, built once when the class loads, that other
 * code reads by index; the last entry differs from the rest in its middle argument.
 */
package com.misaren.wordhelp;

import android.graphics.Color;

import com.misaren.wordhelp.util.RectPainter;

public class ColorTheme {

	public static RectPainter[] palette = {
		new RectPainter(Color.WHITE, 2, Color.BLACK),
		new RectPainter(0xFF0087BF, 2, Color.BLACK),
		new RectPainter(0xFFBF544C, 2, Color.BLACK),
		new RectPainter(0xFF6FA655, 2, Color.BLACK),
		new RectPainter(0xFFDE9539, 2, Color.BLACK),
		new RectPainter(Color.BLACK, 2, Color.BLACK),
		new RectPainter(0xFFF8E564, 2, Color.BLACK),
		new RectPainter(Color.GREEN, 2, Color.BLACK),
		new RectPainter(0xFFA0A0A0, 3, Color.BLACK)
	};
}
