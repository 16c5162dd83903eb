/*
 * Builds and runs breakable bricks that take several hits, each hit showing the next sprite in a
 * prepared sequence until the last one is used up. The static factories turn a sprite name into a
 * Sprite[] and cache most of these arrays in the screen's Skin under that name, then take a pooled
 * instance and set it up through initalActor. Damage from balls, bullets, booms or makeDeath all
 * goes through decreaseHealthyDegree, which moves index and healthyDegree together. Scene bricks
 * also get a BlockHide callback that flies a copy of the brick toward a score position when it
 * disappears.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.mySprite.AnimationSprite;
import com.belvizo.blockBreaker.mySprite.Sence1Sprite;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Bullet;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Block_MutiHit extends Block implements Pool.Poolable {

    public static int blockid = 0;
    /**
     * Each new instance takes the next value of the static counter, and a pooled instance keeps
     * its id when it is reused.
     */
    public final int id = blockid++;

    /**
     * Damage stages in hit order; index points at the sprite now shown, and healthyDegree starts
     * at sprites.length.
     */
    Sprite[] sprites;
    int index;
    private float healthyDegree;

    public Block_MutiHit() {
    }

    public Block_MutiHit(GameWorld world, float x, float y, Sprite... sprites) {
        this();
        initalActor(world, x, y, sprites);
    }

    @SuppressWarnings("unused")
    protected static void debug(Skin skin) {
        // Logs the size and every key of the Sprite[] entries held by the skin.
        ObjectMap<String, Sprite[]> types = skin.getAll(Sprite[].class);
        String s;
        Log.l("-----------------------------");
        for (ObjectMap.Keys<String> i = types.keys(); i.hasNext(); ) {
            s = i.next();
            Log.l(types.size + "key:" + s);
        }
    }

    /**
     * Advances the sprite by the damage amount if a later stage exists, and otherwise removes the
     * block. With 4 sprites and damage 1, index goes 0→1→2→3 and the fourth hit fails 3 < 3, so
     * the block disappears. With damage 2 it goes 0→2, then 2 < 2 fails. In every path
     * healthyDegree ends at length − index − damage, which is at most 0 on removal, so isAlive
     * turns false then.
     */
    private void decreaseHealthyDegree(int argHealthyDegree) {
        // Guards against a second removal, since further hits can still arrive after the block has
        // gone.
        if (!isAlive()) {
            Log.e("die after die.................");
            return;
        }

        healthyDegree -= argHealthyDegree;
        if (index < sprites.length - argHealthyDegree) {
            index += argHealthyDegree;
            setSprite(sprites[index]);
        } else {
            // The world is told first, then the optional listener, then the block's own hide
            // action starts.
            getWorld().blockIsDisappear(this);
            if (blockHide != null)
                blockHide.blockHide();
            hideByAction();
        }

    }

    /**
     * @param spriteName: e.g brick_1_p
     */
    public static Block_MutiHit getBlock(BlockFactory blockFactory, float x, float y, String spriteName) {
        GameWorld world = blockFactory.getGameWorld();
        Skin skin = world.getScreen().getSkin();
        // Arrays are cached in the skin by sprite name, so later bricks of the same name reuse the
        // same stages.
        Sprite[] sprites = skin.optional(spriteName, Sprite[].class);
        if (sprites == null) {
            sprites = getSprites(world, spriteName);
            //need cache
            skin.add(spriteName, sprites);
        }

        // Names ending in "_r" are rebuilt on every call, because getColorSprites picks a random
        // pose suffix for them and a cached array would freeze one pose.
        if (spriteName.endsWith("_r"))
            sprites = getSprites(world, spriteName);


        return getMutiBlock(x, y, world, sprites);
    }


    @SuppressWarnings("IfCanBeSwitch")
    public static Sprite[] getSprites(GameWorld world, String spriteName) {
        // The last character selects the sequence kind: a colour letter gives the colour chain, a
        // digit 1–4 gives a countdown of numbered materials, and any other ending returns null.
        char lastChar = spriteName.charAt(spriteName.length() - 1);
        if (lastChar == 'p' || lastChar == 'g' || lastChar == 'y' || lastChar == 'r') {
            return getColorSprites(world, spriteName);
        } else if (lastChar == '1' || lastChar == '2' || lastChar == '3' || lastChar == '4') {
            return getMaterialSprites(world, spriteName);
        } else {
            return null;
        }
    }


    /**
     * add sprite to this block, the order is very important, the tail is the last! e.g.
     * name: 'brick_1_p'
     * -> sprites : brick_1_p, brick_1_g, brick_1_y, brick_1_r
     */
    private static Sprite[] getColorSprites(GameWorld world, String spriteName) {

        // Four slots fit the longest chain, p→g→y→r. Starting later in the chain leaves trailing
        // nulls, which removeNull trims.
        String[] names = new String[4];
        Sprite[] sprites = new Sprite[4];

        int nameIndex = 0;
        Skin skin = world.getScreen().getSkin();

        // Each matching step records the current name and rewrites it to the next colour, so the
        // later ifs cascade. "brick_1_g" yields brick_1_g, brick_1_y and brick_1_r plus a pose,
        // which gives 3 stages.
        if (spriteName.endsWith("_p")) {
            names[nameIndex] = spriteName;
            nameIndex++;
            spriteName = spriteName.replaceFirst("_p", "_g");
        }
        if (spriteName.endsWith("_g")) {
            names[nameIndex] = spriteName;
            nameIndex++;
            spriteName = spriteName.replaceFirst("_g", "_y");
        }
        if (spriteName.endsWith("_y")) {
            names[nameIndex] = spriteName;
            nameIndex++;
            spriteName = spriteName.replaceFirst("_y", "_r");
        }
        if (spriteName.endsWith("_r")) {
            // The red stage gets one of four poses, with the empty string meaning the plain name.
            String[] poses = new String[]{"", "0", "1", "2"};
            names[nameIndex] = spriteName + MathUtils.randomChoose(poses);
        }


        for (int j = 0; j < names.length; j++) {
            String name = names[j];
            if (name != null) {
                sprites[j] = skin.getSprite(name);
            } else {
                sprites[j] = null;
            }
        }

        return removeNull(sprites);
    }

    private static Sprite[] getMaterialSprites(GameWorld world, String spriteName) {

        String[] names = new String[4];
        Sprite[] sprites = new Sprite[4];
        Skin skin = world.getScreen().getSkin();
        // Only the final digit is parsed. For "wall_3", preName is "wall_" and the loop records
        // wall_3, wall_2 and wall_1, which gives 3 stages. A digit of at most 4 keeps this within
        // the four slots.
        String preName = spriteName.substring(0, spriteName.length() - 1);
        int index = Integer.parseInt(spriteName.substring(spriteName.length() - 1));
        int nameIndex = 0;
        String name = spriteName;

        while (index >= 1) {
            names[nameIndex] = name;
            index--;
            name = preName + index;
            nameIndex++;
        }


        for (int j = 0; j < names.length; j++) {
            String namej = names[j];
            if (namej != null) {
                sprites[j] = skin.getSprite(namej);
            } else {
                sprites[j] = null;
            }
        }

        return removeNull(sprites);
    }


    private static Block_MutiHit getMutiBlock(float x, float y, GameWorld world, Sprite... sprites) {
        // Instances come from the libGDX pool, so every field must be reset by initalActor rather
        // than by the constructor.
        Block_MutiHit block_mutiHit = Pools.obtain(Block_MutiHit.class);
        block_mutiHit.initalActor(world, x, y, sprites);
        // Kinematic bodies are not moved by collisions, so bricks stay put when struck.
        block_mutiHit.getBody().setType(BodyDef.BodyType.KinematicBody);
        return block_mutiHit;
    }

    public static Block_MutiHit getOnceBlock(BlockFactory blockFactory, float x, float y, String spriteName) {
        GameWorld world = blockFactory.getGameWorld();
        Skin skin = world.getScreen().getSkin();

        // Single-stage bricks are cached as a one-element array, so they break on the first unit
        // of damage.
        Sprite[] spr = skin.optional(spriteName, Sprite[].class);
        if (spr == null) {
            spr = new Sprite[]{skin.getSprite(spriteName)};
            skin.add(spriteName, spr);
        }
        return getMutiBlock(x, y, world, spr);
    }


    public static Block_MutiHit getSenceBlock(BlockFactory blockFactory, float x, float y, String spriteName) {
        GameWorld world = blockFactory.getGameWorld();
        // The COLORFULL skin setting switches every scene brick to its "_skin" artwork, both for
        // the brick and for the flying copy.
        int curSkin = world.getScreen().getGame().gameInfo.getSkin();
        Skin skin = world.getScreen().getSkin();
        final Drawable blockDrawable;
        Block_MutiHit aBlock = null;
        Drawable aniDrawable = null;

        final GameWorld world_f = world;
        if (spriteName.equals("scene_brick_2") || spriteName.equals("scene_brick_5")) {
            // Each branch puts its own one-element array under spriteName before calling
            // getOnceBlock. That way getOnceBlock finds it in the cache instead of building a
            // plain skin.getSprite(spriteName) array.
            if (skin.optional(spriteName, Sprite[].class) == null) {
                if (curSkin == GameInfo.COLORFULL) {
                    skin.add(spriteName, new Sprite[]{skin.getSprite(spriteName + "_skin")}, Sprite[].class);
                } else {
                    skin.add(spriteName, new Sprite[]{skin.getSprite(spriteName)}, Sprite[].class);
                }
            }
            if (curSkin == GameInfo.COLORFULL) {
                aniDrawable = skin.getDrawable(spriteName + "_skin");
            }
            aBlock = getOnceBlock(blockFactory, x, y, spriteName);
        } else if (spriteName.equals("scene_brick_1")) {
            if (skin.optional(spriteName, Sprite[].class) == null) {
                String name = curSkin == GameInfo.COLORFULL ? spriteName + "_skin" : spriteName;
                // Brick 1 is wrapped in Sence1Sprite, which gets the world's playing TC.
                skin.add(spriteName, new Sprite[]{new Sence1Sprite(world.getPlayingTC(), skin.getSprite(name))});
            }
            if (curSkin == GameInfo.COLORFULL) {
                aniDrawable = skin.getDrawable(spriteName + "_skin");
            }
            aBlock = getOnceBlock(blockFactory, x, y, spriteName);
        } else if (spriteName.startsWith("scene_brick_3")) {
            if (skin.optional(spriteName, Sprite[].class) == null) {

                if (curSkin == GameInfo.COLORFULL) {
                    skin.add(spriteName, new Sprite[]{skin.getSprite("scene_brick_3_skin")});
                } else {
                    TextureAtlas atlas = skin.getAtlas();
                    TextureRegion[] regions = new TextureRegion[]{atlas.findRegion("scene_brick_3_0"),
                            atlas.findRegion("scene_brick_3_1"),
                            atlas.findRegion("scene_brick_3_2"),
                            atlas.findRegion("scene_brick_3_3")};
                    // Without the colourful skin, bricks 3 and 4 animate through four atlas
                    // regions at 1/12 s per frame, so a full cycle takes one third of a second.
                    Animation animation = new Animation(1 / 12f, regions);
                    skin.add(spriteName, new Sprite[]{new AnimationSprite(world_f.getPlayingTC(), animation, skin.getSprite(spriteName))});
                }

            }
            if (curSkin == GameInfo.COLORFULL) {
                aniDrawable = skin.getDrawable("scene_brick_3_skin");
            }
            aBlock = getOnceBlock(blockFactory, x, y, spriteName);
        } else if (spriteName.startsWith("scene_brick_4")) {
            if (skin.optional(spriteName, Sprite[].class) == null) {
                if (curSkin == GameInfo.COLORFULL) {
                    skin.add(spriteName, new Sprite[]{skin.getSprite("scene_brick_4_skin")});
                } else {
                    TextureAtlas atlas = skin.getAtlas();
                    TextureRegion[] regions = new TextureRegion[]{atlas.findRegion("scene_brick_4_0"),
                            atlas.findRegion("scene_brick_4_1"), atlas.findRegion("scene_brick_4_2"),
                            atlas.findRegion("scene_brick_4_3")};
                    Animation animation = new Animation(1 / 12f, regions);
                    skin.add(spriteName, new Sprite[]{new AnimationSprite(world_f.getPlayingTC(), animation, skin.getSprite(spriteName))});
                }
            }
            if (curSkin == GameInfo.COLORFULL) {
                aniDrawable = skin.getDrawable("scene_brick_4_skin");
            }
            aBlock = getOnceBlock(blockFactory, x, y, spriteName);
        }


        // The flying copy uses the "_skin" drawable under the colourful skin, and otherwise the
        // drawable named spriteName. In the second case the error log below is always written.
        blockDrawable = aniDrawable == null ? skin.getDrawable(spriteName) : aniDrawable;
        if (aniDrawable == null) {
            Log.e("colAniDra is null");
        }
        final Block_MutiHit bl = aBlock;
        // The listener is set after getOnceBlock, because initalActor clears blockHide on every
        // pooled reuse.
        aBlock.blockHide = new BlockHide() {
            // One vector per block is reused on each call to hold the position.
            Vector2 blockPos = new Vector2();

            @Override
            public void blockHide() {
                WorldAnimationPlayer wp = world_f.getScreen().getWorldAnimationPlayer();
                // Takes the centre in parent coordinates and converts it to stage coordinates.
                // Subtracting half the size then gives the stage-space lower-left corner for the
                // drawable.
                blockPos.set(bl.getX() + bl.getWidth() / 2, bl.getY() + bl.getHeight() / 2);
                bl.getParent().localToStageCoordinates(blockPos);

                blockPos.sub(bl.getWidth() / 2, bl.getHeight() / 2);
                GameWorld world = bl.getWorld();
                Vector2 scorePos = world.senceCollected(bl);
                // The copy jumps to the brick's stage position, then spends 1 s easing with
                // pow2Out to the score point while shrinking to half size, and finally fades out
                // over 0.4 s.
                SequenceAction seqAction = Actions.sequence(
                        Actions.moveTo(blockPos.x, blockPos.y),
                        Actions.parallel(Actions.moveTo(scorePos.x, scorePos.y, 1f, Interpolation.pow2Out),
                                Actions.scaleTo(0.5f, 0.5f, 1f)),
                        Actions.fadeOut(0.4f));

                wp.addLogicAni(blockDrawable, seqAction);
                SoundPlayer.crashThing(world);
            }
        };

        return aBlock;
    }

    /**
     * Compacts non-null entries to the front. When there is no null it returns the same array
     * instance, and initalActor relies on that identity as its null test. Otherwise two pointers
     * swap later non-nulls into earlier null slots in place. For [a, null, c, null], tail stops at
     * c, which is swapped to index 1, head ends at 2 and count is 2. Trailing nulls, as the
     * builders produce, keep the order, but a null in the middle would pull a later stage forward.
     */
    private static Sprite[] removeNull(Sprite[] sprites) {
        boolean allNotNull = true;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                allNotNull = false;
                break;
            }
        }

        Sprite[] reSprs = sprites;
        if (!allNotNull) {
            int head = 0;
            int tail = sprites.length - 1;

            while (head < tail) {
                while (head < tail && sprites[head] != null) {
                    head++;
                }

                while (head < tail && sprites[tail] == null) {
                    tail--;
                }

                if (head < tail) {
                    Sprite tmp = sprites[head];
                    sprites[head] = sprites[tail];
                    sprites[tail] = tmp;
                }
            }
            // head stops where the pointers meet, and that slot counts only if it holds a sprite.
            int count = head + ((sprites[head] != null) ? 1 : 0);
            reSprs = new Sprite[count];
            for (int i = 0; i < count; i++) {
                reSprs[i] = sprites[i];
            }
        }

        return reSprs;
    }


    /**
     * A level may end only once this brick is gone.
     */
    public boolean allowPassLevel() {
        return !isAlive();
    }

    protected void boomedByBlock(Block boomedBlock) {
        decreaseHealthyDegree(1);
    }

    /**
     * Full health equals the number of stages, since each stage absorbs one unit of damage.
     */
    public float getFullHealDegree() {
        return sprites.length;
    }

    public float getHealthyDegree() {
        return healthyDegree;
    }

    protected void hitByBall(Ball ball) {
        super.hitByBall(ball);
        // The ball's force degree skips that many stages at once.
        decreaseHealthyDegree(ball.getForceDegree());
    }

    protected void hitByBullet(Bullet bullet) {
        super.hitByBullet(bullet);
        decreaseHealthyDegree(bullet.getDamageValue());
    }

    protected void initalActor(GameWorld argWorld, float x, float y, Sprite... argSprites) {
        // The first sprite sets the block's placement, so argSprites must be non-empty.
        super.initalActor(argWorld, GetBoss.locateAt(argSprites[0], x, y));
        index = 0;
        if (removeNull(argSprites) != argSprites) {
            throw new IllegalArgumentException("sprites must NOT contain null!!!");
        }
        sprites = argSprites;
        healthyDegree = sprites.length;
        // Clearing the listener stops a reused pooled block from keeping the scene callback of its
        // previous use.
        blockHide = null;
    }


    /**
     * Blocks this single-sprite path, so sprites, index and health are always set up by the array
     * version.
     */
    @Override
    protected void initalActor(GameWorld world, Sprite sprite) {
        throw new RuntimeException("do not use this function!");
    }

    public boolean isAlive() {
        // Health is a float reduced by whole numbers, so the 0.5 cutoff separates "one stage left"
        // from "none".
        return healthyDegree > 0.5F;
    }


    public void makeDeath() {
        // The maximum damage makes index < length − damage fail for any length, so the block is
        // removed whatever stage it is in.
        decreaseHealthyDegree(Integer.MAX_VALUE);
    }


    /**
     * Pooled state is restored in initalActor instead.
     */
    public void reset() {
    }

    /**
     * Only living blocks follow the box visibility, so a broken brick is never shown again.
     */
    @Override
    public void setOnBlockBox(boolean onBox) {
        if (isAlive()) {
            super.setVisible(onBox);
        }
    }

    @Override
    protected void putHitAnimation() {
        // Hidden blocks emit no particles.
        if (isVisible()) {
            putParEffect(getWorld().getScreen().parPutter, ParticalEffectPutter.hit_s);
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding the block also marks it for removal, and that flag is never cleared here.
        if (!visible && !shouldRemove) {
            shouldRemove = true;
        }
    }

    public BlockHide blockHide;

    /**
     * Called once when the block disappears; getSenceBlock uses it for the collection animation
     * and sound.
     */
    public interface BlockHide {
        void blockHide();
    }
}
