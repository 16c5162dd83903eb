/*
 * Makes one item in a menu item grid draggable into selection slots, with a floating copy of the
 * item following the finger. On touchDown the copy is shown, unless the item is already chosen, in
 * which case the drag is cancelled. drag moves the copy. dragStop asks the manager for a free
 * slot, flies the copy there, then snaps it home and hides it. A tap without a drag toggles the
 * item's highlighted background and the name and attribute labels. Only one highlighted background
 * exists across all instances, held in a static field.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.SelItemsManager;
import com.belvizo.blockBreaker.utils.UIFactory;

public class DragChooseListener extends DragListener{
	
	final MenuScreen screen;
	final Group dragActor;
	final Actor alterImage;
	final Image alterImageBg;
	final SelItemsManager manager;
	/**
	 * Index of this item among the alternatives, shared with the floating copies and the
	 * "alterItemGroup_N" names, where N is index + 1.
	 */
	final int alterIndex;
	final float alterX;
	final float alterY;
	/**
	 * Slot picked by the last dragStop; the choose action reads it later, when the fly-in
	 * animation ends.
	 */
	int selChooseIndex = -1;
	
	/**
	 * Runs at the end of the fly-in sequence, so the manager records the choice only after the
	 * copy has reached the slot.
	 */
	Action choose = new Action(){
		@Override
		public boolean act(float delta){
			manager.choose(alterIndex, selChooseIndex);
			return true;
		}
	};
	/**
	 * Drop without a free slot: shows the original item again, which dragStart hid.
	 */
	Action unChoose = new Action(){
		@Override
		public boolean act(float delta){
			alterImage.setVisible(true);
			return true;
		}
	};
	/**
	 * Static, so every listener shares one highlighted background; selecting one item clears the
	 * previous item's highlight.
	 */
	private static Image lastTouchalterBg;
	
	MyLabel itemName;
	MyLabel itemAttri;
	
	Vector2 hitPoint = new Vector2();
	
	public DragChooseListener(MenuScreen screen,SelItemsManager manager, int index) {
		
		this.screen = screen;
		
		Group itemGroup = screen.itemGroup;
		
		// The floating copy's position at construction becomes the home point that every drop
		// animation returns it to.
		dragActor = getDragActor(itemGroup,index);
		alterImage = UIFactory.xfindActorMuti(itemGroup, "alterItemGroup_"+(index+1)+" alterItem");

		alterImageBg = (Image) UIFactory.xfindActorMuti(itemGroup, "alterItemGroup_"+(index+1)+" item_bg");
		
		this.manager = manager;
		this.alterIndex = index;
		alterX = dragActor.getX();
		alterY = dragActor.getY();
	}
	
	public static Group getDragActor(Group itemGroup,int index){
		// The copy for item index is child index of the "floatDragImages" group, so that group's
		// child order must match the item order.
		return (Group)((Group)itemGroup.findActor("floatDragImages")).getChildren().get(index);
	}
	
	public static boolean hasLastTouch(){
		return lastTouchalterBg!=null;
	}

	/**
	 * Tap toggle: tapping the highlighted item clears it, and tapping another item highlights it
	 * only if the manager has not already chosen it.
	 */
	private void updateBg(){
		if(lastTouchalterBg!=alterImageBg ){
			if(!manager.checkSelected(alterIndex)){
				expSelected();
			}
		}else{
			expUnSelected();
		}
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		// The copy moves by the drag delta, so it follows the finger.
		dragActor.moveBy(this.getDeltaX(), this.getDeltaY());
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		alterImage.setVisible(false);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		float desX = alterX;
		float desY = alterY;
		hitPoint.set(x, y);
		event.getListenerActor().localToStageCoordinates(hitPoint);
		// The slot comes from manager.findAvaliable for this item, not from the drop point, so any
		// drag that ends with a free slot chooses the item.
		int targetIndex = manager.findAvaliable(alterIndex);
		Action callAction = null;
		if(targetIndex>=0){
			Actor intendActor = manager.getSelItems()[targetIndex];
			desX = intendActor.getX();
			desY = intendActor.getY();
			callAction = this.choose;
			selChooseIndex = targetIndex;
			// If the target slot is not available, its current occupant is unchosen first so this
			// item can replace it.
			if(!manager.checkSelAva(targetIndex)){
				manager.unChooseSel(targetIndex);
			}
			expUnSelected();
		}else{
			desX = this.alterX;
			desY = this.alterY;
			callAction= this.unChoose;
		}
		// The copy flies to the destination in 0.2 s with pow2Out, then in one step jumps back
		// home, hides and runs choose or unChoose.
		dragActor.addAction(Actions.sequence(Actions.moveTo(desX, desY, 0.2f, Interpolation.pow2Out),
								Actions.parallel(Actions.moveTo(this.alterX,this.alterY),Actions.hide(),
										callAction)));
		// The background is passed to unTouchableActor for 0.3 s, slightly longer than the 0.2 s
		// flight.
		UIFactory.unTouchableActor(alterImageBg, 0.3f);
	}
	
	protected void expSelected(){
		// Resets the previously highlighted background, if any, before taking over the shared
		// static slot.
		if(lastTouchalterBg!=null){
			lastTouchalterBg.setDrawable(manager.getNomalBg());
		}
		alterImageBg.setDrawable(manager.getSelectBg());
		lastTouchalterBg = alterImageBg;
		
		OnceItemInfo info = screen.getGame().gameInfo.getOnceItemInfo(alterIndex);
		getItemName().setText(info.itemName);
		getItemAttri().setText(info.itemAttri);
		
	}
	
	protected void expUnSelected(){
		// Does nothing when nothing is highlighted, so the labels keep their text.
		if(lastTouchalterBg!=null){
			lastTouchalterBg.setDrawable(manager.getNomalBg());
			lastTouchalterBg = null;
			getItemName().setText("");
			getItemAttri().setText(screen.getGame().gameInfo.getNonSelectedTip(screen.getChooseLevelId()));
		}
	}
	
	protected MyLabel getItemAttri(){
		Group itemGroup = this.screen.itemGroup;
		// The label is looked up once by name and then cached.
		if(itemAttri==null) itemAttri = itemGroup.findActor("itemAttribute");
		return itemAttri;
	}
	
	protected MyLabel getItemName(){
		Group itemGroup = this.screen.itemGroup;
		if(itemName==null) itemName = itemGroup.findActor("itemName");
		return itemName;
	}
	
	protected boolean isSelected(){
		return manager.checkSelected(alterIndex);
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		boolean ret = super.touchDown(event, x, y, pointer, button);
		// An item that is already chosen cannot be dragged again; cancel stops the drag and the
		// copy stays hidden.
		if(manager.checkSelected(alterIndex)){
			cancel();
		}
		else dragActor.setVisible(true);
		
		return ret;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		// A release without a drag counts as a tap: the copy is hidden and the highlight is
		// toggled.
		if(!this.isDragging()){
			dragActor.setVisible(false);
			updateBg();
		}
		super.touchUp(event, x, y, pointer, button);
	}
	


}
