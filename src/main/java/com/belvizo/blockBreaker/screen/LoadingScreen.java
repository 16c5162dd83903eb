/*
 * Queues assets in the game's shared AssetManager and, once loading is done and a minimum wait has
 * passed, hands control to the screen chosen by LoadingInfo. show() optionally clears the manager,
 * picks the atlas loader from a device-capability test, queues the loading atlas and the assets
 * from info, then stamps the start time. update() polls each frame and passes the screen returned
 * by info.loadingFinished to addScreenSwitchTask. The static getters return an asset from the
 * manager, or load it straight from file when the manager does not have it.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.TextureAtlasLoader;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class LoadingScreen extends XScreen implements InputProcessor {
	public static final String loadingFile = "loading.atlas";
	public static final String loadingFilePng = "loading.png";

	/**
	 * Returns the atlas from the manager when it is loaded; when get throws, as AssetManager does
	 * for an asset it has not loaded, the failure is logged and the atlas is read directly from
	 * the file. The manager does not track that object, so manager.clear() will not dispose it.
	 * The other static getters below follow the same pattern.
	 */
	public static TextureAtlas getAtlas(String atlasFile, AssetManager manager) {
		TextureAtlas atlas;
		try {
			atlas = manager.get(atlasFile, TextureAtlas.class);
		} catch (Exception e) {
			Log.l("asserManager load failed:" + e.getMessage());
			atlas = new TextureAtlas(atlasFile);
		}
		return atlas;
	}

	public static LoadingScreen getLDScreen(BlockBreaker game,
			LoadingInfo loadingInfo) {
		// A zero minimum wait lets update() switch screens as soon as loading reaches full
		// progress.
		return getLDScreen(game, loadingInfo, 0f);
	}

	public static LoadingScreen getLDScreen(BlockBreaker game,
			LoadingInfo loadingInfo, float waitTime) {
		return new LoadingScreen(game, loadingInfo, waitTime);
	}

	private float getMaxMemory(){
		// Converts bytes to decimal megabytes, for example 64,000,000 bytes gives 64.0.
		return Runtime.getRuntime().maxMemory()/1000000f;
	}
	public static Music getMusic(String file, AssetManager manager) {
		Music music;
		try {
			music = manager.get(file, Music.class);
		} catch (Exception e) {
			Log.l("asserManager load failed:" + e.getMessage());
			music = Gdx.audio.newMusic(Gdx.files.internal(file));
		}
		return music;
	}

	public static ParticleEffect getParticalEffect(String particalEffectFile,
			String atlasFile, AssetManager manager) {
		ParticleEffect effect;
		try {
			effect = manager.get(particalEffectFile, ParticleEffect.class);
		} catch (Exception e) {
			Log.l("asserManager load failed:" + e.getMessage());
			effect = new ParticleEffect();
			// The fallback effect takes its images from the atlas, which getAtlas may itself load
			// from file.
			effect.load(Gdx.files.internal(particalEffectFile),getAtlas(atlasFile, manager));
		}
		return effect;
	}
	public static Skin getSkin(String skinFile, AssetManager manager) {
		Skin skin ;
		try {
			skin =manager.get(skinFile, Skin.class);
		} catch (Exception e) {
			Log.l("asserManager load failed:" + e.getMessage());
			skin = new Skin(Gdx.files.internal(skinFile));
		}
		return skin;
	}
	public static Sound getSound(String file, AssetManager manager) {
		Sound sound;
		try {
			sound = manager.get(file, Sound.class);
		} catch (Exception e) {
			Log.l("asserManager load failed:" + e.getMessage());
			sound = Gdx.audio.newSound(Gdx.files.internal(file));
		}
		return sound;
	}
	private final FileHandleResolver resolver = new InternalFileHandleResolver();
	final LoadingInfo info;
	float minTime;
	private float startTimeStamp;
	public LoadingScreen(BlockBreaker game, LoadingInfo loadingInfo,
			float minTime) {
		super(game, new Skin());
		this.info = loadingInfo;
		this.minTime = minTime;
		// Stays 0 until show() records the real start, so update() must not run before show().
		startTimeStamp = 0f;
	}

	/**
	 *  < 480 x 800或者最大内存小于40M的为低端配置.
	 */
	private boolean shouldUseRgba444() {
		// Low-end when both screen dimensions are under 480x800 (320x480 qualifies, 480x800 fails
		// the size test), when max memory is under 40 MB, or when the game time counter is past 11
		// and isGoodPer() is false.
		return ((Gdx.graphics.getWidth() < 480 && Gdx.graphics.getHeight() < 800 )
		||getMaxMemory()<40
		|| (getGame().getTimeCounter().getCurrentTime()>11
			&&!getGame().isGoodPer()));
	}
	@Override
	public void draw(Batch batch) {
	}

	/**
	 * Every input callback in this class returns false, so no event is consumed if this screen is
	 * registered as an input processor.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void show() {
		super.show();
		AssetManager manager = getGame().getAssetManager();
		// With no saved screen to return to, everything loaded before is unloaded before the new
		// set is queued.
		if(info.getSavedScreen()==null){
			manager.clear();
		}
		// The loader is set before any atlas is queued, so the loading atlas and the atlases
		// queued by info both go through it.
		if (shouldUseRgba444()) {
			manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(
					resolver));
		} else {
			manager.setLoader(TextureAtlas.class,
					new com.badlogic.gdx.assets.loaders.TextureAtlasLoader(resolver));
		}
		manager.load(loadingFile, TextureAtlas.class);
		// 加载依赖的资源
		info.fillAssetManager(manager);
		// Stamped after queueing; update() measures minTime from this value.
		startTimeStamp = TimeCounter.sysCurrentTime();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		AssetManager manager = getGame().getAssetManager();
		// Both tests must pass: a start stamp of 100 with minTime 2 gives 102, so a load that
		// finishes at 101 waits until 102 has passed.
		float timeStamp = startTimeStamp + minTime;
		if (manager.getProgress() == 1 && TimeCounter.sysIsPast(timeStamp)) {
			// 加载完成
			XScreen screen = info.loadingFinished(this, manager);
			// The next screen is queued with the game rather than set here directly.
			getGame().addScreenSwitchTask(screen);
		}
	}
}
