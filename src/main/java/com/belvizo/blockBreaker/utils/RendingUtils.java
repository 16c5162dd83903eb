/*
 * Draws texture regions through a pooled record of position, size, origin, scale, rotation and
 * packed color, mapping whitespace-stripped atlas regions back to their original image size. Skin
 * helpers find a drawable's atlas name and walk actor trees, swapping each drawable for its
 * "_skin" variant or back and recoloring labels. Alpha helpers unpack a packed color into one
 * shared scratch Color, change its alpha and repack it.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class RendingUtils {


	public static final boolean debugSkin = false;
	/**
	 * Marks the variant drawable names that toColor looks up and toMaterial strips off.
	 */
	private static final String suffix = "_skin";
	/**
	 * Scratch color shared by the alpha helpers; each call overwrites it.
	 */
	private static final Color tmpColor = new Color() ;
	/**
	 * Poolable draw parameters; reset restores unit scale, no rotation and white, so a reused
	 * record carries nothing over.
	 */
	public static class RendingInfo implements Pool.Poolable {
		public float x = 0;
		public float y = 0;
		public float originX = 0;
		public float originY = 0;
		public float width = 0;
		public float height = 0;
		public float scaleX = 1;
		public float scaleY = 1;
		public float rotation = 0;
		/**
		 * Stored as packed float bits, the form passed to Batch.setPackedColor(float).
		 */
		public float color = Color.WHITE.toFloatBits();

		public void fillInfo(Animation animation, float x, float y) {
			// Only the frame at time 0 sets the size.
			fillInfo((TextureRegion) animation.getKeyFrame(0), x, y);
		}

		public void fillInfo(TextureRegion region, float x, float y) {
			reset();
			this.x = x;
			this.y = y;
			// Size is the original image size, and the origin is centered so scaling and rotation
			// pivot on the middle.
			width = RendingUtils.getWidth(region);
			height = RendingUtils.getHeight(region);
			originX = width / 2;
			originY = height / 2;
		}

		@Override
		public void reset() {
			x = 0;
			y = 0;
			originX = 0;
			originY = 0;
			width = 0;
			height = 0;
			scaleX = 1;
			scaleY = 1;
			rotation = 0;
			color = Color.WHITE.toFloatBits();
		}
	}

	private static void drawAtlasRegion(Batch batch, AtlasRegion region, RendingInfo renderInfo) {
		// The sizes are those of the original image; the pixels the packer kept are drawn at their
		// offset in it, scaled alike, about the same origin.
		float sx = renderInfo.width / region.originalWidth, sy = renderInfo.height / region.originalHeight;
		float offX = region.offsetX * sx, offY = region.offsetY * sy;
		float x = renderInfo.x + offX, y = renderInfo.y + offY, originX = renderInfo.originX - offX, originY = renderInfo.originY - offY;
		float width = region.packedWidth * sx, height = region.packedHeight * sy;
		// The packer stores these regions turned 90 degrees; the extra flag makes the batch turn
		// the texture coordinates back.
		if (region.rotate) {
			batch.draw(region, x, y, originX, originY, width, height,
					renderInfo.scaleX, renderInfo.scaleY, renderInfo.rotation, true);
		} else {
			batch.draw(region, x, y, originX, originY, width, height,
					renderInfo.scaleX, renderInfo.scaleY, renderInfo.rotation);
		}
	}

	public static void drawRegion(Batch batch, TextureRegion texture, float x, float y) {
		// Tints with the batch's current color.
		drawRegion(batch, texture, x, y, batch.getColor());
	}

	public static void drawRegion(Batch batch, TextureRegion texture, float x, float y, Color color) {
		// The pooled record is reset before use and returned to the pool after drawing, so nothing
		// may keep a reference to it.
		RendingInfo renderInfo = Pools.obtain(RendingInfo.class);
		renderInfo.reset();
		renderInfo.x = x;
		renderInfo.y = y;
		renderInfo.width = RendingUtils.getWidth(texture);
		renderInfo.height = RendingUtils.getHeight(texture);
		renderInfo.originX = renderInfo.width / 2;
		renderInfo.originY = renderInfo.height / 2;
		renderInfo.color = color.toFloatBits();
		drawRegion(batch, texture, renderInfo);
		Pools.free(renderInfo);
	}

	public static void drawRegion(Batch batch, TextureRegion texture, RendingInfo renderInfo) {
		// The batch color is saved and restored so the record's color tints only this draw.
		float prevColor = batch.getColor().toFloatBits();
		batch.setPackedColor(renderInfo.color);
		if (texture instanceof AtlasRegion) {
			drawAtlasRegion(batch, (AtlasRegion) texture, renderInfo);
		} else {
			batch.draw(texture, renderInfo.x, renderInfo.y, renderInfo.originX, renderInfo.originY, renderInfo.width, renderInfo.height,
					renderInfo.scaleX, renderInfo.scaleY, renderInfo.rotation);
		}
		batch.setPackedColor(prevColor);
	}

	/**
	 * 获取原始尺寸宽度
	 */
	public static float getWidth(TextureRegion region) {
		// Atlas regions report their size before whitespace stripping, which matches the size
		// drawAtlasRegion scales against.
		if (region instanceof AtlasRegion) {
			return ((AtlasRegion) region).originalWidth;
		}
		return region.getRegionWidth();
	}

	public static float getHeight(TextureRegion region) {
		if (region instanceof AtlasRegion) {
			return ((AtlasRegion) region).originalHeight;
		}
		return region.getRegionHeight();
	}

	/**
	 * The drawable must wrap an atlas region, either as a TextureRegionDrawable or as a
	 * SpriteDrawable holding an AtlasSprite; other drawables make the casts or the name lookup
	 * fail.
	 */
	public static String getName(Drawable drawable) {
		TextureRegion region = null;
		if (drawable instanceof TextureRegionDrawable) {
			region = ((TextureRegionDrawable) drawable).getRegion();
		}
		if (drawable instanceof SpriteDrawable) {
			Sprite sprite = ((SpriteDrawable) drawable).getSprite();
			region = ((TextureAtlas.AtlasSprite)sprite).getAtlasRegion() ;
		}
		return ((AtlasRegion) region).name ;
	}
	public static Drawable refreshDrawable(Skin skin , Drawable drawable) {
		// Looks up a drawable of the same atlas name in the given skin.
		return skin.getDrawable(getName(drawable)) ;
	}

	/**
	 * Returns null for drawable types other than the two handled.
	 */
	public static TextureRegion getRegion(Drawable drawable) {
		TextureRegion region = null;
		if (drawable instanceof TextureRegionDrawable) {
			region = ((TextureRegionDrawable) drawable).getRegion();
		}
		if (drawable instanceof SpriteDrawable) {
			Sprite sprite = ((SpriteDrawable) drawable).getSprite();
			region = ((TextureAtlas.AtlasSprite) sprite).getAtlasRegion();
		}
		return region ;
	}

	/**
	 * Null is returned unchanged and names already ending in the suffix are kept. Otherwise "btn"
	 * is replaced by "btn_skin" when the skin has it; the lookup failure is swallowed and the
	 * original is returned.
	 */
	public static Drawable toColor(Skin skin , Drawable drawable) {
		if (drawable == null) {
			return drawable ;
		}
		String name = getName(drawable) ;
		if(name.endsWith(suffix)){
			return drawable ;
		}
		try {
			return skin.getDrawable(name + suffix);
		}catch ( Exception e){
		}
		return drawable;
	}

	public static void toColor(Skin skin , Actor actor ){
		toColor(skin , actor , true);
	}

	/**
	 * Image buttons and text buttons match before Group, so their child actors are not visited and
	 * only their style drawables change. isFirst passes unchanged to children, so with false,
	 * labels are left as they are.
	 */
	public static void toColor(Skin skin , Actor actor ,  boolean isFirst){
		if(actor instanceof Label && isFirst){
			// these labels keep their own color
			if("help_item_label".equals(actor.getName()) || "moneyLabel".equals(actor.getName())){

			}else if ("level_id".equals(actor.getName())){

			}else if ("dragTips_lesson".equals(actor.getName())){

			}else if ("saleBgTip".equals(actor.getName())){

			}else {
				actor.setColor(Color.BLACK);
			}
		}else if (actor instanceof Image){
			Image image = (Image) actor ;
			image.setDrawable(toColor(skin , image.getDrawable()));
		}else if (actor instanceof ImageButton){
			ImageButton button = (ImageButton) actor ;
			ImageButton.ImageButtonStyle style = button.getStyle() ;
			style.imageUp = toColor(skin , style.imageUp) ;
			style.imageChecked = toColor(skin , style.imageChecked) ;
			style.up = toColor(skin , style.up);
		}else if (actor instanceof TextButton){
			TextButton button = (TextButton) actor ;
			TextButton.TextButtonStyle style = button.getStyle() ;
			style.up = toColor(skin , style.up) ;
		}else if (actor instanceof Group){
			Group group = (Group) actor ;
			for (Actor sActor : group.getChildren()){
				toColor(skin , sActor , isFirst);
			}
		}
	}

	/**
	 * Reverse of toColor: "btn_skin" becomes "btn". Unsuffixed or null drawables come back
	 * unchanged, and a missing base drawable is logged before the original is returned.
	 */
	public static Drawable toMaterial(Skin skin , Drawable drawable) {
		if (drawable == null) {
			return drawable ;
		}
		String name = getName(drawable) ;
		if(!name.endsWith(suffix)){
			return drawable;
		}
		try {
			name = name.substring(0 , name.length() - suffix.length()) ;
			return skin.getDrawable(name);
		}catch ( Exception e){
			Log.l("can't find material drawable for name:" + name);
		}
		return drawable;
	}

	public static void toMaterial(Skin skin , Actor actor ){
		toMaterial(skin , actor , true);
	}

	public static void toMaterial(Skin skin , Actor actor ,  boolean isFirst){
		// Labels turn white only when isFirst is true, mirroring the black set by toColor.
		if(actor instanceof Label && isFirst){
			actor.setColor(Color.WHITE);
		}else if (actor instanceof Image){
			Image image = (Image) actor ;
			image.setDrawable(toMaterial(skin , image.getDrawable()));
		}else if (actor instanceof ImageButton){
			ImageButton button = (ImageButton) actor ;
			ImageButton.ImageButtonStyle style = button.getStyle() ;
			style.imageUp = toMaterial(skin , style.imageUp) ;
			style.imageChecked = toMaterial(skin , style.imageChecked) ;
			style.up = toMaterial(skin , style.up);
		}else if (actor instanceof TextButton){
			TextButton button = (TextButton) actor ;
			TextButton.TextButtonStyle style = button.getStyle() ;
			style.up = toMaterial(skin , style.up) ;
		}else if (actor instanceof Group){
			Group group = (Group) actor ;
			for (Actor sActor : group.getChildren()){
				toMaterial(skin , sActor , isFirst);
			}
		}
	}

	/**
	 * 设置alpha
	 */
	public static float setAlpha(float color , float a){
		// Alpha is clamped to [0, 1], so 2 becomes 1, then replaces the alpha of the unpacked
		// color before repacking.
		if (a < 0.0f) a = 0.0f;
		if (a > 1.0f) a = 1.0f;
		Color tmpColor = RendingUtils.tmpColor ;
		Color.abgr8888ToColor(tmpColor, color);
		tmpColor.a = a ;
		return tmpColor.toFloatBits() ;
	}

	public static float getAlpha(float color) {
		Color tmpColor = RendingUtils.tmpColor ;
		// Unpacks the packed ABGR float into the scratch color to read its alpha.
		Color.abgr8888ToColor(tmpColor, color);
		return tmpColor.a ;
	}

	public static float mulAlpha(float color , float a){
		if (a < 0.0f) a = 0.0f;
		if (a > 1.0f) a = 1.0f;
		Color tmpColor = RendingUtils.tmpColor ;
		Color.abgr8888ToColor(tmpColor, color);
		// Scales the existing alpha instead of replacing it: 0.8 times 0.5 gives 0.4.
		tmpColor.a *= a ;
		return tmpColor.toFloatBits() ;
	}
}
