/*
 * Finds the Controller a child should report to: its target controller when one is set, otherwise
 * the one the activity's router holds under the given instance id.
 */
package com.misaren.wordhelp.util;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.MainActivity;

public class RouterHelper {
	/**
	 * The cast to T is unchecked, and the fallback needs the activity to be a MainActivity.
	 */
	public static <T> T findController(Controller controller, String tag) {
		Controller target = controller.getTargetController();
		return target == null
				? (T) ((MainActivity) controller.getActivity()).getRouter().getControllerWithInstanceId(tag)
				: (T) target;
	}
}
