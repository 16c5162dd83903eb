/*
 * An ImageButton that draws its own background and image, and scales its parent group while
 * pressed. act compares the pressed state with the state saved on the last frame and calls
 * pressChanged on each change, scaling the parent to 0.92 or back to 1. draw paints the background
 * at the pressed or unpressed offset, picks the image drawable itself, and then lets the base draw
 * run with two image drawables set aside. The copy constructor and copyMyImage build a button
 * sharing the source's style inside a new group.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class MyImageButton extends ImageButton {
	
	/**
	 * The pressed state seen on the last act, used to detect a change in the pressed state.
	 */
	boolean isPressed;

	public MyImageButton(ImageButtonStyle style) {
		super(style);
		isPressed = isPressed();
	}
	
	public MyImageButton(MyImageButton source){
		// The copy uses the same style object as the source, so changes to the style during draw
		// show on every copy.
		this(source.getStyle());
		this.setPosition(source.getX(), source.getY());
		this.setOrigin(source.getOriginX(), source.getOriginY());
		this.setName(source.getName());
	}
	
	public static Group copyMyImage(Group sourceFrom,float x,float y){
		Group ret;
		MyImageButton image = (MyImageButton) sourceFrom.getChildren().get(0);
		if(sourceFrom.getChildren().size==1&&image!=null){
			ret = new Group();
			ret.addActor(new MyImageButton(image));
			ret.setPosition(sourceFrom.getX(), sourceFrom.getY());
			ret.setOrigin(sourceFrom.getOriginX(), sourceFrom.getOriginY());
			ret.setName(sourceFrom.getName());
			ret.moveBy(x, y);
			return ret;
		}
		return null;
	}
	
	/**
	 * The image is picked in this order: disabled, down while pressed, checked (checkedOver while
	 * hovered), over, then up. A state whose drawable is null falls through to the next one.
	 */
	protected void  updateImage(){
	    boolean isPressed = isPressed();
	    ImageButtonStyle style = getStyle();
	    Image image = getImage();
	    if (isDisabled() && style.imageDisabled != null)
	    	image.setDrawable(style.imageDisabled);
	    else if (isPressed && style.imageDown != null)
	    	image.setDrawable(style.imageDown);
	    else if (isChecked() && style.imageChecked != null)
	    	image.setDrawable((style.imageCheckedOver != null && isOver()) ? style.imageCheckedOver : style.imageChecked);
	    else if (isOver() && style.imageOver != null)
	    	image.setDrawable(style.imageOver);
	    else if (style.imageUp != null)
	    	image.setDrawable(style.imageUp);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// pressChanged runs once per change, not on every frame while the button is held.
		if(isPressed()!= isPressed){
			isPressed = isPressed();
			pressChanged();
		}
		
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		validate();
		
		float offsetX, offsetY;
		ImageButtonStyle style = getStyle();
		Drawable background = null;
		// A pressed button uses down, or up if down is null. The background is shifted by the
		// pressed offset from the style.
		if (isPressed() && !isDisabled()) {
			background = style.down == null ? style.up : style.down;
			
			offsetX = style.pressedOffsetX;
			offsetY = style.pressedOffsetY;
		} else {
			if (isDisabled() && style.disabled != null)
				background = style.disabled;
			else if (isChecked() && style.checked != null)
				background = (style.checkedOver != null && isOver()) ? style.checkedOver : style.checked;
			else if (isOver() && style.over != null)
				background = style.over;
			else
				background = style.up;
			
			offsetX = style.unpressedOffsetX;
			offsetY = style.unpressedOffsetY;
		}

		if (background != null) {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			background.draw(batch, getX() + offsetX, getY() + offsetY, getWidth(), getHeight());
		}
		
		// updateImage runs here so the image has its drawable before the base draw.
		updateImage();
		// temporarily clear the image drawables
		Drawable imageUp = style.imageUp;
		Drawable imageChecked = style.imageChecked;
		// imageUp and imageChecked are set to null during super.draw so the base draw cannot
		// switch the image back to them. They are restored right after, because the style object
		// may be shared with copies.
		style.imageUp = null;
		style.imageChecked = null;
		super.draw(batch, parentAlpha);
		// revert
		style.imageUp = imageUp;
		style.imageChecked = imageChecked;
	}

	/**
	 * draw paints the background itself, at the pressed offset, so the table under it paints none.
	 */
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
	}
	
	protected void pressChanged(){
		if(isPressed()){
			// The scale goes on the parent group, such as the wrapper built by copyMyImage, over
			// 0.05 s, so the button must have a parent.
			this.getParent().addAction(Actions.scaleTo(0.92f, 0.92f,0.05f));
		}else{
			this.getParent().addAction(Actions.scaleTo(1f, 1f,0.05f));
		}
	}

}
