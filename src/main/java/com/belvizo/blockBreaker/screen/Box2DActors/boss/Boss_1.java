/*
 * Boss_1 is a snake of five Boss_1Ball children, joined in child order by revolute joints that can
 * bend up to 50 degrees each way. heads holds the first ball of each still-connected part:
 * clickBallOut splits the chain around a removed ball, and the level can be passed once no head
 * remains. A hit from a Ball spawns a particle and restarts a timed effect that speeds every ball
 * up and later ends the speed-up. The top label counts down from 15/15 with each childrenHited
 * call, and getPath lazily builds the track that draw(ShapeRenderer) outlines.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Log;

public class Boss_1 extends Group implements GameWorldEventManager.PassLevelDecider, GameScreen.ShapeDrawable {
    public static final int num = 10;
    public static final float startX = 80;
    public static final float startY = 600;
    public static final float radis = 80;
    public static final float ANGLELIMIT = 50;
    public static final String[] spriteName = {"boss_1_pink", "boss_1_yellow", "boss_1_green", "boss_1_blue","boss_1_purple"};
    public static final int[] minSegCount = {20, 15, 15, 10, 10};
    public static final Vector2[] pos = {new Vector2(379, 529), new Vector2(368.49374f, 568.6310f), new Vector2
            (339.73453f, 597.85266f), new Vector2(300.27612f, 608.98975f), new Vector2(260.48257f, 599.11694f)};
    /**
     * This is built once by getPath, and draw(ShapeRenderer) needs getPath to have run first.
     */
    private float[] path;
    /**
     * One joint definition and one anchor vector are reused for every joint that is created.
     */
    private RevoluteJointDef revDef = new RevoluteJointDef();
    /**
     * This is the hit count behind the top label, which shows 15 minus this value over 15.
     */
    private int childrenHited = 0;
    Vector2 anchor = new Vector2();
    protected GameWorld gameWorld;

    public Boss_1(final GameWorld gameWorld) {
        this.gameWorld = gameWorld;
        gameWorld.addAction(SetText.setText("15/15", gameWorld.getScreen().getGameScreenUI().getTopTime()));
        for (int i = 0; i < 5; i++) {
            Boss_1Ball ball = new Boss_1Ball(this, gameWorld, i);
            addActor(ball);
        }

        SnapshotArray<Actor> children = getChildren();
        // heads is still null while these joints are made, so createRevJoint skips its heads
        // update; each call joins child i to child i + 1.
        for (int i = 0; i < children.size - 1; i++) {
            createRevJoint(gameWorld, (Boss_1Ball) children.get(i), (Boss_1Ball) children.get(i + 1));
        }
        heads = new Array<Boss_1Ball>();
        // Only the first ball starts as a head, because every other ball has a ball before it.
        heads.add((Boss_1Ball) children.get(0));
        heads.sort();
        WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
            @Override
            public void beginContact(WorldContactListener.BeginContactEvent event) {
                // Only contact with a Ball counts; other actors touching the group are ignored.
                if (event.getAnotherActor() instanceof Ball) {
                    Contact contact = event.getContact();
                    Vector2 point = contact.getWorldManifold().getPoints()[0];
                    Box2DElementFactory.mToP(point);
                    gameWorld.getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, point.x, point.y);
                    speedUpEffect.reStartEffect();
                }
            }
        };
        this.addListener(listener);
        speedUpEffect = AutoRestoreAction.getAction(this, gameWorld.getPlayingTC(), new AutoRestoreAction.ProFun() {

            @Override
            public void restoreEffect(AutoRestoreAction action) {
                handleEscape(false);
            }

            @Override
            public void excuteEffect(AutoRestoreAction action) {
                handleEscape(true);
            }
        }, 0.5f);
        childrenHited = 0;
    }

    private AutoRestoreAction speedUpEffect;

    protected void handleEscape(boolean speedUp) {
        // Every child is changed, including balls already split off the chain.
        for (int i = 0; i < getChildren().size; i++) {
            Boss_1Ball ball = getBall(i);
            if (speedUp) {
                ball.speedUp();
            } else {
                ball.speedUpOver();
            }
        }

    }

    private boolean canCreate(Boss_1Ball ball, float ball1Angle) {
        // Only a ball with a predecessor is checked: the new joint direction must lie strictly
        // within 47 degrees of that predecessor's body angle, so 30 against -20 (a difference of
        // 50) is refused.
        if (ball.last != null) {
            float ball2Angle = 180 / (float) Math.PI * ball.last.getBody().getAngle();
            float sub = ball1Angle - ball2Angle;
            if (!(sub > -47) || !(sub < 47)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if any child strictly between the two indices is visible.
     *
     * @param index   - start index, exclusive.
     * @param toIndex - end index, exclusive.
     */
    private boolean checkLoop(int index, int toIndex) {
        for (int i = index + 1; i < toIndex; i++) {
            if (getChildren().get(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

    public void createRevJoint(GameWorld gameWorld, Boss_1Ball ball2, Boss_1Ball ball1) {

        // After the swap ball1 holds the lower index, so ball1 is the earlier ball and ball2 is
        // the one after it.
        if (ball1.index >= ball2.index) {
            Boss_1Ball temp = ball1;
            ball1 = ball2;
            ball2 = temp;
        }
        // Two balls are not joined directly while any ball between them is still visible, nor
        // joined twice.
        if (checkLoop(ball1.index, ball2.index) || ball1.next == ball2) {
            return;
        }
        // The angle points from ball2 to ball1 in degrees; ball1 at (100, 0) and ball2 at (0, 0)
        // give 0.
        float ball1Angle = MathUtils.radiansToDegrees * MathUtils.atan2(ball1.getBodyY() - ball2.getBodyY(), ball1.getBodyX() -
                ball2.getBodyX());
        if (!canCreate(ball1, ball1Angle)) {
            Log.l("create revJoint failed.");
            return;
        }

        ball1.setRotation(ball1Angle);
        // ball2 takes this rotation as well, but only when nothing follows it yet.
        if (ball2.next == null) {
            ball2.setRotation(ball1Angle);
        }
        ball1.next = ball2;
        // A ball that now has neighbours on both sides gets setContactBlock(false), and the same
        // check runs for ball2 below.
        if (ball1.last != null) {
            ball1.setContactBlock(false);
        }
        ball2.last = ball1;
        if (ball2.next != null) {
            ball2.setContactBlock(false);
        }

        if (heads != null) {
            // ball2 now has a predecessor, so it stops being a head.
            heads.removeValue(ball2, true);
        }

        if (ball1Angle != 0) {
            Log.l("ball1Angle:" + ball1Angle);
        }
        anchor.set(ball2.getBody().getPosition());
        revDef.enableLimit = true;
        revDef.lowerAngle = -ANGLELIMIT * MathUtils.degreesToRadians;
        revDef.upperAngle = ANGLELIMIT * MathUtils.degreesToRadians;
        // initialize sets the local anchors and a reference angle from the current poses; the
        // reference angle is then reset to 0, so the limit of 50 degrees each way is measured from
        // equal body angles rather than from the pose at the moment of joining.
        revDef.initialize(ball1.getBody(), ball2.getBody(), anchor);
        revDef.referenceAngle = 0.0f;
        gameWorld.getBox2DWorld().createJoint(revDef);
    }

    @Override
    public boolean volatileDecider() {
        return false;
    }

    protected void childrenHited() {
        childrenHited++;
        Label timeLabel = gameWorld.getScreen().getGameScreenUI().getTopTime();
        // For example, the third hit sets the label to 12/15.
        timeLabel.setText(15 - childrenHited + "/" + 15);
        TimeRemainTip.addShineAction(timeLabel, Color.GREEN);
    }

    @Override
    public boolean allowPassLevel() {
        // This is true only after clickBallOut has removed every head without a following ball
        // taking its place.
        return heads.size == 0;
    }

    private Array<Boss_1Ball> heads;

    public Array<Boss_1Ball> getHeads() {
        return heads;
    }

    /**
     * Takes a dead ball out of the snake: the ball after it becomes a head, and the ball before it
     * ends its part.
     */
    public void clickBallOut(Boss_1Ball ball) {
        heads.removeValue(ball, true);
        if (ball.last != null) {
            ball.last.next = null;
        }
        if (ball.next != null) {
            ball.next.last = null;
            // The follower becomes a new head, and heads is sorted again into Boss_1Ball's natural
            // order.
            heads.add(ball.next);
            heads.sort();
        }
        // Both links of the removed ball are cleared, so it no longer belongs to any part.
        ball.last = null;
        ball.next = null;
    }

    public Boss_1Ball getBall(int index) {
        // An index out of range gives null instead of throwing.
        if (index < 0 || index >= getChildren().size) {
            return null;
        }
        return (Boss_1Ball) getChildren().get(index);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void draw(ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // Each step joins one point to the next, shifted by startX and 550; three points (six
        // floats) give two segments.
        for (int i = 0; i < path.length - 3; i += 2) {
            shapeRenderer.line(path[i] + startX, path[i + 1] + 550, path[i + 2] + startX, path[i + 3] + 550);
        }
        shapeRenderer.end();
    }

    public float[] getPath() {
        // The path is built on the first call and cached, so every caller receives this same
        // array.
        if (path == null) {
            float[] arc1 = FoldLineMove.generateCirclePoints(80, 0, 0, 0, 90, 5);
            Vector2[] bezPoints = new Vector2[]{new Vector2(80, -80), new Vector2(160, -80),
                    new Vector2(160, 80), new Vector2(240, 80)};
            float[] bezia1 = FoldLineMove.generateBeziaPoints(bezPoints, 10);
            float[] arc2 = FoldLineMove.generateCirclePoints(240, 0, 240, 80, -90, 5);

            // first half: arc, bezier curve, arc
            float[] part1 = FoldLineMove.catPoints(arc1, bezia1, arc2);

            float[] arc3 = FoldLineMove.generateCirclePoints(240, 0, 320, 0, -90, 5);
            Vector2[] bezPoints2 = new Vector2[]{new Vector2(240, -80), new Vector2(160, -80),
                    new Vector2(160, 80), new Vector2(80, 80)};
            float[] bezia2 = FoldLineMove.generateBeziaPoints(bezPoints2, 10);
            float[] arc4 = FoldLineMove.generateCirclePoints(80, 0, 80, 80, 90, 5);

            float[] part2 = FoldLineMove.catPoints(arc3, bezia2, arc4);

            // The halves are joined in order: arc1, bezia1, arc2, then arc3, bezia2, arc4.
            path = FoldLineMove.catPoints(part1, part2);
            // Only the odd slots, the y values, are scaled, so a y of 80 becomes 60.
            for (int i = 1; i < path.length; i += 2) {
                // squash the path vertically
                path[i] = path[i] * 0.75f;
            }
        }
        return path;
    }


}
