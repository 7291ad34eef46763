/*
 * Draws an axis-aligned rectangle with a fill paint and, when the stroke width is above zero, an
 * outline in the stroke colour over it. Both paints are set up once in the constructor from a
 * Style holding the three values, then reused for every draw.
 */
package com.misaren.wordhelp.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectPainter {
	private final Paint fillPaint;
	private final Paint strokePaint;
	private Style style;

	public RectPainter(int fillColor, int strokeWidth, int strokeColor) {
		this(new Style(fillColor, strokeWidth, strokeColor));
	}

	/**
	 * A negative stroke width leaves the stroke paint at its defaults; a width of 0 sets it up,
	 * but draw still skips the outline because it tests for a width above zero.
	 */
	private RectPainter(Style style) {
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.style = style;
		this.fillPaint.setColor(style.fillColor);
		if (style.strokeWidth >= 0) {
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setStrokeWidth(style.strokeWidth);
			this.strokePaint.setColor(style.strokeColor);
		}
	}

	public void draw(Canvas canvas, float x0, float y0, float x1, float y1) {
		// Both alpha values are read before drawing and set back afterwards, so each paint ends
		// with the alpha it started with.
		int alpha = fillPaint.getAlpha();
		int strokeAlpha = strokePaint != null ? strokePaint.getAlpha() : 0;
		boolean hasStroke = strokePaint.getStrokeWidth() > 0;
		// The fill goes first so the outline is painted on top of it.
		canvas.drawRect(x0, y0, x1, y1, fillPaint);
		if (hasStroke) {
			canvas.drawRect(x0, y0, x1, y1, strokePaint);
		}
		fillPaint.setAlpha(alpha);
		if (hasStroke) {
			strokePaint.setAlpha(strokeAlpha);
		}
	}

	static final class Style {
		final int fillColor;
		final int strokeWidth;
		final int strokeColor;

		Style(int fillColor, int strokeWidth, int strokeColor) {
			this.fillColor = fillColor;
			this.strokeWidth = strokeWidth;
			this.strokeColor = strokeColor;
		}
	}
}
