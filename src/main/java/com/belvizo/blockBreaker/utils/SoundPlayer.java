/*
 * Buffers requested sounds in one queue per sound kind and plays them later, one at a time, at a
 * fixed volume, no more often than a set span measured on a TimeCounter. Callers enqueue with
 * addSound, or through a PlaySound action from getPlayAction, and play() is called repeatedly to
 * drain the queues. Lower kind indexes win, because play() scans from index 0 and stops at the
 * first sound it plays. The static helpers read sounds from a GameWorld cache that loadCach fills
 * in the index order given by the HITWALL…CRASHTHING constants.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.XGame;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.XScreen;

public class SoundPlayer
{
	/**
	 * One queue per kind; the list index is the type accepted by addSound and the priority order
	 * used by play().
	 */
	private Array<LoopQueue<Sound>>	soundKinds	= new Array<LoopQueue<Sound>>();

	float							volume		= 0.4f;
	final XGame game;
	final IsSoundEnable isSoundEnable;
	TimeCounter tc;
	/**
	 * Time on tc when the last sound was played; it starts at tc's time at construction, so the
	 * first sound also waits one playSpan.
	 */
	float lastPlayTime;
	final float playSpan;
	
	/**
	 * @param playSpan 播放间隔
	 * @param kindCount 种类数量
	 * @param capacity 容量
	 */
	public SoundPlayer(XGame game, IsSoundEnable isSoundEnable, TimeCounter tc, float playSpan, int kindCount, int... capacity)
	{
		super();
		this.game = game;
		this.isSoundEnable = isSoundEnable;
		this.tc = tc;
		lastPlayTime = tc.getCurrentTime();
		this.playSpan = playSpan;
		for (int i = 0; i < kindCount; i++)
		{
			int c = 5;
			// Per-kind capacities are used only when exactly one is given per kind; otherwise
			// every kind gets 5, e.g. kindCount 3 with capacity {2, 4} gives three queues of 5.
			if(capacity.length == kindCount)
			{
				c = capacity[i];
			}
			soundKinds.add(new LoopQueue<Sound>(c));
		}
	}

	public static void addSound(XScreen s, String name)
	{
		s.getGame().addSound(s.getSkin().get(name, Sound.class));
	}

	/** 播放方块碎裂音 */
	public static void blockCrash(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(BLOCKCRASH),1);
	}

	/** 播放buff1或buff2 */
	public static void buffSound(GameWorld fieldLayer)
	{
		fieldLayer.addSound(MathUtils.nextBoolean() ? fieldLayer.soundFreUsed.get(BUFF1)
				: fieldLayer.soundFreUsed.get(BUFF2), 1);
	}

	/** 播放点击按钮音效 */
	public static void button(XScreen screen)
	{
		// Inside a game the button sound comes from the world's cache; other screens look it up in
		// the skin by file name.
		if (screen instanceof GameScreen)
		{
			Sound sound = ((GameScreen) screen).getGameWorld().soundFreUsed.get(BUTTON);
			screen.getGame().addSound(sound);
		} else
		{
			addSound(screen, "button.ogg");
		}
	}

	/** 播放碎东西声 */
	public static void crashThing(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(CRASHTHING),1);
	}
	/** 播放debuff音效 */
	public static void debuf(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(DEBUFF),1);
	}
	
	/** 播放拖动音效 */
	public static void dragProp(GameWorld fieldLayer)
	{
		fieldLayer.addSound(MathUtils.nextBoolean() ? fieldLayer.soundFreUsed.get(DRAGPROP1)
				: fieldLayer.soundFreUsed.get(DRAGPROP2), 1);
	}

	/** 金币声 */
	public static void goldCoin(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(GOLDCOIN),1);
	}
	/** 金币声 */
	public static void goldCoin(XScreen screen)
	{
		addSound(screen, "goldCoin.ogg");
	}
	
	/** 播放碰撞方块音 */
	public static void hitBlock(GameWorld fieldLayer)
	{
		if(MathUtils.nextBoolean())
			fieldLayer.addSound(fieldLayer.soundFreUsed.get(HITBLOCK1), 1);
		else
			fieldLayer.addSound(fieldLayer.soundFreUsed.get(HITBLOCK2), 1);
		
	}

	/** 播放碰撞挡板音 */
	public static void hitBoard(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(HITBOARD), 1);
	}

	/** 播放碰撞溢彩音 */
	private static void hitColorfull(GameWorld fieldLayer)
	{
		if (MathUtils.nextBoolean())
			fieldLayer.addSound("hit_colorfull.ogg", 2);
		else
			fieldLayer.addSound("hit_colorfull2.ogg", 2);
	}

	/** 播放碰撞墙音 */
	public static void hitWall(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(HITWALL), 1);
	}

	private static boolean isColorFull(GameWorld fieldLayer)
	{
		// Chooses which variants loadCach stores in slots 2, 3 and 7.
		return fieldLayer.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL;
	}

	/** 读取音效到游戏中 */
	public static void loadCach(GameWorld fieldLayer)
	{
		Skin skin = fieldLayer.getScreen().getSkin();
		Array<Sound> soundFreUsed = fieldLayer.soundFreUsed;

		// Clearing first keeps each sound at its constant's index when the cache is reloaded,
		// instead of appending after old entries.
		soundFreUsed.clear();

		soundFreUsed.add(skin.get("hitWall.ogg", Sound.class));// 0
		soundFreUsed.add(skin.get("hitBoard.ogg", Sound.class));// 1
		
		if (isColorFull(fieldLayer))
		{
			soundFreUsed.add(skin.get("hit_colorfull.ogg", Sound.class));// 2
			soundFreUsed.add(skin.get("hit_colorfull2.ogg", Sound.class));// 3
		} else
		{
			// The classic skin stores the same sound in slots 2 and 3, so hitBlock's random choice
			// sounds alike there.
			soundFreUsed.add(skin.get("classic.ogg", Sound.class));// 2
			soundFreUsed.add(skin.get("classic.ogg", Sound.class));// 3
		}
		
		soundFreUsed.add(skin.get("debuff.ogg", Sound.class));// 4

		soundFreUsed.add(skin.get("buff.ogg", Sound.class));// 5
		soundFreUsed.add(skin.get("buff2.ogg", Sound.class));// 6

		if (isColorFull(fieldLayer))
		{
			soundFreUsed.add(skin.get("blockCrashColorfull.ogg", Sound.class));// 7
		} else
		
		{
			soundFreUsed.add(skin.get("blockCrashClassic.ogg", Sound.class));// 7
		}
		soundFreUsed.add(skin.get("dragProp.ogg", Sound.class));// 8
		soundFreUsed.add(skin.get("dragProp2.ogg", Sound.class));// 9
		soundFreUsed.add(skin.get("button.ogg", Sound.class));// 10
		soundFreUsed.add(skin.get("timeCounter.ogg", Sound.class));// 11
		soundFreUsed.add(skin.get("magnet.ogg", Sound.class));// 12

		soundFreUsed.add(skin.get("longerShorter.ogg", Sound.class));// 13
		soundFreUsed.add(skin.get("goldCoin.ogg", Sound.class));// 14
		soundFreUsed.add(skin.get("crashThing.ogg", Sound.class));// 15

	}
	/** 变长变短声 */
	public static void longShort(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(LONGSHORT),1);
	}

	/** 磁铁声 */
	public static void magnet(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(MAGNET),1);
	}
	/** 计时器声 */
	public static void timeCounter(GameWorld fieldLayer)
	{
		fieldLayer.addSound(fieldLayer.soundFreUsed.get(TIMECOUNTER),0);
	}

	/**
	 * Each value is a position in the list loadCach builds, so the two must change together.
	 */
	public static final int HITWALL					= 0;
	public static final int HITBOARD				= 1;

	public static final int HITBLOCK1				= 2;
	public static final int HITBLOCK2				= 3;

	public static final int DEBUFF					= 4;

	public static final int BUFF1					= 5;
	public static final int BUFF2					= 6;

	public static final int BLOCKCRASH				= 7;
	
	public static final int DRAGPROP1			= 8;
	public static final int DRAGPROP2			= 9;

	public static final int BUTTON		= 10;
	
	public static final int TIMECOUNTER		= 11;
	
	public static final int MAGNET		= 12;

	public static final int LONGSHORT		= 13;
	public static final int GOLDCOIN		= 14;
	public static final int CRASHTHING		= 15;
	

	public void addSound(Sound sound, int type)
	{
		// Requests are dropped while sound is disabled, so nothing builds up to play once it is
		// turned back on.
		if (!isSoundEnable.isSoundEnable())
			return;
		if(sound == null)
			return;
		
		// Out-of-range types are clamped to the nearest kind, e.g. with 3 kinds type 7 becomes 2
		// and -1 becomes 0.
		if(type < 0)
			type = 0;
		
		if(type >= soundKinds.size)
			type = soundKinds.size - 1;
		
		LoopQueue<Sound> soundKind = soundKinds.get(type);
		if (!soundKind.offer(sound))
		{
		}
	}
	public void clear()
	{
		for (int i = 0; i < soundKinds.size; i++)
		{
			soundKinds.get(i).clear();
		}
	}

	public Action getPlayAction(Sound sound, int type)
	{
		// Actions.action takes the instance from a pool, which is why PlaySound clears its fields
		// after use and on reset.
		PlaySound action = Actions.action(PlaySound.class);
		action.init(this, sound, type);
		return action;
	}

	public float getVolume()
	{
		return volume;
	}

	public void play()
	{
		for (int i = 0; i < soundKinds.size; i++)
		{
			LoopQueue<Sound> soundKind = soundKinds.get(i);
			// The span check uses tc, so time passes only through tc.update; e.g. with playSpan
			// 0.05 and lastPlayTime 1.00, nothing plays at 1.04 and a sound plays at 1.06.
			if (soundKind.size() != 0 && tc.getCurrentTime(lastPlayTime) > playSpan)
			{
				lastPlayTime = tc.getCurrentTime();
				Sound sound = soundKind.poll();
				game.getPlat().playSound(sound, volume);
				// Only one sound plays per call, and lower-index kinds are served first, so higher
				// kinds wait while lower ones are non-empty.
				break;
			}
		}
	}

	public void setVolume(float volume)
	{
		this.volume = volume;
	}

	public interface IsSoundEnable
	{
		public boolean isSoundEnable();
	}

	public static class PlaySound extends Action
	{
		private SoundPlayer	player;
		private Sound		sound;
		private int		priority;

		private void clearData()
		{
			sound = null;
			player = null;
			priority = 0;
		}

		@Override
		public boolean act(float delta)
		{
			// The sound is enqueued once and the fields cleared, so a repeated act does nothing.
			if (player != null && sound != null)
			{
				player.addSound(sound, priority);
				clearData();
			}

			// Returning true ends the action on its first act.
			return true;
		}

		public void init(SoundPlayer player, Sound sound, int priority)
		{
			this.player = player;
			this.sound = sound;
			this.priority = priority;
		}

		@Override
		public void reset()
		{
			super.reset();
			clearData();
		}

	}
}
