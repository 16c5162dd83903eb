package com.belvizo.blockBreaker;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.XScreen;
import host.Phone;
import org.robolectric.RuntimeEnvironment;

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

	/** The actor's middle, in the stage's (the screen's) coordinates. */
	public static Vector2 middle(Actor actor) {
		return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
	}

	/** A tap on the middle of the actor, through the touch screen. */
	public static void tap(Actor actor) {
		Vector2 p = middle(actor);
		Phone.touch(p.x, p.y);
	}

	public static void tap(String name) {
		tap(find(name));
	}

	/** The game's Preferences; written before the start, they are a returning player's saved progress. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("blockBreaker", Context.MODE_PRIVATE);
	}

	/** Writes a returning player's save; call before the start. */
	public static void save(int levelUnlock, int money) {
		prefs().edit().putInt("levelUnlock", levelUnlock).putInt("money", money).commit();
	}

	/** The back key closes the double offer that opens after the daily reward. */
	public static void closeDoubleOffer() {
		if (find("doubleGroup").isVisible()) {
			Phone.back();
			Phone.frames(30);
		}
	}

	/**
	 * From the main menu: adventure, the level's page and button, the lesson closed, the given items
	 * (indexes of the item panel) dragged into the slots, then Play.
	 */
	public static GameScreen startLevel(int level, int... items) {
		MenuScreen menu = (MenuScreen) screen();
		closeDoubleOffer();
		tap("adventure");
		Phone.frames(40);
		Group levels = (Group) find("levelChooseGroup");
		int page = Math.round(-levels.getX() / 480), to = (level - 1) / 15;
		for (; page != to; page += page < to ? 1 : -1) {
			tap(page < to ? "arrow_right" : "arrow_left");
			Phone.frames(40);
		}
		tap(find((Group) levels.getChildren().get(level - 1), "level_stand"));
		Phone.frames(40);
		closeLesson();
		for (int item : items) {
			Actor bg = find((Group) find(menu.itemGroup, "alterItemGroup_" + (item + 1)), "item_bg");
			Vector2 p = middle(bg);
			Phone.drag(p.x, p.y, 240, 470, 6);
			Phone.frames(30);
		}
		return play();
	}

	/** The lesson's hand over the item panel goes at a tap. */
	static void closeLesson() {
		Actor lesson = screen().getStage().getRoot().findActor("lesson_group");
		if (lesson != null && lesson.isVisible()) {
			tap(lesson);
			Phone.frames(30);
		}
	}

	/** Play on the item panel (the lesson closed first); returns the game screen once its world is there. */
	public static GameScreen play() {
		closeLesson();
		tap(find(((MenuScreen) screen()).itemGroup, "itemPlayButton"));
		assertTrue("game screen", Phone.framesUntil(() -> screen() instanceof GameScreen
				&& ((GameScreen) screen()).getGameWorld() != null, 20000));
		Phone.frames(30);
		return (GameScreen) screen();
	}
}
