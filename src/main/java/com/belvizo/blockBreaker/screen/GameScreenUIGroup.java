/*
 * Builds and drives the scene2d overlay of a block-breaking game screen: a top info bar with time,
 * tips and heart icons, panels for the ready, playing, paused, pre-crash (revive offer), crash and
 * level-complete phases, and a store. The constructor creates the seven phase groups, adds them to
 * the screen's UI group in a fixed order and fills each one through the construct methods, then
 * builds the store. The ct_ methods move between phases. They animate panels on or off through
 * UIAnimation and queue GameWorld switch actions behind the animation delay, so the world's state
 * changes only after the panel transition. Button listeners call back into these ct_ methods, into
 * the store, or into gotoLevelSence, which queues a switch to the menu loading screen.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.gamemenu.engine.SDK;
import com.belvizo.blockBreaker.DoodleAndroidApp;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.UIFactory;

public class GameScreenUIGroup{
	/**
	 * Shared Y of every heart icon in the top bar, paired by index with heartX.
	 */
	public static final int heartY = 746;
	/**
	 * 4个心的位置
	 */
	public static final int[] heartX = new int[]{207, 248, 290, 331};
	
	/**
	 * The seven phase groups. The constructor adds them to the screen's UI group in this order, so
	 * a later group draws above and is hit before an earlier one.
	 */
	Group /**顶部信息栏Group*/infoGroup,
	/**准备开始Ready阶段UI*/readyGroup,
	/**正常游戏阶段的UI*/playingGroup,
	/**暂停可见*/pausingGroup,
	/**失败提示UI组*/preCrashGroup,
	/**失败可见group*/crashGroup,
	/**通关可见Group*/vectoryGroup;
	
	final GameScreen screen;
	/**
	 * desLabel and itemLabel are wrapper groups whose first child is the Label that the Next
	 * button fills with the unlocked item's description and name.
	 */
	Group /**边框的Group*/boxGroup,
	/**解锁道具的描述*/desLabel,
	/**解锁道具的名称*/itemLabel,
	/**失败的UI*/preCrashUIGroup,
	/**失败是否继续组*/preCrashAckGroup,
	/**过关后询问评分的Group*/vectoryAskRate,
	/**顶部生命(心)的显示组*/heartGroup,
	/**过关的UItip信息框*/vectoryUIGroup,
	/**商店的group*/storeGroup,
	/**过关是点击,道具tip的Group*/vectoryPropTipGroup;
	
	/** 顶部图标的label  COINS和TIME和LIVES*/
	Label /** 写着时间*/topTime,
	 /**头上的显示*/topTips,
	 /**底部的提示*/bottomTips;
	
	/**
	 * One shared action that queues a switch to the menu loading screen. It returns true, so it
	 * completes on its first act call. gotoLevelSence runs it on the stage and the level button
	 * runs it on vectoryUIGroup, each time behind a delay so the exit animation can play first.
	 */
	private Action gotoMain = new Action() {
		@Override
		public boolean act(float delta) {
			screen.getGame().addScreenSwitchTask(
					MenuScreen.getLoadingScreen(screen.getGame(), 0));
			return true;
		}
	};
	
	/**
	 * 从这项 screen 跳入 MenuScreen
	 */
	final int fromVectory = 0, fromFail = 1;
	
	/**
	 * @param screen
	 * @param from 小于0时为无尽模式
	 */
	public GameScreenUIGroup(GameScreen screen, int from){
		this.screen = screen;
		Group gameUIGroup = screen.getUIGroup();
		infoGroup = new Group();
		readyGroup = new Group();
		playingGroup = new Group();
		pausingGroup = new Group();
		preCrashGroup = new Group();
		crashGroup = new Group();
		vectoryGroup = new Group();
		
		//限定触摸
		
		playingGroup.setTouchable(Touchable.disabled);
		pausingGroup.setTouchable(Touchable.disabled);
		preCrashGroup.setTouchable(Touchable.childrenOnly);
		crashGroup.setTouchable(Touchable.disabled);
		vectoryGroup.setTouchable(Touchable.childrenOnly);
		
		//添加Gameroup
		gameUIGroup.addActor(infoGroup);
		gameUIGroup.addActor(readyGroup);
		gameUIGroup.addActor(playingGroup);
		gameUIGroup.addActor(pausingGroup);
		gameUIGroup.addActor(preCrashGroup);
		gameUIGroup.addActor(crashGroup);
		gameUIGroup.addActor(vectoryGroup);
		// The construct calls must run after the groups are created and added, because each one
		// fills a group field. constructStoreGroup runs last and adds the store straight to the UI
		// group, above all phase panels.
		constructInfoGroup();
		constructReadyGroup();
		constructPlayingGroup();
		constructPausingGroup();
		constructPreCrashGroup(from);
		constructCrashGroup();
		constructVectoryGroup();
		constructStoreGroup();
		// Recolouring runs after every group, the store included, is built, so the colourful skin
		// reaches all children of the UI group.
		if(screen.getGame().gameInfo.getSkin() == GameInfo.COLORFULL){
			RendingUtils.toColor(getSkin(), gameUIGroup, false);
		}
	}

	/**
	 * 让Group所有孩子退出屏幕
	 * @param group
	 */
	private void actorsLeaveStage(Group group){
		// Scales every child out and slides the group off with no delay. Both use inOutTime, 0.35
		// s.
		addScaleAction(group, false, 0);
		groupOnStage(false, 0, group);
	}

	/**
	 * 让Group所有孩子进入屏幕
	 * @param group
	 */
	private void actorsOnStage(Group group, float delay){
		// Same as actorsLeaveStage but inbound, starting after the given delay.
		addScaleAction(group, true, delay);
		groupOnStage(true, delay, group);
	}

	private void addScaleAction(Group group, boolean on, float delay) {
		UIAnimation.addScaleAction(group, on, delay, inOutTime);
	}

	/**
	 * 构造坠落之后的UI
	 */
	private void constructCrashGroup() {
		// The crash group has no children. ct_preCrashToCrash and ct_CrashToReady only toggle its
		// visibility and touchability.
		crashGroup.setVisible(false);
	}

	/**
	 * 构造游戏的信息框,位于最上方
	 */
	private void constructInfoGroup(){
		// The frame pieces sit at fixed stage coordinates: the top at y 676, both sides at y 92,
		// the right side at x 419. The frame ignores touches so the play area underneath still
		// receives them.
		boxGroup = new Group();
		boxGroup.setTouchable(Touchable.disabled);
		Image boxTop = new Image(getSkin(), "box_top"); 
		boxTop.setPosition(0, 676);
		Image boxLeft = new Image(getSkin(), "box_left");
		boxLeft.setPosition(0, 92);
		Image boxRight = new Image(getSkin(), "box_right");
		boxRight.setPosition(419, 92);
		boxGroup.addActor(boxTop);
		boxGroup.addActor(boxLeft);
		boxGroup.addActor(boxRight);
		infoGroup.addActor(boxGroup);
		
		//顶部
		Image top = new Image(getSkin().getDrawable("top")){
			@Override
			public void setDrawable(Drawable drawable) {
				super.setDrawable(drawable);
				setWidth(drawable.getMinWidth());
				setHeight(drawable.getMinHeight());
			}
		};
		top.setPosition(0, 685);
		top.setTouchable(Touchable.disabled);
		infoGroup.addActor(top);
		
		//顶部文字TIME
		topTips = new Label("TIME", getSkin(), "greenLabel");
		topTips.setPosition(29 ,744);
		topTime = constructTopTime();
		Group topTimeWrap = UIFactory.wrapActor(topTime);
		// The origin is set to the centre of the label's preferred size, so any scale or rotation
		// of the wrapper pivots around the label's middle.
		topTimeWrap.setOrigin(topTime.getPrefWidth()/2, topTime.getPrefHeight()/2);
		infoGroup.addActor(topTips);
		infoGroup.addActor(topTimeWrap);
		//生命
		heartGroup = new Group();
		heartGroup.setTouchable(Touchable.disabled);
		// One heart is created for each heartX slot. updateLifeNum relies on heartGroup having
		// exactly these children in this order.
		for(int i = 0 ; i < 4; i++){
			Image heart = new Image(getSkin().getDrawable("heart_stand"));
			heart.setPosition(heartX[i], heartY);
			heartGroup.addActor(heart);
			
		}
		// Shows a single heart until updateUIInfo or decreaseHeartActor reads the real life count
		// from the world.
		updateLifeNum(1);
		infoGroup.addActor(heartGroup);
		//底部边框
		Image downFrame = new Image(getSkin().getDrawable("down"));
		downFrame.setPosition(10, -1);
		infoGroup.addActor(downFrame);
		
		
		//底部绿色的提示
		Group bottomTipsWrap = UIFactory.label(getSkin(),"bottomLabel"); 
				
		// UIFactory.label returns a wrapper group. The Label itself is its first child, kept here
		// so other code can change its text.
		bottomTips = (Label) bottomTipsWrap.getChildren().get(0);
		infoGroup.addActor(bottomTipsWrap);
	}
	/**
	 * 构造暂停时候的游戏暂停信息
	 */
	private void constructPausingGroup(){
		// Resume hands control back to ct_pausingToPlaying, which animates the panel away before
		// the world resumes.
		Group resumeButtonWrap = UIFactory.textButton(getSkin(), "resumeButton", new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				ct_pausingToPlaying();
			}
		});
		pausingGroup.addActor(resumeButtonWrap);
		
		Group retryButtonWrap = UIFactory.textButton(getSkin(), "retryButton", new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				actorsLeaveStage(pausingGroup);
				// Retry stores the current level id in MenuScreen.menuLeveLPara before leaving,
				// which the level button below does not. Both leave for the menu 0.45 s later,
				// just after the 0.35 s exit animation. In endless mode, where the level id is -1,
				// the round's score is logged first.
				MenuScreen.menuLeveLPara = getGameWorld().getCurrentLevelId();
				gotoLevelSence(0.45f);
				if(getGameWorld().getCurrentLevelId() == -1){
					getGameWorld().logScoreRound();
				}
			}
		});
		pausingGroup.addActor(retryButtonWrap);
		
		Group levelButtonWrap = UIFactory.textButton(getSkin(), "levelButton", new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				actorsLeaveStage(pausingGroup);
				gotoLevelSence(0.45f);
				if(getGameWorld().getCurrentLevelId() == -1){
					getGameWorld().logScoreRound();
				}
			}
		});
		pausingGroup.addActor(levelButtonWrap);
		
		Group pauseLogo = UIFactory.imageWrap(getSkin(), "paused_logo");
		pausingGroup.addActor(pauseLogo);
		
		// Captured by the two toggle listeners below.
		GameInfo info = screen.getGame().gameInfo;
		
		// 音乐开关
		Group musicButtonwrap = UIFactory.imageButton(getSkin(), "music", null);
		// The checked state starts from the saved flag. Each change flips the saved flag instead
		// of reading the button, so the button and the flag stay in step only while every toggle
		// goes through this listener.
		UIFactory.imageButton(musicButtonwrap).setChecked(info.isMusicEnable());
		UIFactory.imageButton(musicButtonwrap).addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				info.setMusicEnable(!info.isMusicEnable());
			}
		});
		pausingGroup.addActor(musicButtonwrap);
		
		// 声音开关
		Group soundButtonwrap = UIFactory.imageButton(getSkin(), "sound", null);
		UIFactory.imageButton(soundButtonwrap).setChecked(info.isSoundEnable());
		UIFactory.imageButton(soundButtonwrap).addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				info.setSoundEnable(!info.isSoundEnable());
			}
		});
		pausingGroup.addActor(soundButtonwrap);
		
		// Hidden until ct_playingToPausing animates it on.
		pausingGroup.setVisible(false);
	}
	
	/**
	 * 构造游戏进行阶段的UI
	 */
	private void constructPlayingGroup(){
		//暂停按钮
		Group pausedWrap = UIFactory.imageButton(getSkin(), "paused",  new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				ct_playingToPausing();
			}
		});
		//点击发射提示文字
		Group touchAreaTipWrap = UIFactory.label(getSkin(), "touchAreaTip");
		playingGroup.addActor(pausedWrap);
		playingGroup.addActor(touchAreaTipWrap);
	}
	
	/**
	 * 构造输掉游戏询问是否需要复活之后UI
	 * @param skin
	 */
	private void constructPreCrashAck(Skin skin){
		// The revive offer: a failed logo, a heart logo, a pay button, two tip lines and a refuse
		// button. setPreCrashAckOnStage animates these by child name.
		preCrashAckGroup = new Group();
		//failed_logo
		Group falied_logo = UIFactory.imageWrap(skin, "failed_logo");
		preCrashAckGroup.addActor(falied_logo);
		//heart logo
		Image heart_logo = UIFactory.image(skin, "heart_logo");
		preCrashAckGroup.addActor(heart_logo);
		//按钮
		Group yeahButton = UIFactory.textButton(skin, "yeahButtonFailed", new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				GameInfo gameInfo = getGameWorld().getScreen().getGame().gameInfo;
				
				// The price comes from getBuyRecMoney for the world's current buy-recovery count.
				// If consumeMoney succeeds, the game revives straight into playing. Otherwise the
				// store opens and the offer stays on screen.
				if(gameInfo.consumeMoney(gameInfo.getBuyRecMoney(getGameWorld().getBuyRecoveryCount()))){	
					ct_preCrashToPlaying();
					Log.fl("BuyRec_Accept","recoveryCount",getGameWorld().getBuyRecoveryCount()+"");					
				}else{
					showStore();
				}
				
			}
		});
		preCrashAckGroup.addActor(yeahButton);
		//tips
		Group tipsLine1Failed = UIFactory.label(skin, "tipsLine1Failed");
		preCrashAckGroup.addActor(tipsLine1Failed);
		
		Group tipsLine2Failed = UIFactory.label(skin, "tipsLine2Failed");
		preCrashAckGroup.addActor(tipsLine2Failed);
		//放弃复活
		Group noButtonFailed = UIFactory.textButton(skin, "noButtonFailed", new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				// The offer scales out at once and the failure panel enters after 0.35 s, the same
				// length as the exit animation, so the two never overlap.
				setPreCrashAckOnStage(false, 0);
				setPreCrashUIOnStage(true, 0.35f);
				// The win sound plays only when logScoreRound returns 0, 1 or 2. For example 2
				// plays it, while 3 and -1 do not.
				int realMoney = getGameWorld().logScoreRound();
				if(realMoney >= 0 && realMoney < 3){
					screen.getGame().addSound("Vectory.ogg", screen);
				}
				// Refusing counts toward the every-third-time small ad, the same as a level win.
				checkShowSmallAd(fromFail);
				Log.fl("BuyRec_Refuse","recoveryCount",getGameWorld().getBuyRecoveryCount()+"");
			}
		});
		preCrashAckGroup.addActor(noButtonFailed);
		
		preCrashGroup.addActor(preCrashAckGroup);
	}
	
	/**
	 * 构造失败时候的UI
	 */
	private void constructPreCrashGroup(int from){
		Skin skin = getSkin();
		constructPreCrashUI(skin, from);
		constructPreCrashAck(skin);
		// Both pre-crash panels start hidden. ct_playingToPreCrash shows the offer, and refusing
		// it shows the failure panel.
		preCrashUIGroup.setVisible(false);
		preCrashAckGroup.setVisible(false);
	}
	
	/**
	 * 构造放弃复活之后的UI
	 */
	private void constructPreCrashUI(Skin skin, int from){
		// Retry remembers the current level in MenuScreen.menuLeveLPara, which the level listener
		// below does not. Both hide the panel and go to the menu after 0.45 s.
		ChangeListener retryButton = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				MenuScreen.menuLeveLPara = getGameWorld().getCurrentLevelId();
				setPreCrashUIOnStage(false, 0);
				gotoLevelSence(0.45f);
			}
		};
		ChangeListener levelButton = new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				setPreCrashUIOnStage(false, 0);
				gotoLevelSence(0.45f);
			}
		};
		
		// A negative from means endless mode, which uses a whole group defined in the skin. The
		// two button names must exist in that group, because the findActor results are used
		// without a null check. Other modes build the logo and two buttons here.
		if(from < 0){
			preCrashUIGroup = UIFactory.group(skin, "preCrashUIGroupEndless");
			//无尽模式特殊处理
			Actor retryButtonEndlessWrap = preCrashUIGroup.findActor("retryButtonEndless");
			retryButtonEndlessWrap.addListener(retryButton);
			Actor levelButtonEndlessWrap = preCrashUIGroup.findActor("levelButtonEndless");
			levelButtonEndlessWrap.addListener(levelButton);		
		}else{
			preCrashUIGroup = new Group();
			Group failed_logoWrap = UIFactory.imageWrap(skin, "failed_logo");
			preCrashUIGroup.addActor(failed_logoWrap);
			Group retryButtonFailed = UIFactory.textButton(skin, "retryButtonFailed", retryButton);
			preCrashUIGroup.addActor(retryButtonFailed);
			
			Group levelButtonFailed = UIFactory.textButton(skin, "levelButtonFailed", levelButton);
			preCrashUIGroup.addActor(levelButtonFailed);
		}
		
		preCrashGroup.addActor(preCrashUIGroup);
	}
	
	/**
	 * 构造准备阶段的UI
	 */
	private void constructReadyGroup(){
		// Clearing first lets the ready panel be rebuilt without duplicating its labels.
		readyGroup.clear();
		Group levelId = UIFactory.label(getSkin(), "level_id");
		readyGroup.addActor(levelId);
		Group  levelDescribeWrap = UIFactory.label(getSkin(), "levelDescribe");
		readyGroup.addActor(levelDescribeWrap);
		Group readyTipWrap = UIFactory.label(getSkin(), "readyTip");
		// The ready tip blinks in a 1.4 s cycle: it fades out over 0.3 s, fades in over 0.7 s,
		// holds for 0.4 s, and repeats forever.
		readyTipWrap.addAction(Actions.forever(Actions.sequence(Actions
				.fadeOut(0.3F), Actions.fadeIn(0.7f), Actions.delay(.4f))));
		readyGroup.addActor(readyTipWrap);
		// Sized to the whole stage so a touch anywhere on screen hits the ready panel.
		readyGroup.setSize(GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
		readyGroup.setTouchable(Touchable.enabled);
		// The touch position is converted to stage coordinates and kept in readyTouchPoint before
		// the switch to playing, so other code can read where play was started. Returning false
		// means no drag or up events follow for this touch.
		readyGroup.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				readyTouchPoint.set(x, y);
				event.getListenerActor().localToStageCoordinates(readyTouchPoint);
				ct_readyToPlaying();
				return false;
			}
		});
	}

	/**
	 * 构造商店
	 */
	private void constructStoreGroup(){
		storeGroup = UIFactory.group(getSkin(), "storeGroup");
		// Added straight to the UI group after all phase groups, so the store draws above every
		// panel.
		screen.getUIGroup().addActor(storeGroup);
		Actor topTipGroup = storeGroup.findActor("topTipGroup");
		// The top tip starts fully transparent. isShowStore counts the store as shown only when
		// this actor is visible and fully opaque.
		topTipGroup.getColor().a = 0;
		storeGroup.findActor("button_back").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The button is disabled briefly (0.35 s is passed) so a double tap can't fire a
				// second close during the exit animation.
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				closeStore();
			}
		});
		storeGroup.findActor("money_plus").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				closeStore();
			}
		});
		// Six store items. Item n, named store_item_n, gets the button group storeButtonGroupn and
		// buys product id n-1. For example, store_item_1 calls purchase(0).
		for(int i=0;i<6;i++){
			final int itemId = i+1;
			Table wrap = (Table) storeGroup.findActor("store_item_" + (i+1));//偏移一个数位
			Group buttonWrap = UIFactory.group(getSkin(), "storeButtonGroup" + (i + 1));
			buttonWrap.setTransform(false);
			wrap.addActor(buttonWrap);
			wrap.addListener(new ChangeListener() {
				// Each item's listener keeps its own callback, which animates the coin label
				// toward the new balance when the platform reports the purchase.
				DoodleAndroidApp.PurchaseCallBack callBack = new DoodleAndroidApp.PurchaseCallBack() {
					@Override
					public void updateUI(int id) {
						updateMoneyLabel(true);
					}
				};
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					UIFactory.disableButton((Button) event.getListenerActor(), 0.35f);
					SoundPlayer.button(screen);
					screen.getGame().getPlat().purchase(itemId - 1, callBack);
				}
			});
		}
		final Actor storeBg = storeGroup.findActor("store_bg");
		// Tapping the dimmed background closes the store and makes the background untouchable for
		// the passed 0.95 s.
		storeBg.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				UIFactory.unTouchableActor(event.getListenerActor(), 0.95f);
				closeStore();
				return false;
			}
		});
	}
	
	/**
	 * 构造顶部的显示时间TIME的显示label
	 * @return
	 */
	private Label constructTopTime(){
		// The label starts as "00:00" and is then formatted by SetText.setTime from a fixed 7200,
		// until the game updates it.
		Label time = new Label("00:00", getSkin());
		time.setPosition(123, 744);
		SetText.setTime(time, 7200);
		return time;
	}
	
	/**
	 * 构造通关后UI
	 */
	private void constructVectoryGroup(){
		
		// The win panel and the item-unlock tip both start hidden. setVectoryUIOnStage and
		// setVectoryPropTipOnStage bring them on.
		vectoryUIGroup = new Group();
		vectoryPropTipGroup = new Group();
		vectoryUIGroup.setVisible(false);
		vectoryPropTipGroup.setVisible(false);
		vectoryGroup.addActor(vectoryUIGroup);
		vectoryGroup.addActor(vectoryPropTipGroup);
		
		vectoryAskRate = UIFactory.group(getSkin(), "askRateGroup");
		vectoryGroup.addActor(vectoryAskRate);
		
		Skin skin = getSkin();
		vectoryAskRate.findActor("askRateYeah").addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				screen.getGame().getPlat().rateGame();
			}
		});
		// Two alternative handlers for the rating prompt's Later button. laterRateNext advances to
		// the next level and returns to ready. laterRateProp leaves for the menu with the next
		// level id set. Whichever win button opened the prompt swaps the matching one onto
		// askRateLater.
		laterRateNext = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				setVectoryAskRate(false, 0);
				increaseLevelId();
				ct_vectoryToReady();
			}
		};
		laterRateProp = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				setVectoryAskRate(false, 0);
				MenuScreen.menuLeveLPara = getGameWorld().getNextLevelId();
				gotoLevelSence(0.45f);
			}
		};
		// Later starts wired to laterRateNext.
		vectoryAskRate.findActor("askRateLater").addListener(laterRateNext);
		
		Group completedLogoWrap =UIFactory.imageWrap(skin, "completed_logo");
		vectoryUIGroup.addActor(completedLogoWrap);
		
		Image star_1 = UIFactory.image(skin, "star_1");
		vectoryUIGroup.addActor(star_1);
		Image star_2 = UIFactory.image(skin, "star_2");
		vectoryUIGroup.addActor(star_2);
		Image star_3 = UIFactory.image(skin, "star_3");
		vectoryUIGroup.addActor(star_3);
		// The order of vectoryStars is the order setStarNum uses, so star_1 is lit first.
		vectoryStars.clear();
		vectoryStars.add(star_1);
		vectoryStars.add(star_2);
		vectoryStars.add(star_3);
		
		Group nextButton = UIFactory.textButton(skin, "nextButtonVectory", new ChangeListener() {
			private Drawable getNewItem(){
				int currentLevelId = screen.gameWorld.getCurrentLevelId();
				Skin skin = screen.getSkin();
				return screen.getGame().gameInfo.getNewItem(skin, currentLevelId);
			}
			private String getNewItemAttri(){
				int currentLevelId = screen.gameWorld.getCurrentLevelId();
				return screen.getGame().gameInfo.getNewItemAttri(currentLevelId);
			}
			private String getNewItemName(){
				int currentLevelId = screen.gameWorld.getCurrentLevelId();
				return screen.getGame().gameInfo.getNewItemName(currentLevelId);
			}
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				// gameInfo.para is cleared before the unlock lookup below.
				screen.getGame().gameInfo.para.clear();
				Drawable newItem = getNewItem();
				//无法解锁新Item
				if(newItem == null){
					//达到可以要求评分的关卡等级了吗
					int lvlId = getGameWorld().getCurrentLevelId();
					// When no item unlocks, the rating prompt is shown once, if this level
					// qualifies, and the ask is then disabled. Otherwise the level id advances and
					// the game returns to ready.
					if(screen.getGame().gameInfo.getAskForeRate(lvlId)){
						screen.getGame().gameInfo.disableAskForRate();
						setVectoryUIOnStage(false, 0, null);
						setVectoryAskRate(true, inOutTime);
						Actor laterRate = vectoryAskRate.findActor("askRateLater"); 
						// Later is rewired so that postponing the rating here also continues to
						// the next level.
						laterRate.addListener(laterRateNext);
						laterRate.removeListener(laterRateProp);
						
					}else{
						setVectoryUIOnStage(false, 0, null);
						increaseLevelId();
						ct_vectoryToReady();
					}
					
				}else{
					//解锁新item
					vectoryItem.setDrawable(newItem);
					((Label)itemLabel.getChildren().get(0)).setText(getNewItemName());
					((Label)desLabel.getChildren().get(0)).setText(getNewItemAttri());
					
					setVectoryUIOnStage(false, 0, null);
					setVectoryPropTipOnStage(true, inOutTime, null);
				}
				
			}
		});
		vectoryUIGroup.addActor(nextButton);
		
		Group levelButton = UIFactory.textButton(skin, "levelButtonVectory", new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				actorsLeaveStage(vectoryUIGroup);
				// gotoMain is queued on the panel after inOutTime, so the switch waits for the
				// exit animation.
				vectoryUIGroup.addAction(Actions.sequence(Actions.delay(inOutTime),
						gotoMain));
			}
		});
		vectoryUIGroup.addActor(levelButton);
		
		Group powerUpsButton = UIFactory.textButton(skin, "powerUpsButtonVectory", new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Uses the same one-time rating check as Next, but wires Later to laterRateProp so
				// that postponing still leads to the menu with the next level selected.
				UIFactory.disableButton((Button) actor, 0.35f);
				SoundPlayer.button(screen);
				int lvlId = getGameWorld().getCurrentLevelId();
				if (screen.getGame().gameInfo.getAskForeRate(lvlId)) {
					screen.getGame().gameInfo.disableAskForRate();
					setVectoryUIOnStage(false, 0, null);
					setVectoryAskRate(true, inOutTime);
					Actor laterRate = vectoryAskRate.findActor("askRateLater");
					laterRate.removeListener(laterRateNext);
					laterRate.addListener(laterRateProp);
				} else {
					MenuScreen.menuLeveLPara = getGameWorld().getNextLevelId();
					setVectoryUIOnStage(false, 0, null);
					gotoLevelSence(0.45f);
				}
			}
		});
		vectoryUIGroup.addActor(powerUpsButton);
		
		Group moneyVectoryNum = UIFactory.label(skin, "moneyVectoryNum"); 
		vectoryUIGroup.addActor(moneyVectoryNum);
		
		Group unlockLogoWrap = UIFactory.imageWrap(skin, "unlock_logo");
		vectoryPropTipGroup.addActor(unlockLogoWrap);
		
		Image item_bg = UIFactory.image(skin, "item_bg");
		// The item background spins one full turn every 3 s, forever.
		item_bg.addAction(Actions.forever(Actions.rotateBy(360F, 3F)));
		vectoryPropTipGroup.addActor(item_bg);
		
		Group item_contentWrap = UIFactory.imageWrap(skin, "item_content");
		// The Image inside the wrapper is kept so the Next button can swap in the unlocked item's
		// drawable.
		vectoryItem = (Image) item_contentWrap.getChildren().get(0);
		vectoryPropTipGroup.addActor(item_contentWrap);
		
		itemLabel = UIFactory.label(skin, "ackVectoryItem");
		vectoryPropTipGroup.addActor(itemLabel);
		desLabel = UIFactory.label(skin, "ackVectoryItemDes");
		vectoryPropTipGroup.addActor(desLabel);
		
		Group okButton = UIFactory.textButton(skin, "okeyButtonVectory", new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				// OK hides the tip, then advances the level and returns to the ready phase.
				setVectoryPropTipOnStage(false, 0, null);
				increaseLevelId();
				ct_vectoryToReady();
			}
		});
		vectoryPropTipGroup.addActor(okButton);
	}
	/**
	 * Duration in seconds of every panel enter and exit animation. The delays that chain one panel
	 * after another use the same value.
	 */
	final float inOutTime = 0.35f;
	ChangeListener laterRateNext;//评分之后的后续界面
	ChangeListener laterRateProp;
	Array<Image> vectoryStars = new Array<Image>();
	Image vectoryItem;
	
	private GameWorld getGameWorld(){
		return screen.gameWorld;
	}
	private Skin getSkin() {
		return screen.getSkin();
	}
	
	/**
	 * 跳入关卡选择
	 */
	private void gotoLevelSence(float after){
		// Queued on the stage rather than on a panel, so the menu switch still runs after the
		// panel that queued it has been hidden.
		screen.getStage().addAction(
				Actions.sequence(Actions.delay(after),
						gotoMain));
	}
	
	/**
	 * 让Group所有孩子进入和推出屏幕的变化
	 * @param group
	 */
	private void groupOnStage(boolean on, float delay, Group group){
		UIAnimation.groupOnStage(on, delay, inOutTime, group);
	}
	
	public Vector2 readyTouchPoint = new Vector2();
	/**
	 * 增加关卡Id 由于关卡ID只有1到150 当进入最后一局之后下一局则为第一局
	 */
	private void increaseLevelId(){
		// Level ids run from 1 to 150 and wrap: 37 becomes 38, and 150 becomes 151, which is
		// replaced by 1.
		GameWorld world = getGameWorld();
		int tarId = world.getCurrentLevelId() + 1;
		tarId = (tarId > 150) ? 1 : tarId; 
		world.setCurrentLevelId(tarId);
	}
	
	/**
	 * 设置询问是否购买下一次失败恢复的Aciton
	 * @param on
	 * @param delay
	 */
	private void setPreCrashAckOnStage(boolean on, float delay){
		// Every child needs a name, because getName() is compared without a null check. The first
		// tip line's text is rebuilt from the current buy-recovery count on each call, so the
		// price shown matches what the pay button will charge. Tip lines fade; every other child
		// scales.
		Array<Actor> children =  preCrashAckGroup.getChildren();
		for(Actor actor:children){
			if(actor.getName().equals("tipsLine1FailedWrap")){
				int recCount = getGameWorld().getBuyRecoveryCount();
				Label label = (Label) ((Group)actor).getChildren().get(0);
				label.setText("Save me by " + screen.getGame().gameInfo.getBuyRecMoney(recCount) +" coins!");
				UIAnimation.fadeActorOnStage(actor, on, delay, inOutTime);
				
			}else if(actor.getName().equals("tipsLine2FailedWrap")){
				UIAnimation.fadeActorOnStage(actor, on, delay, inOutTime);
				
			}else{
				UIAnimation.scaleActorOnStage(actor, on, delay, inOutTime);
			}
		}
		groupOnStage(on, delay, preCrashAckGroup);
	}
	
	/**
	 * 设置失败之后的UI Action 包括开始和退出切换时候的动态效果
	 * @param delay
	 */
	private void setPreCrashUIOnStage(boolean on, float delay){
		Array<Actor> children = preCrashUIGroup.getChildren();
		for(Actor actor:children){
			// The constant comes first in the comparison, so unnamed children are allowed here.
			// When shown, the endless coin label resets to "COINS +0" and counts up to the level's
			// money, starting after the 0.35 s entrance.
			if("moneyEndlessFailWrap".equals(actor.getName())){
				if(on){
					Label label = (Label) ((Group)actor).getChildren().get(0);
					label.setText("COINS +0");
					int levelMoney = getGameWorld().getLevelMoney();
					label.addAction(
							Actions.sequence(
									Actions.delay(inOutTime),
									IntChange.intChange("COINS +", levelMoney, 1, null)
								)
						);					
				}
				UIAnimation.fadeActorOnStage(actor, on, delay, inOutTime);
			}else{
				UIAnimation.scaleActorOnStage(actor, on, delay, inOutTime);
			}
		}
		groupOnStage(on, delay, preCrashUIGroup);
	}
	
	private void setReadyOnStage(boolean on, float delay, Action action){
		// Alpha and touch are reset on each call, so a fade-out left over from the last exit
		// doesn't keep the panel transparent and taps can't start play during the delay. Showing
		// re-enables touch only after the delay.
		readyGroup.getColor().a = 1;
		readyGroup.setTouchable(Touchable.disabled);
		if(on){
			readyGroup.addAction(Actions.sequence(Actions.delay(delay), 
					Actions.parallel(Actions.show(), Actions.touchable(Touchable.enabled))));
		}else{
			readyGroup.addAction(Actions.sequence(Actions.delay(delay), Actions.fadeOut(inOutTime), Actions.hide()));
		}
		if(action != null){
			// Actions.after makes the extra action, usually a world state switch, wait until the
			// panel's other actions finish.
			readyGroup.addAction(Actions.after(action));
		}
	}
	
	/**
	 * 在Vectory环节询问评论
	 * @param on
	 * @param delay
	 */
	private void setVectoryAskRate(boolean on, float delay) {
		// The children use the given delay, but the group itself always uses inOutTime. A prompt
		// shown with delay 0.35 therefore has both starting at 0.35 s.
		for(int i = 0; i < vectoryAskRate.getChildren().size; i++) {
			UIAnimation.scaleActorOnStage(
					vectoryAskRate.getChildren().get(i), on, delay, inOutTime);
		}
		groupOnStage(on, inOutTime, vectoryAskRate);
	}
	/**
	 * Vectory环节开启的提示可以得到的奖励组
	 * @param on 开启还是关闭
	 * @param delay	时间
	 * @param action 附后续动作
	 */
	private void setVectoryPropTipOnStage(boolean on, float delay, Action action){
		
		// Children are looked up by name. The text and image entries are wrapper groups whose
		// names end in Wrap.
		Actor unlock_logo = vectoryPropTipGroup.findActor("unlock_logo");
		Actor item_bg = vectoryPropTipGroup.findActor("item_bg");
		Actor item_content = vectoryPropTipGroup.findActor("item_contentWrap");
		Actor ackVectoryItem = vectoryPropTipGroup.findActor("ackVectoryItemWrap");
		Actor ackVectoryItemDes = vectoryPropTipGroup.findActor("ackVectoryItemDesWrap");
		Actor okeyButtonVectory = vectoryPropTipGroup.findActor("okeyButtonVectoryWrap");
		
		UIAnimation.scaleActorOnStage(unlock_logo, on, delay, inOutTime);
		UIAnimation.scaleActorOnStage(item_bg, on, delay, inOutTime);
		UIAnimation.scaleActorOnStage(item_content, on, delay, inOutTime);
		UIAnimation.fadeActorOnStage(ackVectoryItem, on, delay, inOutTime);
		UIAnimation.fadeActorOnStage(ackVectoryItemDes, on, delay, inOutTime);
		UIAnimation.scaleActorOnStage(okeyButtonVectory, on, delay, inOutTime);
		
		if(action != null){
			vectoryPropTipGroup.addAction(Actions.after(action));
		}
		groupOnStage(on, delay, vectoryPropTipGroup);
	}
	
	private void setVectoryUIOnStage(boolean on, float delay, Action action){
		Actor completed_logo = vectoryUIGroup.findActor("completed_logo");
		Actor star_1 = vectoryUIGroup.findActor("star_1");
		Actor star_2 = vectoryUIGroup.findActor("star_2");
		Actor star_3 = vectoryUIGroup.findActor("star_3");
		Actor nextButtonVectory = vectoryUIGroup.findActor("nextButtonVectoryWrap");
		Actor levelButtonVectory = vectoryUIGroup.findActor("levelButtonVectoryWrap");
		Actor powerUpsButtonVectory = vectoryUIGroup.findActor("powerUpsButtonVectoryWrap");
		Actor moneyVectoryNum = vectoryUIGroup.findActor("moneyVectoryNumWrap");
		
		//FIXME 如果NEXT延迟了MONEY也会延迟
		UIAnimation.scaleActorOnStage(completed_logo, on, delay, inOutTime);
		// Going in, the stars appear in turn 0.1, 0.2 and 0.3 s after the delay, and the rising
		// sound is queued with the first one. With delay 0 the stars start at 0.1, 0.2 and 0.3 s.
		// Going out, all three shrink together over 0.25 s.
		if(on){
			Sound risingSound = screen.getSkin().get("starRise.ogg", Sound.class); 
			float firstStarDelay = delay + 0.1f;
			Action addSound = screen.getGame().getAddSound(risingSound);
			star_1.addAction(Actions.sequence(Actions.delay(firstStarDelay), addSound));
			UIAnimation.scaleActorOnStage(star_1, on, firstStarDelay, inOutTime);
			UIAnimation.scaleActorOnStage(star_2, on, delay + 0.2f, inOutTime);
			UIAnimation.scaleActorOnStage(star_3, on, delay + 0.3f, inOutTime);
		}else{
			UIAnimation.scaleActorOnStage(star_1, on, delay, 0.25f);
			UIAnimation.scaleActorOnStage(star_2, on, delay, 0.25f);
			UIAnimation.scaleActorOnStage(star_3, on, delay, 0.25f);
		}
		UIAnimation.scaleActorOnStage(nextButtonVectory, on, delay, inOutTime);
		UIAnimation.scaleActorOnStage(levelButtonVectory, on, delay, inOutTime);
		UIAnimation.scaleActorOnStage(powerUpsButtonVectory, on, delay, inOutTime);
		UIAnimation.fadeActorOnStage(moneyVectoryNum, on, delay, inOutTime);
		if(action != null){
			vectoryUIGroup.addAction(Actions.after(action));
		}
		groupOnStage(on, delay, vectoryUIGroup);
	}
	
	private void showStore(){
		// The coin label is set directly, with no count-up, before the store shows.
		updateMoneyLabel(false);
		Actor topLabel = storeGroup.findActor("topTipGroup");
		// The top tip is hidden, shown again after 0.35 s, then faded in over 0.4 s. isShowStore
		// turns true only at about 0.75 s, when this fade ends.
		topLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.hide(), Actions.delay(inOutTime), Actions.show(), Actions.fadeIn(0.4f)));
		
		final Actor storeBg = storeGroup.findActor("store_bg");
		UIAnimation.groupOnStage(true, 0, inOutTime, storeGroup);
		UIAnimation.scaleActorOnStage(storeGroup, true, 0, inOutTime);
		// The background starts transparent and darkens to 0.8 alpha over 0.2 s once the 0.35 s
		// entrance ends.
		storeBg.getColor().a = 0;
		storeBg.addAction(Actions.sequence(Actions.delay(inOutTime),
				Actions.alpha(0.8f, 0.2f)));
	}

	/**
	 * 更新生命信息
	 */
	private void updateLifeNum(){
		updateLifeNum(screen.gameWorld.getLifeCount());
	}

	private void updateMoneyLabel(boolean anime){
		// The coin label in the store is a MyLabel. With anime set, the number counts toward the
		// balance; otherwise the text is replaced at once.
		MyLabel label = (MyLabel) storeGroup.findActor("moneyLabel");
		int val = screen.getGame().gameInfo.getMoney();
		if(anime){
			label.addAction(IntChange.intChange(val, 1));
		}else{
			label.setText("" + val);
		}
	}
	
	/**
	 * Static, so the count carries over between screens. Every third win or refused revive shows
	 * the ad: calls 3, 6 and 9 do, 1 and 2 do not.
	 */
	static int needShow = 0;
	/**
	 * 游戏结束需要显示小广告的情况
	 */
	protected void checkShowSmallAd(int type) {
		needShow++;
		if(needShow%3 == 0)
			screen.getGame().getPlat().showSmallScreenAd(0);
	}
	
	public void closeStore(){
		Actor topLabel = storeGroup.findActor("topTipGroup");
		// The top tip is forced opaque, faded out over 0.1 s and hidden, so isShowStore turns
		// false as soon as closing starts.
		topLabel.addAction(Actions.sequence(Actions.alpha(1), Actions.fadeOut(0.1f), Actions.hide()));
		
		final Actor storeBg = storeGroup.findActor("store_bg");
		UIAnimation.groupOnStage(false, 0, inOutTime, storeGroup);
		UIAnimation.scaleActorOnStage(storeGroup, false, 0, inOutTime);
		storeBg.addAction(Actions.fadeOut(0.1f));
	}
	
	/**
	 * crash面板消失之后返回到准备面板
	 */
	protected void ct_CrashToReady(){
		// The crash panel is hidden and made untouchable before the ready panel shows.
		crashGroup.setVisible(false);
		crashGroup.setTouchable(Touchable.disabled);
		setReadyOnStage(true, 0, null);
	}
	 /**
	  * 暂停面板点击消失之后返回到playing面板
	  */
	protected void ct_pausingToPlaying(){
		actorsLeaveStage(pausingGroup);
		// The playing group becomes touchable only after 0.55 s, once the pause panel has left.
		// Only then does the world switch from pausing to playing.
		playingGroup.addAction(Actions.sequence(Actions.delay(inOutTime + 0.2F), Actions.touchable(Touchable.enabled)
				, getGameWorld().getSwitchAction(GameWorld.GS_PAUSING, GameWorld.GS_PLAYING)));
		screen.getGame().getPlat().closeBanner();
	}
	/**
	 * 暂停面板点击消失之后返回到ready面板
	 */
	protected void ct_pausingToReady(){
		actorsLeaveStage(pausingGroup);
		// The world's switch from pausing to ready is chained after the ready panel's entrance.
		setReadyOnStage(true,inOutTime, getGameWorld().getSwitchAction(GameWorld.GS_PAUSING, GameWorld.GS_READY));
	}
	/**
	 * Playing阶段的游戏暂停之后→playing→pausing
	 */
	protected void ct_playingToPausing(){
		// The pause button is disabled before the world switches, so it can't be pressed again
		// while the pause panel enters.
		playingGroup.setTouchable(Touchable.disabled);
		getGameWorld().switchState(GameWorld.GS_PLAYING, GameWorld.GS_PAUSING);
		actorsOnStage(pausingGroup, 0);
		screen.getGame().getPlat().showBanner();		
		SDK.onGamePause();
	}
	
	/**
	 * Play stops taking input and the revive offer appears at once, along with the fail sound and
	 * the banner.
	 */
	protected void ct_playingToPreCrash(){
		playingGroup.setTouchable(Touchable.disabled);
		SoundPlayer.addSound(screen, "fail.ogg");
		setPreCrashAckOnStage(true, 0);
		screen.getGame().getPlat().showBanner();
		SDK.onGameOver();
	}
	
	/**
	 * 过关之后切换状态 playing → vectory
	 */
	protected void ct_playingToVectory(){
		playingGroup.setTouchable(Touchable.disabled);
		int lvl = getGameWorld().getCurrentLevelId();
		// Boss levels get their own win sound.
		if(screen.getGame().gameInfo.getLevelType(lvl) == GameInfo.LevelType.BOSS){
			SoundPlayer.addSound(screen, "bossVectory.ogg");
		}else{
			SoundPlayer.addSound(screen, "Vectory.ogg");
		}
		setVectoryUIOnStage(true, 0, null);
		screen.getGame().getPlat().showBanner();
		SDK.onGameNextLevel();
		checkShowSmallAd(fromVectory);
	}
	/**
	 * FailACK面板消失后进入crashUI 
	 */
	protected void ct_preCrashToCrash(){
		// The world switches to crash 0.35 s after the failure panel starts leaving.
		setPreCrashUIOnStage(false, 0);
		crashGroup.setVisible(true);
		crashGroup.setTouchable(Touchable.enabled);
		crashGroup.addAction(Actions.sequence(Actions.delay(inOutTime), getGameWorld().getSwitchAction(GameWorld.GS_PRECREASH, GameWorld.GS_CRASH)));
		screen.getGame().getPlat().closeBanner();
	}
	
	/**
	 * FailACK面板消失后进入playing 
	 */
	protected void ct_preCrashToPlaying(){
		setPreCrashAckOnStage(false, 0);
		// After a paid revive, playing touch and the world's switch back to playing both wait for
		// the offer's 0.35 s exit.
		playingGroup.addAction(Actions.sequence(Actions.delay(inOutTime), Actions.touchable(Touchable.enabled), getGameWorld().getSwitchAction(GameWorld.GS_PRECREASH, GameWorld.GS_PLAYING)));
		screen.getGame().getPlat().closeBanner();
	}
	
	/**
	 * 关闭ready面板进入playing ready → playing
	 */
	protected void ct_readyToPlaying(){
		// The ready panel fades over 0.35 s, but the world switches to playing immediately.
		setReadyOnStage(false, 0, null);
		playingGroup.setTouchable(Touchable.enabled);
		getGameWorld().switchState(GameWorld.GS_READY, GameWorld.GS_PLAYING);
	}
	
	/**
	 * 从vectory返回ready
	 */
	protected void ct_vectoryToReady(){
		// The world's switch from victory to ready runs after the ready panel has entered, 0.35 s
		// after the win panels start leaving.
		setReadyOnStage(true, inOutTime, getGameWorld().getSwitchAction(GameWorld.GS_VECTORY, GameWorld.GS_READY));
		screen.getGame().getPlat().closeBanner();
	}
	
	public void decreaseHeartActor(){
		updateLifeNum();
	}
	
	/**
	 * ready组填数据
	 * @param levelId
	 * @param levelDescribe
	 */
	public void fillLevelInfo(int levelId, String levelDescribe){
		// Here the named actors are the Labels themselves. A positive id shows, for example,
		// "LEVEL 12". Zero or negative ids show "ENDLESS MODE".
		Label levelIdWrap = (Label) readyGroup.findActor("level_id");
		Label levelDescribeWrap = (Label) readyGroup.findActor("levelDescribe");
		if(levelId > 0){
			levelIdWrap.setText("LEVEL " + levelId);
		}else{
			levelIdWrap.setText("ENDLESS MODE");
		}
		levelDescribeWrap.setText(levelDescribe);
	}
	public Group getBoxGroup(){return boxGroup;};
	/**
	 * 时间的飞行终点位置
	 * @return
	 */
	public float getFlyDesX(){
		// This point sits just right of the top time label's x of 123, on the same y of 744.
		return 138;
	}
	/**
	 * 时间的飞行终点位置
	 */
	public float getFlyDesY(){
		return 744;
	}
	
	public Group getPlayingGroup() {
		return playingGroup;
	}
	public Group getScoreGroup(){
		return (Group) preCrashUIGroup.findActor("scoreGroups");
	}
	public Label getTopTime() {
		return topTime;
	}
	public Label getTopTips() {
		return topTips;
	}
	public void increaseHeartActor(float x, float y){
		// Reads the slot lifeCount - 1, so call this after the world's life count has grown, and
		// with that count from 1 to 4. The heart starts centred on (x, y) and moves back to its
		// slot over 1 s with pow4Out easing, then puts an item-get particle effect.
		int lifeCount = screen.gameWorld.getLifeCount();
		Actor curActor = heartGroup.getChildren().get(lifeCount-1);
		float ox = curActor.getX();
		float oy = curActor.getY();
		WorldAnimationPlayer player = screen.getWorldAnimationPlayer();
		ParticalEffectPutter putter = screen.parPutter;
		curActor.setVisible(true);
		curActor.setPosition(x - curActor.getWidth()/2,y - curActor.getHeight()/2);
		curActor.addAction(Actions.sequence(Actions.moveTo(ox, oy,1F,Interpolation.pow4Out)
				,ParticalEffectPutter.getParPutAction(curActor, ParticalEffectPutter.item_get,player, putter)));
		putter.putPartical(ParticalEffectPutter.heart_up_locus,player, curActor);
		SoundPlayer.dragProp(screen.gameWorld);
	}
	/**
	 * Store面板是否已经显示出来了
	 * @return
	 */
	public boolean isShowStore() {
		Actor wrap = storeGroup.findActor("topTipGroup");
		// Checks the same top tip that showStore and closeStore animate, so the result is true
		// only between the end of the fade-in and the start of a close.
		return wrap.isVisible() && wrap.getColor().a == 1;
	}
	/**
	 * 播放时间道具飞向顶部的ani
	 * @param prop
	 */
	public void playFrozenTimeAni(final Prop.TimeProp prop){
		WorldAnimationPlayer player = screen.getWorldAnimationPlayer();
		ParticalEffectPutter putter = screen.parPutter;
		Image image = prop.image;
		// The prop's image must be off the stage. It leaves only when the removeActor at the end
		// of its previous flight runs.
		if(image.getParent() != null){
			throw new RuntimeException("Prop reuse too quickly......");
		}
		GameInfo info = getGameWorld().getScreen().getGame().gameInfo;	
		Drawable drawable = getSkin().getDrawable(Prop.getTimePropName(info));
		image.setDrawable(drawable);
		image.setWidth(drawable.getMinWidth());
		image.setHeight(drawable.getMinHeight());
		image.setPosition(prop.getX(), prop.getY());
		image.getColor().a = 1;
		// The image flies to (130, 735) over 1 s, puts a time-stop hit effect, fades over 0.5 s
		// and then removes itself. This makes it free for the next prop.
		image.addAction(Actions.sequence(Actions.moveTo(130, 735, 1F,Interpolation.pow4Out)
				,ParticalEffectPutter.getParPutAction(image, ParticalEffectPutter.time_stop_hit,player, putter)
				,Actions.fadeOut(0.5f)
				,Actions.removeActor(image)));
		putter.putPartical(ParticalEffectPutter.time_stop_locus,player, image);
		infoGroup.addActor(image);
		SoundPlayer.dragProp(screen.gameWorld);
	}

	public void setMoney(int money) {
		// The label starts at "0" and counts up to "COINS +" followed by the amount.
		Actor moneyVectoryNum = vectoryUIGroup.findActor("moneyVectoryNum");
		Label moneyLabel = (Label) moneyVectoryNum;
		moneyLabel.setText("0");

		moneyVectoryNum.addAction(IntChange.intChange("COINS +",money,1,null));
	}
	
	public void setStarNum(int num){
		for(int i=0;i<vectoryStars.size;i++){
			Image image = vectoryStars.get(i);
			// num lights the first num stars. For example, 2 lights stars 1 and 2 and leaves star
			// 3 off, 0 leaves all off, and anything above 3 lights all three.
			if(i+1 <= num){
				image.setDrawable(getSkin(), "star_on");
			}else{
				image.setDrawable(getSkin(), "star_off");
			}
		}
	}
	
	public void updateLifeNum(int lifeCount){
		SnapshotArray<Actor> children = heartGroup.getChildren();
		// A negative count shows one infinity heart in the first slot and hides the rest.
		// Otherwise each heart i shows while lifeCount > i: 2 shows two, 0 none, 6 all four. The
		// first slot keeps the infinity drawable once set.
		if(lifeCount < 0){
			Image infinityHeart = (Image) children.get(0);
			infinityHeart.setDrawable(getSkin().getDrawable("heart_infinity"));
			infinityHeart.setVisible(true);
			for(int i=1;i < children.size;i++){
				children.get(i).setVisible(false);
			}
		}else{
			for(int i = 0; i < children.size;i++){
				children.get(i).setVisible(lifeCount>i);
			}
		}
	}
	
	public void updateUIInfo(){
		updateLifeNum();
	}

}
