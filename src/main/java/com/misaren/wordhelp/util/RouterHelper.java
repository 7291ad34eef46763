package com.misaren.wordhelp.util;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.MainActivity;

public class RouterHelper {
	public static <T> T findController(Controller router, String tag) {
		Controller childRouter = router.getTargetController();
		return childRouter == null
				? (T) ((MainActivity) router.getActivity()).getRouter().getControllerWithInstanceId(tag)
				: (T) childRouter;
	}
}
