package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * The world's bullets; spent ones go back to their pool (see ActorPool).
 */
public class BulletGroup extends ActorPool {

	/**
	 * Added to the board: while board.allowShot(), the board shoots a bullet upward from each of
	 * its ends every INTERVAL seconds of the given clock.
	 */
	public static class PutBulletAction extends Action {
		public static final float INTERVAL = 0.4f;
		BulletGroup bulletGroup;
		TimeCounter timeCounter;
		/**
		 * Starts one interval back, so the first shot is not held back by the interval.
		 */
		float lastShot = -INTERVAL;

		public void init(BulletGroup bulletGroup, TimeCounter timeCounter) {
			this.bulletGroup = bulletGroup;
			this.timeCounter = timeCounter;
		}

		@Override
		public boolean act(float delta) {
			Board board = (Board) getActor();
			if (board.allowShot() && timeCounter.isPast(lastShot + INTERVAL)) {
				lastShot = timeCounter.getCurrentTime();
				// 8 pixels in from each end: on a board 100 wide, the bullets leave 42 pixels to
				// either side of its centre.
				float half = board.getBoardWidth() / 2f - 8;
				float y = board.getBodyY() + board.getHeight() / 2f;
				bulletGroup.addActor(Bullet.getBullet(board.getWorld(), board.getBodyX() - half, y));
				bulletGroup.addActor(Bullet.getBullet(board.getWorld(), board.getBodyX() + half, y));
			}
			// Never finishes; it stays on the board and shoots whenever allowShot holds.
			return false;
		}
	}
}
