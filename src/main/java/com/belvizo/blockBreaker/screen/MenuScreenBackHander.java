/*
 * Maps the back key to one of four MenuScreen transitions: menu code picks the active BackHandler
 * with setBackHandler, and backPressed runs whichever one is current.
 */
package com.belvizo.blockBreaker.screen;

public class MenuScreenBackHander {
	interface BackHandler{
		void handleBack();
	}
	final MenuScreen screen;
	private BackHandler currentHandler;
	/**
	 * Each prebuilt handler only calls the MenuScreen method with the matching name.
	 */
	public final BackHandler levelToMain ;
	public final BackHandler settingToMain;
	public final BackHandler itemToMain;
	public final BackHandler itemToLevel;
		
	public MenuScreenBackHander(MenuScreen screen){
		this.screen = screen;
		// No handler is active until setBackHandler is called, so backPressed returns false at
		// first.
		currentHandler = null;
		levelToMain = new BackHandler() {
			@Override
			public void handleBack() {
				screen.levelToMain();
			}
		}; 
		settingToMain = new BackHandler() {
			@Override
			public void handleBack() {
				screen.settingToMain();
			}
		}; 
		itemToMain = new BackHandler() {
			@Override
			public void handleBack() {
				screen.itemToMain();
			}
		}; 
		itemToLevel = new BackHandler() {
			@Override
			public void handleBack() {
				screen.itemToLevel();
			}
		}; 
	}
	/**
	 * 处理返回键, 如果有处理则返回true.
	 */
	public boolean backPressed() {
		boolean handled = false;
		if(currentHandler!=null){
			currentHandler.handleBack();
			handled = true;
		}
		return handled;
	}	
	public void setBackHandler(BackHandler handler){
		// Passing null turns back handling off again.
		currentHandler = handler;
	}
}
