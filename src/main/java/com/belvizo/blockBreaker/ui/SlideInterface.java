package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * A listener that slides its content page by page, by drag or by the arrows.
 */
public interface SlideInterface extends EventListener {
	/**
	 * True while a slide is under way, whether by drag or by arrow.
	 */
	boolean isMoving();

	void leftArrow();

	void rightArrow();
}
