/*
 * Pooled frame-animation instance whose play time comes from its WorldAnimationPlayer's
 * TimeCounter, measured from startTimeStamp. A provider fills the render info at draw time and
 * updates the animation at each step. player, animation and provider must be set before draw or
 * update.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * 与游戏关联的帧动画实例类, 绘制时由provider填充渲染信息
 * */
public class WorldAnimation implements Pool.Poolable {
	float startTimeStamp = 0;
	Animation animation;
	WorldAnimationPlayer player;
	WorldAnimationPlayer.AnimationInfoProvider provider;
	
	public void draw(SpriteBatch batch) {
		// A negative time means the start stamp is still ahead, so nothing is drawn.
		float time = getPlayedTime();
		if(time < 0) return;
		
		TextureRegion region = (TextureRegion) animation.getKeyFrame(time);
		// The info is taken from a pool and returned after drawing; it starts with the batch tint,
		// which the provider may change.
		RendingUtils.RendingInfo info = Pools.obtain(RendingUtils.RendingInfo.class);
		info.color = batch.getColor().toFloatBits();

		provider.fillInfo(this, info);
		RendingUtils.drawRegion(batch, region, info);
		
		Pools.free(info);
	}
	
	public Animation getAnimation() {
		return animation;
	}
	
	public float getPlayedTime() {
		return player.getTimeCounter().getCurrentTime(startTimeStamp);
	}

	public float getStartTimeStamp() {
		return startTimeStamp;
	}
	
	public WorldAnimationPlayer getWorldAnimationPlayer() {
		return player;
	}
	
	@Override
	public void reset() {
		// A poolable provider goes back to its pool along with the animation.
		if(provider != null && provider instanceof Pool.Poolable) {
			Pools.free(provider);
		}
		provider = null;
		player = null;
		animation = null;
		startTimeStamp = 0;
	}
	
	/**
	 * 更新此动画容器内数据
	 * @return 返回此动画是否已经播放完毕
	 * */
	public boolean update(float delta) {
		TimeCounter timeCounter = player.getTimeCounter();
		// Finished once the counter passes start plus duration, e.g. start 2 and duration 0.5 give
		// 2.5.
		float last = startTimeStamp + animation.getAnimationDuration();
		provider.updateAnimation(this, delta);
		return timeCounter.isPast(last);
	}

}
