package com.belvizo.blockBreaker;

import static org.junit.Assert.*;

import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GdxTestRunner.class)
public class AppTest {
	@Test
	public void startsToTheMainMenu() {
		MenuScreen menu = Driver.toMenu();
		assertTrue(Driver.find("mainGroup").isVisible());
		assertEquals(1, Driver.info().getLevelUnlock());
	}

	@Test
	public void startsLevelOne() {
		Driver.toMenu();
		GameScreen game = Driver.startLevel(1);
		assertEquals(1, game.getGameWorld().getCurrentLevelId());
	}
}
