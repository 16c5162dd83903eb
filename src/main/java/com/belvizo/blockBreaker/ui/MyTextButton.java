/*
 * A TextButton that paints its own background at the pressed offset and scales its parent group
 * while pressed. act detects changes in the pressed state and calls pressedChanged. draw chooses
 * and paints the background, then runs the base draw with the up drawable set aside for that call.
 * The copy constructor and copyMyTextButton build a button sharing the source's style inside a new
 * group placed at an offset.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class MyTextButton extends TextButton {
	/**
	 * The pressed state seen on the last act; a difference from the current state triggers
	 * pressedChanged.
	 */
	boolean isPressed;
	public MyTextButton(String text, TextButtonStyle style) {
		super(text, style);
		isPressed = isPressed();
	}
	
	public MyTextButton(MyTextButton source){
		// The copy has the same text and the same style object as the source, plus its position,
		// origin and name.
		this(source.getText().toString(), source.getStyle());
		this.setPosition(source.getX(), source.getY());
		this.setOrigin(source.getOriginX(), source.getOriginY());
		this.setName(source.getName());
	}
	
	public static Group copyMyTextButton(Group sourceFrom,float x,float y){
		Group ret;
		MyTextButton image = (MyTextButton) sourceFrom.getChildren().get(0);
		if(sourceFrom.getChildren().size==1&&image!=null){
			ret = new Group();
			ret.addActor(new MyTextButton(image));
			ret.setPosition(sourceFrom.getX(), sourceFrom.getY());
			ret.setOrigin(sourceFrom.getOriginX(), sourceFrom.getOriginY());
			ret.setName(sourceFrom.getName());
			ret.moveBy(x, y);
			return ret;
		}
		return null;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(isPressed()!= isPressed){
			isPressed = isPressed();
			pressedChanged();
		}
	}



	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextButtonStyle style = getStyle();
		validate();

		float offsetX, offsetY;
		Drawable background = null;
		// The background is picked as in the image button: down, or up, while pressed; otherwise
		// disabled, checked or checkedOver, over, then up.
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
		
		// up is set to null during super.draw so the base draw finds no up drawable, then restored
		// because the style object may be shared with copies.
		Drawable up = style.up;
		style.up = null;
		super.draw(batch, parentAlpha);
		style.up = up;
	}

	/**
	 * draw paints the background itself, at the pressed offset, so the table under it paints none.
	 */
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
	}
	
	protected void pressedChanged(){
		Group parent = this.getParent();
		if(isPressed()){
			// The scale action is queued only if the parent is not already at the target scale,
			// for example 0.92 while pressed.
			if(parent.getScaleX()!=0.92f||parent.getScaleY()!=0.92f)
			parent.addAction(Actions.scaleTo(0.92f, 0.92f,0.05f));
		}else{
			if(parent.getScaleX()!=1f||parent.getScaleY()!=1f)
			parent.addAction(Actions.scaleTo(1f, 1f,0.05f));
		}
	}
	

}
