/*
 * Lets the player drag a chosen item back out of its selection slot. touchDown finds the floating
 * copy of the item in the slot, places it over the slot and hides the slot. drag moves the copy.
 * dragStop checks whether the pointer ended inside the slot. Outside, the copy flies home and the
 * slot is cleared. Inside, the copy flies back and the slot is shown again. floatActor is non-null
 * only during a press on an occupied slot, and the other handlers do nothing without it.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.screen.SelItemsManager;

public class DragUnchoListener extends DragListener{
	
	private final SelItemsManager manager;
	private final Group floatDragImages;
	
	private Actor floatActor;
	private Vector2 tmp = new Vector2();
	private final int selIndex;
	
	/**
	 * Dropped outside the slot: the slot is cleared and shown again once the copy has reached
	 * home.
	 */
	private Action unChoose = new Action(){
		@Override
		public boolean act(float delta) {
			manager.unChooseSel(selIndex);
			manager.getSelItems()[selIndex].setVisible(true);
			return true;
		}
	};
	
	private Action showSel = new Action(){
		@Override
		public boolean act(float delta) {
			manager.getSelItems()[selIndex].setVisible(true);
			return true;
		}
	};
	
	/**
	 * Home position of the floating copy, saved on touchDown before the copy is moved onto the
	 * slot.
	 */
	private float desX;
	private float desY;
	
	public DragUnchoListener(Group itemGroup,SelItemsManager manger, int selItemIndex) {
		floatDragImages = itemGroup.findActor("floatDragImages");
		this.manager= manger;
		this.selIndex = selItemIndex;
		// A tap square of 2 makes dragging start after a very small movement, rather than the
		// default tolerance.
		this.setTapSquareSize(2);
	}


	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		if(floatActor!=null)
			floatActor.moveBy(this.getDeltaX(),this.getDeltaY());
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {

		if(floatActor!=null){
			tmp.set(x,y);
			// The drop point is converted to stage coordinates and then into the slot's own space,
			// so hit() tests against the slot's bounds.
			event.getListenerActor().localToStageCoordinates(tmp);
			Actor selItem = manager.getSelItems()[selIndex];
			selItem.stageToLocalCoordinates(tmp);
			if(selItem.hit(tmp.x, tmp.y, true)==null){
				floatActor.addAction(Actions.sequence(Actions.moveTo(desX,desY, 0.2f,Interpolation.pow2Out),unChoose,
						Actions.hide()));
			}else{
				// Dropped back on the slot: the copy returns over it, then is moved home and
				// hidden while the slot is shown again.
				floatActor.addAction(Actions.sequence(Actions.moveTo(selItem.getX(),selItem.getY(), 0.2f,Interpolation.pow2Out),
						Actions.parallel(Actions.moveTo(desX,desY),Actions.hide(),showSel)));
			}
			floatActor=null;
		}
	}


	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		boolean ret = super.touchDown(event, x, y, pointer, button);
		// A negative index means the slot holds no item, so nothing is grabbed.
		int imageIndex = manager.getAlterIndex(selIndex);
		if(imageIndex>=0){
			floatActor=floatDragImages.getChildren().get(imageIndex);
			// grab x, y
			desX = floatActor.getX();
			desY = floatActor.getY();
			Actor selItem = manager.getSelItems()[selIndex];
			floatActor.setPosition(selItem.getX(), selItem.getY());
			floatActor.setVisible(true);
			selItem.setVisible(false);
		}else{
			floatActor=null;
		}
		return ret;
	}


	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		// A release without a drag puts the copy straight back home, hidden, and restores the slot
		// without any animation.
		if(!this.isDragging()&&floatActor!=null){
			floatActor.setPosition(desX, desY);
			floatActor.setVisible(false);
			manager.getSelItems()[selIndex].setVisible(true);
			floatActor = null;
		}
		super.touchUp(event, x, y, pointer, button);
	}
	

}
