package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.utils.GameStaticInfo;

/**
 * A screen of the game: a stage on the game's 480 x 800 world, drawn over a background, with the
 * skin its assets were loaded into. The skin's "default" music, if any, is the background music
 * while the screen shows.
 */
public class XScreen implements Screen {
	private final BlockBreaker game;
	private final Skin skin;
	protected final Stage stage;
	/** Game time until which input, or only the back key, is ignored. */
	private float inputDisabledTime = -1, backDisabledTime = -1;

	private final InputProcessor backProcessor = new InputAdapter() {
		@Override
		public boolean keyDown(int keycode) {
			// Other keys go on to later processors. The back key is always consumed, even while
			// disabled, so it never reaches them.
			if (keycode != Input.Keys.BACK)
				return false;
			if (game.getTimeCounter().isPast(backDisabledTime))
				backKeyDown();
			return true;
		}
	};

	public XScreen(BlockBreaker game, Skin skin) {
		this.game = game;
		this.skin = skin;
		stage = new Stage(new StretchViewport(GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT), game.getSpriteBatch());
	}

	protected void backKeyDown() {
	}

	public boolean bgMusicEnable() {
		return true;
	}

	/** Ignores the back key for the next time seconds. */
	public void disableBack(float time) {
		// Measured on the game's clock; a later call replaces the earlier end time rather than
		// extending it.
		backDisabledTime = game.getTimeCounter().getCurrentTime() + time;
	}

	/** Ignores all input for the next time seconds. */
	public void disableInput(float time) {
		inputDisabledTime = game.getTimeCounter().getCurrentTime() + time;
	}

	@Override
	public void dispose() {
		// hide first, so no input processor is left pointing at the disposed stage.
		hide();
		stage.dispose();
	}

	public void draw(Batch batch) {
		stage.draw();
	}

	protected void drawBg(Batch batch) {
	}

	public void fullScreenSmallClosed(int state) {
	}

	public Drawable getDrawable(String name) {
		return skin.getDrawable(name);
	}

	public BlockBreaker getGame() {
		return game;
	}

	public Skin getSkin() {
		return skin;
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public void hide() {
		game.removeInputProcessor(backProcessor);
		game.removeInputProcessor(stage);
		// A subclass that is itself an InputProcessor is added and removed along with the screen.
		if (this instanceof InputProcessor)
			game.removeInputProcessor((InputProcessor) this);
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		// Checked every frame, so input returns on its own once the time has passed.
		game.setAcceptInput(game.getTimeCounter().isPast(inputDisabledTime));
		update(delta);
		Batch batch = stage.getBatch();
		stage.getCamera().update();
		batch.setProjectionMatrix(stage.getCamera().combined);
		batch.begin();
		// The background gets its own batch pass before the stage draws, so the stage draws over
		// it.
		drawBg(batch);
		batch.end();
		draw(batch);
	}

	@Override
	public void resize(int width, int height) {
		// true centres the camera on the 480 x 800 world.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void resume() {
	}

	@Override
	public void show() {
		// Added to the tail in this order: the back key handler, then the stage, then the screen
		// itself.
		game.addInputProcessorToTail(backProcessor);
		game.addInputProcessorToTail(stage);
		if (this instanceof InputProcessor)
			game.addInputProcessorToTail((InputProcessor) this);
		// optional gives null when the skin has no "default" music.
		game.setBGMusic(skin.optional("default", Music.class));
	}

	public void update(float delta) {
		stage.act(delta);
	}
}
