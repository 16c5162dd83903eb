/*
 * A scene2d TemporalAction that counts a Label's number from its current value to a target over a
 * duration, optionally after a fixed text prefix. The factories take an instance from the Actions
 * pool and set the target, duration, interpolation and prefix. begin reads the starting number
 * from the label's text. update writes the interpolated whole number back, with the prefix in
 * front.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.utils.Log;

public class IntChange extends TemporalAction {
	/**
	 * start is read from the label in begin. end is the target set by setValue.
	 */
	private int start,end;
	private String preFix = null;
	
	/**
	 * @param value 改变值，从label当前的值改变到value
	 */
	static public IntChange intChange(int value, float duration){
		return intChange(value, duration, null);
	}
	
	static public IntChange intChange( int value, float duration, Interpolation interpolation) {
		return intChange(null, value, duration, interpolation);
	}
	
	static public IntChange intChange(String preFix, int value, float duration, Interpolation interpolation) {
		// Actions.action takes the instance from the libGDX pool, so its fields must all be set
		// here rather than left over from earlier use.
		IntChange action = Actions.action(IntChange.class);
		action.setValue(value);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.setPreFix(preFix);
		return action;
	}

	@Override
	protected void begin () {
		try {
			String startText;
			if(preFix == null) startText = ((Label)actor).getText().toString();
			else {
				//从prefix之后抽数字
				int len = preFix.length();
				int totLen = ((Label)actor).getText().length();
				// The number is the text after the prefix; for example, prefix "x" and text "x25"
				// give "25". If the text is no longer than the prefix, counting starts at 0.
				if(len<totLen){ 
					startText = ((Label)actor).getText().subSequence(len, totLen).toString();
				}else startText = "0";
			}
			// Text that does not parse, or an actor that is not a Label, is logged and counting
			// starts at 0.
			this.start = Integer.parseInt(startText);
		} catch (Exception e) {
			Log.e(e.toString());
			this.start = 0;
		}
	}
	
	public String getPreFix() {
		return preFix;
	}
	
	public int getValue () {
		return end;
	}
	public void setPreFix (String preFix){
		this.preFix = preFix;
	}
	public void setValue (int end) {
		this.end = end;
	}

	@Override
	protected void update (float percent) {
		// The value is truncated toward zero; for example, start 10, end 20 and percent 0.55 give
		// 15.5, shown as 15.
		int value = (int)(start + (end - start) * percent);
		Label label = (Label) this.actor;
		label.setText(""+value);
		if(this.preFix!=null){
			// The number is set first, then the prefix is put in front, so the label ends up as
			// prefix plus number.
			label.setText(preFix+label.getText());
		}
	}
}
