/*
 * Runs one level of play: it puts the game world, the UI group and an animation player on the
 * stage and links world state changes to UI transitions. A static loader path builds a LoadingInfo
 * that queues the level's skin, particle effects, background atlas, sounds and music, choosing the
 * music by skin setting. It then packs all of these into one Skin and builds the screen for
 * menuChooseLevelId. The back key and pause move the UI between playing, pausing and the store,
 * and helper methods let other code add image or text animations on the player.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;

public class GameScreen extends XScreen
{
	
	/**
	 * Level for the next screen built by the loader; loadingFinished reads it and resets it to 0,
	 * so it must be set before loading finishes.
	 */
	public static int menuChooseLevelId = 0;
	
	GameScreenUIGroup gameScreenUI;
	Group uiGroup;
	public static interface ShapeDrawable
	{
		public void draw(ShapeRenderer renderer);
	}
	
	public GameScreen(BlockBreaker game,Skin skin,int level)
	{
		super(game, skin);
		
		constructUIGroup(level);
		
		// The colourful skin setting picks the bg_skin drawable and any other setting picks bg;
		// getLoadingInfo makes the same choice for the music.
		if(game.gameInfo.getSkin()==GameInfo.COLORFULL)
		{
			bg = skin.getDrawable("bg_skin");
		}
		else
		{
			bg = skin.getDrawable("bg");
		}
		
		player = new WorldAnimationPlayer();
		
		gameWorld = new GameWorld(this,0,level);
		
		// Stage actors draw in the order they are added, so the world sits under the UI and the
		// animation player is on top.
		getStage().addActor(gameWorld);
		getStage().addActor(uiGroup);
		getStage().addActor(player);
		parPutter = new ParticalEffectPutter(skin);
		parPutter.setPlayer(player);
		
		font =  skin.getFont("default-font");
	}
	
	private void constructUIGroup(int level)
	{
		uiGroup = new Group();
		gameScreenUI = new GameScreenUIGroup(this,level);
		
	}


	Drawable bg;
	GameWorld gameWorld;
	public ParticalEffectPutter parPutter;

	WorldAnimationPlayer player;

	private static LoadingInfo getLoadingInfo(final BlockBreaker game)
	{
		
		
		String musicName = null;
		if(game.gameInfo.getSkin()==GameInfo.COLORFULL)
		{
			musicName = "music/game_colorFull.ogg";
		}
		else
		{
			musicName =  "music/game_classic.ogg";
		}
		// Copied to a final local so the anonymous LoadingInfo can capture it.
		final String gameMusic = musicName;
		
		return new LoadingInfo()
		{
			// Screen passed to setSavedScreen; getLoadingScreen passes null, and loadingFinished
			// refuses an existing GameScreen.
			XScreen savedScreen;

			@Override
			public LoadingInfo setSavedScreen(XScreen screen)
			{

				savedScreen = screen;

				return this;
			}

			@Override
			public XScreen getSavedScreen()
			{
				return savedScreen;
			}

			// Sound file names are split on whitespace; the string has no leading space, so no
			// empty name is produced, and each piece ends with a space before the next joins it.
			String[] soundList = ("blockCrashClassic.ogg    crashThing.ogg       scenceSwitch.ogg "
					+ "blockCrashColorfull.ogg  debuff.ogg      hitBoard.ogg        starRise.ogg bossVectory.ogg          dragProp2.ogg   hit_colorfull2.ogg  timeCounter.ogg "
					+ "buff2.ogg                dragProp.ogg    hit_colorfull.ogg   Vectory.ogg "
					+ "buff.ogg                 fail.ogg        hitWall.ogg button.ogg               fireBall.ogg    longerShorter.ogg classic.ogg              goldCoin.ogg    magnet.ogg")
					.split("\\s+");
			
			// Set in fillAssetManager and read in loadingFinished, so the manager must be filled
			// before loading finishes.
			String bgName;
			final String particalAtlasFile = "gameElement.atlas";
			@Override
			public void fillAssetManager(AssetManager manager)
			{
				manager.load("skinGameUI.json", Skin.class);

				
				ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
				// Particle images are taken from gameElement.atlas rather than from an images
				// directory.
				parameter.atlasFile = particalAtlasFile;
				parameter.imagesDir = null;
				for (String path : ParticalEffectPutter.particalFiles)
				{
					manager.load(path, ParticleEffect.class,parameter);
					
				}
				bgName = "bg.atlas";
				manager.load(bgName, TextureAtlas.class);
				
				for (String s : soundList)
				{	
					manager.load("sound/"+s, Sound.class);
				}
				manager.load(gameMusic, Music.class);
			}

			@Override
			public XScreen loadingFinished(LoadingScreen scr, AssetManager manager)
			{

				BlockBreaker game = scr.getGame();

				XScreen savedScreen = getSavedScreen();
				Skin skin = LoadingScreen.getSkin("skinGameUI.json", manager);
				
				// Particle effects are stored under their file paths, sounds under their bare
				// names without the sound/ prefix, the music under default, and background regions
				// straight into the skin.
				for (String path : ParticalEffectPutter.particalFiles)
				{
					ParticleEffect particalEffect = LoadingScreen.getParticalEffect(path,particalAtlasFile,manager);
					skin.add(path, particalEffect,ParticleEffect.class);
				}
				
				for (String s : soundList)
				{	
					skin.add(s, LoadingScreen.getSound("sound/"+s,manager),Sound.class);
				}
				skin.add("default", LoadingScreen.getMusic(gameMusic,manager),Music.class);
				skin.addRegions(LoadingScreen.getAtlas(bgName,manager));
				
				
				// A new screen is built only when no GameScreen is saved; loading assets for an
				// existing one throws instead.
				if (savedScreen == null || !(savedScreen instanceof GameScreen))
				{
					GameScreen gs = new GameScreen(game, skin,menuChooseLevelId);
					menuChooseLevelId = 0;
					return gs;
				}
				else
				{
					throw new RuntimeException("loadingFinish error, can not load asset for a exsited screen.");
				}
			}
		};
	}

	public static LoadingScreen getLoadingScreen(BlockBreaker game)
	{
		return LoadingScreen.getLDScreen(game, getLoadingInfo(game).setSavedScreen(null));
	}

	public static Action getSwitchAction(final BlockBreaker game)
	{
		return new Action()
		{

			// Returning true finishes the action after its first act, so the loading screen is
			// queued once per action.
			public boolean act(float delta)
			{

				game.addScreenSwitchTask(getLoadingScreen(game));

				return true;
			}
		};
	}


	public void addImageAni(final String regionName, Action a)
	{

		player.addLogicAni(getSkin().getDrawable(regionName), a);

	}

	public void addTextAni(String regionName, String text, Action a)
	{
		player.addLogicAni(getSkin(), text, regionName, a);
	}

	BitmapFont font;
	public boolean bgMusicEnable()
	{
		return gameWorld.bgMusicEnable();
	}
	
	@Override
	public void backKeyDown()
	{
		super.backKeyDown();
		
		// An open store takes the back key first; otherwise the key toggles between playing and
		// pausing, and in any other state it does nothing.
		if(getGameScreenUI().isShowStore())
		{
			getGameScreenUI().closeStore();
		}
		else
		{
			if(gameWorld.getCurrentState().isState(GameWorld.GS_PLAYING))
			{
				gameScreenUI.ct_playingToPausing();
			}
			else if(gameWorld.getCurrentState().isState(GameWorld.GS_PAUSING))
			{
				gameScreenUI.ct_pausingToPlaying();
			}
		}
		
	}

	@Override
	public void dispose()
	{
		gameWorld.dispose();
		gameWorld = null;

		player.dispose();
		player = null;

		super.dispose();
	}

	@Override
	public void draw(Batch batch)
	{
		super.draw(batch);


	}

	@Override
	protected void drawBg(Batch batch)
	{
		// The background is stretched to the full game stage size regardless of the drawable's own
		// size.
		bg.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
	}

	public void gameWorldResetCallBack(final GameWorld gameWorld)
	{
		// Each call registers another listener that forwards the world's state changes to
		// handleWorldChange.
		gameWorld.eventManager.stateChangeEventHandler.addAListener(new GameWorldEventManager.StateChangeListener<GameWorldEventManager.StateChangeEvent>()
		{
			@Override
			public void handle(GameWorldEventManager.StateChangeEvent e)
			{
				handleWorldChange(e);
			}
		});

	}


	public GameScreenUIGroup getGameScreenUI()
	{
		return gameScreenUI;
	}
	
	public GameWorld getGameWorld()
	{
		return gameWorld;
	}
	
	
	public Group getUIGroup()
	{
		return uiGroup;
	}
	
	public WorldAnimationPlayer getWorldAnimationPlayer()
	{
		return player;
	}

	protected boolean handleWorldChange(GameWorldEventManager.StateChangeEvent e)
	{
		Log.l("oldState:"+e.oldState.getStateName());
		Log.l("newState:"+e.newState.getStateName());
		
		// Only these three transitions update the UI; every other change is just logged, and the
		// return value is always false.
		if(e.oldState.isState(GameWorld.GS_PLAYING)&&e.newState.isState(GameWorld.GS_PRECREASH))
		{
			gameScreenUI.ct_playingToPreCrash();
		}
		
		if(e.oldState.isState(GameWorld.GS_PLAYING)&&e.newState.isState(GameWorld.GS_VECTORY))
		{
			gameScreenUI.ct_playingToVectory();
		}
		
		if(e.oldState.isState(GameWorld.GS_CRASH)&&e.newState.isState(GameWorld.GS_READY))
		{
			gameScreenUI.ct_CrashToReady();
		}
		
		return false;
	}


	@Override
	public void pause()
	{
		
		
		super.pause();
		
		// Pausing the app pauses a game in play; other states are left as they are.
		if(gameWorld.getCurrentState().isState(GameWorld.GS_PLAYING))
		{
			gameScreenUI.ct_playingToPausing();
		}
		
	}
}
