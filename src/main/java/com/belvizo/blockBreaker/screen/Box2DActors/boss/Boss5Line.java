/*
 * Boss5Line is one arm of a Boss_5 ring: a dynamic body turned 72 degrees per index about a pivot
 * one circle radius below its sprite's centre, carrying a band of arc fixtures and a small ball
 * fixture. Contacts spawn hit particles, and only a hit on the ball fixture is reported to the
 * parent through arcBallIsHit. drawSprite paints the line and then the ball with the same pivot
 * and rotation, so both turn together. invalidArcFix queues a one-shot action that applies
 * setFixFiltAll to every arc fixture and stops the line from being drawn.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss5Line extends WorldActor {

    final Boss_5 parent;
    final int index;
    Animation<TextureRegion> lineAnim;
    Animation<TextureRegion> ballAnim;
    Fixture ballFix;
    /**
     * This is the ball image's offset from the line sprite's corner; drawSprite shifts the ball by
     * it, and createBody uses it to place the ball fixture.
     */
    final int ballOffsetX = 57;
    final int ballOffsetY = -15;
    final float ballRadis = 13;
    /**
     * The ball size is read once from frame 0 and is then used to draw every ball frame.
     */
    final float ballWidth;
    final float ballHeight;
    Array<Fixture> arcFixArray;
    /**
     * The queued action sets this; once it is true the line frames are skipped, but the ball is
     * still drawn.
     */
    private boolean arcFilterAll = false;

    public Boss5Line(final Boss_5 parent, final int index, final GameWorld gameWorld, float x, float y) {
        super(gameWorld, getSprite(gameWorld, x, y, index));
        this.parent = parent;
        this.index = index;
        TextureAtlas atlas = gameWorld.getScreen().getSkin().getAtlas();
        TextureRegion[] lineTextures = new TextureRegion[7];
        lineTextures[0] = atlas.findRegion("boss_5_line_0");
        lineTextures[1] = atlas.findRegion("boss_5_line_1");
        lineTextures[2] = atlas.findRegion("boss_5_line_2");
        lineTextures[3] = atlas.findRegion("boss_5_line_3");
        lineTextures[4] = atlas.findRegion("boss_5_line_4");
        lineTextures[5] = atlas.findRegion("boss_5_line_5");
        lineTextures[6] = atlas.findRegion("boss_5_line_6");
        lineAnim = new Animation<TextureRegion>(0.1f, lineTextures);
        lineAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        TextureRegion[] ballTextures = new TextureRegion[7];
        ballTextures[0] = atlas.findRegion("boos_5_ball_0");
        ballTextures[1] = atlas.findRegion("boos_5_ball_1");
        ballTextures[2] = atlas.findRegion("boos_5_ball_2");
        ballTextures[3] = atlas.findRegion("boos_5_ball_3");
        ballTextures[4] = atlas.findRegion("boos_5_ball_4");
        ballTextures[5] = atlas.findRegion("boos_5_ball_5");
        ballTextures[6] = atlas.findRegion("boos_5_ball_6");
        ballAnim = new Animation<TextureRegion>(0.1f, ballTextures);
        ballAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        ballWidth = RendingUtils.getWidth(ballAnim.getKeyFrame(0));
        ballHeight = RendingUtils.getHeight(ballAnim.getKeyFrame(0));
        listener = new WorldContactListener.ContactEventListener() {

            @Override
            public void beginContact(WorldContactListener.BeginContactEvent event) {
                Contact contact = event.getContact();
                // Only the first manifold point is used; mToP converts it in place back to the
                // sprite coordinates that the particles are placed in.
                Vector2 point = contact.getWorldManifold().getPoints()[0];
                Box2DElementFactory.mToP(point);
                ParticalEffectPutter parPutter = getWorld().getScreen().parPutter;
                // The fixture check decides the outcome: only the ball fixture notifies the
                // parent, and it uses the large hit particle; every other fixture of this body uses
                // the small one.
                if (contact.getFixtureA() == ballFix || contact.getFixtureB() == ballFix) {
                    parPutter.putPartical(ParticalEffectPutter.hit_l, point.x, point.y);
                    parent.arcBallIsHit(Boss5Line.this);
                } else {
                    parPutter.putPartical(ParticalEffectPutter.hit_s, point.x, point.y);
                }
            }
        };
        this.addListener(listener);
    }

    /**
     * Arms are 72 degrees apart, so five consecutive indices cover a full turn; index 3 gives 216
     * degrees.
     */
    public static float getAngleOffset(int index) {
        return 72 * index;
    }

    public static Sprite getSprite(GameWorld gameWorld, float x, float y, int index) {
        Sprite sprite = GetBoss.getSprite(gameWorld, x, y, "boss_5_line_0");
        sprite.setRotation(getAngleOffset(index));
        // The origin sits one circle radius below the sprite's centre, so the rotation swings the
        // sprite around that shared point instead of spinning it in place.
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2 - Boss_5.getCircleRadius());
        return sprite;
    }

    @Override
    protected Body createBody(GameWorld gameWorld, Sprite sprite) {
        float circleRadius = Boss_5.getCircleRadius();

        // The body is placed at the sprite's rotation origin, the shared pivot, and takes the
        // sprite's rotation, converted to radians, as its angle.
        float centerX = sprite.getX() + sprite.getOriginX();
        float centerY = sprite.getY() + sprite.getOriginY();

        BodyDef def = new BodyDef();
        def.position.x = Box2DElementFactory.pToM(centerX);
        def.position.y = Box2DElementFactory.pToM(centerY);
        def.type = BodyDef.BodyType.DynamicBody;
        def.angle = MathUtils.degreesToRadians * sprite.getRotation();

        Body body = gameWorld.getBox2DWorld().createBody(def);
        // The arc runs from 54 to 126 degrees, a 72-degree span centred straight up that matches
        // the spacing from getAngleOffset, and its radius is 4 beyond the circle radius.
        arcFixArray = Box2DElementFactory.createArcFix(body, 0, 0, circleRadius + 4, 54, 126, 4);
        // The ball fixture's centre is given relative to the body origin, from the sprite corner
        // plus the ball offset, so it turns with the body.
        ballFix = Box2DElementFactory.createSolidCircleFix(body, ballOffsetX + sprite.getX() + 22 - centerX,
                ballOffsetY + sprite.getY() + 22 - centerY, ballRadis);
        Box2DUtils.setGraCenter(body, 0, 0);
        Box2DUtils.setMass(body, 7);
        Log.l("lineMass:" + body.getMass());
        return body;
    }

    @Override
    protected void drawSprite(Batch batch, float parentAlpha) {
        float stateTime = getWorld().getPlayingTC().getCurrentTime();

        // The render info comes from a pool and is reset first, because a pooled object keeps
        // whatever its last user left in it; it is freed only after both draws.
        RendingUtils.RendingInfo info = Pools.obtain(RendingUtils.RendingInfo.class);
        info.reset();
        info.x = getX();
        info.y = getY();
        info.width = getWidth();
        info.height = getHeight();
        info.originX = info.width / 2;
        // originY works out to height/2 minus the parent's bossRadis, so the line turns about a
        // point that far below its centre.
        info.originY = -(parent.bossRadis - (info.height / 2));
        info.rotation = getRotation();
        info.color = getColor().toFloatBits();
        if (!arcFilterAll) {
            RendingUtils.drawRegion(batch, lineAnim.getKeyFrame(stateTime), info);
        }

        info.x += ballOffsetX;
        info.y += ballOffsetY;
        info.width = ballWidth;
        info.height = ballHeight;
        // Moving the position by the ball offset while moving the origin by the opposite amount
        // keeps the pivot at the same point: with x = 100 and originX = 40, x becomes 157 and
        // originX becomes -17, and x + originX stays 140.
        info.originX -= ballOffsetX;
        info.originY -= ballOffsetY;

        RendingUtils.drawRegion(batch, ballAnim.getKeyFrame(stateTime), info);
        Pools.free(info);
    }

    private WorldContactListener.ContactEventListener listener;

    public boolean getArcFilterAll() {
        return arcFilterAll;
    }

    /**
     * The sprite is centred one circle radius above the body position.
     */
    @Override
    public float getY() {
        // Rotation is not applied here; for example, a body Y of 200, a circle radius of 90 and a
        // height of 40 give 200 + 90 - 20 = 270.
        return getBodyY() + Boss_5.getCircleRadius() - getHeight() / 2;
    }

    private Action action = new Action() {
        // Returning true makes the actor drop this action after a single run, which also clears
        // the action's actor.
        public boolean act(float delta) {
            for (Fixture fix : arcFixArray) {
                Box2DUtils.setFixFiltAll(fix);
            }
            arcFilterAll = true;
            return true;
        }
    };

    public void invalidArcFix() {
        // getActor is non-null only while the action is queued, so a second call before the next
        // act throws instead of queuing it twice; once the action has run, it can be queued again.
        if (action.getActor() != null) {
            throw new RuntimeException("action which invalid arcFix is executing.");
        }
        addAction(action);
    }
}
