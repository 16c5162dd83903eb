/*
 * An Image that remembers alignment values and realigns itself within a wrapper group when its
 * drawable changes. It also offers copies: a single image, or a group holding one image, placed at
 * the source position plus an offset.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.utils.UIFactory;

public class MyImage extends Image {
	
	/**
	 * These values are passed to UIFactory.alignWidget whenever the drawable changes inside a
	 * matching wrapper.
	 */
	int alignX;
	int alignY;

	public MyImage(Drawable drawable,int alignX, int alignY) {
		super(drawable);
		this.alignX = alignX;
		this.alignY = alignY;
	}
	
	public MyImage(MyImage source){
		// The copy uses the same Drawable as the source and takes over its position, origin,
		// touchability and name. Its size is not copied.
		super(source.getDrawable());
		this.alignX = source.alignX;
		this.alignY = source.alignY;
		this.setPosition(source.getX(), source.getY());
		setOrigin(source.getOriginX(), source.getOriginY());
		setTouchable(source.getTouchable());
		this.setName(source.getName());
	}

	public static MyImage copyImage(MyImage sourceFrom,float x, float y){
		MyImage ret = new MyImage(sourceFrom);
		ret.moveBy(x, y);
		return ret;
	}
	
	public static Group copyMyImage(Group sourceFrom,float x,float y){
		return copyMyImage(sourceFrom, x, y, null);
	}
	
	/**
	 * Copies a group holding a single MyImage, shifted by (x, y).
	 * @return the copy, or null if the group does not hold exactly one child
	 */
	public static Group copyMyImage(Group sourceFrom,float x,float y,Drawable bg){
		Group ret;
		MyImage image = (MyImage) sourceFrom.getChildren().get(0);
		if(sourceFrom.getChildren().size==1&&image!=null){
			ret = new Group();
			ret.addActor(new MyImage(image));
			ret.setPosition(sourceFrom.getX(), 
					sourceFrom.getY());
			ret.setOrigin(sourceFrom.getOriginX(), sourceFrom.getOriginY());
			ret.setSize(sourceFrom.getWidth(),sourceFrom.getHeight());
			ret.setTouchable(sourceFrom.getTouchable());
			ret.setName(sourceFrom.getName());
			// The offset is applied after copying the position, so the copy sits at the source
			// position plus (x, y).
			ret.moveBy(x, y);
			return ret;
		}
		return null;
	}

	@Override
	public void setDrawable(Drawable new_draw) {
		// Setting the same drawable again returns early, so the size and alignment are left alone.
		if(new_draw==getDrawable()) return;
		super.setDrawable(new_draw);
		Group parentWrap = getParent();
		if(new_draw!=null){
			if(parentWrap!=null){
				// The size is reset to the new drawable's minimum size only while the image has a
				// parent.
				this.setWidth(new_draw.getMinWidth());
				this.setHeight(new_draw.getMinHeight());
				
				String pWarpName = parentWrap.getName();
				// The image is realigned only when its parent is a wrapper named after it with
				// "Wrap" appended, for example "coin" inside "coinWrap".
				if(pWarpName!=null&&pWarpName.equals(getName()+"Wrap")) {
					UIFactory.alignWidget(this, parentWrap, alignX, alignY);
				}
			}
		}
	}

}
