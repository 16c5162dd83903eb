/*
 * libGDX game class. create loads the saved GameInfo, connects it to music playback and a
 * SoundPlayer, then queues the menu's loading screen, passing 0 on desktop and 6 elsewhere.
 * drawLoading adds a loading image chosen by skin, and pause saves GameInfo.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class BlockBreaker extends XGame {
	
	public BlockBreaker(XGame.PlatFormFunction function) {
		super(function);
	}
	public GameInfo gameInfo = new GameInfo();
	
	@Override
	public void create() {
		super.create();
		gameInfo.loadInfo();
		gameInfo.setMusicPlayer(this);
		gameSounds = new SoundPlayer(this, gameInfo, getTimeCounter(), 0.1f,
				1, 5);
		

		super.addScreenSwitchTask(MenuScreen.getLoadingScreen(
				this,
				Gdx.app.getType() == Application.ApplicationType.Desktop ? 0 : 6));
	}

	/**
	 * The COLORFULL skin uses the loading_skin region. The draw at fixed coordinates 114, 394.5 is
	 * wrapped in its own begin and end pair, after the superclass's drawing.
	 */
	@Override
	protected void drawLoading(SpriteBatch batch, TextureAtlas loadingAtlas,
			float runTime) {
		super.drawLoading(batch, loadingAtlas, runTime);
		TextureAtlas.AtlasRegion loadingBg = null;
		if(gameInfo.getSkin() == GameInfo.COLORFULL){
			loadingBg = loadingAtlas
					.findRegion("loading_skin");
		}else{
			loadingBg = loadingAtlas
					.findRegion("loading");
		}
		batch.begin();
		RendingUtils.drawRegion(batch, loadingBg, 114, 394.5f);
		batch.end();
	}
	/**
	 * Saving on pause keeps the game's progress if Android later kills the process.
	 */
	@Override
	public void pause() {
		super.pause();
		gameInfo.saveInfo();
	}

}
