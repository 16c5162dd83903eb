/*
 * Fires periodic or custom alarms against a TimeCounter. Each Clock stores the stamp of its last
 * alarm, and checkAlarm asks its CheckAlarmMethod whether to fire, recording the counter's current
 * time when it does. LoopCheck fires once the counter's reading against the last stamp exceeds the
 * cycle.
 */
package com.belvizo.blockBreaker.utils;

public class Clock {

	final CheckAlarmMethod checkMethod;
	float lastAlarmStamp = 0;

	final TimeCounter timeCounter;

	public Clock(TimeCounter timeCounter, CheckAlarmMethod checkMethod) {
		this(timeCounter, checkMethod, 0);
	}

	public Clock(TimeCounter timeCounter, CheckAlarmMethod checkMethod, float offset) {
		this.timeCounter = timeCounter;
		this.checkMethod = checkMethod;
		// The offset shifts the initial stamp away from the current time.
		this.lastAlarmStamp = timeCounter.getCurrentTime() + offset;
	}

	public static Clock getLoopClock(TimeCounter timeCounter, float loopCycle) {
		return new Clock(timeCounter, new LoopCheck(loopCycle));
	}

	/**
	 * 修改脉冲时钟周期
	 * 
	 * @param clock
	 *            clock
	 * @param loopCycle
	 */
	public static void setLoopCycle(Clock clock, float loopCycle) {
		CheckAlarmMethod method = clock.checkMethod;
		if (method instanceof LoopCheck) {
			((LoopCheck) method).setLoopCycle(loopCycle);
			// The stamp is reset to negative infinity so the old stamp is discarded when the cycle
			// changes.
			clock.clearLastStamp();
		} else {
			throw new RuntimeException("can not set cycle for nonLoop clock");
		}
	}

	public boolean checkAlarm() {
		if (checkMethod.checkAlarm(this)) {
			lastAlarmStamp = timeCounter.getCurrentTime();
			return true;
		} else {
			return false;
		}
	}

	public void clearLastStamp() {
		lastAlarmStamp = Float.NEGATIVE_INFINITY;
	}

	public float getLastAlarmStamp() {
		return lastAlarmStamp;
	}

	public TimeCounter getTimeCounter() {
		return timeCounter;
	}

	public interface CheckAlarmMethod {
		public boolean checkAlarm(Clock clock);
	}

	public static class LoopCheck implements CheckAlarmMethod {

		public LoopCheck(float loopCycle) {
			setLoopCycle(loopCycle);
		}

		@Override
		public boolean checkAlarm(Clock clock) {
			float lastAlarmStamp = clock.getLastAlarmStamp();
			float disStamp = clock.getTimeCounter().getCurrentTime(lastAlarmStamp);
			// Strictly greater: a reading equal to loopCycle does not yet fire.
			return (disStamp > loopCycle);
		}

		float loopCycle;

		public void setLoopCycle(float loopCycle) {
			this.loopCycle = loopCycle;
		}

	}
}
