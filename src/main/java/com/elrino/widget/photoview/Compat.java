/*
 * Posts a runnable to run after 1000 / 60 = 16 ms, about one frame at 60 fps.
 */
package com.elrino.widget.photoview;

import android.view.View;

public class Compat {

	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
	    view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}
	
}
