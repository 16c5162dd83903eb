/*
 * Provides an abstract libGDX game base that owns the shared sprite batch, a fixed 480x800
 * orthographic camera, the asset manager, a single input multiplexer, timing and performance
 * counters, queued game sounds and the background music track. Each render frame first drives
 * asset loading and draws a loading view. Once every queued asset is loaded, it renders the
 * current screen instead, updates the counters and plays queued sounds. After that frame it
 * performs any screen switch requested through addScreenSwitchTask. Pause and resume hooks pause
 * or resume the background music, and resumeMusic plays it only when the current screen, window
 * focus and the game's music setting all allow it.
 */
package com.belvizo.blockBreaker;

import android.os.Build;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public abstract class XGame extends Game implements AssetErrorListener, GameInfo.MusicPlayer {

	public static final int BACKHIDEAD = 0;
	public static final int BUTTONHIDEAD = 1;

	public interface PlatFormFunction {
		void closeBanner();

		void hideFullScreenAd(long delay);

		void hideSmallScreenAd(int reason);

		boolean isFullScreenSmallShowing();

		void playSound(Sound sound, float volume);

		void purchase(int orderId, DoodleAndroidApp.PurchaseCallBack back);

		void rateGame();

		void showBanner();

		void showFullScreenAd(long time);

		void showMoreGames();

		void showSmallScreenAd(long time);

		void showSmallScreenExist(long delay);

		void showTopBanner();
	}

	private AssetManager assetManager;
	private SpriteBatch batch;
	protected Camera camera;
	private GamePerformance gamePer;
	protected SoundPlayer gameSounds;
	/**
	 * Installed once as the Gdx input processor; acceptInput checks for this exact instance, so
	 * swapping it for null blocks all input while keeping every registered processor.
	 */
	private final InputMultiplexer inputProcessor = new InputMultiplexer();
	protected Music music;
	private XScreen nextScreen;
	private final PlatFormFunction doodlePlat;
	private TimeCounter timeCounter;

	public XGame(PlatFormFunction plat) {
		doodlePlat = plat;
	}

	public boolean acceptInput() {
		return Gdx.input.getInputProcessor() == inputProcessor;
	}

	/**
	 * Index 0 puts the processor first in the multiplexer's order, so it sees each event before
	 * the others.
	 */
	public void addInputProcessorToHead(InputProcessor processor) {
		inputProcessor.addProcessor(0, processor);
	}

	public void addInputProcessorToTail(InputProcessor processor) {
		inputProcessor.addProcessor(processor);
	}

	/**
	 * Only records the request; the swap happens at the end of the next fully loaded render frame,
	 * and a second call before then replaces the first.
	 */
	public void addScreenSwitchTask(XScreen screen) {
		nextScreen = screen;
	}

	public void addSound(Sound s) {
		// gameSounds is read without a null check here, in render and in dispose, so a subclass
		// must assign it before any of these run.
		gameSounds.addSound(s, 0);
	}

	public void addSound(String name, XScreen screen) {
		addSound(screen.getSkin().get(name, Sound.class));
	}

	public void create() {
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		// Fixed virtual resolution: centering at (240, 400) puts world (0, 0) at the bottom-left
		// corner of the 480x800 view.
		camera.viewportWidth = 480.0F;
		camera.viewportHeight = 800.0F;
		camera.position.set(240.0F, 400.0F, 0);
		this.assetManager = new AssetManager();
		assetManager.setErrorListener(this);
		// Lets libGDX reload manager-loaded textures through this manager after the GL context is
		// lost.
		Texture.setAssetManager(assetManager);
		timeCounter = new TimeCounter();
		gamePer = new GamePerformance(timeCounter);
		Gdx.input.setInputProcessor(inputProcessor);
		// On Android the back key is delivered to input processors instead of closing the app.
		Gdx.input.setCatchBackKey(true);
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			Log.l("sdk version is:" + Build.VERSION.SDK_INT);
		}

	}

	public void dispose() {
		gameSounds.clear();
		gameSounds = null;
		// The screen is detached from Game before it is disposed, so the disposed screen is no
		// longer the current one.
		Screen screen = super.getScreen();
		super.setScreen(null);
		if (screen != null) {
			screen.dispose();
		}
		batch.dispose();
		batch = null;
		assetManager.dispose();
		assetManager = null;
		super.dispose();
	}

	/**
	 * Default only clears to dark gray; p is seconds since the loading atlas first became
	 * available, for subclasses that animate the loading view.
	 */
	protected void drawLoading(SpriteBatch batch, TextureAtlas loading, float p) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(0.1F, 0.1F, 0.1F, 1.0F);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	public void error(AssetDescriptor descriptor, Throwable e) {
		Log.fl("AssetManagerError", "errorInfo",
				"Couldn't load asset: " + descriptor);
	}

	public Action getAddSound(Sound s) {
		return gameSounds.getPlayAction(s, 0);
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public Music getBGMusic() {
		return music;
	}

	public GamePerformance getGamePerformance() {
		return gamePer;
	}

	public PlatFormFunction getPlat() {
		return doodlePlat;
	}

	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	public TimeCounter getTimeCounter() {
		return timeCounter;
	}

	public boolean isGoodPer() {
		return gamePer.isGood() && gamePer.isCurrentGood();
	}

	public void pause() {
		super.pause();
		pauseMusic();
	}

	public void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}

	public void removeInputProcessor(InputProcessor processor) {
		inputProcessor.removeProcessor(processor);
	}

	/**
	 * A value of -1 means no loading frame has been drawn in the current loading phase.
	 */
	private long drawLoadTimeStamp = -1;

	public void render() {
		if (assetManager.getProgress() != 1) {
			assetManager.update();
			if (assetManager.isLoaded("loading.png")
					&& assetManager.isLoaded("loading.atlas")) {
				TextureAtlas atlas = assetManager.get("loading.atlas",
						TextureAtlas.class);
				float p;
				camera.update();
				getSpriteBatch().setProjectionMatrix(camera.combined);
				// The first frame with the atlas ready starts the clock, so p is 0 then; a frame
				// 1500 ms later gets p = 1.5.
				if (drawLoadTimeStamp < 0) {
					drawLoadTimeStamp = System.currentTimeMillis();
				}
				p = (System.currentTimeMillis() - drawLoadTimeStamp) / 1000f;
				drawLoading(getSpriteBatch(), atlas, p);
			} else {
				// Resets while the loading atlas is unavailable, so the timer restarts from 0 once
				// it appears.
				drawLoadTimeStamp = -1;
			}
			// Clears the timestamp when this update finished loading, so a later loading phase
			// starts again at p = 0.
			if (assetManager.getProgress() == 1) {
				drawLoadTimeStamp = -1;
			}
		} else {
			Screen screen = super.getScreen();
			if (screen != null) {
				float deltaTime = Gdx.graphics.getDeltaTime();
				// Caps the step at 1/30 s: a 0.1 s hitch becomes 0.0333 s, so a stall advances
				// game logic by at most one 30 fps frame.
				if (deltaTime > 1 / 30f) {
					deltaTime = 1 / 30f;
				}
				screen.render(deltaTime);
				timeCounter.update(deltaTime);
				gamePer.update(deltaTime);
				gameSounds.play();
			}
			if (nextScreen != null) {
				Screen oldScreen = super.getScreen();
				// Game.setScreen hides the old screen and shows the new one before the old one is
				// disposed; the switch happens only after the frame has been rendered.
				super.setScreen(nextScreen);
				if (oldScreen != null) {
					oldScreen.dispose();
				}
				nextScreen = null;
				System.gc();
			}
		}
	}

	public void restartMusic() {
		if (music != null) {
			// Stop rewinds the track; resumeMusic then replays it only if its conditions hold,
			// otherwise it stays stopped.
			music.stop();
			resumeMusic();
		}
	}

	public void resume() {
		super.resume();
		resumeMusic();
	}

	public void resumeMusic() {
		XScreen screen = (XScreen) getScreen();
		// Requires the current screen to be an XScreen and this game to be a BlockBreaker; on
		// Android, music also waits until the app window has focus.
		if ((screen == null || screen.bgMusicEnable())
				&& (Gdx.app.getType() != Application.ApplicationType.Android || ((DoodleAndroidApp) Gdx.app)
						.getIsFocus()) && ((BlockBreaker)this).gameInfo.isMusicEnable()
				&& music != null) {
			music.play();
		}
	}

	public void setAcceptInput(boolean b) {
		// Does nothing when input is already in the requested state.
		if(b!=acceptInput()){
			if (b) {
				Gdx.input.setInputProcessor(inputProcessor);
			} else {
				Gdx.input.setInputProcessor(null);
			}
		}
	}

	public Music setBGMusic(Music m) {
		Music ret = music;
		music = m;
		// The new track starts only if there was no previous track or the previous one was
		// playing, so a paused state carries over to the new track.
		if(music!=null&&(ret==null||ret.isPlaying())){
			music.setVolume(1);
			music.setLooping(true);
			resumeMusic();
		}
		// The old track is stopped if it was playing but not disposed; it is returned to the
		// caller.
		if(ret!=null&&ret!=music&&ret.isPlaying()){
			ret.stop();
		}
		return ret;
	}

}
