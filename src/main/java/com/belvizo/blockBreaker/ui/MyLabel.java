/*
 * A Label that resizes to its preferred size and realigns inside its parent each time its text is
 * set. It can also be copied, alone or as a group holding one label at an offset.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.utils.UIFactory;

public class MyLabel extends Label {
	
	final int alignX;
	final int alignY;
	
	public MyLabel(MyLabel sourceFrom) {
		// The copy shares the source's style and copies its text, alignment, position and name,
		// but not its size.
		super(sourceFrom.getText(), sourceFrom.getStyle());
		alignX = sourceFrom.alignX;
		alignY = sourceFrom.alignY;
		this.setPosition(sourceFrom.getX(), sourceFrom.getY());
		this.setName(sourceFrom.getName());
	}
	public MyLabel(CharSequence text, LabelStyle style,int alignX, int alignY) {
		super(text, style);
		this.alignX = alignX;
		this.alignY = alignY;
	}
	
	public static Group copyMyLabel(Group sourceFrom,float x,float y){
		Group ret;
		// The child is cast to MyLabel before the size check, so a different first child throws
		// rather than returning null.
		MyLabel image = (MyLabel) sourceFrom.getChildren().get(0);
		if(sourceFrom.getChildren().size==1&&image!=null){
			ret = new Group();
			ret.addActor(new MyLabel(image));
			// The offset is added directly to the position here, which gives the same result as
			// setting the position and then moving the group.
			ret.setPosition(sourceFrom.getX()+x, sourceFrom.getY()+y);
			ret.setSize(sourceFrom.getWidth(),sourceFrom.getHeight());
			ret.setTouchable(sourceFrom.getTouchable());
			ret.setName(sourceFrom.getName());
			return ret;
		}
		return null;
	}
	@Override
	public void setText(CharSequence newText) {
		super.setText(newText);
		// The label is resized to its preferred size before alignment, so alignWidget works with
		// the size of the new text.
		setWidth(this.getPrefWidth());
		setHeight(this.getPrefHeight());
		Group parentWrap = getParent();
		if(parentWrap!=null)
			UIFactory.alignWidget(this, parentWrap, alignX, alignY);
	}
}
