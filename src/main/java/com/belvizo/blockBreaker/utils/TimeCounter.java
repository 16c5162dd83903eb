/*
 * A game clock that advances only through update, plus static helpers that read the system clock
 * in seconds from System.nanoTime.
 */
package com.belvizo.blockBreaker.utils;

/**
 * 计时器
 */
public class TimeCounter
{
	private float currentTime = 0.0F;

	/** 获取系统时间，单位：秒 */
	public static float sysCurrentTime()
	{
		return System.nanoTime() / 1000000000.0F;
	}

	/** 系统时间与指定时间的时间差，单位：秒 */
	public static float sysCurrentTime(float time)
	{
		return sysCurrentTime() - time;
	}

	/** 系统时间是否还未过指定时间，单位：秒 */
	public static boolean sysIsFuture(float time)
	{
		return !sysIsPast(time);
	}

	/** 系统时间是否已经过了指定时间，单位：秒 */
	public static boolean sysIsPast(float time)
	{
		return sysCurrentTime(time) > 0.0F;
	}

	/** 获取当前时间，单位：秒 */
	public float getCurrentTime()
	{
		return currentTime;
	}

	/** 当前时间与指定时间的时间差，单位：秒 */
	public float getCurrentTime(float time)
	{
		return currentTime - time;
	}

	public boolean isFuture(float time)
	{
		return !isPast(time);
	}

	public boolean isPast(float time)
	{
		// The comparison is strict, so a time equal to the current time counts as future, e.g.
		// with currentTime 2.0, isPast(2.0) is false.
		return getCurrentTime(time) > 0.0F;
	}

	/** 更新计时器，累加经过的时间 delta，单位：秒 */
	public void update(float delta)
	{
		currentTime += delta;
	}
}
