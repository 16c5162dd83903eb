/*
 * Drawable that shows a rectangle of a TextureRegion, chosen by start and end fractions on each
 * axis. Each setter validates its pair, then recomputes the copied region's texture coordinates
 * and minimum size from the bounds saved at construction. Drawing either stretches the cropped
 * region over the given size or, by default, tiles it in whole pixels and crops the last column
 * and row.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * 可以选择显示一部分Drawable的效果
 * */
public class ScissorRegion extends BaseDrawable {
	
	/**
	 * Own copy, so changing its coordinates leaves the caller's region as it was.
	 */
	protected final TextureRegion region;
	
	protected float startXPer = 0f, startYPer = 0f, 
			endXPer = 1f, endYPer = 1f;
	
	/**
	 * Texture bounds of the uncropped region; all fractions are relative to these.
	 */
	protected final float u, v, u2, v2;
	
	private boolean tileDraw = true;
	
	public ScissorRegion(TextureRegion region) {
		this.region = new TextureRegion(region);
		u = region.getU();
		v = region.getV();
		u2 = region.getU2();
		v2 = region.getV2();
		
		refreshSize();
	}
	
	/**
	 * Requires 0 <= start <= end <= 1.
	 */
	private void check(float start, float end, String exception) {
		if(start > end || start < 0 || start > 1 || end < 0 || end > 1) {
			throw new RuntimeException(exception);
		}
	}
	
	/**
	 * 根据所有的百分比坐标值来修改本地的剪切区域
	 * 此方法会在提供的参数修改后被调用, 以反映出变化
	 * */
	private void fixRegion() {
		// Maps fractions linearly: with u 0.2, u2 0.6 and startXPer 0.25, U becomes 0.2 + 0.25 *
		// 0.4 = 0.3.
		float offsetX = u2 - u, offsetY = v2 - v;
		region.setU(u + startXPer * offsetX);
		region.setU2(u + endXPer * offsetX);
		region.setV(v + startYPer * offsetY);
		region.setV2(v + endYPer * offsetY);
		refreshSize();
	}
	
	/**
	 * The minimum size follows the cropped region's pixel size.
	 */
	private void refreshSize() {
		setMinWidth(region.getRegionWidth());
		setMinHeight(region.getRegionHeight());
	}
	
	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if(tileDraw) {
			// Tiling walks in whole pixels; the last column and row are cropped to the remaining
			// fraction of the caller's crop so nothing spills past width and height.
			float endX = getEndXPer(), startY = getStartYper();
			int wi = (int) width, hi = (int) height;
			// Tile size is read once, before partial tiles shrink the region.
			int rWi = getRegion().getRegionWidth(), rHi = getRegion().getRegionHeight();
			for(int forX = 0; forX < wi; forX += rWi) {
				for(int forY = 0; forY < hi; forY += rHi) {
					float per1 = 1, per2 = 1;
					int leftWi = wi - forX, leftHi = hi - forY;
					// Example: width 50 and tile width 20 give columns at 0, 20 and 40; the last
					// has 10 left, so per1 is 0.5 and keeps the first half of the horizontal crop,
					// while partial rows keep the end part of the vertical crop.
					if(leftWi < rWi) per1 = (float)leftWi / rWi;
					if(leftHi < rHi) per2 = (float)leftHi / rHi;
					
					float tileEndX = getStartXPer() + per1 * (endX - getStartXPer());
					// Only changes the crop when needed, since each setter rebuilds the region.
					if(tileEndX != getEndXPer()) {
						setEndXPer(tileEndX);
					}
					float tileStartY = getEndYper() - per2 * (getEndYper() - startY);
					if(tileStartY != getStartYper()) {
						setStartYPer(tileStartY);
					}
					// Draws at the region's current pixel size, with the position truncated to
					// whole pixels.
					batch.draw(getRegion(), (int)x + forX, (int)y + forY);
				}
			}
			// Restores the caller's crop so later draws or size reads see it.
			setEndXPer(endX);
			setStartYPer(startY);
		} else {
			batch.draw(region, x, y, width, height);
		}
	}
	
	public float getEndXPer() {
		return endXPer;
	}
	
	public float getEndYper() {
		return endYPer;
	}
	
	public TextureRegion getRegion() {
		return region;
	}
	
	public float getStartXPer() {
		return startXPer;
	}
	
	public float getStartYper() {
		return startYPer;
	}
	
	public boolean isTileDraw() {
		return tileDraw;
	}
	
	/**
	 * Sets the vertical end to 1 - per; setTopPer likewise sets the vertical start to 1 - per.
	 */
	public void setBottomPer(float per) {
		setEndYPer(1 - per);
	}
	
	public void setEndXPer(float endXPer) {
		this.endXPer = endXPer;
		check(startXPer, this.endXPer, "startXPer must less than endXPer");
		fixRegion();
	}
	
	public void setEndYPer(float endYPer) {
		this.endYPer = endYPer;
		check(startYPer, this.endYPer, "startYPer must less than endYPer");
		fixRegion();
	}
	
	public void setLeftPer(float per) {
		setStartXPer(per);
	}

	public void setRightPer(float per) {
		setEndXPer(per);
	}
	
	public void setStartXPer(float startXPer) {
		this.startXPer = startXPer;
		check(this.startXPer, endXPer, "startXPer must less than endXPer");
		fixRegion();
	}
	
	public void setStartYPer(float startYPer) {
		this.startYPer = startYPer;
		check(this.startYPer, endYPer, "startYPer must less than endYPer");
		fixRegion();
	}
	
	public void setTileDraw(boolean tileDraw) {
		this.tileDraw = tileDraw;
	}
	
	public void setTopPer(float per) {
		setStartYPer(1 - per);
	}
	
}
