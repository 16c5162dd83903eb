/*
 * Pooled Label whose style, looked up by name in a Skin, and text are set on each obtain; an
 * optional action runs before the label hides.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PooledLabel extends Label implements Pool.Poolable {
	
	/**
	 * Read by the constructor when Pools creates a new instance, so getPooledLabel assigns it
	 * before Pools.obtain.
	 */
	private static Skin skin;

	public static PooledLabel getPooledLabel(Skin skin, String style, String text) {
		return getPooledLabel(skin, style, text, null);
	}
	
	public static PooledLabel getPooledLabel(Skin skin, String style, String text, Action action) {
		PooledLabel.skin = skin;
		PooledLabel label = Pools.obtain( PooledLabel.class );
		label.setStyle(skin.get(style, LabelStyle.class));
		label.setText(text);
		label.layout();
		
		if(action != null) label.addAction(Actions.sequence(action, Actions.hide()));
		return label;
	}
	
	public PooledLabel() {
		super("TEST", skin);
	}

	@Override
	public void reset() {
		// Restores the default font scale and placeholder text before the shared actor reset.
		this.setFontScale(1f);
		this.setText("TESTINFO");
		PooledGroup.resetActor(this);
	}

	
}
