package com.misaren.wordhelp.util;

import com.misaren.wordhelp.MainActivity;

public class RouterHelper {
	public static <T> T findRouter(com.bluelinelabs.conductor.d router, String tag) {
		com.bluelinelabs.conductor.d childRouter = router.j();
		return childRouter == null
				? (T) ((MainActivity) router.e()).generateRouterId().b(tag)
				: (T) childRouter;
	}
}
