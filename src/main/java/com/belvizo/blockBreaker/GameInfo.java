/*
 * Holds the player's saved progress and settings for the block breaker game, and answers level and
 * item rules from fixed tables. loadInfo fills the fields from libGDX Preferences, and saveInfo
 * writes them all back and flushes. setControlWay, setSoundEnable, setMusicEnable, updateStarNum,
 * updateLevelUnlock and changeSkin call saveInfo themselves; other changes, such as money, high
 * scores, best times or the daily streak, stay in memory until a later saveInfo. Level ids run
 * from 1 to 150, with -1 meaning endless, and per-level arrays are indexed by levelId - 1.
 * itemInfos drives item prices, unlocking by levelUnlock and the prop generator lists that
 * getPropGen draws from, while the inner GameScreenPara holds the three chosen item slots for a
 * round.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

import java.text.DateFormat;

public class GameInfo implements SoundPlayer.IsSoundEnable{
	/**
	 * COLORFULL shares the value 1 with DRAG, and META and TILT are both 0, so these constants
	 * only mean something next to the field they are compared with.
	 */
	public static final int COLORFULL = 1;
	public static final int DRAG = 1, TILT = 0;
	private int controlWay;
	private boolean musicEnable,soundEnable;
	private boolean freeToLevel1, freeToEndless;
	private boolean askForRate;
	public static final boolean DEBUGPURCHASE = false;
	public static interface MusicPlayer{
		void pauseMusic();
		void resumeMusic();
	}
	MusicPlayer player;
	/**
	 * Stays -1 until updateServerTime gets a larger value, and it only ever grows; the daily check
	 * in needShowNewDay compares calendar days against it.
	 */
	private long serverTime = -1;
	private int loginCount = 0;
	
	/**
	 * -1 means the double-coin offer was never started; doubleStarted tests for a value above 0.
	 */
	private long doubleStartlTime = -1;
	private boolean doubleUsed = false;
	/**
	 * Returns -1 before the offer starts; after that it counts down from the two-day window and
	 * turns negative once the window has passed.
	 */
	public long getDoubleRemainL(){
		if(doubleStartlTime < 0){
			return -1;
		}else{
			return doubleTime - (System.currentTimeMillis() - doubleStartlTime);
		}
	}
	private StringBuilder doubleRemain = new StringBuilder(15);//"HH:MM:SS"
	private static final int doubleTime = 2 * 24 * 60 * 60 * 1000;
	/**
	 * Reuses one builder on every call, so a caller that keeps the result sees it change on the
	 * next call. Hours are not wrapped at 24. For example, 90061000 ms left gives 90061 s, then 1
	 * s with 1501 min left, then 1 min with 25 h, so the text is "25:01:01". A window that is
	 * exactly used up still shows "00:00:00", because only negative values read as TIME OUT.
	 */
	public StringBuilder getDoubleRemain(){
		long doubleRemainL = getDoubleRemainL();
		if(doubleRemainL < 0){
			doubleRemain.setLength(0);
			return doubleRemain.append("TIME OUT");
		}
		doubleRemainL /= 1000;// to second
		long remainSec = doubleRemainL % 60;
		doubleRemainL /= 60;//to min
		long remainMin = doubleRemainL % 60;
		doubleRemainL /= 60;//to hour
		doubleRemain.setLength(0);
		if(doubleRemainL < 10){
			doubleRemain.append('0');
		}
		doubleRemain.append(doubleRemainL);
		doubleRemain.append(":");
		if(remainMin < 10){
			doubleRemain.append('0');
		}
		doubleRemain.append(remainMin);
		doubleRemain.append(":");
		if(remainSec < 10){
			doubleRemain.append('0');
		}
		doubleRemain.append(remainSec);
		return doubleRemain;
	}
	
	private final long ADAY = 24 * 60 * 60 * 1000;
	private long lastEnterGame = -1;
	/**
	 * Length of the current streak of consecutive days the game was entered; it starts at 1 and
	 * picks the entry in reward.
	 */
	private int continueEnter = 1;
	private final int[] reward = {50, 100, 150, 200, 250, 300, 500};
	public int getContinueEnter(){
		return continueEnter;
	}
	/**
	 * Has side effects and is meant to be called once per launch. It returns true only on the
	 * first call on a new calendar day, and never while the lesson is still pending. A day right
	 * after the stored one (lastEnterGame plus one day falls on today) extends the streak, and any
	 * gap resets it to 1. It then stamps today, so a second call on the same day returns false.
	 * Both checks depend on serverTime having been set.
	 */
	public boolean needShowNewDay(){
		if(needShowLesson() || isSameDay(lastEnterGame)){
			return false;
		}else{
			if(isSameDay(lastEnterGame + ADAY)){
				continueEnter += 1;
			}else{
				continueEnter = 1;
			}
			lastEnterGame = getServerTime();
		}
		return true;
	}
	/**
	 * Clamps the streak to the reward table. A streak of 1 pays 50, a streak of 7 pays 500, and
	 * any longer streak keeps paying 500.
	 */
	public void continueEnterReward(){
		int ind;
		if((ind = continueEnter - 1) < 0){
			ind = 0;
		}
		if(ind > reward.length - 1){
			ind = reward.length -1;
		}
		addMoney(reward[ind]);
	}
	private boolean adFree;
	public boolean adFree(){
		return adFree;
	}
	
	private boolean needShowLesson = true;
	public boolean needShowLesson(){
		return needShowLesson;
	}
	public void lessonCompleted(){
		needShowLesson = false;
	}
	
	/**
	 * Ranks scores so that a natural-order sort puts the best first: a higher score wins, and for
	 * equal scores the lower round wins.
	 */
	public static class HighScore implements Comparable<HighScore>{
		int score = -1;
		int round = -1;
		/**
		 * Positive when this entry ranks above other, zero on an exact tie. For example, 100
		 * against 80 gives compareTo -20 and betterThan 20.
		 */
		public int betterThan(HighScore other){
			return -compareTo(other);
		}
		@Override
		public int compareTo(HighScore other){
			int result;
			result = other.score - this.score;
			if(result == 0){
				result = round - other.round;
			}
			return result;
		}
		public void set(int score, int round){
			this.score = score;
			this.round = round;
		}
	}
	/**
	 * Scratch entry for updateHighScore, reused on each call instead of being allocated.
	 */
	private final HighScore tmp = new HighScore();
	private HighScore[] highScores;
	private int levelUnlock, money;//allowed play level, money gotten
	private boolean firstPass = false;	
	/**
	 * Coins granted by the six store packs, indexed by storeBuy id - 1. Entry 1 is also the amount
	 * that doubleCoin requires and adds.
	 */
	private int[] moneyGet = {500, 1400, 3000, 6500, 17000, 35000};
	private int skin; 
	
	private String[] levelDes = new String[0];
	private OnceItemInfo[] itemInfos = {
//			commonItem
			new OnceItemInfo(2, 0, 0, "Split", "split_ball_item", 200, "Extra balls"),
			new OnceItemInfo(0, 0, 1, "Long Board", "longer_item", 100, "Make board longer"),
			new OnceItemInfo(5, 0, 2, "Fast Ball", "fast_ball_item", 100, "Make ball faster"),
			new OnceItemInfo(9, 0, 2, "Hour Glass", "hourglass_item", 100, "Make ball slower"),
			new OnceItemInfo(13, 0, 7, "Time", "time_item", 100, "Extra time"),
			new OnceItemInfo(11, 0, 5, "Magnet", "magnet_item", 100, "Catch ball with your board"),
			new OnceItemInfo(8, 0, 8, "Heart", "heart_item", 200, "Extra life"),
			new OnceItemInfo(7, 10, 4, "Shield", "shield_item", 200, "Protect ball"),
			
			
//			special
			new OnceItemInfo(6, 20, 2, "Big Ball", "big_ball_item", 300, "Make ball bigger"),
			new OnceItemInfo(4, 30, 2, "Heavy Ball", "heavy_ball_item", 500, "Break any bricks"),
			new OnceItemInfo(12, 40, 6, "Bullet", "bullet_item", 500, "Shoot bricks"),
			new OnceItemInfo(3, 50, 2, "Fire Ball", "fire_ball_item", 800, "Fly across bricks"),

	};
	public int getInfoCount(){
		return itemInfos.length;
	}
	public static final int META = 0; 
	
	
	private int[] doorLevel = {65, 105, 123};
	private MathUtils.RandomOrder levelOrder = new MathUtils.RandomOrder(5);
	/**
	 * Endless levels pick from the 150 normal layouts. Each run of three levels shares a group,
	 * and the group number times 5 is added to the next value from levelOrder, which is
	 * re-initialised at the start of every group. For example, levels 3, 4 and 5 are group 1, so
	 * they build on base 5. Results above 150 are replaced by a random id starting at 91.
	 * Multiples of 30 are boss layouts according to getLevelType, so they are moved down by one,
	 * while 0 is left as is.
	 */
	public int getEndlessLevelId(int level){
		int randScope = 5;
		int group = level / 3;
		if(level % 3 == 0){
			levelOrder.init();
		}
		int rand = levelOrder.nextOrder();
		rand = group * randScope + rand;
		if(rand > 150){
			rand = 91 + MathUtils.nextInt(60);
		}
		if(rand != 0 && rand % 30 == 0){
			rand -= 1;
		}
		return rand;
	}
	private int[] collectLevel = {10, 40, 45, 55, 70, 105, 110, 140};
	private int[] lightLevel = {5, 15, 25, 35, 50, 65, 75, 85, 115, 125, 135, 145};
	/**
	 * Contains -1, so the endless mode (id -1) counts as a LIMITTIME level; -1 % 30 is -1 in Java,
	 * so the boss test does not catch it first.
	 */
	private int[] limitLevel = { -1, 20, 43, 53, 80, 91, 101, 102, 106, 112, 130};
	public enum LevelType{
		NORMAL, LIGHT, COLLECT, BOSS, LIMITTIME ;
	}
	/**
	 * The checks run in a fixed order: boss, then light, collect and time limit. An id listed in
	 * more than one table gets the first match, and anything unlisted is NORMAL.
	 */
	public LevelType getLevelType(int levelId){
		if(levelId % 30 == 0){
			return LevelType.BOSS;
		}
		int i;
		for(i = 0; i < lightLevel.length; i++){
			if(lightLevel[i] == levelId){
				return LevelType.LIGHT;
			}
		}
		for(i = 0; i < collectLevel.length; i++){
			if(collectLevel[i] == levelId){
				return LevelType.COLLECT;
			}
		}
		for(i = 0; i < limitLevel.length; i++){
			if(limitLevel[i] == levelId){
				return LevelType.LIMITTIME;
			}
		}
		return LevelType.NORMAL;
	}
	public boolean levelHasDoor(int levelId){
		for(int i = 0; i < doorLevel.length; i++){
			if(doorLevel[i] == levelId){
				return true;
			}
		}
		return false;
	}
	
	
	
	
//	buy
	public int getBuyRecMoney(int tag){
		int recBuy;
		// Maps tags 0 to 4 to rising amounts. Any other tag, including negative ones, falls to
		// 2000; for example, tag 2 gives 1000.
		switch(tag + 1){
		case 1:
			recBuy = 300;break;
		case 2:
			recBuy = 500;break;
		case 3:
			recBuy = 1000;break;
		case 4:
			recBuy = 1500;break;
		case 5:
			recBuy = 2000;break;
		default:
			recBuy = 2000;break;
		}
		return recBuy;
	}
	private void setAdFree(){
		adFree = true;
	}
	/**
	 * Ids 1 to 6 add moneyGet[id - 1]; for example, id 3 adds 3000 coins and also sets adFree.
	 * Out-of-range ids are only logged, and nothing is saved here.
	 */
	public void storeBuy(int id){
		if(id < 1 || id > 6){
			Log.e("invalid storeId.");
			return;
		}
		this.addMoney(moneyGet[id - 1]);
		if(id > 1){//any pack above the first also removes ads
			setAdFree();
		}
	}
	
	
	
//	just save and set 
	public void changeSkin(){
		if(skin == META){
			skin = COLORFULL;
		}else{
			skin = META;
		}
		saveInfo();
	}
	public int getSkin(){
		return META;
	}
	/**
	 * Only level 1 and the endless mode (-1) can be free, and each only until disableFreePlay
	 * clears its flag.
	 */
	public boolean isFreeLevel(int levelId){
		return (levelId == 1 && freeToLevel1) 
		||(levelId == -1 && freeToEndless);
	}
	public void disableFreePlay(int levelId){
		if(levelId == 1 && freeToLevel1){
			freeToLevel1 = false;
		}
		if(levelId == -1 && freeToEndless){
			freeToEndless = false;
		}
	}
	public int getControlWay(){
		return controlWay;
	}
	/**
	 * Prompts for a rating only at level 5, and only until disableAskForRate has been called.
	 */
	public boolean getAskForeRate(int levelId){
		return levelId == 5 && askForRate;
	}
	public boolean isSoundEnable(){
		return soundEnable;
	}
	public boolean isMusicEnable(){
		return musicEnable;
	}
	
	public void disableAskForRate(){
		askForRate = false;
	}
	public void setControlWay(int way){
		controlWay = way;
		saveInfo();
	}
	public void setSoundEnable(boolean enable){
		soundEnable = enable;
		saveInfo();
	}
	/**
	 * Pauses or resumes playback at once when a MusicPlayer is attached; without one, only the
	 * saved flag changes.
	 */
	public void setMusicEnable(boolean enable){
		musicEnable = enable;
		if(player != null){
			if(enable){
				player.resumeMusic();
			}else{
				player.pauseMusic();
			}
		}
		saveInfo();
	}
	public void setMusicPlayer(MusicPlayer player){
		this.player = player;
	}
	
	
	
	
	
	
//	packed get and check
	
	public void addMoney(int tar){
		money += tar;
	}
	/**
	 * Leaves money unchanged and returns false when the balance is too low, so callers can test
	 * and charge in one step.
	 */
	public boolean consumeMoney(int tar){
		if(money < tar){
			return false;
		}else{
			money -= tar;
			return true;
		}
	}
	/**
	 * Returns the rank the score took, where 0 is best and highScores.length means it did not
	 * qualify. The list is sorted best first, then walked from the worst entry upward. Each entry
	 * worse than the new score is copied one slot down, which drops the last entry, until an entry
	 * at least as good is found. For example, scores 500, 300, 200 followed by two placeholders,
	 * plus a new 250, give rank 2 and the list 500, 300, 250, 200, placeholder. Negative scores
	 * are clamped to 0 so they still beat the -9000 placeholders.
	 */
	public int updateHighScore(int score, int round, Group scoreGroups){
		int ind = 0;
		if(score < 0){
			score = 0;
		}
		tmp.set(score, round);
		Sort.instance().sort(highScores);
		for(int i = highScores.length - 1; i >= 0; i--){
			if(highScores[i].betterThan(tmp) >= 0){
				ind = i + 1;
				break;
			}
			if(i < highScores.length - 1){
				highScores[i+1].set(highScores[i].score, highScores[i].round);
			}
		}
		if(ind < highScores.length && ind >= 0){
			highScores[ind].set(score, round);
			if(ind == 0){
				Log.fl("newRecord", "score", "" + score, "round", "" + round);
			}
		}
		fillDataToGroup(scoreGroups, ind);
		return ind;
	}
	/**
	 * Expects a group named scoreGroups with children scoreGroup1..N, each holding labels
	 * high_score_score1..N and high_score_round1..N. Rows whose round is negative, such as unused
	 * placeholders, are hidden. Rounds are shown one-based. The row at markInd turns red, so an
	 * index that matches no row marks none.
	 */
	private void fillDataToGroup(Group scoreGroups, int markInd){
		if(scoreGroups == null  || !"scoreGroups".equals(scoreGroups.getName())){
			Log.e("group is null or group's name is not scoreGroups.");
			return;
		}
		Color color;
		if(getSkin() == COLORFULL){
			color = Color.BLACK;
		}else{
			color = Color.WHITE;
		}
		for(int i = 0; i < highScores.length; i++){
			Group child = scoreGroups.findActor("scoreGroup" + (i + 1));
			Label scoreLabel = child.findActor("high_score_score" + (i + 1));
			Label roundLabel = child.findActor("high_score_round" + (i + 1));
			child.setVisible(highScores[i].round >= 0);
			scoreLabel.setText("" + highScores[i].score);
			roundLabel.setText("Round " + (highScores[i].round + 1));
			if(markInd != i){
				scoreLabel.setColor(color);
				roundLabel.setColor(color);
			}else{
				scoreLabel.setColor(Color.RED);
				roundLabel.setColor(Color.RED);
			}
		}
	}
	/**
	 * The stored default of 1000000 makes the first completion of a level always count as a new
	 * best time. levelId is one-based.
	 */
	public boolean updateMinTime(int levelId, float timeUsed){
		Log.fl("levelTimeUsed_" + levelId, "timeUsed", "" + timeUsed);
		if(levelMinTimes[levelId - 1] > timeUsed){
			levelMinTimes[levelId - 1] = timeUsed;
			return true;
		}else{
			return false;
		}
	}
	public int[] getLevelStars(){
		return levelStars;
	}
	/**
	 * Keeps the best star count ever reached, so a worse replay never lowers it.
	 */
	public void updateStarNum(int levelId, int starNum){
		Log.fl("levelStarNum_" + levelId, "starNum", "" + starNum);
		if(levelStars[levelId - 1] < starNum){
			levelStars[levelId - 1] = starNum;
		}
		saveInfo();
	}
	public int getLevelUnlock(){
		return levelUnlock;
	}
	public void setLevelUnlock(int unlock){
		levelUnlock = unlock;
	}
	/**
	 * Only clearing the newest unlocked level raises levelUnlock and sets firstPass, which
	 * getNewItem reads. The cached prop lists are dropped at that point so they are rebuilt with
	 * the new unlock state.
	 */
	public void updateLevelUnlock(int levelId){
		firstPass = false;
		if(levelUnlock < levelId + 1){
			endlessGens = null;
			normalGens = null;
			normalBlueGens = null;
			levelUnlock = levelId + 1;				
			firstPass = true;
		}
		saveInfo();
	}
	public int getMoney(){
		return money;
	}
	public Preferences pref;
	public Preferences getPref(){
		if(pref == null){
			pref = Gdx.app.getPreferences("blockBreaker");
		}
		return pref;
	}
	private DateFormat sf;
	private DateFormat getDateFormat(){
		if(sf == null){
			sf = DateFormat.getDateInstance(DateFormat.SHORT);
		}
		return sf;
	}
	/**
	 * Compares the two times by their short date text in the default locale and time zone, so two
	 * times fall on the same day exactly when their formatted dates match.
	 */
	private boolean isSameDay(long old){
		long time1 = getServerTime();
		String day1 = getDateFormat().format(old);
		String day2 = getDateFormat().format(time1);
		return day1.equals(day2);
	}
	public long getServerTime(){
		return serverTime;
	}
	public void updateServerTime(long time){
		if(time > serverTime){
			serverTime = time;
		}			
	}
	public int getLoginCount(){
		return loginCount;
	}
	public boolean canTilt(){
		return controlWay == TILT;
	}
	public boolean canDrag(){
		return controlWay == DRAG;
	}
	
	
//	level group
	private float[] levelMinTimes;
	private int[] levelStars;
	
	private void loadDoubleCharge(){
		doubleStartlTime = getPref().getLong("doubleStartlTime", -1);
		doubleUsed = getPref().getBoolean("doubleUsed", false);
	}
	private void loadLastEnterGame(){
		lastEnterGame = getPref().getLong("lastEnterGame", -1);
		continueEnter = getPref().getInteger("continueEnter", 1);
	}
	private void loadFreePlay(){
		freeToLevel1 = getPref().getBoolean("freeToLevel1", true);
		freeToEndless = getPref().getBoolean("freeToEndless", true);
	}
	private void loadAskRate(){
		askForRate = getPref().getBoolean("askForRate", true);
	}
	/**
	 * Preference keys are zero-based (levelMinTimes0 is level 1), matching the levelId - 1
	 * indexing used elsewhere.
	 */
	private void loadLevelMinTime(){
		levelMinTimes = new float[150];
		for(int i = 0; i < levelMinTimes.length; i++){
			levelMinTimes[i] = getPref().getFloat("levelMinTimes" + (i), 1000000);
		}
	}
	private void loadHighScore(){
		// Five slots. A key that is missing loads as -9000 for both score and round, which
		// fillDataToGroup hides and any real score outranks.
		highScores = new HighScore[5];
		for(int i = 0; i < highScores.length; i++){
			highScores[i] = new HighScore();
			highScores[i].score = getPref().getInteger("highScores" + i + "_Score", -9000);
			highScores[i].round = getPref().getInteger("highScores" + i + "_Round", -9000);
		}
	}
	private void loadLevelStars(){
		levelStars = new int[150];
		for(int i = 0; i < levelStars.length; i++){
			levelStars[i] = getPref().getInteger("levelStars" + (i), 0);
		}
	}
	private void loadSoundMusic(){
		musicEnable = getPref().getBoolean("musicEnable", true);
		soundEnable = getPref().getBoolean("soundEnable", true);
	}
	/**
	 * Counts this launch, so the value saved next is one higher than the one loaded.
	 */
	private void loadLoginCount(){
		loginCount = getPref().getInteger("loginCount", 0);
		loginCount++;
	}
	private void loadServerTime(){
		// Goes through updateServerTime, so a time already set before loading is not replaced by
		// an older saved one.
		updateServerTime(getPref().getLong("serverTime", -1));
	}
	
	private void saveDoubleCharge(){
		getPref().putLong("doubleStartlTime", doubleStartlTime);
		getPref().putBoolean("doubleUsed", doubleUsed);
	}
	private void saveFreePlay(){
		getPref().putBoolean("freeToLevel1", freeToLevel1);
		getPref().putBoolean("freeToEndless", freeToEndless);
	}
	private void saveAskRate(){
		getPref().putBoolean("askForRate", askForRate);
	}
	private void saveLevelMinTime(){
		for(int i = 0; i < levelMinTimes.length; i++){
			getPref().putFloat("levelMinTimes" + (i), levelMinTimes[i]);
		}
	}
	private void saveHighScore(){
		for(int i = 0; i < highScores.length; i++){
			getPref().putInteger("highScores" + i + "_Score", highScores[i].score);
			getPref().putInteger("highScores" + i + "_Round", highScores[i].round);
		}
	}
	private void saveLevelStars(){
		for(int i = 0; i < levelStars.length; i++){
			getPref().putInteger("levelStars" + (i), levelStars[i]);
		}
	}
	private void saveLastEnterGame(){
		getPref().putLong("lastEnterGame", lastEnterGame);
		getPref().putInteger("continueEnter", continueEnter);
	}
	private void saveLoginCount(){
		getPref().putInteger("loginCount", loginCount);
	}
	private void saveServerTime(){
		getPref().putLong("serverTime", serverTime);
	}
	
	
	/**
	 * levelDes and newItemId are computed from the tables rather than stored, while every other
	 * field here has a matching write in saveInfo.
	 */
	public void loadInfo() {
		loadDoubleCharge();
		loadLastEnterGame();
		loadFreePlay();
		loadAskRate();
		loadLevelMinTime();

		needShowLesson = getPref().getBoolean("needShowLesson", true);
		adFree = getPref().getBoolean("adFree", false);
		loadHighScore();
		
		levelUnlock = getPref().getInteger("levelUnlock", 1);
		money = getPref().getInteger("money", 0);
		
		loadLevelStars();
		
		controlWay = getPref().getInteger("controlWay", DRAG);
		skin = getPref().getInteger("skin", COLORFULL);
		loadSoundMusic();
		loadLevelDes();
		
		loadNewItem();
		loadLoginCount();
		loadServerTime();
	}
	protected void loadLevelDes(){
		int levelId;
		// 151 entries: index 0 describes endless play, and indexes 1 to 150 are the level ids
		// themselves.
		levelDes = new String[151];
		levelDes[0] = "Survive as long as you can!";
		for(levelId = 1; levelId < levelDes.length; levelId++){
			switch(getLevelType(levelId)){
			case NORMAL:
				if(levelHasDoor(levelId)){
					levelDes[levelId] = "Break all bricks on both sides of the door";
				}else{
					levelDes[levelId] = "Break all bricks";
				}
				break;
			case LIGHT:levelDes[levelId] = "Light all bulbs at the same time";break;
			case COLLECT:
				if(levelHasDoor(levelId)){
					levelDes[levelId] = "Collect all " + getCollectName(levelId) + " on both sides of the door";
				}else{
					levelDes[levelId] = "Collect all " + getCollectName(levelId);
				}
				break;
			case BOSS:levelDes[levelId] = "Defeat the BOSS";break;
			case LIMITTIME:levelDes[levelId] = "Break all bricks within the time limit";break;
			default:levelDes[levelId] = "Level describe";break;
			}
		}	
	}
	private int[] newItemId;
	/**
	 * Maps each level to the item it unlocks, using the item's unlockLevel as a one-based level
	 * id. Items with unlockLevel 0 are available from the start and never appear here, and levels
	 * that unlock nothing keep -1.
	 */
	protected void loadNewItem(){
		newItemId = new int[150];
		int i;
		for(i = 0; i < newItemId.length; i++){
			newItemId[i] = -1;
		}
		for(i = 0; i < itemInfos.length; i++){
			if(itemInfos[i].unlockLevel > 0){
				newItemId[itemInfos[i].unlockLevel - 1] = i;
			}
		}
	}
	public String getLevelDes(int levelId){
		if(levelId < 0){
			return levelDes[0];
		}
		return levelDes[levelId];
	}
	/**
	 * Collect targets change every 30 levels: for example, level 45 gives POWER. Ids outside 1 to
	 * 150 give an empty string.
	 */
	public String getCollectName(int levelId){
		String tip;
		if(levelId < 1 || levelId > 150){
			return "";
		}
		if(levelId <= 30){
			tip = "GEARS";
		}else if(levelId <= 60){
			tip = "POWER";
		}else if(levelId <= 90){
			tip = "KEYS";
		}else if(levelId <= 120){
			tip = "STARS";
		}else{
			tip = "ENERGY";
		}
		return tip;
	}
	public String getNonSelectedTip(int levelId){
		if(isFreeLevel(levelId)){
			return "All items Free for your first time playing!\n                           Just try them!";
		}else{
			return "Select your item";
		}
	}
	protected void saveInfo() {
		saveDoubleCharge();
		saveLastEnterGame();
		saveFreePlay();
		saveAskRate();
		saveLevelMinTime();

		getPref().putBoolean("needShowLesson", needShowLesson);
		getPref().putBoolean("adFree", adFree);
		saveHighScore();
		
		getPref().putInteger("levelUnlock", levelUnlock);
		getPref().putInteger("money", money);
		
		saveLevelStars();
		
		getPref().putInteger("controlWay", controlWay);
		getPref().putInteger("skin", skin);
		getPref().putBoolean("musicEnable", musicEnable);
		getPref().putBoolean("soundEnable", soundEnable);
		saveLoginCount();
		saveServerTime();
		
		getPref().flush();
	}
	/**
	 * SHORT follows the unlock state of LONG, and the time, life and money props are always
	 * available. Other gens are unlocked only when an item with that gen has an unlockLevel below
	 * levelUnlock, which means that level has been cleared; for example, unlockLevel 10 opens once
	 * levelUnlock reaches 11. Gens with no item never unlock.
	 */
	public boolean propIsUnlock(int genId){
		boolean isUnlock = false;
		if(genId < 0){
			return false;
		}
		boolean followsLongBoard = (genId == Prop.SHORT);
		if(followsLongBoard){
			return propIsUnlock(Prop.LONG);
		}
		boolean autoUnlock = (genId == Prop.FROZETIME)//time
				|| (genId == Prop.LIFE)//blue life
				|| (genId == Prop.MONEY);
		if(autoUnlock){
			return true;
		}
		int unlockLevel = -1, i;
		for(i = 0; i < itemInfos.length; i++){
			if(itemInfos[i].propGenIndex == genId ){
				unlockLevel = itemInfos[i].unlockLevel;
				break;
			}
		}
		if(unlockLevel < 0){
			return false;//never unlock
		}
		if(unlockLevel < levelUnlock){
			isUnlock = true;
		}
		return isUnlock;
	}
	/**
	 * Returns the index of the first item that is still locked under the same rule as
	 * propIsUnlock. Slots from that index on are locked, which relies on itemInfos being ordered
	 * by unlock level. With every item unlocked, it returns 12, the number of entries in
	 * itemInfos.
	 */
	private int getAlterAvaNum(){
		int ind = 0;
		for(ind = 0; ind < itemInfos.length; ind++){
			if(levelUnlock <= itemInfos[ind].unlockLevel){
				return ind;
			}
		}
		return 12;
	}
	public int getItemAvaNum(){
		return 3;
	}
	public boolean checkAlterLock(int alterId){
		return alterId >= getAlterAvaNum();
	}
	public boolean checkItemAvaLock(int itemId){
		return itemId >= getItemAvaNum();
	}
	
	
	
	
	
	
	
	Array<Prop.AbsPropGen> endlessGens, normalGens, normalBlueGens;
	/** Whether normalGens and normalBlueGens were built for a LIMITTIME level. */
	private boolean gensLimitTime;
	/**
	 * Endless (levelId < 0): a prop block always drops time; otherwise 25% drop money, 25% a
	 * random endless gen, 5% time and 45% nothing. Normal levels: a prop block drops a life half
	 * the time and otherwise a gen from the blue list; a plain block drops money 20% of the time,
	 * a normal-list gen 10% of the time, and otherwise nothing. Normal drops that are still locked
	 * are discarded and return null.
	 */
	public Prop.AbsPropGen getPropGen(int levelId, Block block) {
		Prop.AbsPropGen propGen = null;
		float rand;
		boolean propBlock = block.isPropBlock();
		if(levelId < 0){
			rand = MathUtils.nextFloat();
			if(propBlock){
				propGen = Prop.propGens[Prop.FROZETIME];
			}
			else if(rand < 0.25f){
				propGen = Prop.propGens[Prop.MONEY];
			}
			else if(rand < 0.5f){
				propGen = Prop.randGen(getEndlessGen());
			}
			else if(rand < 0.55f){
				propGen = Prop.propGens[Prop.FROZETIME];
			}
		}else{
			// The lists keep the time prop only for LIMITTIME levels, so a level of the other
			// kind builds them again.
			if((getLevelType(levelId) == LevelType.LIMITTIME) != gensLimitTime){
				// Clears the lists whenever the level type switches between time-limited and not.
				// The flag starts false, so the first LIMITTIME level also forces a rebuild.
				gensLimitTime = !gensLimitTime;
				normalGens = null;
				normalBlueGens = null;
			}
			rand = MathUtils.nextFloat();
			if(propBlock){
				if(rand < 0.5f){
					propGen = Prop.propGens[Prop.LIFE];//add blue life
				}else{
					propGen = Prop.randGen(getNormalBlueGen(levelId));
				}
			}else{
				if(rand < 0.2f){
					propGen = Prop.propGens[Prop.MONEY];
				}else if(rand < 0.3f){
					propGen = Prop.randGen(getNormalGen(levelId));
				}
			}
			if(propGen == null){
				return null;
			}
			// building the list sets the unlock flags, also of gens 8 and 10 picked above
			getNormalGen(levelId);
			return propGen.getUnlock()?propGen:null;
		}
		return propGen;
	}
	/**
	 * Built once and never filtered by unlock state, so endless play can drop any of these nine
	 * gens.
	 */
	private Array<Prop.AbsPropGen> getEndlessGen(){
		if(endlessGens == null){
			endlessGens = new Array<Prop.AbsPropGen>();
				endlessGens.add(Prop.propGens[Prop.LONG]);
				endlessGens.add(Prop.propGens[Prop.SHORT]);
				endlessGens.add(Prop.propGens[Prop.FAST]);
				endlessGens.add(Prop.propGens[Prop.FIRE]);
				endlessGens.add(Prop.propGens[Prop.BIG]);
				endlessGens.add(Prop.propGens[Prop.SPLIT]);
				endlessGens.add(Prop.propGens[Prop.SHIELD]);
				endlessGens.add(Prop.propGens[Prop.BULLET]);
				endlessGens.add(Prop.propGens[Prop.HEAVY]);
		}
		return endlessGens;
	}
	/**
	 * Built once for the level type of the level that asks. Later levels of that type reuse the
	 * list until updateLevelUnlock clears it. Building it also refreshes each gen's unlock flag.
	 */
	private Array<Prop.AbsPropGen> getNormalBlueGen(int levelId){
		if(normalBlueGens == null){
			normalBlueGens = new Array<Prop.AbsPropGen>();
			for(int i = 0; i < Prop.propGens.length; i++){
				
				Prop.propGens[i].setUnlock(propIsUnlock(i));
				if(Prop.propGens[i].getUnlock()){
					normalBlueGens.add(Prop.propGens[i]);
				}
			}
			if(getLevelType(levelId) != LevelType.LIMITTIME){
				normalBlueGens.removeValue(Prop.propGens[Prop.FROZETIME], true);
			}
			normalBlueGens.removeValue(Prop.propGens[Prop.LIFE], true);
			normalBlueGens.removeValue(Prop.propGens[Prop.MONEY], true);			
			normalBlueGens.removeValue(Prop.propGens[Prop.CHAOS], true);			
			normalBlueGens.removeValue(Prop.propGens[Prop.KILLER], true);			
			normalBlueGens.removeValue(Prop.propGens[Prop.INVERT], true);			
			normalBlueGens.removeValue(Prop.propGens[Prop.SLOWBOARD], true);			
		}
		return normalBlueGens;
	}
	/**
	 * Unlike the blue list, this one keeps locked gens, and getPropGen filters them through their
	 * unlock flags. It is also the call that refreshes those flags for every gen.
	 */
	private Array<Prop.AbsPropGen> getNormalGen(int levelId){
		if(normalGens == null){
			normalGens = new Array<Prop.AbsPropGen>();
			for(int i = 0; i < Prop.propGens.length; i++){
				Prop.propGens[i].setUnlock(propIsUnlock(i));
				normalGens.add(Prop.propGens[i]);
			}
			if(getLevelType(levelId) != LevelType.LIMITTIME){
				normalGens.removeValue(Prop.propGens[Prop.FROZETIME], true);
			}
			normalGens.removeValue(Prop.propGens[Prop.LIFE], true);
			normalGens.removeValue(Prop.propGens[Prop.MONEY], true);
			normalGens.removeValue(Prop.propGens[Prop.CHAOS], true);
			normalGens.removeValue(Prop.propGens[Prop.KILLER], true);
			normalGens.removeValue(Prop.propGens[Prop.INVERT], true);			
			normalGens.removeValue(Prop.propGens[Prop.SLOWBOARD], true);			
		}
		return normalGens;
	}
	
	
	/**
	 * Throws on an index outside itemInfos instead of returning false.
	 */
	public boolean checkSameGroup(int ind1, int ind2){
		if(ind1 < 0 || ind1 >= itemInfos.length 
				|| ind2 < 0 || ind2 >= itemInfos.length ){
			throw new RuntimeException("invalid index, index1:" + ind1 + ", index2:" + ind2);
		}
		return itemInfos[ind1].groupId == itemInfos[ind2].groupId;
	}
	/**
	 * Skips selection slots outside itemInfos, such as -1 for an empty slot. If ind is itself
	 * selected, it matches its own group and returns true.
	 */
	public boolean hasSameGroup(int ind, int[] selectedItem){
		if(ind < 0 || ind >= itemInfos.length ){
			throw new RuntimeException("invalid alterIndex");
		}
		int group = itemInfos[ind].groupId;
		for(int i = 0; i < selectedItem.length; i++){
			int selectedInd = selectedItem[i];
			if(selectedInd < 0 || selectedInd >= itemInfos.length){
				continue;
			}
			if(itemInfos[selectedInd].groupId == group){
				return true;
			}
		}
		return false;
	}
	public OnceItemInfo getOnceItemInfo(int ind){
		return itemInfos[ind];
	}
	/**
	 * Returns something only right after updateLevelUnlock raised the unlock level (firstPass),
	 * and only when that level unlocks an item. The drawable name depends on the current skin.
	 */
	public Drawable getNewItem(Skin skin, int levelId){
		Drawable result = null;
		if(!firstPass){
			return result;
		}
		int itemIndex = newItemId[levelId - 1];
		if(itemIndex < 0 || itemIndex >= itemInfos.length){
			return null;
		}
		String drawableName = itemInfos[itemIndex].getDrawableName(getSkin());
		if(drawableName != null){
			result = skin.getDrawable(drawableName);
		}
		return result;
	}
	/**
	 * Reads newItemId without the range check that getNewItem makes, so it should only follow a
	 * non-null getNewItem for the same levelId.
	 */
	public String getNewItemName(int levelId){
		return itemInfos[newItemId[levelId - 1]].itemName;
	}
	public String getNewItemAttri(int levelId){
		return itemInfos[newItemId[levelId - 1]].itemAttri;
	}
	/**
	 * The argument is compared with each selected item's propGenIndex, so it takes a Prop gen id,
	 * not an itemInfos index. It reads the slots that getTotalPrice last stored in para.
	 */
	public boolean containItem(int itemIndex){
		boolean result = false;
		for(int i = 0; i < para.selectedItem.length; i++){
			if(para.selectedItem[i] >= 0 && para.selectedItem[i] < itemInfos.length){
				if(itemInfos[para.selectedItem[i]].propGenIndex == itemIndex){
					result = true;
					break;
				}				
			}
		}
		return result;
	}
	/**
	 * Falls back to index 0 when no item uses the time prop.
	 */
	public int getFrozenTimeIndex(){
		for(int i = 0; i < itemInfos.length; i++){
			if(itemInfos[i].propGenIndex == Prop.FROZETIME){
				return i;
			}
		}
		return 0;
	}
	
	
	
	/**
	 * Inner class, so it reads the outer itemInfos and charges the outer money. Each of the three
	 * slots holds an itemInfos index, or -1 for empty.
	 */
	public class GameScreenPara{
		private int[] selectedItem = new int[3];
		public GameScreenPara(){
			for(int i = 0; i < selectedItem.length; i++){
				selectedItem[i] = -1;
			}
		}
		public void clear(){
			selectedItem[0] = -1;selectedItem[1] = -1;selectedItem[2] = -1;
		}
		/**
		 * Stores the three items as the current selection before pricing them, so the call also
		 * changes what containItem sees. Negative items cost nothing, and a free level costs 0 in
		 * total.
		 */
		public int getTotalPrice(int item1, int item2, int item3, int levelId){
			int result = 0;
			selectedItem[0] = item1;selectedItem[1] = item2;selectedItem[2] = item3;
			if(!isFreeLevel(levelId)){
				for(int i = 0; i < selectedItem.length; i++){
					if(selectedItem[i] < 0){
						continue;
					}else{
						result += itemInfos[selectedItem[i]].price;
					}
				}				
			}
			return result;
		}
		private void logItemPayment(int levelId, int item){
			if(item >= 0 && item < itemInfos.length){				
				if(levelId < 0){
					Log.fl("oncePayEndLess", "itemName", itemInfos[item].itemName);	
				}
				if(levelId > 0){
					Log.fl("oncePayCommon", "itemName", itemInfos[item].itemName);	
				}
			}
		}
		/**
		 * Charges the total only if the balance covers it. The free flag of a level is used up
		 * only when at least one item was actually chosen, so starting with no items keeps the
		 * free offer.
		 */
		public boolean pay(int levelId, int item1, int item2, int item3){
			int totalPrice = getTotalPrice(item1, item2, item3, levelId);
			boolean consume = consumeMoney(totalPrice);
			if(consume){
				logItemPayment(levelId, item1);
				logItemPayment(levelId, item2);
				logItemPayment(levelId, item3);
				if(item1 != -1 || item2 != -1 || item3 != -1){
					if(isFreeLevel(levelId)){
						disableFreePlay(levelId);
					}					
				}
			}
			return consume;
		}
	}
	public final GameInfo.GameScreenPara para = new GameScreenPara();
	public void startDoubleTime(){
		doubleStartlTime = System.currentTimeMillis();
	}
	/**
	 * Open only after the offer was started, only if it has not been used, and only within two
	 * days of the start; a clock earlier than the start also fails.
	 */
	public boolean allowDouble(){
		if(doubleStarted()){
			long time = System.currentTimeMillis() - doubleStartlTime;
			if(!doubleUsed && time >= 0 && time < doubleTime){
				return true;
			}
		}
		return false;
	}
	/**
	 * Needs a balance of at least moneyGet[1] (1400) and adds that same amount once; for example,
	 * 2000 coins become 3400, and later calls return false.
	 */
	public boolean doubleCoin(){
		boolean result = true;
		if(allowDouble() && getMoney() >= moneyGet[1]){
			doubleUsed = true;
			addMoney(moneyGet[1]);
		}else{
			result = false;
		}
		return result;
	}
	public boolean doubleStarted(){
		return doubleStartlTime > 0;
	}
	public boolean doubleUsed(){
		return doubleUsed;
	}
	/**
	 * Returns -1 for levels without a time limit. Endless mode is LIMITTIME through the -1 entry
	 * in limitLevel and gets 90 seconds.
	 */
	public int getLimitTime(int level, Group propGroups, Group blueGroups){
		int time = -1;
		if(getLevelType(level) == LevelType.LIMITTIME){
			if(level < 0){
				time = 90;//90s for endless
			}else{
				time = computTime(propGroups, blueGroups) + 30;//30s extra on top of the bricks' full heal time
			}			
		}
		return time;
	}
	/**
	 * Only multi-hit blocks add to the total, each by its full heal degree, and blocks of both
	 * groups are counted.
	 */
	public static int computTime(Group propGroups, Group blueGroups){
		int time = 0;
		for(Actor child : blueGroups.getChildren()){
			if(child instanceof Block_MutiHit){
				time += ((Block_MutiHit)child).getFullHealDegree();
			}
		}
		for(Actor child : propGroups.getChildren()){
			if(child instanceof Block_MutiHit){
				time += ((Block_MutiHit)child).getFullHealDegree();
			}
		}
		return time;
	}
}
