/*
 * Immutable shop item description, with helpers that look up its images in a Skin. Image names
 * depend on the skin id: COLORFULL appends "_skin", and the locked image appends "_shadow_skin" or
 * "_shadow" to the base name. The XScreen overloads read both the Skin and the current skin id
 * from the screen's game.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.Log;

public class OnceItemInfo {
	public final int propGenIndex;
	public final int unlockLevel;
	public final int groupId;
	public final String itemName;
	private final String drawabelName;
	public final int price;
	public final String itemAttri;

	public OnceItemInfo(int propGenIndex, int unlockLevel, int groupId,
			String itemName, String drawabelName, int price, String itemAttri) {
		super();
		this.propGenIndex = propGenIndex;
		this.unlockLevel = unlockLevel;
		this.groupId = groupId;
		this.itemName = itemName;
		this.drawabelName = drawabelName;
		this.price = price;
		this.itemAttri = itemAttri;
	}

	/**
	 * Skin.getDrawable throws when a name is missing, so an item without a shadow image falls back
	 * to the shared "item_lock" drawable. Example: base name coin with skin COLORFULL tries
	 * coin_shadow_skin first.
	 */
	private Drawable getLockDrawable(Skin skin,int skinId) {
		Drawable lockDrawable;
		try {
			if(skinId == GameInfo.COLORFULL){
				lockDrawable = skin.getDrawable(drawabelName  + "_shadow_skin");
			}else{
				lockDrawable = skin.getDrawable(drawabelName  + "_shadow" );
			}
		} catch (Exception e) {
			lockDrawable = skin.getDrawable("item_lock");
		}
		return lockDrawable;
	}

	public void debugInfo() {
		Log.l("propGenIndex:" + propGenIndex);
		Log.l(" unlockLevel:" + unlockLevel);
		Log.l("    itemName:" + itemName);
		Log.l("drawableName:" + drawabelName);
	}

	/**
	 * There is no fallback here, unlike the lock image, so a missing name passes the exception on
	 * to the caller.
	 */
	public Drawable getDrawable(Skin skin,int skinId) {
		return skin.getDrawable(getDrawableName(skinId));
	}

	public Drawable getDrawable(XScreen screen) {
		return getDrawable(screen.getSkin(), screen.getGame().gameInfo.getSkin());
	}

	public String getDrawableName(int skinId) {
		return skinId == GameInfo.COLORFULL ? drawabelName + "_skin" : drawabelName;
	}

	public Drawable getLockDrawable(XScreen screen) {
		int skinId = screen.getGame().gameInfo.getSkin();
		return getLockDrawable(screen.getSkin(), skinId);
	}
}
