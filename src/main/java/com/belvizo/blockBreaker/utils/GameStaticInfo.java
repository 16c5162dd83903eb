/*
 * Holds the fixed 480 by 800 stage size, the live screen size read from libGDX graphics, and a
 * shared mutable orientation value.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;

public class GameStaticInfo {
	public static final int GAMESTAGEWIDTH = 480;
	public static final int GAMESTAGEHEIGHT = 800;

	public static final int getScreenHeight() {

		return Gdx.graphics.getHeight();
	}

	public static final int getScreenWidth() {
		return Gdx.graphics.getWidth();
	}

	public static int orientation = 0;

}
