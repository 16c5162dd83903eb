package com.belvizo.blockBreaker;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.XScreen;
import host.Phone;

/** Drives the game as a player would, through the host's screen and frames. */
public class Driver {
	public static XScreen screen() {
		return (XScreen) Phone.game().getScreen();
	}

	public static GameInfo info() {
		return Phone.game().gameInfo;
	}

	/** Starts the app and waits until the main menu is up; closes the daily reward when it shows. */
	public static MenuScreen toMenu() {
		Phone.start();
		assertTrue("main menu", Phone.framesUntil(() -> screen() instanceof MenuScreen, 20000));
		Phone.frames(60);
		Actor daily = screen().getStage().getRoot().findActor("dailyReWardGroup");
		if (daily != null && daily.isVisible()) {
			tap(find((Group) daily, "dailyBonusOk"));
			Phone.frames(60);
		}
		return (MenuScreen) screen();
	}

	public static Actor find(Group group, String name) {
		Actor actor = group.findActor(name);
		assertTrue("no actor " + name, actor != null);
		return actor;
	}

	public static Actor find(String name) {
		return find(screen().getStage().getRoot(), name);
	}

	/** A tap on the middle of the actor, through the touch screen. */
	public static void tap(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Phone.touch(p.x, p.y);
	}

	public static void tap(String name) {
		tap(find(name));
	}

	/** From the main menu: adventure, the level's page and button, then Play on the item panel. */
	public static GameScreen startLevel(int level) {
		MenuScreen menu = (MenuScreen) screen();
		tap("adventure");
		Phone.frames(40);
		Group levels = (Group) find("levelChooseGroup");
		for (int page = (int) (-levels.getX() / 480); page < (level - 1) / 15; page++) {
			tap("arrow_right");
			Phone.frames(40);
		}
		tap(find((Group) levels.getChildren().get(level - 1), "level_stand"));
		Phone.frames(40);
		Actor lesson = find("lesson_group");
		if (lesson.isVisible()) {
			tap(lesson);
			Phone.frames(30);
		}
		tap(find(menu.itemGroup, "itemPlayButton"));
		assertTrue("game screen", Phone.framesUntil(() -> screen() instanceof GameScreen
				&& ((GameScreen) screen()).getGameWorld() != null, 20000));
		Phone.frames(30);
		return (GameScreen) screen();
	}
}
