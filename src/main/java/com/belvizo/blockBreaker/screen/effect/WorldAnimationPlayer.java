/*
 * Runs a touch-disabled effects layer that mixes three kinds of effects: scene2d child actors such
 * as labels and images driven by actions, frame animations placed by AnimationInfoProvider
 * objects, and particles handed to a MyParticalPlayer. Each act runs child actions, drops and
 * frees children that have become invisible, and then advances the layer's own TimeCounter. It
 * then updates every WorldAnimation, frees those that report completion, and updates the
 * particles. draw paints particles, then children, then frame animations. After dispose the
 * particle player is null, so draw paints nothing and act only runs actions and child cleanup.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * Implements ParticalPlayer by forwarding both addAParticle forms and clearParticle to its own
 * MyParticalPlayer.
 */
public class WorldAnimationPlayer extends Group implements Disposable, ParticalEffectPutter.ParticalPlayer {
	//记录本层所有具有动画效果的对象
	private Array<WorldAnimation> worldAnimationArray = new Array<WorldAnimation>(4);
	/**
	 * Becomes null only in dispose; act and draw test it to tell whether the layer is still live.
	 */
	private ParticalEffectPutter.MyParticalPlayer particalPlayer;
	/**
	 * This clock belongs to this layer alone and advances only inside act while particalPlayer is
	 * non-null. Default start timestamps and TailAniamtionPutter spacing both read it.
	 */
	private TimeCounter playerTimeCounter = new TimeCounter();

	public WorldAnimationPlayer() {
		super();
		setTouchable(Touchable.disabled);
		particalPlayer = new ParticalEffectPutter.MyParticalPlayer();
	}

	/**
	 * Only the float components of the vectors are used. Origin stays at -1, which
	 * ParabolaProvider reads as keeping the frame centre.
	 */
	public static WorldAnimation addParabolaAnimation(WorldAnimationPlayer worldAniPlayer, Animation animation,
													  Vector2 start, Vector2 velocity, float angularVelocity) {
		return worldAniPlayer.addAWorldAnimation(getParabolaPro(start.x, start.y, velocity.x,
				velocity.y, angularVelocity), animation);
	}

	public static WorldAnimation addParabolaAnimation(WorldAnimationPlayer worldAniPlayer, Animation animation,
													  Vector2 start, Vector2 velocity, Vector2 origin, float angularVelocity) {
		return worldAniPlayer.addAWorldAnimation(getParabolaPro(start.x, start.y, velocity.x,
				velocity.y, angularVelocity, origin.x, origin.y), animation);
	}

	public static ParabolaProvider getParabolaPro(float startX,float startY, float velocityX,
												  float velocityY, float angularVelocity){
		return getParabolaPro(startX, startY, velocityX, velocityY, angularVelocity, -1, -1);
	}

	public static ParabolaProvider getParabolaPro(float startX,float startY, float velocityX,
												  float velocityY, float angularVelocity, float originX, float originY){
		// Every field is assigned after the obtain, so a recycled instance carries no earlier
		// trajectory even though ParabolaProvider.reset leaves its fields untouched.
		ParabolaProvider pro = Pools.obtain(ParabolaProvider.class);
		pro.startX = startX;
		pro.startY = startY;
		pro.velX = velocityX;
		pro.velY = velocityY;
		pro.angleSpeed = angularVelocity;
		pro.originX = originX;
		pro.originY = originY;
		return pro;
	}

	public static SimpleProviderXY getSimplePro(float x, float y){
		SimpleProviderXY poolable = Pools.obtain(SimpleProviderXY.class);
		poolable.init(x, y);
		return poolable;
	}

	public static TailProvider getTailPro(float x, float y, float rotation){
		TailProvider poolable = Pools.obtain(TailProvider.class);
		poolable.init(x, y, rotation);
		return poolable;
	}

	public static TailAniamtionPutter getTailPutter(Animation animation, float timeSpan,
													WorldAnimationPlayer aniPlayer){
		// Actions.action obtains the action from its pool and records that pool on it, so scene2d
		// frees it when it is removed from its actor.
		TailAniamtionPutter putterAction = Actions.action(TailAniamtionPutter.class);
		putterAction.init(animation, timeSpan, aniPlayer);
		return putterAction;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		//清除不可见的子Actor
		for(int i = getChildren().size - 1; i >= 0; i--){
			Actor childActor = getChildren().get(i);
			if(!childActor.isVisible()){
				// Passing false skips the stage unfocus step. A Poolable child is freed right
				// after removal, so nothing else should keep using it.
				removeActor(childActor, false);
				if(childActor instanceof Pool.Poolable){
					Pools.free(childActor);
				}
			}
		}
		//播放特效
		if(particalPlayer!=null) {
			//更新时间
			playerTimeCounter.update(delta);
			//周期性更新WorldAnimation,过时之后消失
			for(int i = worldAnimationArray.size - 1; i >= 0; i--){
				WorldAnimation curAnimation = worldAnimationArray.get(i);
				if(curAnimation.update(delta)){
					//删除过时的动画效果
					worldAnimationArray.removeIndex(i);
					Pools.free(curAnimation);
				}
			}
			//更新粒子效果
			particalPlayer.update(delta);
		}
	}

	@Override
	public void addAParticle(ParticleEffectPool.PooledEffect particle){
		particalPlayer.addAParticle(particle);
	}

	/**
	 *	将粒子效果配置到某个actor上
	 */
	@Override
	public void addAParticle(ParticleEffectPool.PooledEffect particle,Actor src) {
		particalPlayer.addAParticle(particle,src);
	}

	public WorldAnimation addAWorldAnimation(float x, float y, Animation animation) {
		return addAWorldAnimation(x, y, animation, playerTimeCounter.getCurrentTime());
	}

	public WorldAnimation addAWorldAnimation(float x, float y, Animation animation, float startTimeStamp) {
		return addAWorldAnimation(getSimplePro(x, y), animation, startTimeStamp);
	}

	public WorldAnimation addAWorldAnimation(AnimationInfoProvider animationInfoProvider,
											 Animation animation){
		return addAWorldAnimation(animationInfoProvider, animation, playerTimeCounter.getCurrentTime());
	}

	/**
	 * startTimeStamp is measured on the layer clock from getTimeCounter. New animations go at the
	 * end of the array, so they draw over earlier ones.
	 */
	public WorldAnimation addAWorldAnimation(AnimationInfoProvider animationInfoProvider,
											 Animation animation, float startTimeStamp){
		WorldAnimation newWorldAni = Pools.obtain(WorldAnimation.class);
		newWorldAni.player = this;
		newWorldAni.provider = animationInfoProvider;
		newWorldAni.animation = animation;
		newWorldAni.startTimeStamp = startTimeStamp;
		worldAnimationArray.add(newWorldAni);
		return newWorldAni;
	}

	/**
	 * 添加一个指定字符串的label到动画层里
	 */
	public void addLogicAni(Skin skin,String msg,Action action){
		addLogicAni(skin,"label37",msg,action);
	}

	/** 
	 * 添加指定样式的label到动画层里
	 */
	public void addLogicAni(Skin skin,String styleName,String string,Action action){
		addActor(PooledLabel.getPooledLabel(skin,styleName, string, action));
	}

	public WorldAnimation addTailAnimation(WorldActor worldActor, Animation animation) {
		// Captures the actor's position and rotation at this instant, so the tail frame stays
		// where the actor was while the actor moves on.
		return addAWorldAnimation(getTailPro(worldActor.getX(), worldActor.getY(), worldActor.getRotation()), animation);
	}

	/**
	 * 添加一个图片动画
	 */
	public void addLogicAni(Drawable drawable,Action action){
		addActor(PooledImage.getPooledImage(drawable,action));
	}
	
	/**
	 * 添加一个Pooled组
	 */
	public void addLogicAni(PooledGroup poolGroup) {
		addActor(poolGroup);
	}
	
	/**
	 * 从Drawable对象表中取出并且运用Action(当xScreen已经初始化)
	 */
	public void addLogicAni(String drawableName, XScreen xScreen, Action action) {
		addLogicAni(drawableName, xScreen.getSkin(), action);
	}
	
	/**
	 * 从Drawable对象表中取出并且运用Action(当xScreen还没有初始化)
	 */
	public void addLogicAni(String drawableName, Skin skin, Action action) {
		Drawable drawable = skin.getDrawable(drawableName);
		addLogicAni(drawable, action);
	}

	@Override
	public void clear() {
		// Children are freed to their pools before super.clear, which would only detach them.
		// World animations are left running.
		clearLogicAniActor();
		clearParticle();
		super.clear();
	}

	/**
	 * 	清除逻辑动画
	 */
	public void clearLogicAniActor() {
		// Always takes index 0 and relies on remove() shrinking the children array to end the
		// loop.
		while(getChildren().size != 0){
			Actor childActor = getChildren().get(0);
			childActor.remove();
			if(childActor instanceof Pool.Poolable){
				Pools.free(childActor);
			}
		}
	}

	@Override
	public void clearParticle() {
		particalPlayer.clearParticle();
	}

	@Override
	public void dispose() {
		Pools.freeAll(worldAnimationArray);
		clearParticle();
		clearLogicAniActor();
		particalPlayer= null;
		worldAnimationArray.clear();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Draw order sets the layering: particles at the back, children in the middle, frame
		// animations in front. The cast means only a SpriteBatch may be passed.
		if(particalPlayer!=null) {
			particalPlayer.draw(batch);
			super.draw(batch, parentAlpha);
			for(WorldAnimation worldAni : worldAnimationArray){
				worldAni.draw((SpriteBatch)batch);
			}
		}
	}

	public ParticalEffectPutter.MyParticalPlayer getParPlayer(){
		return particalPlayer; 
	}

	public TimeCounter getTimeCounter(){
		return playerTimeCounter;
	}

	public interface AnimationInfoProvider{
		void updateAnimation(WorldAnimation worldAnimation, float deltaTime);
		void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo rendingInfo);
	}

	private static class SimpleProviderXY implements Pool.Poolable, AnimationInfoProvider {
		float x, y;

		@Override
		public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo rendingInfo) {
			rendingInfo.x = x;
			rendingInfo.y = y;
			//设置图片信息
			TextureRegion textureRegion = (TextureRegion) worldAnimation.getAnimation().getKeyFrame(0);
			rendingInfo.width = RendingUtils.getWidth(textureRegion);
			rendingInfo.height = RendingUtils.getHeight(textureRegion);
			rendingInfo.originX = rendingInfo.width / 2;
			rendingInfo.originY = rendingInfo.height / 2;
		}

		@Override
		public void reset() {
			x = 0;
			y = 0;
		}

		@Override
		public void updateAnimation(WorldAnimation worldAnimation, float deltaTime) {
			//do nothing;
		}

		public void init(float x, float y){
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Position depends only on played time t under a fixed downward acceleration of 650, and it
	 * overrides the inherited x and y.
	 */
	private static class ParabolaProvider extends SimpleProviderXY {
		float startX;
		float startY;
		float velX;
		float velY;
		float angleSpeed;
		float originX;
		float originY;

		@Override
		public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo rendingInfo) {
			super.fillInfo(worldAnimation, rendingInfo);
			float t = worldAnimation.getPlayedTime();
			rendingInfo.x = startX + velX * t;
			// For example, velY = 400 and t = 1 give startY + 400 − 325 = startY + 75; the peak
			// comes at t = 400/650 ≈ 0.62.
			rendingInfo.y = startY + velY * t + (-650) * t * t/ 2;
			// Only positive values replace the centre set by super.fillInfo, so the -1 default
			// keeps the centre, and so would 0.
			if(originX > 0) rendingInfo.originX = originX;
			if(originY > 0) rendingInfo.originY = originY;
			// Rotation grows linearly with t. With zero angular speed, rotation is left as
			// RendingInfo already holds it.
			if(angleSpeed!=0) rendingInfo.rotation = angleSpeed * t;
		}

		@Override
		public void reset() {
		}
	}

	/**
	 * 尾随特效，会逐渐消失
	 */
	private static class TailProvider extends SimpleProviderXY{
		//初始化标记
		boolean inited = false;
		//比率
		float ratio = 1;
		//旋转角度
		float angle = 0;

		/**
		 * A pooled instance ignores updates until init sets inited. Each init restarts ratio at 1.
		 */
		public void init(float x, float y, float rotation){
			super.init(x, y);

			inited = true;
			ratio = 1;
			angle = rotation;
		}

		@Override
		public void reset() {
			super.reset();
			inited = false;
			ratio = 1;
			angle = 0;
		}

		@Override
		public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo rendingInfo) {
			super.fillInfo(worldAnimation, rendingInfo);
			// This local ratio shadows the field. swingIn maps 1 to 1 and 0 to 0, so a field ratio
			// of 1 gives scale 1 and alpha 1, while 0 gives scale 1 + 2 = 3 and alpha 0.
			float ratio = Interpolation.swingIn.apply(this.ratio);
			rendingInfo.scaleX = 1 + (1 - ratio) * 2;
			rendingInfo.scaleY = 1 + (1 - ratio) * 2;
			rendingInfo.rotation = angle;
			rendingInfo.color = RendingUtils.setAlpha(rendingInfo.color, ratio);
		}

		public void updateAnimation(WorldAnimation worldAnimation, float deltaTime) {
			super.updateAnimation(worldAnimation, deltaTime);
			if(inited){
				float playedTime = worldAnimation.getPlayedTime();
				// Before the start timestamp is reached, ratio keeps its previous value, which is
				// 1 after init.
				if(playedTime < 0) return;
				// Falls linearly over one animation duration and is clamped at 0. For example, a
				// duration of 0.5 and a played time of 0.2 give 0.6.
				ratio = 1 - playedTime / worldAnimation.getAnimation().getAnimationDuration();
				if(ratio < 0) ratio = 0;
			}
		}
	}

	/**
	 * Once attached to a WorldActor, this action drops a tail animation at the actor's spot at
	 * most once per timeSpan on the player's clock, and only while the body moves. It never
	 * finishes on its own.
	 */
	public static class TailAniamtionPutter extends Action{
		//存储当前的动画
		Animation animation;
		//使用了当前动画的播放器
		WorldAnimationPlayer player;
		//间隔
		float timeSpan;
		//最近的动画播放时间戳
		float lastTimeStamp;
		//是否已经暂停
		boolean paused;

		@Override
		public boolean act(float delta) {
			// A null animation, left by stop or by a rejected actor, ends the action by returning
			// true, and scene2d then removes it.
			if(animation == null) return true;
			if(paused) return false;
			TimeCounter worldTimeCounter = player.getTimeCounter();
			if(worldTimeCounter.isPast(lastTimeStamp + timeSpan)){
				WorldActor worldActor = (WorldActor) super.getActor();
				// Hidden or stationary actors spawn nothing, but the timestamp below still
				// advances.
				if(worldActor.isVisible() && worldActor.getBody().getLinearVelocity().len2() != 0){
					player.addTailAnimation(worldActor, animation);
				}
				// Using the current time rather than lastTimeStamp + timeSpan measures the next
				// gap from when this check fired, so a late frame does not bring a run of
				// back-to-back spawns.
				lastTimeStamp = worldTimeCounter.getCurrentTime();
			}
			return false;
		}

		@Override
		public void setActor(Actor actor) {
			super.setActor(actor);
			// Null is accepted because scene2d passes it on removal. Any other non-WorldActor
			// makes the next act return true.
			if(actor != null && !(actor instanceof WorldActor)){
				animation = null;
				player = null;
				Log.e("TailAnimationPutterAction is added to a non-WorldActor actor.");
			}
		}

		@Override
		public void reset() {
			// The pool calls this on free; stop drops the animation and player references.
			stop();
		}

		public void init(Animation animation, float timeSpan, WorldAnimationPlayer player){
			this.animation = animation;
			this.timeSpan = timeSpan;
			this.player = player;
			// A zero stamp lets the first spawn happen as soon as the clock is past timeSpan.
			lastTimeStamp = 0;
			paused = false;
		}

		public void pause(){
			paused = true;
		}

		public void resume(){
			paused = false;
		}

		public void stop(){
			animation = null;
			player = null;
			timeSpan = 1;
			lastTimeStamp = 0;
			paused = true;
		}

		public void setAnimation(Animation animation){
			// Ignoring null means this can never end the action; ending goes through stop.
			if(animation == null) return;
			this.animation = animation;
		}
	}
}
