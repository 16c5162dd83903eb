/*
 * Main menu screen of the block-breaker game. It builds its whole UI from the skin's stageGroup,
 * then wires listeners onto named child groups for the main menu, level pages, item selection,
 * settings, store, help, exit dialog, coin-doubling offer and daily reward. Moving between pages
 * goes through the xToY methods, which animate one set of groups off at once and the next on after
 * inOutTime, then set backHandler's next step. Both the top back button and, when no popup is
 * open, the device back key end in backHandler.backPressed. Other screens steer it through the
 * static menuLeveLPara, read once in the constructor, and needShowFullScreen, read in show. Assets
 * come from getLoadingInfo, whose skin entries for sounds and the two music tracks are looked up
 * by name later.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.gamemenu.engine.SDK;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.BlockBreakerAndroid;
import com.belvizo.blockBreaker.DoodleAndroidApp;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.XGame;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.ui.DragChooseListener;
import com.belvizo.blockBreaker.ui.DragUnchoListener;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.ui.MyImageButton;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.MyTextButton;
import com.belvizo.blockBreaker.ui.Slide1Listener;
import com.belvizo.blockBreaker.ui.SlideInterface;
import com.belvizo.blockBreaker.ui.SlideListener;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.UIFactory;

/**
 * Popups (exit, help, store, double, daily reward) sit above these pages and are tracked by their
 * visibility, alpha or scale rather than by flags; see the isShow* methods and backKeyDown.
 */
public class MenuScreen extends XScreen {
	/**
	 * Holds the current back step; the xToY methods set it, and the top back button and
	 * backKeyDown call backPressed on it.
	 */
	final MenuScreenBackHander backHandler;

	final Group mainGroup;
	final Group levelGroup;
	final Group topTipGroup;
	final Group exitGroup;
	final Group settingGroup;
	final Group storeGroup;
	final Group doubleGroup;

	Drawable bg, bg_skin;
	public final Group itemGroup;
	final Group helpGroup;

	/**
	 * Manages the items dragged into the three selected slots; cleared each time the item page
	 * comes on and charged through pay when play is pressed.
	 */
	SelItemsManager selectedItem;
	SlideInterface levelSListener, settingSListener;
	/**
	 * The drag listener of the frozen-time item, kept so handleFrozeLock can attach it again after
	 * clearing listeners; stays null when that item was locked when handleItemGroup ran.
	 */
	private EventListener frozenLis;
	/**
	 * The blinking action on the tip label for free levels, held so the next fillPriceInfo can
	 * remove it from its actor.
	 */
	private Action freeShine;
	/**
	 * Duration of most page and popup animations; many delays and input-block times are multiples
	 * of it.
	 */
	final float inOutTime = 0.35f;
	/**
	 * -1 means endless (arcade), 0 means the menu opened on the main page, and a positive value is
	 * the chosen level number.
	 */
	private int chooseLevelId = 0;
	/**
	 * Static hand-off from other screens, read once by handleMenuPara during construction and then
	 * reset to 0; nonzero opens the item page for that level, negative for endless.
	 */
	public static int menuLeveLPara = 0;
	private static final String classicMusic = "classic";
	private static final String colorfullMusic = "colorFull";
	/**
	 * Static flag consumed by show(), which asks for a small-screen ad only from the second login
	 * on.
	 */
	public static boolean needShowFullScreen = false;

	/**
	 * Target alpha of the dim popup backdrops; isShowExit compares against it to decide whether
	 * the exit dialog is fully shown.
	 */
	private final float exitBgAlpha = 0.8f;

	/**
	 * Disposed together with the screen in dispose.
	 */
	ShapeRenderer shapeRender = new ShapeRenderer();
	private Group dailyRewardGroup;

	/**
	 * Order matters: groups are cached before any handle* call uses them; handleItemGroup runs
	 * before handleMenuPara because setChooseLevelId needs the item slots and frozenLis;
	 * recoloring follows the handlers so the actors they copy are recolored too; handleDailyReward
	 * comes after handleMenuPara because it reads chooseLevelId.
	 */
	public MenuScreen(BlockBreaker game, Skin skin) {
		super(game, skin);
		backHandler = new MenuScreenBackHander(this);
		// init drawables.
		bg = skin.getDrawable("menu_bg");
		bg_skin = skin.getDrawable("menu_bg_skin");
		// init actors.
		Group group = UIFactory.group(skin, "stageGroup");
		getStage().addActor(group);
		// cache actors.
		mainGroup = (Group) group.findActor("mainGroup");
		levelGroup = (Group) group.findActor("levelGroup");
		topTipGroup = (Group) group.findActor("topTipGroup");
		settingGroup = (Group) group.findActor("settingGroup");
		storeGroup = (Group) group.findActor("storeGroup");
		doubleGroup = (Group) group.findActor("doubleGroup");
		itemGroup = (Group) group.findActor("item_group");
		helpGroup = (Group) group.findActor("help_group");
		exitGroup = (Group) group.findActor("exitGroup");
		// handle exit group
		handleExitGroup();
		handleHelpGroup();
		// handle Groups.
		handleMainMenuGroup();
		handleTopTipGroup();
		handleItemGroup();
		handleDoubleGroup();
		handleStoreGroup();
		handleLevelGroup();
		handleSettingGroup();
		// recolor the stage for the alternate skin
		if (getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			RendingUtils.toColor(getSkin(), getStage().getRoot());
		}
		// handle para
		handleMenuPara();
		// handle lesson
		handleLessonGroup(group);
		// Must follow handleMenuPara: the popup is skipped when chooseLevelId was set from
		// menuLeveLPara.
		handleDailyReward(group);
	}

	/**
	 * With move true, puts the exit logo at y 655, the more-games wrapper at y 0, and the no and
	 * yes wrappers at the left and right edges of the 480-wide stage at that same height. With
	 * move false, animates each to its resting spot over 0.2s: logo y 401, more-games y 277, no at
	 * 123,339, yes at 240,339.
	 */
	final void adjustExitGroup(boolean move) {
		// set group pos.
		Actor exit_logo = exitGroup.findActor("exit_logo");
		Actor moreGamesExit = exitGroup.findActor("moreGamesExit");
		// The wrapper parents of moreGamesExit and exitYes are what get positioned; for exitNo the
		// button is kept as well, because its width decides where yes lands.
		moreGamesExit = moreGamesExit.getParent();
		Actor exit_yes = exitGroup.findActor("exitYes");
		exit_yes = exit_yes.getParent();
		Actor exit_no = exitGroup.findActor("exitNo");
		Actor exit_no_pant = exit_no.getParent();
		if (move) {
			exit_logo.setPosition(exit_logo.getX(), 655f);
			moreGamesExit.setPosition(moreGamesExit.getX(), 0f);
			exit_no_pant.setPosition(0f, moreGamesExit.getY());
			// Example: a 120-wide no button puts yes at x 360, so yes ends flush with the right
			// edge.
			exit_yes.setPosition(480 - exit_no.getWidth(), moreGamesExit.getY());
		} else {
			exit_logo.addAction(Actions.moveTo(exit_logo.getX(), 401f, 0.2f));
			moreGamesExit.addAction(Actions.moveTo(moreGamesExit.getX(), 277f, 0.2f));
			exit_yes.addAction(Actions.moveTo(240f, 339f, 0.2f));
			exit_no_pant.addAction(Actions.moveTo(123f, 339f, 0.2f));
		}
	}

	/**
	 * Both skin buttons, on the main page and in settings, end here; the only effect is
	 * SDK.onShowMore, and no skin value is changed.
	 */
	private void changeSkin() {
		SDK.onShowMore();
	}

	/**
	 * Reverse of showDoubleGroup: the group and its doublePane go off over inOutTime, the dim
	 * backdrop fades in 0.1s, and the tip bar fades over half of inOutTime and then hides.
	 */
	private void closeDoubleGroup() {
		UIAnimation.groupOnStage(false, 0, inOutTime, doubleGroup);
		scaleMActor(doubleGroup.findActor("doublePane"), false, 0);
		Actor bg = doubleGroup.findActor("store_bg");
		bg.addAction(Actions.fadeOut(0.1f));
		Actor doubleTipGroup = doubleGroup.findActor("topTipGroup");
		// Ending with alpha 1 leaves the hidden bar at full opacity, so a later plain show draws
		// it fully.
		doubleTipGroup.addAction(Actions.sequence(Actions.alpha(1), Actions.fadeOut(inOutTime / 2f), Actions.hide(), Actions
				.alpha(1)));
	}

	/**
	 * Setting alpha to 1 first means the 0.2s fade always starts from opaque, even if showHelp's
	 * fade-in had not finished.
	 */
	private void closeHelp(float time) {
		helpGroup.addAction(Actions.sequence(Actions.delay(time), Actions.alpha(1), Actions.fadeOut(0.2f, Interpolation.pow2Out),
				Actions.hide()));
	}

	private void closeStore() {
		closeStore((Image) storeGroup.findActor("store_bg"));
	}

	/**
	 * Takes the backdrop as a parameter so the touch listener in handleStoreGroup can pass the
	 * same instance it made untouchable; the steps mirror closeDoubleGroup for storeButtonPane.
	 */
	private void closeStore(Image bg) {
		UIAnimation.groupOnStage(false, 0, inOutTime, storeGroup);
		scaleMActor(storeGroup.findActor("storeButtonPane"), false, 0);
		bg.addAction(Actions.fadeOut(0.1f));
		Actor storeTipGroup = storeGroup.findActor("topTipGroup");
		storeTipGroup.addAction(Actions.sequence(Actions.alpha(1), Actions.fadeOut(inOutTime / 2f), Actions.hide(), Actions
				.alpha(1)));
	}

	/**
	 * Builds a new group with the source's name and position, holding a MyImage copy of each child
	 * at offset 0,0; every child must be a MyImage or the cast throws ClassCastException.
	 */
	private Group copyStarGroup(Group actor) {
		Group copyGroup = new Group();
		copyGroup.setName(actor.getName());
		copyGroup.setPosition(actor.getX(), actor.getY());
		for (Actor star : actor.getChildren())
			copyGroup.addActor(MyImage.copyImage((MyImage) star, 0, 0));
		return copyGroup;
	}

	private boolean doubleIsShowing() {
		return doubleGroup.isVisible();
	}

	/**
	 * Runs each time the item page comes on. Slot i shows OnceItemInfo i's price, or FREE when the
	 * chosen level is free, and the tip label gets the level's non-selected tip.
	 */
	private void fillPriceInfo() {
		GameInfo info = getGame().gameInfo;
		boolean isFreeLevel = info.isFreeLevel(getChooseLevelId());
		Group alterItemGroup = (Group) itemGroup.findActor("alterItemGroup");
		for (int i = 0; i < alterItemGroup.getChildren().size; i++) {
			OnceItemInfo iInfo = info.getOnceItemInfo(i);
			Group group = (Group) alterItemGroup.getChildren().get(i);
			Label label = (Label) group.findActor("itemPrice");
			if (isFreeLevel)
				label.setText("FREE");
			else
				label.setText("" + iInfo.price);
		}
		Label tipLabel = (Label) itemGroup.findActor("itemAttribute");
		tipLabel.setText(info.getNonSelectedTip(getChooseLevelId()));
		// The blink is reset only when DragChooseListener reports no last touch. The old blink is
		// removed and its label's alpha set back to 1 first, so a label left mid-fade becomes
		// visible again on a non-free level.
		if (!DragChooseListener.hasLastTouch()) {
			if (freeShine != null && freeShine.getActor() != null) {
				Actor act = freeShine.getActor();
				act.removeAction(freeShine);
				act.getColor().a = 1;
			}
			if (info.isFreeLevel(getChooseLevelId())) {
				// Starts the label at alpha 0, then loops a 1s cycle: 0.4s fade in, 0.2s hold,
				// 0.4s fade out.
				freeShine = Actions.sequence(Actions.alpha(0), Actions.forever(Actions.sequence(Actions.fadeIn(0.4f), Actions
						.delay(0.2f), Actions.fadeOut(0.4f))));
				tipLabel.addAction(freeShine);
			}
		}
	}

	/**
	 * fillAssetManager queues the menuUI.json skin, three sounds and two music tracks.
	 * loadingFinished, called after loading, registers them in the skin under the keys later code
	 * looks up, then builds the MenuScreen.
	 */
	private static LoadingInfo getLoadingInfo() {
		return new LoadingInfo() {
			XScreen savedScreen;
			// Splitting on whitespace gives three file names; each is loaded from sound/ and
			// registered in the skin under the bare file name, e.g. button.ogg.
			String[] soundList = "scenceSwitch.ogg button.ogg goldCoin.ogg".split("\\s+");
			final String musicColorFull = "music/home_colorFull.ogg";
			final String musicClassic = "music/home_classic.ogg";

			@Override
			public void fillAssetManager(AssetManager assetManager) {
				assetManager.load("menuUI.json", Skin.class);
				for (String sound : soundList)
					assetManager.load("sound/" + sound, Sound.class);
				assetManager.load(musicColorFull, Music.class);
				assetManager.load(musicClassic, Music.class);
			}

			@Override
			public XScreen loadingFinished(LoadingScreen screen, AssetManager assetManager) {
				BlockBreaker game = screen.getGame();
				XScreen savedScreen = getSavedScreen();
				Skin skin = LoadingScreen.getSkin("menuUI.json", assetManager);
				// add sounds.
				for (String sound : soundList)
					skin.add(sound, LoadingScreen.getSound("sound/" + sound, assetManager), Sound.class);
				// add musics
				skin.add(classicMusic, LoadingScreen.getMusic(musicClassic, assetManager), Music.class);
				// The music keys are classicMusic and colorfullMusic, the same keys that show()
				// passes to getSkin().optional.
				skin.add(colorfullMusic, LoadingScreen.getMusic(musicColorFull, assetManager), Music.class);
				// created screen.
				XScreen newScreen;
				// getLoadingScreen always passes null as the saved screen, so on that path this
				// branch always builds a new MenuScreen.
				if (savedScreen == null || !(savedScreen instanceof MenuScreen))
					newScreen = new MenuScreen(game, skin);
				else
					throw new RuntimeException("loadingFinish error, can not load asset for a exsited screen.");
				return newScreen;
			}

			@Override
			public LoadingInfo setSavedScreen(XScreen screen) {
				this.savedScreen = screen;
				return this;
			}

			@Override
			public XScreen getSavedScreen() {
				return savedScreen;
			}

		};
	}

	/**
	 * Pairs a fresh LoadingInfo having no saved screen with the given delay and passes both to
	 * LoadingScreen.getLDScreen.
	 */
	public static LoadingScreen getLoadingScreen(BlockBreaker game, float delay) {
		return LoadingScreen.getLDScreen(game, getLoadingInfo().setSavedScreen(null), delay);
	}

	/**
	 * One-shot action: its first act queues a switch to a new menu loading screen and returns
	 * true, so the actor drops the action and the switch is queued only once.
	 */
	public static Action getSwitchAction(final BlockBreaker game, final float delay) {
		return new Action() {
			@Override
			public boolean act(float delta) {
				game.addScreenSwitchTask(getLoadingScreen(game, delay));
				return true;
			}

		};
	}

	/**
	 * Shows the daily reward popup only when the menu opened on the main page (chooseLevelId 0)
	 * and gameInfo says a new day needs showing. Otherwise the group is removed from the stage and
	 * the field set to null, which every other use of dailyRewardGroup checks.
	 */
	private void handleDailyReward(Group uiGroup) {
		dailyRewardGroup = (Group) uiGroup.findActor("dailyReWardGroup");
		Actor topTip = dailyRewardGroup.findActor("topTipGroup");
		topTip.setVisible(true);
		if (getChooseLevelId() != 0 || !getGame().gameInfo.needShowNewDay()) {
			uiGroup.removeActor(dailyRewardGroup);
			dailyRewardGroup = null;
			return;
		}
		Group onOffGroup = (Group) dailyRewardGroup.findActor("bonusDayOnOffGroup");
		// Icons for the days before the current one switch to their on drawable. Example:
		// getContinueEnter 3 gives 2, so icons 0 and 1 turn on at once and icon 2 animates; a
		// count above the icon total is capped, leaving no icon to animate.
		int continueEnter = getGame().gameInfo.getContinueEnter() - 1;
		int tCount = onOffGroup.getChildren().size;
		if (continueEnter > tCount)
			continueEnter = tCount;
		// set days.
		for (int i = 0; i < continueEnter; i++) {
			Image image = (Image) onOffGroup.getChildren().get(i);
			String name = RendingUtils.getName(image.getDrawable());
			// Relies on the skin naming each on drawable like its off one, with that word
			// replaced.
			name = name.replace("off", "on");
			image.setDrawable(getSkin().getDrawable(name));
		}
		if (continueEnter < tCount) {
			// The current day's icon is cross-faded: a copy with the on drawable is added hidden,
			// then after inOutTime + 0.5 = 0.85s it fades in over 1s while the original fades out.
			MyImage onImage = (MyImage) onOffGroup.getChildren().get(continueEnter);
			MyImage offImage = MyImage.copyImage(onImage, 0, 0);
			String name = RendingUtils.getName(onImage.getDrawable());
			name = name.replace("off", "on");
			offImage.setDrawable(getSkin().getDrawable(name));
			onOffGroup.addActor(offImage);
			offImage.addAction(Actions.sequence(Actions.hide(), Actions.delay(inOutTime + 0.5f), Actions.alpha(0), Actions
					.show(), Actions.fadeIn(1f)));
			onImage.addAction(Actions.sequence(Actions.delay(inOutTime + 0.5f), Actions.fadeOut(1f)));
		}
		// add listeners
		dailyRewardGroup.findActor("store_bg").addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Tapping the backdrop closes the popup after 0.5s; the backdrop is untouchable
				// for inOutTime, so further taps in that time do nothing. Returning false leaves
				// the touch unhandled.
				UIFactory.unTouchableActor(event.getListenerActor(), inOutTime);
				hideDailyReward(0.5f);
				return false;
			}

		});
		// Shared by the plus, back and OK buttons: each plays the coin sound and closes the popup.
		ChangeListener lis = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.goldCoin(MenuScreen.this);
				hideDailyReward(0.5f);
			}

		};
		Label coinLabel = (Label) dailyRewardGroup.findActor("moneyLabel");
		coinLabel.setText("" + getGame().gameInfo.getMoney());
		dailyRewardGroup.findActor("money_plus").addListener(lis);
		dailyRewardGroup.findActor("button_back").addListener(lis);
		dailyRewardGroup.findActor("dailyBonusOk").addListener(lis);
		// show
		showDailyReward();
		// delay.
		disableInput(0.45f);
		// Runs after the icons were laid out from getContinueEnter, so the popup shows the count
		// read before this call.
		getGame().gameInfo.continueEnterReward();
	}

	/**
	 * Wires the coin-doubling popup. Its back and plus buttons only close it; doubleCoinOkay tries
	 * gameInfo.doubleCoin() and, on success, counts every coin label up and swaps itself for
	 * doubleBack.
	 */
	private void handleDoubleGroup() {

		Group doubleTipGroup = (Group) doubleGroup.findActor("topTipGroup");
		ChangeListener returnLis = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeDoubleGroup();
			}
		};
		doubleTipGroup.findActor("button_back").addListener(returnLis);
		doubleTipGroup.findActor("money_plus").addListener(returnLis);
		final Actor doubleCoinOkay = doubleGroup.findActor("doubleCoinOkay");
		final Actor doubleBack = doubleGroup.findActor("doubleBack");
		doubleCoinOkay.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime * 2f);
				GameInfo info = getGame().gameInfo;
				if (info.doubleCoin()) {
					SoundPlayer.goldCoin(MenuScreen.this);
					updateCoinLabel(true);
					doubleBack.setVisible(true);
					doubleCoinOkay.setVisible(false);
				} else {
					SoundPlayer.button(MenuScreen.this);
					// When doubling fails, the popup closes if the offer time has run out or was
					// already used; otherwise the store opens over it.
					if (info.getDoubleRemainL() < 0 || info.doubleUsed())
						closeDoubleGroup();
					else
						showStore();
				}
			}

		});
		doubleBack.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeDoubleGroup();
			}
		});
		// Per-frame action that never finishes, since it always returns false. It does nothing
		// until the double offer has started; then the label shows the remaining time, and once
		// getDoubleRemainL goes negative the OK button is replaced by back.
		doubleGroup.findActor("carnival_Label").addAction(new Action() {
			@Override
			public boolean act(float delta) {
				GameInfo info = getGame().gameInfo;
				boolean started = info.doubleStarted();
				if (!started)
					return false;
				StringBuilder timeLeft = info.getDoubleRemain();
				Label left = (Label) getActor();
				if (left != null) {
					left.setText(timeLeft);
				}
				long remain = info.getDoubleRemainL();
				if (remain < 0) {
					doubleCoinOkay.setVisible(false);
					doubleBack.setVisible(true);
				}
				return false;
			}
		});
		final Image bg = (Image) doubleGroup.findActor("store_bg");
		bg.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// The backdrop stays untouchable for 0.95s, longer than the close animation, and
				// returning true consumes the touch.
				UIFactory.unTouchableActor(bg, 0.95f);
				closeDoubleGroup();
				return true;
			}
		});
	}

	/**
	 * Exit dialog buttons, each locked for inOutTime after a press: more games calls the platform;
	 * yes sends message 0 to BlockBreakerAndroid.exitHandler; no hides the dialog and asks the
	 * platform to hide the small-screen ad with XGame.BUTTONHIDEAD.
	 */
	private void handleExitGroup() {
		exitGroup.findActor("moreGamesExit").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				getGame().getPlat().showMoreGames();
			}
		});
		exitGroup.findActor("exitYes").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				BlockBreakerAndroid.exitHandler.sendEmptyMessage(0);
			}
		});
		exitGroup.findActor("exitNo").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				hideExitDialog();
				getGame().getPlat().hideSmallScreenAd(XGame.BUTTONHIDEAD);
			}
		});

	}

	/**
	 * The frozen-time item can be chosen only on LIMITTIME levels, once unlocked. On other levels,
	 * or while it is locked, all listeners are cleared from its background and the lock image is
	 * shown. On LIMITTIME levels the stored drag listener is attached again.
	 */
	private void handleFrozeLock(int level) {
		final GameInfo info = getGame().gameInfo;
		int frozenTimeIndex = info.getFrozenTimeIndex();
		Group alterItemGroup = (Group) itemGroup.findActor("alterItemGroup");
		// The slot is picked by child index, which matches because handleItemGroup added the slots
		// in OnceItemInfo order.
		Group group = (Group) alterItemGroup.getChildren().get(frozenTimeIndex);
		Actor bg = group.findActor("item_bg");
		Image itemImage = (Image) group.findActor("alterItem");
		OnceItemInfo iInfo = info.getOnceItemInfo(frozenTimeIndex);
		// frozenLis is set only if that item was unlocked when the item group was built.
		if (info.getLevelType(level) != GameInfo.LevelType.LIMITTIME || frozenLis == null) {
			// Clearing drops every listener on that background; only the LIMITTIME branch adds the
			// stored drag listener back.
			bg.getListeners().clear();
			itemImage.setDrawable(iInfo.getLockDrawable(this));
		} else {
			bg.addListener(frozenLis);
			itemImage.setDrawable(iInfo.getDrawable(this));
		}
	}

	/**
	 * The back button fades help out. help_items is moved into a 480x800 ScrollPane, with its
	 * content sized 480x1600, and inserted at child index 1 of helpGroup, so it draws above the
	 * first child and below the rest.
	 */
	private void handleHelpGroup() {
		helpGroup.findActor("button_back").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeHelp(0f);
			}
		});
		Group help_items = (Group) helpGroup.findActor("help_items");
		help_items.remove();
		help_items.setSize(480, 1600);
		Table pantTable = new Table();
		pantTable.add(help_items);
		ScrollPane scrollPane = new ScrollPane(pantTable);
		scrollPane.setName(help_items.getName() + "Pan");
		scrollPane.setWidth(480);
		scrollPane.setHeight(800);
		helpGroup.addActorAt(1, scrollPane);
		// load infos from templates.
		Group templateImage = (Group) help_items.getChildren().get(0);
		Group templateLabel = (Group) help_items.getChildren().get(1);
		GameInfo info = getGame().gameInfo;
		int size = info.getInfoCount();
		int index = 0;
		// One row per item info: row 0 reuses the templates and row n is a copy moved n*70 down.
		// Locked items get a second line naming their unlock level. Example: 12 item infos fill
		// rows 0 to 11, the last at y -770.
		for (int i = 0; i < size; i++) {
			OnceItemInfo iInfo = info.getOnceItemInfo(i);
			Drawable itemImage = iInfo.getDrawable(this);
			String itemString = iInfo.itemAttri;
			if (info.checkAlterLock(i))
				itemString = itemString + '\n' + "(unlock in level " + iInfo.unlockLevel + ')';
			Group itemImageGroup, itemText;
			if (i == 0) {
				itemText = templateLabel;
				itemImageGroup = templateImage;
			} else {
				index++;
				itemImageGroup = MyImage.copyMyImage(templateImage, 0, index * -70);
				itemText = MyLabel.copyMyLabel(templateLabel, 0, index * -70);
				help_items.addActor(itemImageGroup);
				help_items.addActor(itemText);
			}
			((Image) itemImageGroup.getChildren().get(0)).setDrawable(itemImage);
			((Label) itemText.getChildren().get(0)).setText(itemString);
		}
		// add blocks help info
		String[] blockNames = ("boom_brick door_brick light_green brick_4040_cement_lv_1 "
				+ "brick_4040_copper_lv_2 brick_4040_silver_lv_3 brick_4040_gold_lv_4 "
				+ "brick_4040_item brick_4040_firm").split("\\s+");
		// Matched to blockNames by index; both hold nine entries.
		String[] blockTexts = { "Boom", "Door", "Light", "Break in 1 hit", "Break in 2 hit", "Break in 3 hit",
				"Break in 4 hit", "Break it to get special item", "Unbreakable" };
		for (int i = 0; i < blockNames.length; i++) {
			Drawable blockImage = getSkin().getDrawable(blockNames[i]);
			String blockText = blockTexts[i];
			// The pre-increment continues after the last item row, so with 12 item rows the nine
			// block rows sit at rows 12 to 20 (y -840 to -1400), inside the 1600-tall content.
			Group blockActor = MyImage.copyMyImage(templateImage, 0, ++index * -70);
			Group blockLabel = MyLabel.copyMyLabel(templateLabel, 0, index * -70);
			help_items.addActor(blockActor);
			help_items.addActor(blockLabel);
			((Image) blockActor.getChildren().get(0)).setDrawable(blockImage);
			((Label) blockLabel.getChildren().get(0)).setText(blockText);
		}
	}

	/**
	 * The lesson overlay is removed outright when gameInfo says it is not needed; setItemOnStage
	 * looks it up by name each time and finds nothing after removal.
	 */
	private void handleLessonGroup(Group uiGroup) {
		Actor lessonGroup = uiGroup.findActor("lesson_group");
		boolean needShowLesson = getGame().gameInfo.needShowLesson();
		if (!needShowLesson) {
			lessonGroup.remove();
		} else {
			lessonGroup.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// A tap fades the overlay out and hides it; it stays untouchable for 2s, so
					// taps during the fade do nothing.
					UIFactory.unTouchableActor(lessonGroup, 2f);
					lessonGroup.addAction(Actions.sequence(Actions.fadeOut(inOutTime), Actions.hide()));
					return super.touchDown(event, x, y, pointer, button);
				}
			});
			Actor lessonMoveGroup = ((Group) lessonGroup).findActor("lessonMoveGroup");
			// Loops the hint forever: glide to 106,138 in 0.5s, pause, jump back to 0,0, pause.
			lessonMoveGroup.addAction(Actions.forever(Actions.sequence(Actions.moveTo(106, 138, 0.5f), Actions.delay(0.5f),
					Actions.moveTo(0, 0), Actions.delay(0.5f))));
		}
	}

	/**
	 * Each main-page button plays the button sound and locks itself for twice inOutTime, the
	 * length of the out and in halves of a page transition.
	 */
	private void handleMainMenuGroup() {
		TextButton adventure = (TextButton) mainGroup.findActor("adventure");
		TextButton arcade = (TextButton) mainGroup.findActor("arcade");
		TextButton moreGames = (TextButton) mainGroup.findActor("moreGames");
		ImageButton rate = (ImageButton) mainGroup.findActor("rate");
		ImageButton help = (ImageButton) mainGroup.findActor("help");
		ImageButton setting = (ImageButton) mainGroup.findActor("setting");
		ImageButton skin = (ImageButton) mainGroup.findActor("skin");

		adventure.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				mainToLevel();
			}
		});
		arcade.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				// Endless mode uses id -1, set before mainToItem so that fillPriceInfo and the
				// frozen-item lock, both run from here, use it.
				setChooseLevelId(-1);
				mainToItem();
			}

		});
		moreGames.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				getGame().getPlat().showMoreGames();
			}
		});
		rate.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				getGame().getPlat().rateGame();
			}
		});
		help.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				showHelp(0);
			}
		});
		setting.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, inOutTime * 2f);
				mainToSetting();
			}
		});
		skin.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				// The skin button only blocks input for 0.3s; it starts no page change.
				disableInput(0.3f);
				changeSkin();
			}
		});
		// handle double cell
		final ImageButton sale = (ImageButton) mainGroup.findActor("sale");
		final Actor saleBg = mainGroup.findActor("saleTipBg");
		final Actor saleTip = mainGroup.findActor("saleBgTip");
		Group fatherParent = (Group) saleTip.getParent();
		// The sale tip's parent is drawn at 80% size.
		fatherParent.setScale(0.8f);
		sale.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				showDoubleGroup();
			}
		});
		// Per-frame action: idle until the double offer starts, then it writes the remaining time
		// into the sale tip. When allowDouble turns false it hides the sale button, its backdrop
		// and the tip, and returns true, which ends the action.
		sale.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				GameInfo info = getGame().gameInfo;
				boolean started = info.doubleStarted();
				if (!started)
					return false;
				StringBuilder timeLeft = info.getDoubleRemain();
				Label label = (Label) saleTip;
				if (label != null) {
					label.setText(timeLeft);
				}
				if (info.allowDouble())
					return false;
				else {
					saleBg.setVisible(false);
					saleTip.setVisible(false);
					sale.setVisible(false);
					return true;
				}
			}
		});
		// Sets the starting state; hideDailyReward can show all three again when it starts the
		// double offer.
		if (!getGame().gameInfo.allowDouble()) {
			saleBg.setVisible(false);
			saleTip.setVisible(false);
			sale.setVisible(false);
		}
	}

	/**
	 * Main-page children start at scale 0, so the in-animation grows them from nothing. A nonzero
	 * menuLeveLPara skips the main page and opens the item page for that level, with back leading
	 * to the level list or, for endless, the main page. It is reset to 0 so later builds start on
	 * the main page.
	 */
	private void handleMenuPara() {
		for (Actor actor : mainGroup.getChildren())
			actor.setScale(0);
		if (menuLeveLPara == 0)
			setMainOnStage(true, 0.2f);
		else {
			// Goes through setChooseLevelId so the frozen-item lock follows this level; this needs
			// handleItemGroup to have run already.
			setChooseLevelId(menuLeveLPara);
			setItemOnStage(true, 0.2f);
			setTopTipOnStage(true, 0.2f);
			Label idLabel = (Label) itemGroup.findActor("level_id");
			Label des = (Label) itemGroup.findActor("levelDescribe");
			if (getChooseLevelId() < 0) {
				idLabel.setText("LEVEL ENDLESS");
				backHandler.setBackHandler(backHandler.itemToMain);
			} else {
				idLabel.setText("LEVEL " + getChooseLevelId());
				backHandler.setBackHandler(backHandler.itemToLevel);
			}
			des.setText(getGame().gameInfo.getLevelDes(getChooseLevelId()));

		}
		menuLeveLPara = 0;
	}

	/**
	 * tilt_touch slides between two 480-wide pages: x 0 is DRAG and x -480 is TILT. The
	 * SlideListener moves it, and the starting position comes from the saved control way.
	 */
	private void handleSettingGroup() {
		Group tilt_touch = (Group) settingGroup.findActor("tilt_touch_group");

		// add list, let group change with set control way
		settingSListener = new SlideListener(tilt_touch, true, 480, 480, 1);
		settingGroup.addListener(settingSListener);
		final GameInfo gameInfo = getGame().gameInfo;
		int controlWay = gameInfo.getControlWay();
		switch (controlWay) {
		case GameInfo.DRAG:
			tilt_touch.setPosition(0, 0);
			break;
		case GameInfo.TILT:
			tilt_touch.setPosition(-480, 0);
			break;
		}
		// Every frame, the side of -240 the group is on becomes the saved control way, so a slide
		// that passes the midpoint switches it before it settles. Example: x -300 stores TILT.
		tilt_touch.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (tilt_touch.getX() > -240 && gameInfo.getControlWay() != GameInfo.DRAG)
					gameInfo.setControlWay(GameInfo.DRAG);
				if (tilt_touch.getX() < -240 && gameInfo.getControlWay() != GameInfo.TILT)
					gameInfo.setControlWay(GameInfo.TILT);
				return false;
			}
		});
		// arrows.
		Actor arrowL = settingGroup.findActor("arrow_left_setting");
		arrowL.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				settingSListener.leftArrow();
			}
		});
		arrowL.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// The left arrow's alpha is the distance from page 0 in half pages, clamped to
				// 0..1: x -120 gives 0.5, x -240 or beyond gives 1, and x 0 hides the arrow.
				float x = (0 - tilt_touch.getX()) / 240f;
				getActor().setVisible(x > 0);
				if (x < 0)
					x = 0;
				if (x > 1)
					x = 1;
				getActor().getColor().a = x;
				return false;
			}
		});
		Actor arrowR = settingGroup.findActor("arrow_right_setting");
		arrowR.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				settingSListener.rightArrow();
			}
		});
		arrowR.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Mirror for the right arrow, measured from x -480: x -360 gives 0.5 and x -480
				// hides it.
				float x = (480 + tilt_touch.getX()) / 240f;
				getActor().setVisible(x > 0);
				if (x < 0)
					x = 0;
				if (x > 1)
					x = 1;
				getActor().getColor().a = x;
				return false;
			}
		});
		// other actions.
		settingGroup.findActor("setting_skin").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				disableInput(1f);
				changeSkin();
			}
		});
		Actor music_setting = settingGroup.findActor("music_setting");
		((Button) music_setting).setChecked(gameInfo.isMusicEnable());
		// The checked state is seeded from gameInfo, and each change flips the stored flag instead
		// of reading the button, so the two agree only while every toggle goes through this
		// listener.
		music_setting.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				gameInfo.setMusicEnable(!gameInfo.isMusicEnable());
			}
		});
		Actor sound_setting = settingGroup.findActor("sound_setting");
		((Button) sound_setting).setChecked(gameInfo.isSoundEnable());
		sound_setting.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				gameInfo.setSoundEnable(!gameInfo.isSoundEnable());
			}
		});

	}

	/**
	 * Both top-bar buttons inside the store close it. The six tables store_item_1 to store_item_6
	 * each get a button group built from the skin entry storeButtonGroupN, and a change on a table
	 * starts a platform purchase with the zero-based index itemId - 1.
	 */
	private void handleStoreGroup() {

		Group storeTipGroup = (Group) storeGroup.findActor("topTipGroup");
		ChangeListener lis = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeStore();
			}
		};
		storeTipGroup.findActor("button_back").addListener(lis);
		storeTipGroup.findActor("money_plus").addListener(lis);
		for (int i = 0; i < 6; i++) {
			final int itemId = i + 1;
			Table itemTable = (Table) storeGroup.findActor("store_item_" + itemId);
			Group group = UIFactory.group(getSkin(), "storeButtonGroup" + itemId);
			// With transform off, the group draws its children without applying its own transform
			// matrix.
			group.setTransform(false);
			itemTable.addActor(group);
			itemTable.addListener(new ChangeListener() {
				DoodleAndroidApp.PurchaseCallBack callBack = new DoodleAndroidApp.PurchaseCallBack() {
					@Override
					public void updateUI(int result) {
						// Whatever the result code, every coin label counts up to the current
						// money over 1s.
						updateCoinLabel(true);
					}
				};

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					SoundPlayer.button(MenuScreen.this);
					getGame().getPlat().purchase(itemId - 1, callBack);
				}

			});
		}
		final Image bg = (Image) storeGroup.findActor("store_bg");
		bg.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// The backdrop stays untouchable for 0.95s and passes itself to closeStore.
				UIFactory.unTouchableActor(bg, 0.95f);
				closeStore(bg);
				return true;
			}

		});
	}

	/**
	 * The top bar's back button goes through backHandler.backPressed, the same call backKeyDown
	 * makes when no popup is open; plus opens the store.
	 */
	private void handleTopTipGroup() {
		((ImageButton) topTipGroup.findActor("button_back")).addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime * 2f);
				SoundPlayer.button(MenuScreen.this);
				backHandler.backPressed();
			}
		});
		ImageButton moneyPlus = (ImageButton) topTipGroup.findActor("money_plus");
		final Image bg = (Image) storeGroup.findActor("store_bg");
		moneyPlus.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(0.55f);
				SoundPlayer.button(MenuScreen.this);
				showStore(bg);
			}
		});
		// Runs before handleDailyReward, so dailyRewardGroup is still null here and only the top,
		// store and double labels are filled.
		updateCoinLabel(false);
	}

	/**
	 * Closing the daily reward refreshes the coin labels and animates the popup away after delay.
	 * If the double offer has not started yet, it starts the timer, opens the double popup after
	 * the same delay and shows the sale button trio that the main page may have hidden.
	 */
	private void hideDailyReward(float delay) {
		if (dailyRewardGroup != null) {
			updateCoinLabel(false);
			Actor bg = dailyRewardGroup.findActor("store_bg");
			UIAnimation.groupOnStage(false, delay, inOutTime, dailyRewardGroup);
			scaleMActor(dailyRewardGroup, false, delay);
			bg.addAction(Actions.sequence(Actions.delay(delay), Actions.fadeOut(0.1f)));
			Actor topTip = dailyRewardGroup.findActor("topTipGroup");
			topTip.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1), Actions.fadeOut(0.1f), Actions.hide(),
					Actions.alpha(1)));
			GameInfo info = getGame().gameInfo;
			if (!info.doubleStarted()) {
				info.startDoubleTime();
				showDoubleGroup(delay);
				mainGroup.findActor("sale").setVisible(true);
				mainGroup.findActor("saleTipBg").setVisible(true);
				mainGroup.findActor("saleBgTip").setVisible(true);
			}
		}
	}

	/**
	 * Acts only when the exit dialog is fully shown: its backdrop fades from exitBgAlpha to 0 in
	 * 0.175s, every other child goes off via UIAnimation, and the platform banner is shown again.
	 */
	private void hideExitDialog() {
		if (isShowExit() == 1) {
			for (int i = 0; i < exitGroup.getChildren().size; i++) {
				Actor actor = exitGroup.getChildren().get(i);
				if ("store_bg".equals(actor.getName()))
					actor.addAction(Actions.sequence(Actions.alpha(exitBgAlpha), Actions.alpha(0, 0.175f)));
				else
					UIAnimation.scaleActorOnStage(actor, false, 0f, inOutTime);
			}
			UIAnimation.groupOnStage(false, 0f, inOutTime, exitGroup);
			getGame().getPlat().showBanner();
		}
	}

	/**
	 * Reads the exit backdrop's alpha as three states: 1 at exitBgAlpha or above (fully shown), -1
	 * at exactly 0 (hidden), 0 while fading. Example: midway through hideExitDialog's fade the
	 * alpha is near 0.4, so this returns 0 and backKeyDown moves on to its next check.
	 */
	final int isShowExit() {
		Actor bg = exitGroup.findActor("store_bg");
		float alpha = bg.getColor().a;
		if (alpha >= exitBgAlpha)
			return 1;
		else if (alpha == 0)
			return -1;
		else
			return 0;
	}

	/**
	 * Returns 1 only when visible at full alpha and -1 only when hidden at alpha 0; during a fade
	 * it returns 0, so a back press then does not close help.
	 */
	private int isShowHelp() {
		if (helpGroup.isVisible() && helpGroup.getColor().a == 1)
			return 1;
		if (!helpGroup.isVisible() && helpGroup.getColor().a == 0)
			return -1;
		return 0;
	}

	/**
	 * Returns 1 when the store is at scale 1 and visible, -1 when it is at scale 0 while the main
	 * top bar is visible, and 0 otherwise.
	 */
	private int isShowStore() {
		if (storeGroup.getScaleX() == 1 && storeGroup.isVisible())
			return 1;
		if (storeGroup.getScaleX() == 0 && topTipGroup.isVisible())
			return -1;
		return 0;
	}

	private void scaleChilrenM(Group group, boolean in, float delay) {
		UIAnimation.addScaleAction(group, in, delay, inOutTime);
	}

	/**
	 * The dim backdrop starts at alpha 0 and fades to exitBgAlpha over 0.2s only after inOutTime,
	 * once the popup has come on; the top bar stays hidden for that same time.
	 */
	private void showDailyReward() {
		if (dailyRewardGroup != null) {
			Actor bg = dailyRewardGroup.findActor("store_bg");
			UIAnimation.groupOnStage(true, 0, inOutTime, dailyRewardGroup);
			scaleMActor(dailyRewardGroup, true, 0);
			bg.getColor().a = 0;
			bg.addAction(Actions.sequence(Actions.delay(inOutTime), Actions.alpha(exitBgAlpha, 0.2f)));
			Actor topTip = dailyRewardGroup.findActor("topTipGroup");
			topTip.addAction(Actions.sequence(Actions.hide(), Actions.delay(inOutTime), Actions.show()));
		}

	}

	private void showDoubleGroup() {
		showDoubleGroup(0);
	}

	/**
	 * Blocks the back key until the popup has finished coming on (delay + inOutTime). The backdrop
	 * fades in after that, and the tip bar appears halfway through and fades in over the other
	 * half.
	 */
	private void showDoubleGroup(float delay) {
		disableBack(delay + inOutTime);
		UIAnimation.groupOnStage(true, delay, inOutTime, doubleGroup);
		scaleMActor(doubleGroup.findActor("doublePane"), true, delay);
		Actor bg = doubleGroup.findActor("store_bg");
		bg.getColor().a = 0;
		bg.addAction(Actions.sequence(Actions.delay(inOutTime + delay), Actions.alpha(exitBgAlpha, 0.2f)));
		Actor doubleTipGroup = doubleGroup.findActor("topTipGroup");
		doubleTipGroup.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0), Actions.hide(), Actions.delay(inOutTime / 2f),
				Actions.show(), Actions.fadeIn(inOutTime / 2f)));
	}

	/**
	 * Back with no popup open and no back step left ends here and hands off to SDK.onExit.
	 */
	private void showExitDialog() {
		SDK.onExit();
	}

	/**
	 * Starts at alpha 0 and fades in over 0.2s after delay; isShowHelp reports help as open only
	 * once alpha reaches 1.
	 */
	private void showHelp(float delay) {
		helpGroup.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0), Actions.show(), Actions.fadeIn(0.2f,
				Interpolation.pow2Out)));

	}

	private void showStore() {
		showStore((Image) storeGroup.findActor("store_bg"));
	}

	/**
	 * Same entrance as showDoubleGroup without the delay or the back-key block: storeButtonPane
	 * comes on, the backdrop fades to exitBgAlpha after inOutTime, and the tip bar appears
	 * halfway.
	 */
	private void showStore(Image bg) {
		UIAnimation.groupOnStage(true, 0, inOutTime, storeGroup);
		scaleMActor(storeGroup.findActor("storeButtonPane"), true, 0);
		bg.getColor().a = 0;
		bg.addAction(Actions.sequence(Actions.delay(inOutTime), Actions.alpha(exitBgAlpha, 0.2f)));
		Actor storeTipGroup = storeGroup.findActor("topTipGroup");
		storeTipGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.hide(), Actions.delay(inOutTime / 2f), Actions.show(),
				Actions.fadeIn(inOutTime / 2f)));
	}

	/**
	 * Null labels are skipped. With doubleAddition the label gets an IntChange action toward the
	 * current money over 1s; otherwise the text is set at once.
	 */
	private void updateCoinLabel(boolean doubleAddition, Label coinLabel) {
		if (coinLabel != null) {
			int money = getGame().gameInfo.getMoney();
			if (doubleAddition)
				coinLabel.addAction(IntChange.intChange(money, 1f));
			else
				coinLabel.setText("" + money);
		}
	}

	/**
	 * Refreshes all four coin labels: top bar, store, daily reward (null after that popup was
	 * removed) and double popup.
	 */
	protected void updateCoinLabel(boolean doubleAddition) {
		MyLabel moneyLabel = (MyLabel) topTipGroup.findActor("moneyLabel");
		MyLabel storeLabel = (MyLabel) storeGroup.findActor("moneyLabel");
		MyLabel dailyLabel = dailyRewardGroup != null ? (MyLabel) dailyRewardGroup.findActor("moneyLabel") : null;
		MyLabel doubleLabel = doubleGroup != null ? (MyLabel) doubleGroup.findActor("moneyLabel") : null;
		updateCoinLabel(doubleAddition, moneyLabel);
		updateCoinLabel(doubleAddition, storeLabel);
		updateCoinLabel(doubleAddition, dailyLabel);
		updateCoinLabel(doubleAddition, doubleLabel);
	}

	/**
	 * Back-key priority: an open daily reward popup closes first, with its own 0.7s back block.
	 * Then the first match of a fully shown exit dialog, open help, open store or visible double
	 * popup is closed. Otherwise backHandler steps back, and if it reports no step the exit flow
	 * starts. The back key is then blocked for 0.5s.
	 */
	@Override
	protected void backKeyDown() {
		if (dailyRewardGroup != null && dailyRewardGroup.isVisible()) {
			disableBack(0.7f);
			hideDailyReward(0.5f);
			return;
		}
		if (isShowExit() > 0)
			hideExitDialog();
		else if (isShowHelp() > 0)
			closeHelp(0f);
		else if (isShowStore() > 0)
			closeStore();
		else if (doubleIsShowing())
			closeDoubleGroup();
		else if (!backHandler.backPressed())
			showExitDialog();
		disableBack(0.5f);
	}

	/**
	 * Logs the class and listener count of the actor named adventure, if one is found under group.
	 */
	protected void debug(Group group) {
		String[] debugs = "adventure".split("\\s+");
		for (String deb : debugs) {
			Actor grp = UIFactory.findActor(group, deb);
			if (grp != null) {
				Log.l(deb + " is exsit......class is " + grp.getClass().toString() + " actor is:" + grp.toString());
				Log.l(grp.getListeners().size + " listener count...");
			}
		}
	}

	/**
	 * After the stage draws, shapeRender runs a line-mode begin/end pass with the stage camera's
	 * projection.
	 */
	@Override
	public void draw(Batch b) {
		super.draw(b);
		shapeRender.setProjectionMatrix(getStage().getCamera().combined);
		shapeRender.begin(ShapeRenderer.ShapeType.Line);
		shapeRender.end();
	}

	@Override
	public void dispose() {
		super.dispose();
		shapeRender.dispose();
	}

	/**
	 * The background is picked each frame from the saved skin and stretched to the full game stage
	 * size.
	 */
	@Override
	protected void drawBg(Batch batch) {
		if (getGame().gameInfo.getSkin() == GameInfo.COLORFULL)
			bg_skin.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
		else
			bg.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
	}

	public void fadeMActor(Actor actor, boolean fadeOnStage, float delay) {
		UIAnimation.fadeActorOnStage(actor, fadeOnStage, delay, inOutTime);
	}

	/**
	 * level is 1-based. Every 30th level (30, 60 ... 150) is a boss. Levels above getLevelUnlock
	 * are locked: they get the lock style, no text, no stars, and are disabled. Unlocked levels
	 * show star i when i+1 <= stars[level-1]; level 7 with 2 stars shows the first two.
	 */
	protected void fillLevelButton(Group group, int level) {
		GameInfo gameInfo = getGame().gameInfo;
		int[] stars = gameInfo.getLevelStars();
		int unlocks = gameInfo.getLevelUnlock();

		boolean isBoss = level % 30 == 0;
		boolean locked = level > unlocks;
		Group levelStand = (Group) group.getChildren().get(0);
		Group starGroup = (Group) group.getChildren().get(1);
		MyTextButton button = (MyTextButton) levelStand.getChildren().get(0);
		String styleName = locked ? (isBoss ? "impackFont32_level_boss_lock" : "impackFont32_level_lock") : isBoss ? "impackFont32_level_boss"
				: "impackFont32_level_stand";
		button.setStyle(getSkin().get(styleName, TextButton.TextButtonStyle.class));
		button.setDisabled(locked);
		if (locked) {
			button.setText("");
			starGroup.setVisible(false);
		} else {
			button.setText("" + level);
			SnapshotArray<Actor> children = starGroup.getChildren();
			for (int i = 0; i < children.size; i++) {
				boolean visible = i + 1 <= stars[level - 1];
				children.get(i).setVisible(visible);
			}
		}

	}

	@Override
	public void fullScreenSmallClosed(int state) {
		// Acts only while the exit dialog is fully shown: if the small ad was closed by back or a
		// button the dialog closes too; otherwise its parts slide to their resting spots.
		switch (isShowExit()) {
		case 1:
			if (state == XGame.BACKHIDEAD || state == XGame.BUTTONHIDEAD)
				hideExitDialog();
			else
				adjustExitGroup(false);
		}
	}

	public int getChooseLevelId() {
		return chooseLevelId;
	}

	/**
	 * Builds the item page. The template slot alterItemGroup_1 is copied into a 2 x 6 grid, 72 px
	 * per column and 92 px per row, named by 1-based position: row 1, column 2 becomes
	 * alterItemGroup_9 at offset 144,-92.
	 */
	protected void handleItemGroup() {
		// init alter items.
		selectedItem = new SelItemsManager(this);
		Group aiGroup = (Group) itemGroup.findActor("alterItemGroup");
		Group templateGroup = (Group) aiGroup.findActor("alterItemGroup_1");
		SnapshotArray<Actor> children = templateGroup.getChildren();
		MyImage templateImage = (MyImage) children.get(0);
		Group templateItem = (Group) children.get(1);
		Group templatePrice = (Group) children.get(2);
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 6; j++) {
				// Slot 1 is the template itself and stays in place.
				if (i == 0 && j == 0)
					continue;
				Group group = new Group();
				group.setTouchable(templateGroup.getTouchable());
				group.setName("alterItemGroup_" + (i * 6 + j + 1));
				int offx = j * 72, offy = i * -92;
				group.addActor(MyImage.copyImage(templateImage, offx, offy));
				group.addActor(MyImage.copyMyImage(templateItem, offx, offy));
				group.addActor(MyLabel.copyMyLabel(templatePrice, offx, offy));
				aiGroup.addActor(group);
			}
		// floatDragImages gets one hidden, untouchable copy per unlocked item; it is added after
		// the slots, so it draws above them.
		Group floatDragImages = new Group();
		floatDragImages.setName("floatDragImages");
		floatDragImages.setTouchable(Touchable.disabled);
		itemGroup.addActor(floatDragImages);
		// Child i is matched to OnceItemInfo i, which holds because the slots were added in grid
		// order. Locked items get the lock drawable and no drag listener; unlocked ones get a
		// DragChooseListener on their background, and the frozen-time one is kept in frozenLis.
		for (int i = 0; i < aiGroup.getChildren().size; i++) {
			Group group = (Group) aiGroup.getChildren().get(i);
			OnceItemInfo itemInfo = getGame().gameInfo.getOnceItemInfo(i);
			MyImage image = (MyImage) group.findActor("alterItem");
			if (getGame().gameInfo.checkAlterLock(i)) {
				image.setDrawable(itemInfo.getLockDrawable(this));
			} else {
				image.setDrawable(itemInfo.getDrawable(this));
				Group floatImage = MyImage.copyMyImage(image.getParent(), 0, 0);
				floatImage.setVisible(false);
				floatImage.setTouchable(Touchable.disabled);
				floatDragImages.addActor(floatImage);

				MyImage bg = (MyImage) group.findActor("item_bg");
				DragChooseListener listener = new DragChooseListener(this, selectedItem, i);
				bg.addListener(listener);
				if (i == getGame().gameInfo.getFrozenTimeIndex())
					frozenLis = listener;
			}
			((MyLabel) group.findActor("itemPrice")).setText(itemInfo.price + "");
		}
		// init selected group.
		Group[] sgs = { (Group) itemGroup.findActor("selectedItem_1Wrap"), (Group) itemGroup.findActor("selectedItem_2Wrap"),
				(Group) itemGroup.findActor("selectedItem_3Wrap") };
		// Each of the three selected slots takes a DragUnchoListener with its index; slots locked
		// by gameInfo show item_lock.
		for (int i = 0; i < sgs.length; i++) {
			Group group = sgs[i];
			DragUnchoListener listener = new DragUnchoListener(itemGroup, selectedItem, i);
			group.addListener(listener);
			if (getGame().gameInfo.checkItemAvaLock(i)) {
				MyImage image = (MyImage) group.getChildren().get(0);
				image.setDrawable(getSkin().getDrawable("item_lock"));
				image.setVisible(true);
			}
		}
		// init play button's listener
		TextButton itemPlayButton = (TextButton) itemGroup.findActor("itemPlayButton");
		itemPlayButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				// pay is charged for the chosen level. On success the level id goes to
				// GameScreen's static field, the page animates out, and the switch runs after
				// 0.45s, just past the 0.35s out-animation. On failure the store opens.
				if (selectedItem.pay(getChooseLevelId())) {
					GameScreen.menuChooseLevelId = getChooseLevelId();
					Action act = GameScreen.getSwitchAction(getGame());
					setItemOnStage(false, 0f);
					setTopTipOnStage(false, 0f);
					actor.addAction(Actions.sequence(Actions.delay(0.45f), act));
				} else {
					showStore();
				}
			}
		});
		Label itemNameLabel = (Label) itemGroup.findActor("itemName");
		itemNameLabel.setText("");
		((Label) itemGroup.findActor("itemAttribute")).setText(getGame().gameInfo.getNonSelectedTip(getChooseLevelId()));
	}

	/**
	 * Builds the level pages: 10 pages of 5 rows by 3 columns, levels 1 to 150.
	 */
	protected void handleLevelGroup() {
		final Group levelChooseGroup = (Group) levelGroup.findActor("levelChooseGroup");
		// Per-frame culling: the area covers the visible 480 px page plus 100 px on each side, in
		// the group's own coordinates. Example: with the group at x -960, the culling area runs
		// from x 860 to 1540.
		levelChooseGroup.addAction(new Action() {
			Rectangle cullingArea = new Rectangle();

			@Override
			public boolean act(float delta) {
				float x = -levelChooseGroup.getX(), y = 0;
				float width = 480 + 100 * 2, height = 800;
				x -= 100;
				cullingArea.set(x, y, width, height);
				levelChooseGroup.setCullingArea(cullingArea);
				return false;
			}
		});

		// go to page
		int levelUnlock = getGame().gameInfo.getLevelUnlock();
		// Opens on the page holding the highest unlocked level, with 15 levels per page: unlock 31
		// gives page 2 and x -960. Values outside 1..150 leave the laid-out position.
		if (levelUnlock >= 1 && levelUnlock <= 150) {
			int index = (levelUnlock - 1) / 15;
			levelChooseGroup.setPosition(-480 * index, levelChooseGroup.getY());
		}
		// Slide bounds of -4320 to 0 cover the 10 pages.
		levelSListener = new Slide1Listener(levelChooseGroup, levelGroup, -480f * 9, 0);
		levelGroup.addListener(levelSListener);
		SnapshotArray<Actor> children = levelChooseGroup.getChildren();
		Group firstLevelGroup = (Group) children.get(0);
		Group level_standWrap = (Group) firstLevelGroup.findActor("level_standWrap");
		Group levelStarGroup = (Group) firstLevelGroup.findActor("levelStarGroup");
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 3; k++) {
					Group childGroup;
					if (!(j == 0 && k == 0 && i == 0)) {
						// Level = i*15 + j*3 + k + 1; e.g. page 1, row 2, column 1 is level 23,
						// placed at 622,-256 from the first cell.
						float offx = k * 142 + i * 480;
						float offy = j * -128;
						childGroup = new Group();
						childGroup.setName("levelChooseGroup_" + (i + 1) + "_" + (j + 1) + "_" + (k + 1));
						childGroup.setPosition(offx + firstLevelGroup.getX(), offy + firstLevelGroup.getY());
						Group levelWrap = MyTextButton.copyMyTextButton(level_standWrap, 0, 0);
						childGroup.addActor(levelWrap);
						Group starWrap = copyStarGroup(levelStarGroup);
						childGroup.addActor(starWrap);
						levelChooseGroup.addActor(childGroup);
					} else
						childGroup = firstLevelGroup;

					fillLevelButton(childGroup, i * 15 + j * 3 + k + 1);

				}
			}
		}
		// Child index maps to level index+1, because the loop above added the cells in level order
		// after the first cell.
		for (int index = 0; index < children.size; index++) {
			Group srcGroup = (Group) children.get(index);
			final int levelId = index + 1;
			TextButton levelButton = (TextButton) srcGroup.findActor("level_stand");
			levelButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					SoundPlayer.button(MenuScreen.this);
					UIFactory.disableButton((Button) actor, 1f);
					// Taps made while the pages are sliding are ignored, so a swipe does not also
					// open a level.
					if (!levelSListener.isMoving()) {
						setChooseLevelId(levelId);
						levelToItem();
					}
				}
			});
		}
		// add listeners for right of left buttons
		MyImageButton left_button = (MyImageButton) levelGroup.findActor("arrow_left");
		left_button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				levelSListener.leftArrow();
			}
		});
		left_button.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// The left arrow fades in over the first half page of scroll and is hidden on page
				// 0.
				float x = (0 - levelChooseGroup.getX()) / 240f;
				getActor().setVisible(x > 0);
				if (x < 0)
					x = 0;
				if (x > 1)
					x = 1;
				getActor().getColor().a = x;
				return false;
			}
		});
		MyImageButton right_button = (MyImageButton) levelGroup.findActor("arrow_right");
		right_button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				levelSListener.rightArrow();
			}
		});
		right_button.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// The right arrow is measured from the last page at x -4320: hidden there, and at
				// full alpha from half a page before it.
				float x = (480 * 9 + levelChooseGroup.getX()) / 240f;
				getActor().setVisible(x > 0);
				if (x < 0)
					x = 0;
				if (x > 1)
					x = 1;
				getActor().getColor().a = x;
				return false;
			}
		});
	}

	/**
	 * Page transitions send the outgoing groups off at once and bring the incoming ones on after
	 * inOutTime, then set backHandler's next step; the top bar stays because both pages show it.
	 */
	protected void itemToLevel() {
		setItemOnStage(false, 0f);
		setLevelOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.levelToMain);
	}

	protected void itemToMain() {
		setItemOnStage(false, 0f);
		setTopTipOnStage(false, 0f);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	/**
	 * The labels are filled while the item page's in-animation is still waiting out its inOutTime
	 * delay.
	 */
	protected void levelToItem() {
		setLevelOnStage(false, 0f);
		setItemOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.itemToLevel);
		Label idLabel = (Label) itemGroup.findActor("level_id");
		Label des = (Label) itemGroup.findActor("levelDescribe");
		idLabel.setText("LEVEL " + getChooseLevelId());
		des.setText(getGame().gameInfo.getLevelDes(getChooseLevelId()));
	}

	protected void levelToMain() {
		setTopTipOnStage(false, 0f);
		setLevelOnStage(false, 0f);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	/**
	 * Labels use -1, the same id the arcade button sets just before calling this.
	 */
	protected void mainToItem() {
		setMainOnStage(false, 0f);
		setItemOnStage(true, inOutTime);
		setTopTipOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.itemToMain);
		Label idLabel = (Label) itemGroup.findActor("level_id");
		Label des = (Label) itemGroup.findActor("levelDescribe");
		idLabel.setText("LEVEL ENDLESS");
		des.setText(getGame().gameInfo.getLevelDes(-1));
	}

	protected void mainToLevel() {
		setMainOnStage(false, 0f);
		setTopTipOnStage(true, inOutTime);
		setLevelOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.levelToMain);
	}

	protected void mainToSetting() {
		setMainOnStage(false, 0f);
		setTopTipOnStage(true, inOutTime);
		setSettingOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.settingToMain);
	}

	public void scaleMActor(Actor actor, boolean scaleToBig, float delay) {
		UIAnimation.scaleActorOnStage(actor, scaleToBig, delay, inOutTime);
	}

	/**
	 * Every id change also reapplies the frozen-time lock for that level, so this must not run
	 * before handleItemGroup.
	 */
	protected void setChooseLevelId(int chooseLevelId) {
		this.chooseLevelId = chooseLevelId;
		handleFrozeLock(chooseLevelId);
	}

	/**
	 * Entering clears earlier picks and refills prices and the tip. Each part goes through
	 * scaleMActor or fadeMActor with the same delay; in each grid slot the background and item
	 * scale while the price fades.
	 */
	protected void setItemOnStage(boolean in, float delay) {
		if (in) {
			selectedItem.clearSelected();
			fillPriceInfo();
		}
		Actor level_stand = itemGroup.findActor("level_logo");
		Actor id = itemGroup.findActor("level_idWrap");
		Actor describe = itemGroup.findActor("levelDescribeWrap");
		Actor name = itemGroup.findActor("itemNameWrap");
		Actor itemAtrr = itemGroup.findActor("itemAttributeWrap");
		Actor playButton = itemGroup.findActor("itemPlayButtonWrap");
		scaleMActor(level_stand, in, delay);
		fadeMActor(id, in, delay);
		fadeMActor(describe, in, delay);
		fadeMActor(name, in, delay);
		fadeMActor(itemAtrr, in, delay);
		scaleMActor(playButton, in, delay);
		Group selectedItemGroup = (Group) itemGroup.findActor("selectedItemGroup");
		for (Actor actor : selectedItemGroup.getChildren())
			if (actor.getName().equals("costLabelWrap"))
				fadeMActor(actor, in, delay);
			else
				scaleMActor(actor, in, delay);
		Group alterItemGroupChilds = (Group) itemGroup.findActor("alterItemGroup");
		for (Actor child : alterItemGroupChilds.getChildren()) {
			SnapshotArray<Actor> children = ((Group) child).getChildren();
			scaleMActor(children.get(0), in, delay);
			scaleMActor(children.get(1), in, delay);
			fadeMActor(children.get(2), in, delay);
		}
		// set group's visible
		UIAnimation.groupOnStage(in, delay, inOutTime, itemGroup);
		// handle lesson
		boolean needShowLesson = getGame().gameInfo.needShowLesson();
		// The lesson overlay is looked up again on each call and skipped if it was removed or the
		// lesson is no longer needed. On entry its tip text is set for the chosen level.
		Actor lessonGroup = null;
		if (needShowLesson)
			lessonGroup = getStage().getRoot().findActor("lesson_group");
		if (lessonGroup != null) {
			if (in) {
				((Label) ((Group) lessonGroup).findActor("dragTips_lesson")).setText(getGame().gameInfo
						.getNonSelectedTip(getChooseLevelId()));
				lessonGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.show(), Actions.fadeIn(inOutTime)));
			} else
				lessonGroup.setVisible(false);
		}
	}

	/**
	 * The page's parts and each level button animate together; the scrolling group itself is left
	 * alone.
	 */
	protected void setLevelOnStage(boolean in, float delay) {
		SnapshotArray<Actor> children = levelGroup.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor actor = children.get(i);
			if (actor.getName().equals("levelChooseGroup"))
				continue;
			scaleMActor(actor, in, delay);
		}
		Group levelChooseGroup = (Group) levelGroup.findActor("levelChooseGroup");
		children = levelChooseGroup.getChildren();
		for (int i = 0; i < children.size; i++) {
			Group group = (Group) children.get(i);
			Actor level_standWrap = group.getChildren().get(0);
			scaleMActor(level_standWrap, in, delay);
			Group starGroup = (Group) group.getChildren().get(1);
			// Stars enter one after another, after 3/7 of inOutTime plus 0.1s per star: with delay
			// 0.35 they start at 0.50, 0.60 and 0.70s. On leaving, all stars shrink at once in 4/7
			// of inOutTime, 0.2s.
			if (in) {
				for (int j = 0; j < starGroup.getChildren().size; j++)
					scaleMActor(starGroup.getChildren().get(j), in, delay + inOutTime * 3f / 7 + 0.1f * j);
			} else {
				for (int j = 0; j < starGroup.getChildren().size; j++)
					UIAnimation.scaleActorOnStage(starGroup.getChildren().get(j), in, delay, inOutTime * 4f / 7);
			}
		}
		UIAnimation.groupOnStage(in, delay, inOutTime, levelGroup);
	}

	protected void setMainOnStage(boolean in, float delay) {
		scaleChilrenM(mainGroup, in, delay);
		UIAnimation.groupOnStage(in, delay, inOutTime, mainGroup);
	}

	/**
	 * For tilt_touch only its first two children animate; the group itself, which the slide
	 * listener moves, keeps its scale.
	 */
	protected void setSettingOnStage(boolean in, float delay) {
		for (Actor actor : settingGroup.getChildren())
			if (actor.getName().equals("tilt_touch_group")) {
				Group group = (Group) actor;
				scaleMActor(group.getChildren().get(0), in, delay);
				scaleMActor(group.getChildren().get(1), in, delay);
			} else
				scaleMActor(actor, in, delay);
		UIAnimation.groupOnStage(in, delay, inOutTime, settingGroup);
	}

	protected void setTopTipOnStage(boolean in, float delay) {
		for (Actor actor : topTipGroup.getChildren()) {
			// The coin label wrapper fades while the buttons scale.
			if (actor.getName().equals("moneyLabelWrap"))
				fadeMActor(actor, in, delay);
			else
				scaleMActor(actor, in, delay);
		}
		UIAnimation.groupOnStage(in, delay, inOutTime, topTipGroup);
	}

	protected void settingToMain() {
		setSettingOnStage(false, 0f);
		setTopTipOnStage(false, 0f);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	/**
	 * Each show picks the background music for the saved skin, using the keys registered in
	 * loadingFinished, and restarts it. needShowFullScreen is consumed here: a small-screen ad is
	 * requested only from the second login on, and the flag is cleared either way.
	 */
	@Override
	public void show() {
		super.show();
		if (getGame().gameInfo.getSkin() == GameInfo.COLORFULL)
			getGame().setBGMusic(getSkin().optional(colorfullMusic, Music.class));
		else
			getGame().setBGMusic(getSkin().optional(classicMusic, Music.class));
		getGame().restartMusic();
		XGame.PlatFormFunction plat = getGame().getPlat();
		if (needShowFullScreen) {
			if (getGame().gameInfo.getLoginCount() >= 2)
				plat.showSmallScreenAd(0L);
			needShowFullScreen = false;
		}
		plat.showBanner();
	}
}
