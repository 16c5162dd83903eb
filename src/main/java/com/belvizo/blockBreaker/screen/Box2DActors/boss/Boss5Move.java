/*
 * Boss5Move drives a Boss_5 between five fixed waypoints, the four corners of a square and its
 * centre. Whenever no move is pending, update picks a new waypoint and queues a random delay of 2
 * to 4 seconds followed by a kinematic move at speed 50. It then waits for the move's callback
 * before it schedules another.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;

public class Boss5Move {

    final Boss_5 boss5;
    final float moveVel = 50;
    Vector2[] points;

    public Boss5Move(Boss_5 boss5) {
        points = new Vector2[]{new Vector2(150, 350), new Vector2(350, 350), new Vector2(350, 550), new Vector2(150,
                550), new Vector2(250, 450)};
        this.boss5 = boss5;
    }

    boolean moveIsOver = true;
    int pointsIndex = 0;

    private void updatePointIndex() {
        int temp = MathUtils.nextInt(points.length - 1);
        // A draw equal to the current index is replaced by the last point, the centre (250, 450),
        // so the boss does not pick the point it is already at.
        pointsIndex = temp == pointsIndex ? points.length - 1 : temp;
    }

    public void update(float delta) {
        if (moveIsOver) {
            updatePointIndex();
            float targetX = points[pointsIndex].x;
            float targetY = points[pointsIndex].y;
            Box2DUtils.KinematicMove move = Box2DUtils.KineMove(boss5, targetX, targetY, moveVel, callBack);
            boss5.addAction(Actions.sequence(Actions.delay(MathUtils.rangeRandom(2f, 4f)), move));
            // This flag is cleared here and set again only by callBack, so update schedules at
            // most one move at a time.
            moveIsOver = false;
        }

    }

    private Box2DUtils.KineMoveCallBack callBack = new Box2DUtils.KineMoveCallBack() {

        @Override
        public void moveIsOver() {
            moveIsOver = true;
        }
    };

}
