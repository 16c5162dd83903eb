/*
 * Base for scene2d actors backed by a Box2D body, where the body is the source of truth for
 * position and rotation. Actor coordinates are recomputed from the body's centre minus half the
 * sprite size whenever they are read. Subclasses supply createBody, and initalActor builds the
 * body, tags it with this actor as user data and resets state. Visibility and body activity are
 * kept in step. Actions run only in the playing state unless actInNonPlayingState is set. Pixel
 * and meter units are converted through Box2DElementFactory.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;

public abstract class WorldActor extends Actor implements Disposable {
    public boolean shouldRemove = false;
    protected GameWorld gameWorld = null;
    protected Sprite sprite = null;
    protected Body body = null;
    /**
     * Pixel shift applied to the sprite only while drawing; the setters reject magnitudes above
     * 20.
     */
    protected Vector2 spriteOffset = new Vector2();
    protected boolean actInNonPlayingState = false;
    /**
     * Shared scratch vector that getVel returns, so callers must copy it before the next getVel or
     * setVel.
     */
    private Vector2 veltmp = new Vector2();
    Vector2 hitPos = new Vector2();

    private QueryCallBackAABB queryCallBack = new QueryCallBackAABB();

    public WorldActor() {
        super();
    }

    /**
     * initalActor calls the abstract createBody before a subclass constructor body runs, so
     * createBody can use only its parameters and not subclass fields.
     */
    public WorldActor(GameWorld gameWorld, Sprite sprite) {
        initalActor(gameWorld, sprite);
    }

    public static void setOnBlockBox(Group actorGroup, boolean visible) {
        for (Actor actor : actorGroup.getChildren()) {
            if (actor instanceof WorldActor) {
                WorldActor wa = (WorldActor) actor;
                wa.setOnBlockBox(visible);
            }
            // Nested groups are still searched after the error is logged.
            if (actor instanceof Group) {
                Log.e("you are using recursion in setVisibleAll, are you sure?.");
                setOnBlockBox((Group) actor, visible);
            }
        }
    }

    @Override
    public void act(float delta) {
        // Outside GS_PLAYING, actions are frozen unless this actor opts in.
        if (gameWorld.isInState(GameWorld.GS_PLAYING) || actInNonPlayingState) {
            super.act(delta);
        }
    }

    public Action addTailAnimation(TextureRegion region, float frameDuration, float tailLiveTime) {
        Animation aniTail = new Animation(frameDuration, region);
        WorldAnimationPlayer woAnimationPlayer = getWorld().getWorldAnimationPlayer();
        WorldAnimationPlayer.TailAniamtionPutter action = WorldAnimationPlayer.getTailPutter(aniTail, tailLiveTime, woAnimationPlayer);
        addAction(action);
        return action;
    }

    public boolean canCollidWith(WorldActor other) {
        return true;
    }

    protected abstract Body createBody(GameWorld gameWorld, Sprite sprite);

    /**
     * The body is destroyed only when both body and world are set. Its user data is cleared before
     * destroyBody, and the world reference is dropped with it.
     */
    public void dispose() {
        sprite = null;
        if (body != null && gameWorld != null) {
            body.setUserData(null);
            gameWorld.getBox2DWorld().destroyBody(body);
            body = null;
            gameWorld = null;
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible()) return;
        setInfoForSprite();
        // The offset is applied with translate and then undone, so the sprite's stored position
        // stays equal to the body-derived one.
        boolean drawOffset = (spriteOffset.x != 0f) || (spriteOffset.y != 0f);

        if (drawOffset) {
            sprite.translate(spriteOffset.x, spriteOffset.y);
        }
        drawSprite(batch, parentAlpha);

        if (drawOffset) {
            sprite.translate(-spriteOffset.x, -spriteOffset.y);
        }
    }

    protected void drawSprite(Batch batch, float parentAlpha) {
        sprite.draw(batch, parentAlpha);
    }

    public boolean getActInNonPlayingState() {
        return actInNonPlayingState;
    }

    public Body getBody() {
        return body;
    }

    public float getBodyX() {
        return Box2DUtils.getBodyX(body);
    }

    public float getBodyY() {
        return Box2DUtils.getBodyY(body);
    }

    public GameInfo getGameInfo() {
        return getWorld().getScreen().getGame().gameInfo;
    }

    @Override
    public float getHeight() {
        return sprite.getHeight();
    }

    public float getOffsetX() {
        return spriteOffset.x;
    }

    public float getOffsetY() {
        return spriteOffset.y;
    }

    public float getRotation() {
        return Box2DUtils.getBodyAngle(body);
    }

    public SetPositionAction getSetPositionAction(float x, float y) {
        SetPositionAction sPA = Actions.action(SetPositionAction.class);
        sPA.init(this, x, y);
        return sPA;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public Vector2 getVel() {
        // Converts meters to pixels in place on the scratch vector.
        Vector2 vec2 = veltmp.set(body.getLinearVelocity());
        Box2DElementFactory.mToP(vec2);
        return vec2;
    }

    @Override
    public float getWidth() {
        return sprite.getWidth();
    }

    public GameWorld getWorld() {
        return gameWorld;
    }

    @Override
    public float getX() {
        // Reading also writes back: a body centre x of 100 with width 40 stores and returns 80.
        super.setX(getBodyX() - getWidth() / 2f);
        return super.getX();
    }

    @Override
    public float getY() {
        super.setY(getBodyY() - getHeight() / 2f);
        return super.getY();
    }

    public void hideByAction() {
        addAction(Actions.hide());
    }

    protected void initalActor(GameWorld gameWorld, Sprite sprite) {
        this.shouldRemove = false;
        this.gameWorld = gameWorld;
        setSprite(sprite);
        // createBody reads the sprite's bounds, so setSprite must come first. setVisible reads
        // body.isActive, so the body must exist before it is called.
        body = createBody(gameWorld, sprite);
        body.setUserData(this);
        spriteOffset.set(0f, 0f);
        actInNonPlayingState = false;
        setVisible(true);
        // clear drops all actions and listeners, so subclasses must add listeners after this
        // constructor runs, as Shield does.
        clear();
        // super.setPosition stores the body-derived corner without moving the body again.
        super.setPosition(getX(), getY());
    }

    protected void positionChanged() {
    }

    protected void putParEffect(ParticalEffectPutter wpg, int effectIndex) {
        hitPos.set(getBodyX(), getBodyY());
        gameWorld.stageToLocalCoordinates(hitPos);
        wpg.putPartical(effectIndex, hitPos.x, hitPos.y);
    }

    /**
     * Converts the actor's pixel rectangle to meters and returns true if any overlapping fixture
     * is neither a sensor nor part of a Ball.
     */
    public boolean queryAABB() {
        float px = getX(), py = getY();
        px += getWidth();
        py += getHeight();
        float pax = Box2DElementFactory.pToM(getX());
        float pay = Box2DElementFactory.pToM(getY());
        float pbx = Box2DElementFactory.pToM(px);
        float pby = Box2DElementFactory.pToM(py);
        // The callback is reused, so the flag is reset before each query.
        queryCallBack.hasObstacle = false;
        getWorld().getBox2DWorld().QueryAABB(queryCallBack, pax, pay, pbx, pby);
        return queryCallBack.hasObstacle;
    }

    public void refresh() {
        super.setX(getX());
        super.setY(getY());
        super.setSize(getWidth(), getHeight());
    }

    public void rotate(float degree) {
        super.rotateBy(degree);
        // The final angle is the body's current angle plus degree, written to both the actor and
        // the body.
        setRotation(getRotation() + degree);
    }

    public void setActInNonPlayingState(boolean actInNonPlayingState) {
        this.actInNonPlayingState = actInNonPlayingState;
    }

    /**
     * Takes centre coordinates, unlike setPosition: a centre of (50, 50) with a 40x20 sprite
     * stores the corner as (30, 40).
     */
    public void setBodyPosition(float x, float y) {
        super.setPosition(x - getWidth() / 2, y - getHeight() / 2);
        Box2DUtils.setPosition(getBody(), x, y);
        positionChanged();
    }

    protected void setInfoForSprite() {
        float x = getX();
        float y = getY();
        sprite.setPosition(x, y);
        sprite.setRotation(getRotation());
        sprite.setColor(getColor());
        super.setPosition(x, y);
    }

    public void setOffset(float x, float y) {
        setOffsetX(x);
        setOffsetY(y);
    }

    public void setOffsetX(float x) {
        // An offset above 20 in magnitude is logged and ignored, leaving the previous value.
        if (Math.abs(x) > 20) {
            Log.e("offsetX is too large.....:" + x);
        } else {
            spriteOffset.x = x;
        }
    }

    public void setOffsetY(float y) {
        if (Math.abs(y) > 20) {
            Log.e("offsetY is too large....:" + y);
        } else {
            spriteOffset.y = y;
        }
    }

    public void setOnBlockBox(boolean b) {
        setVisible(b);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // x and y are the lower-left corner and the body gets the centre: x = 10 with width 40
        // puts the body at 30.
        float px = x + getWidth() / 2;
        float py = y + getHeight() / 2;
        Box2DUtils.setPosition(getBody(), px, py);
        positionChanged();
    }

    public void setPositionByAction(float x, float y) {
        addAction(getSetPositionAction(x, y));
    }

    @Override
    public void setRotation(float degree) {
        super.setRotation(degree);
        Box2DUtils.setAngle(getBody(), degree);
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    public void setVel(float velX, float velY) {
        veltmp.set(velX, velY);
        Box2DElementFactory.pToM(veltmp);
        Box2DUtils.setVel(this.body, veltmp);
    }

    @Override
    public void setVisible(boolean b) {
        // Acts when either flag differs from b, so a mismatch between actor visibility and body
        // activity is also repaired.
        if (b != isVisible() || b != body.isActive()) {
            super.setVisible(b);
            body.setActive(b);
        }
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        // getY re-derives y from the body, so only x actually changes.
        setPosition(x, getY());
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        setPosition(getX(), y);
    }

    public void showByAction() {
        if (!isVisible()) {
            addAction(Actions.show());
        }
    }

    public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {

    }

    private final class QueryCallBackAABB implements QueryCallback {
        public boolean hasObstacle = false;

        @Override
        public boolean reportFixture(Fixture fixture) {
            boolean out = true;
            // Ball fixtures and sensors are ignored. Returning false at the first obstacle ends
            // the query early.
            if (!(fixture.getBody().getUserData() instanceof Ball) && !fixture.isSensor()) {
                out = false;
                hasObstacle = true;
            }
            return out;
        }
    }

    /**
     * One-shot action that moves the actor at its turn in the action queue; instances come from
     * Actions.action via getSetPositionAction.
     */
    public static class SetPositionAction extends Action {
        WorldActor actor;

        private float x, y;

        @Override
        public boolean act(float delta) {
            if (actor != null) {
                actor.setPosition(x, y);
            }
            // Always reports done, so it runs exactly once.
            return true;
        }

        public void init(WorldActor actor, float x, float y) {
            this.actor = actor;
            this.x = x;
            this.y = y;
        }

    }
}
