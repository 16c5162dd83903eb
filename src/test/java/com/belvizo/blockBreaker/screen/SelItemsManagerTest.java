/*
 * Tests the item panel's three slots on the menu screen. choose() returns the slot an item takes,
 * or -1 when all are full, and an item of the same group replaces the one already chosen. The
 * tests also check the cost label and that pay() takes that cost only when the money covers it.
 */
package com.belvizo.blockBreaker.screen;

import static org.junit.Assert.*;

import com.belvizo.blockBreaker.Driver;
import com.belvizo.blockBreaker.GameInfo;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.utils.UIFactory;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The item slots of the item panel: which slot an item takes, and what the slots cost. */
@RunWith(GdxTestRunner.class)
public class SelItemsManagerTest {
	/**
	 * Waits 30 frames so the label shows the changed choice before its text is read.
	 */
	private static String cost(MenuScreen menu) {
		Phone.frames(30);
		return ((Label) menu.itemGroup.findActor("costLabel")).getText().toString();
	}

	@Test
	public void itemsTakeFreeSlotsInOrderAndReplaceTheirGroup() {
		MenuScreen menu = Driver.toMenu();
		SelItemsManager slots = menu.selectedItem;
		menu.setChooseLevelId(2);
		assertEquals(0, slots.choose(1));
		assertEquals(1, slots.choose(2));
		assertEquals(2, slots.choose(0));
		assertEquals("no slot left", -1, slots.choose(5));
		// the fast ball's image left the panel, as a drag takes it; it comes back when replaced
		Actor fast = UIFactory.xfindActorMuti(menu.itemGroup, "alterItemGroup_3 alterItem");
		fast.setVisible(false);
		// Item 3 goes into slot 1, replacing item 2 of the same group, so item 2 is no longer
		// selected and its hidden image becomes visible again.
		assertEquals("the hour glass takes the fast ball's slot", 1, slots.choose(3));
		assertFalse(slots.checkSelected(2));
		Phone.frames(10);
		assertTrue(fast.isVisible());
		assertEquals(1, slots.findSelIndex(3));
		assertEquals("cost 400", cost(menu));
		slots.unChooseSel(0);
		slots.unChooseSel(0);
		assertTrue(slots.checkSelAva(0));
		// Slot 0 is empty, yet group 2 gets slot 1, because that slot holds item 3 from the same
		// group.
		assertEquals("a slot of the same group before an empty one", 1, slots.findAvaliable(2));
		assertEquals(0, slots.findAvaliable(5));
		assertFalse(slots.checkSelected(-1));
		assertEquals("cost 300", cost(menu));
	}

	@Test
	public void payTakesThePriceOfTheSlotsOrNothing() {
		MenuScreen menu = Driver.toMenu();
		GameInfo info = Driver.info();
		info.addMoney(250);
		SelItemsManager slots = menu.selectedItem;
		menu.setChooseLevelId(2);
		slots.choose(0);
		slots.choose(1);
		// Items 0 and 1 together cost more than 250, so pay fails and leaves the money as it was.
		// After item 1 is removed the cost is 200, and 250 - 200 leaves 50.
		assertFalse(slots.pay(2));
		assertEquals(250, info.getMoney());
		slots.unChooseAlt(1);
		assertEquals("cost 200", cost(menu));
		assertTrue(slots.pay(2));
		assertEquals(50, info.getMoney());
		menu.setChooseLevelId(1);
		slots.clearSelected();
		assertEquals("cost 0", cost(menu));
		assertTrue(slots.pay(1));
		assertTrue("no item chosen keeps the free play", info.isFreeLevel(1));
		// Item 6 shows a cost of 0 on level 1, yet paying for it ends that level's free play.
		slots.choose(6);
		assertEquals("cost 0", cost(menu));
		assertTrue(slots.pay(1));
		assertEquals(50, info.getMoney());
		assertFalse(info.isFreeLevel(1));
	}
}
