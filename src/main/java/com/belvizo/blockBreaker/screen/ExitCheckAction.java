/*
 * Scene2d action that keeps running until no small full-screen ad shows and the exit dialog is
 * fully visible, then slides the dialog's parts into place and finishes.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.scenes.scene2d.Action;

class ExitCheckAction extends Action {
	final MenuScreen menuScreen;

	ExitCheckAction(MenuScreen screen) {
		this.menuScreen = screen;
	}

	@Override
	public boolean act(float delta) {
		if (!menuScreen.getGame().getPlat().isFullScreenSmallShowing()) {
			if (menuScreen.isShowExit() == 1) {
				menuScreen.adjustExitGroup(false);
			} else
				return false;
			return true;
		}
		return false;
	}

}
