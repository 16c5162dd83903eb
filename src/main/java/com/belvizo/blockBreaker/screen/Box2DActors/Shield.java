/*
 * A one-hit shield actor backed by a Box2D body. showShield plays a 0.4 s fade-in image animation
 * and then makes the actor visible, which also activates its body. Any contact that reaches
 * postSolve plays the wall sound, hides the shield and fades out an image copy at its position.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Shield extends WorldActor {
	/**
	 * Collision category bit 6 (value 64).
	 */
	public static final int CATEGORY = 1 << 6;
	/**
	 * One reused instance; while it waits in the action queue its actor is non-null, which is what
	 * isShowing tests.
	 */
	private VisibleAction showAction;

	public Shield(GameWorld gameWorld, Sprite sprite) {
		super(gameWorld, sprite);

		createVisibleAction();

		addListener(
				new WorldContactListener.ContactEventListener() {
					@Override
					public void postSolve(WorldContactListener.PostSolveEvent se) {
						SoundPlayer.hitWall(getWorld());
						addAction(Actions.hide());
						getWorld().getScreen().addImageAni(
								getShieldName(getWorld()),
								Actions.sequence(
										Actions.moveTo(getX(), getY()),
										Actions.fadeOut(0.4f, Interpolation.bounceOut)
								)
						);
					}

				}
		);

	}

	private void createVisibleAction() {
		showAction = new VisibleAction();
		showAction.setVisible(true);
	}

	public static String getShieldName(GameWorld gameWorld) {
		// The COLORFULL skin selects the alternate shield image.
		boolean colorfull = gameWorld.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL;
		return colorfull ? "shield_skin" : "shield";
	}

	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float h = sprite.getHeight();
		float w = sprite.getWidth();
		float x = sprite.getX();
		float y = sprite.getY();

		return Box2DElementFactory.createShield(gameWorld.getBox2DWorld(), x, y, w, h);
	}

	public boolean isShowing() {
		return showAction.getActor() != null;
	}

	/**
	 * Returns false and does nothing if the shield is visible or a show is already pending;
	 * otherwise it starts the fade-in and returns true.
	 */
	public boolean showShield() {
		boolean out = true;
		if(isShowing() || isVisible()) {
			out = false;
		}
		else {
			// With no pool, the action is not returned to a pool when it finishes, so this same
			// instance can be queued again.
			showAction.setPool(null);
			getWorld().getScreen().addImageAni(getShieldName(getWorld()), Actions.sequence(Actions.parallel(Actions.moveTo(getX(), getY()), Actions.alpha(0)), Actions.fadeIn(0.4f, Interpolation.bounceIn)));
			addAction(Actions.sequence(Actions.delay(0.4f), showAction));
		}

		return out;
	}
}
