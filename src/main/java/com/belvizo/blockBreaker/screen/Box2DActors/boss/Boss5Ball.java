/*
 * Boss5Ball is a world actor that draws a looping animated ball and keeps a reference to its
 * Boss_5. The constructor starts from the sprite GetBoss returns for the first ball frame and
 * builds the animation from the skin's atlas. createBody gives it a body at the sprite's centre
 * with a rectangle fixture the size of the sprite, and drawSprite picks each frame from the
 * world's play clock.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss5Ball extends WorldActor {

    final Boss_5 parent;
    Animation<TextureRegion> animation;

    public Boss5Ball(Boss_5 parent, GameWorld gameWorld, float x, float y) {
        super(gameWorld, GetBoss.getSprite(gameWorld, x, y, "boos_5_ball_0"));
        this.parent = parent;

        TextureAtlas atlas = gameWorld.getScreen().getSkin().getAtlas();
        // Twelve slots hold frames 0 up to 6 and then back down to 1, so under plain LOOP the ball
        // plays forward and then backward, and the end frames 0 and 6 each show once per swing
        // instead of twice in a row.
        TextureRegion[] textures = new TextureRegion[12];
        textures[0] = atlas.findRegion("boos_5_ball_0");
        textures[1] = atlas.findRegion("boos_5_ball_1");
        textures[2] = atlas.findRegion("boos_5_ball_2");
        textures[3] = atlas.findRegion("boos_5_ball_3");
        textures[4] = atlas.findRegion("boos_5_ball_4");
        textures[5] = atlas.findRegion("boos_5_ball_5");
        textures[6] = atlas.findRegion("boos_5_ball_6");
        textures[7] = atlas.findRegion("boos_5_ball_5");
        textures[8] = atlas.findRegion("boos_5_ball_4");
        textures[9] = atlas.findRegion("boos_5_ball_3");
        textures[10] = atlas.findRegion("boos_5_ball_2");
        textures[11] = atlas.findRegion("boos_5_ball_1");
        // At 0.1 s per frame one full swing lasts 1.2 s, and the swing loops.
        animation = new Animation<TextureRegion>(0.1f, textures);
        animation.setPlayMode(Animation.PlayMode.LOOP);
    }

    @Override
    protected Body createBody(GameWorld gameWorld, Sprite sprite) {
        // The body goes at the sprite's centre rather than its lower-left corner, and the fixture
        // covers the sprite's full width and height.
        float centreX = sprite.getX() + sprite.getWidth() / 2;
        float centreY = sprite.getY() + sprite.getHeight() / 2;
        Body body = Box2DElementFactory.createEmptyBody(gameWorld, centreX, centreY);
        Box2DElementFactory.createRecFixture(body, centreX, centreY, sprite.getWidth(), sprite
                .getHeight());
        return body;
    }

    @Override
    protected void drawSprite(Batch batch, float parentAlpha) {
        // Frames follow the world's play clock rather than a delta kept by this actor, so every
        // actor that reads the same clock animates in step.
        float stateTime = getWorld().getPlayingTC().getCurrentTime();
        RendingUtils.drawRegion(batch, animation.getKeyFrame(stateTime), getX(), getY(), getColor());
    }

}
