/*
 * Keeps three item slots: occupiedIndex[slot] holds the chosen alternative index, or -1 when the
 * slot is empty. choose puts an alternative into a slot and replaces any same-group item already
 * there. unChoose empties a slot and animates the alternative back to its list. Each change
 * updates the slot image, the slot background and the cost label priced by GameInfo.para. Slot
 * actors are looked up by name in screen.itemGroup on first use, so those actors must already
 * exist there.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.ui.DragChooseListener;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.utils.UIFactory;

/**
 * 管理道具选择操作.
 */
public class SelItemsManager {
	Image[] bgs;
	
	//道具的index
	int[] occupiedIndex = new int[3];

	Group[] items;
	//指向Screen了.
	final MenuScreen screen;
	public SelItemsManager(MenuScreen menuScreen) {
		screen = menuScreen;
		for (int i = 0; i < occupiedIndex.length; i++) {
			occupiedIndex[i] = -1;
		}
	}
	/**
	 * Shows the item's drawable in the slot image (first child of the slot wrapper), switches the
	 * background to the selected look, records the index, then reprices with animation and calls
	 * lessonCompleted on each fill.
	 */
	private void fillAlterToSel(int alterIndex, int selIndex) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		OnceItemInfo info = gameInfo.getOnceItemInfo(alterIndex);
		MyImage image = (MyImage) getSelItems()[selIndex].getChildren()
				.get(0);
		image.setDrawable(info.getDrawable(screen));
		image.setVisible(true);
		getBgs()[selIndex].setDrawable(getSelectBg());
		occupiedIndex[selIndex] = alterIndex;
		refreshPriceLabel();
		screen.getGame().gameInfo.lessonCompleted();
	}
	private Image[] getBgs() {
		// The name lookup runs once; later calls return the cached actors.
		if (bgs == null) {
			bgs = new Image[3];
			bgs[0] = (Image) screen.itemGroup
					.findActor("selectedItemBg_1");
			bgs[1] = (Image) screen.itemGroup
					.findActor("selectedItemBg_2");
			bgs[2] = (Image) screen.itemGroup
					.findActor("selectedItemBg_3");
		}
		return bgs;
	}
	private void refreshPriceLabel() {
		refreshPriceLabel(true);
	}
	private void refreshPriceLabel(boolean animated) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		GameInfo.GameScreenPara para = gameInfo.para;
		int level = screen.getChooseLevelId();
		// Empty slots pass -1 to getTotalPrice together with the level chosen on the screen.
		int totalPrice = para.getTotalPrice(occupiedIndex[0], occupiedIndex[1],
				occupiedIndex[2], level);
		Label label = (Label) screen.itemGroup.findActor("costLabel");
		if (animated) {
			// Animated mode counts the label to the new total over 0.7 seconds; the plain mode
			// sets "cost N" at once.
			label.addAction(IntChange.intChange("cost ", totalPrice, 0.7f, null));
		} else {
			label.setText("cost " + totalPrice);
		}
	}
	/**
	 * 让真实道具的位置回复原位.
	 */
	public void alterFlyBack(int selIndex) {
		alterFlyBack(selIndex,getSelItems()[selIndex].getX(),getSelItems()[selIndex].getY());
	}
	/**
	 * 让真实道具的位置回复原位.
	 */
	public void alterFlyBack(int selIndex,float x, float y) {
		// Reads the slot's index itself, so the caller must call this before clearing
		// occupiedIndex, as unChooseSel does.
		int altIndex = getAlterIndex(selIndex);
		Actor realActor = DragChooseListener.getDragActor(screen.itemGroup, altIndex);
		Actor alterItemGroup = UIFactory
				.xfindActor(screen.itemGroup, new String[]{"alterItemGroup_" + (altIndex + 1), "alterItem"});
		if (!realActor.isVisible()) {
			// realActor.getX()/getY() are read while the sequence is built, before moveTo(x, y)
			// runs, so the actor jumps to (x, y) and then glides back to its own resting place
			// over 0.2 seconds before hiding.
			realActor.addAction(Actions.sequence(
					Actions.show(),Actions.moveTo(x, y),
					Actions.moveTo(realActor.getX(),
							realActor.getY(),0.2f, Interpolation.pow2Out),
					Actions.hide()));
			// The 0.2 second delay matches the glide, so the list entry reappears as the dragged
			// copy vanishes.
			alterItemGroup.addAction(Actions.sequence(
					Actions.delay(0.2f), Actions.show()));
		} else {
			//不必归位的情况.
			alterItemGroup.setVisible(true);
		}
	}
	public boolean checkHasSameGroup(int altIndex) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		return gameInfo.hasSameGroup(altIndex, occupiedIndex);
	}

	public boolean checkSelAva(int selIndex) {
		int altIndex = getAlterIndex(selIndex);
		// True when the slot is empty, not when it is usable; lock state is checked separately.
		return altIndex < 0;
	}

	public boolean checkSelLock(int selIndex) {
		return screen.getGame().gameInfo.checkItemAvaLock(selIndex);
	}

	/**
	 * 判断是否选择过该道具, 如果altIndex在buttonGroup中选择过则返回真,
	 * 否则返回false,用于设置buttonGroup的disabled属性.
	 * @param altIndex,指定预选道具
	 */
	public boolean checkSelected(int altIndex) {
		// A negative altIndex returns false without scanning the slots.
		return altIndex >= 0 && findSelIndex(altIndex) >= 0;
	}

	public int choose(int alterIndex) {
		int selIndex = findAvaliable(alterIndex);
		if (selIndex < 0) {
			// fail no avaliable item position
			return -1;
		} else {
			// Here an occupied slot can only be a same-group match from findAvaliable; it is
			// emptied first so the old item flies back.
			if (occupiedIndex[selIndex] >= 0) {
				unChooseSel(selIndex);
			}
			fillAlterToSel(alterIndex, selIndex);
			return selIndex;
		}
	}

	public boolean choose(int alterIndex, int selIndex) {
		// Unlike choose(int), this takes the caller's slot and does no group check.
		if (checkSelLock(selIndex)) {
			//locked no avaliable item position
			return false;
		} else {
			if (occupiedIndex[selIndex] >= 0) {
				unChooseSel(selIndex);
			}
			fillAlterToSel(alterIndex, selIndex);
			return true;
		}
	}
	public void clearSelected() {
		// Null until getSelItems has run, meaning no slot actors have been fetched yet.
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			unChooseSel(i, false);
		}
		// Slots are emptied without repricing, then one immediate update shows the final total.
		refreshPriceLabel(false);
	}

	public int findAvaliable(int alterIndex) {
		int emptyIndex = -1;
		GameInfo info = screen.getGame().gameInfo;
		for (int i = 0; i < occupiedIndex.length; i++) {
			// Locked slots are skipped entirely.
			if (checkSelLock(i)) {
				// do nothing
			} else {
				int oAlterIndex = occupiedIndex[i];
				if (oAlterIndex < 0) {
					if(emptyIndex<0)emptyIndex = i;
				}else if(info.checkSameGroup(oAlterIndex, alterIndex)){
					// A same-group match wins even after an empty slot: with slots [-1, 5, -1] and
					// alterIndex in the same group as 5, the result is 1; otherwise it would be 0,
					// and -1 when no slot is free.
					return i;
				}
			}
		}
		return emptyIndex;
	}

	public int findSelIndex(int altIndex) {
		for (int i = 0; i < occupiedIndex.length; i++) {
			// Returns the first slot that is unlocked, not empty and holds altIndex, or -1.
			if (checkSelLock(i)) {
				// nothing
			} else if (checkSelAva(i)) {
				// nothing
			} else {
				if (getAlterIndex(i) == altIndex) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getAlterIndex(int selIndex) {
		return occupiedIndex[selIndex];
	}
	public Drawable getNomalBg() {
		// The skin variant is used only when the game skin is COLORFULL.
		return screen.getGame().gameInfo.getSkin()==GameInfo.COLORFULL?screen.getDrawable("item_bg_skin"):screen.getDrawable("item_bg");
	}

	public Group[] getSelItems() {
		if (items == null) {
			items = new Group[3];
			items[0] = (Group) screen.itemGroup
					.findActor("selectedItem_1Wrap");
			items[1] = (Group) screen.itemGroup
					.findActor("selectedItem_2Wrap");
			items[2] = (Group) screen.itemGroup
					.findActor("selectedItem_3Wrap");
		}
		return items;
	}

	public Drawable getSelectBg() {
		return screen.getGame().gameInfo.getSkin()==GameInfo.COLORFULL?screen.getDrawable("item_bg_select_skin"):screen.getDrawable("item_bg_select");
	}

	public boolean pay(int reUse) {
		// The three slot indices, with -1 for empty, go to para.pay together with reUse, and its
		// result is passed back.
		return screen.getGame().gameInfo.para.pay(reUse, occupiedIndex[0], occupiedIndex[1], occupiedIndex[2]);
	}

	public void unChooseAlt(int altIndex) {
		// Does nothing when the alternative is in no slot.
		int selIndex = findSelIndex(altIndex);
		if (selIndex >= 0) {
			unChooseSel(selIndex);
		}
	}
	public void unChooseSel(int selIndex) {
		unChooseSel(selIndex, true);
	}
	/**
	 * refreshPrice false skips the price update so clearSelected can do one update at the end without
	 * animation.
	 */
	public void unChooseSel(int selIndex, boolean refreshPrice) {
		// Locked or empty slots are left as they are.
		if (checkSelLock(selIndex) || checkSelAva(selIndex)) {
			//locked or noting on this
		} else {
			alterFlyBack(selIndex);
			Actor selectedItem = getSelItems()[selIndex].getChildren().get(0);
			selectedItem.setVisible(false);
			getBgs()[selIndex].setDrawable(getNomalBg());
			occupiedIndex[selIndex] = -1;
			if (refreshPrice) {
				refreshPriceLabel();
			}
		}
	}
}
