/*
 * Turns level map files into Block actors and sorts sprite names into block kinds. The constructor
 * fills two parallel arrays indexed by the kind constants: a regex for each kind and a BlockGen
 * that builds that kind. getBlock passes a name through the optional name changer and the skin
 * transform, then hands it to the BlockGen of the first pattern that fully matches.
 * fillBlockToGroup reads a map, places each block by its center and adds the ones inside the
 * world. analyzeFile, analyzeLevel and analyzeLevelData only scan maps and write to the log.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo.LevelType;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.FileContentResolver;
import com.belvizo.blockBreaker.utils.FileContentResolver.MetaData;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;

import java.util.regex.Pattern;

public class BlockFactory {
	
	/**
	 * The kind constants double as indices into patterns and blockGens; getBlock and getBlockType
	 * test the patterns in this index order and stop at the first full match.
	 */
	public static final int BOOM = 0;
	public static final int DOOR = 1;
	public static final int ITEM = 2;
	public static final int LIGHT =3;
	public static final int SENCE =4;
	public static final int STANDARD =5;
	public static final int RIGID =6;
	
	/**
	 * Used by analyzeFile and both map-loading paths; resolverCube returns a grid of entries, each
	 * holding an element name and an x, y point.
	 */
	FileContentResolver resolver = new FileContentResolver();
	
	/**
	 * Builds one kind of block centered at the given point from a name that getBlock has already
	 * transformed; getBlock passes itself as blockFactory.
	 */
	public interface BlockGen{
		Block getBlock(BlockFactory blockFactory,float centerX,float centerY,String elementName);
	}
	
	/**
	 * Set through setNameChanger; when present it rewrites every name in getBlock before the skin
	 * transform, so the patterns see its output.
	 */
	public static interface BlockNameChanger{
		public String changeName(String name);
	}
	
	/**
	 * Boom and item blocks both start as a single-hit Block_MutiHit and differ only in the flag
	 * set afterwards.
	 */
	public BlockGen boomBlockGen = new BlockGen() {
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY,String elementName) {
			Block_MutiHit block = Block_MutiHit.getOnceBlock(blockFactory, centerX, centerY,elementName);
			block.setBlockAsBoom();
			return block;
		}
	};

	public BlockGen doorBlockGen = new BlockGen() {
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY,String elementName) {
			return Block_Door.getDoorBlock(blockFactory, centerX, centerY, elementName);
		}
	};
	
	private BlockGen itemBlockGen = new BlockGen() {
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY,String elementName) {
			Block_MutiHit block = Block_MutiHit.getOnceBlock(blockFactory, centerX, centerY,elementName);
			block.setBlockDropProp();
			return block;
		}
	};
	
	private BlockGen mutiBlockGen = new BlockGen(){
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY, String elementName) {
			// Passes BlockFactory.this rather than the parameter; when called through getBlock the
			// two are the same object.
			return Block_MutiHit.getBlock(BlockFactory.this, centerX, centerY, elementName);
		}
	};
	
	private BlockGen lightBlockGen = new BlockGen(){
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY, String elementName) {
			return Block_Light.getBlock(blockFactory, centerX, centerY, elementName);
		}
	};
	
	private BlockGen senceBlockGen = new BlockGen(){
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY, String elementName) {
			return Block_MutiHit.getSenceBlock(blockFactory, centerX, centerY, elementName);
		}
	};
	
	private BlockGen rigidBlockGen = new BlockGen(){
		
		@Override
		public Block getBlock(BlockFactory blockFactory, float centerX,
				float centerY, String elementName) {
			// Rigid blocks are plain Block instances using the sprite named exactly elementName,
			// with shaking turned off.
			Skin skin = getGameWorld().getScreen().getSkin();
			Block block = new Block(getGameWorld(), centerX, centerY, skin.getSprite(elementName));
			block.setGenShake(false);
			return block;
		}
	};
	
	
	private Pattern[] patterns;
	
	/**
	 * Same length and indexing as patterns; a slot whose pattern is null is skipped by both
	 * lookups, so its generator is never reached.
	 */
	private BlockGen[] blockGens;
	private GameWorld gameWorld;
	/**
	 * Null unless setNameChanger was called, in which case names pass through unchanged.
	 */
	private BlockNameChanger changer;
	
	
	public BlockFactory(GameWorld gameWorld) {
		this.gameWorld = gameWorld;
		// With the constants 0 to 6 this yields 6, so both arrays get 7 slots and every constant
		// is a valid index.
		int countMax = MathUtils.Max(BOOM,DOOR,ITEM,LIGHT,SENCE,STANDARD,RIGID);
		
		patterns = new Pattern[countMax+1];
		// In the patterns below, [246]0[246]0 accepts sizes such as brick_2040 or brick_6020.
		// STANDARD accepts both the four color suffixes and the material levels, so under the META
		// skin a name like brick_4040_gold_lv_3 still matches.
		blockGens = new BlockGen[patterns.length];
		
		//boom brick
		patterns[BOOM] = Pattern.compile("(boom_brick)|(boom_brick_skin)");
		
		//door brick
		patterns[DOOR] = Pattern.compile("(door_brick)|(door_brick_skin)");
		
		//item brick
		patterns[ITEM] = Pattern.compile("(brick_[246]0[246]0_b)|(brick_[246]0[246]0_item)");
		
		//lightBrick
		patterns[LIGHT] = Pattern.compile("light_\\w*");
		
		//sence brick
		patterns[SENCE] = Pattern.compile("scene_brick_\\w*");
		
		//muti brick
		patterns[STANDARD] = Pattern.compile(  "(brick_[246]0[246]0_[pgyr])|(brick_[246]0[246]0_(cement|copper|gold|silver)_lv_[1234])");
		
		//rigid blocks
		patterns[RIGID] = Pattern.compile("(brick_[246]0[246]0_m)|(brick_[246]0[246]0_firm)");
		
		
		// Each generator must sit at the same index as its pattern, because getBlock calls
		// blockGens[i] for the matched patterns[i].
		blockGens[BOOM] = boomBlockGen;
		blockGens[DOOR] = doorBlockGen;
		blockGens[ITEM] = itemBlockGen;
		blockGens[LIGHT] = lightBlockGen;
		blockGens[SENCE] = senceBlockGen;
		blockGens[STANDARD] = mutiBlockGen;
		blockGens[RIGID]  = rigidBlockGen;
	}
	
	/**
	 * Scans a raw map without building blocks. Names are classified untransformed; unknown names
	 * other than brick_level_bg are logged and skipped, and known blocks are counted and checked
	 * against the stage size. Throws if the map cannot be resolved.
	 */
	private LevelType analyzeFile(String filePath){
		
		MetaData[][] metaDatas = resolver.resolverCube(filePath);
		if(metaDatas == null) throw new RuntimeException("invalid filePath.");
		int blockCount=0;
		boolean hasSence = false;
		boolean hasLight = false;
		for(int i=0;i<metaDatas.length;i++)
		for(int j=0;j<metaDatas[i].length;j++){
			String blockName = metaDatas[i][j].elementName;
			float x = metaDatas[i][j].x;
			float y = metaDatas[i][j].y;
			int type = getBlockType(blockName);
			if(type <0){
				if(!"brick_level_bg".equalsIgnoreCase(blockName))Log.e("unKnowName:"+blockName);
				continue;
			}else{
				if(type==LIGHT)hasLight = true;
				if(type==SENCE)hasSence = true;
			}
			blockCount++;
			// The bounds are strict, so a center lying exactly on an edge, such as x == 0, is
			// reported; the block is still counted.
			if(!(x>0 && x<GameStaticInfo.GAMESTAGEWIDTH && y>0 && y<GameStaticInfo.GAMESTAGEHEIGHT))Log.e("block not in screen."+blockName+" x:"+x+" y:"+y+" filePath:"+filePath);
		}
		if(hasLight && hasSence)Log.e("has sence and light same time."+filePath);
		Log.l(filePath+" blockCount:"+blockCount);
		// LIGHT takes precedence, so a map with both kinds is logged above and classified LIGHT.
		return hasLight?LevelType.LIGHT:(hasSence?LevelType.COLLECT:LevelType.NORMAL);
	}
	
	/**
	 * Levels come in worlds of 30: levelID 31 gives world 2, stage 1, and every multiple of 30,
	 * such as 60, is BOSS without reading a map. Door levels are split into _1 and _2 maps; the
	 * returned type comes from the _1 map.
	 */
	private LevelType analyzeLevel(int levelID){
		int world = (levelID-1)/30+1;
		int stage = (levelID-1)%30+1;
		
		LevelType type ;
		if(levelID%30 == 0){
			type = LevelType.BOSS; 
		}else{
			if(getGameWorld().getScreen().getGame().gameInfo.levelHasDoor(levelID)){
				 type = analyzeFile("levelData/level"+world+"/level_"+world+"_"+stage+"_1.map");
				 LevelType type2 = analyzeFile("levelData/level"+world+"/level_"+world+"_"+stage+"_2.map");
				 Log.l("levelId has door:"+levelID+" type1:"+type.toString()+" type2:"+type2.toString());
			}else{
				 type = analyzeFile("levelData/level"+world+"/level_"+world+"_"+stage+".map");
			}
		}
		return type;
	}
	
	/**
	 * Classifies levels 1 to 150 and logs two Java-style array initializers. Each entry is written
	 * as a multiple of 30 plus a remainder, so level 35 becomes "30 + 5, ". The last two
	 * characters are cut before the closing brace to drop the final separator.
	 */
	public static void analyzeLevelData(BlockFactory blockFactory){
		String lightLeves = "int lightLevel["+"] = {";
		String collectLevels = "int collectLevel["+"] = {";
		for(int i=1;i<=30*5;i++){
			LevelType type = blockFactory.analyzeLevel(i);
			if(type==LevelType.COLLECT)collectLevels += ((i/30)*30)+" + "+(i%30)+", ";
			if(type==LevelType.LIGHT)lightLeves += ((i/30)*30)+" + "+(i%30)+", ";
		}
		lightLeves = lightLeves.substring(0, lightLeves.length() -2)+"};";
		collectLevels = collectLevels.substring(0, collectLevels.length() -2)+"};";
		Log.l(lightLeves);
		Log.l(collectLevels);
	}
	
	/**
	 * Rejects a block only when its rectangle lies entirely outside the world rectangle; blocks
	 * that touch or partly overlap pass. Example: with the world's left edge at 0, a block
	 * spanning x -40 to -10 gives br < wl, so it is logged and false is returned.
	 */
	private boolean checkBlockInScreen(Block block) {
		float wl = getGameWorld().getWorldOffsetX();
		float wb = getGameWorld().getWorldOffsetY();
		
		float wr = getGameWorld().getWorldWidth()+wl;
		float wt = getGameWorld().getWorldHeight()+wb; 

		float bl = block.getX();
		float bb = block.getY();
		float br = bl+block.getWidth();
		float bt = bb+block.getHeight();

		if(bl>wr || bb>wt || br<wl || bt<wb){
			Log.l("block not in screen info:-----------------------");
			
			Log.l("wl:"+wl);
			Log.l("wb:"+wb);
			Log.l("wr:"+wr);
			Log.l("wt:"+wt);
			Log.l("bl:"+bl);
			Log.l("bb:"+bb);
			Log.l("br:"+br);
			Log.l("bt:"+bt);
			
			
			return false;
		}else return true;
	}

	/**
	 * A kinematic body follows the velocity it is given and is not pushed by forces or collisions,
	 * which lets the action below drive the block. The cycle time is fixed at 4.
	 */
	public static Block makeSinMoving(Block block,float pixelMaxOffset,final float velAngle){
		BlockMovingAction blockMovingAction = new BlockMovingAction();
		blockMovingAction.init(pixelMaxOffset, velAngle, 4f);
		block.addAction(blockMovingAction);
		block.getBody().setType(BodyType.KinematicBody);
		return block;
	}

	/**
	 * Each frame it sets the body's velocity to velAmp scaled by the sine of a phase angle, giving
	 * back-and-forth motion along one direction. act always returns false, so the action runs
	 * until it is removed.
	 */
	public static class BlockMovingAction extends Action{
		private Vector2 velAmp = new Vector2();
		private float angleSpeed = 0;
		private float angle=0;
		@Override
		public boolean act(float delta) {
			// With a circleTime of 4 the phase advances 90 degrees per second; a single
			// subtraction keeps it under 360 as long as one frame adds less than a full cycle.
			angle += angleSpeed*delta;
			angle = angle>360?angle-360:angle;
			// The actor must be a WorldActor, or this cast throws.
			Body body = ((WorldActor)getActor()).getBody();
			Vector2 temp = MathUtils.tmp.set(velAmp);
			temp.scl(com.badlogic.gdx.math.MathUtils.sinDeg(angle));
			body.setLinearVelocity(temp);
			return false;
		}
		public void init(float pixelMaxOffset,final float velAngle,float circleTime){
			// The amplitude is converted from pixels to Box2D meters and then rotated by velAngle
			// degrees: 0 moves along x, 90 along y.
			pixelMaxOffset = Box2DElementFactory.pToM(pixelMaxOffset);
			velAmp.set(pixelMaxOffset,0).rotate(velAngle);
			// Starting at 90 degrees makes the velocity start at its peak and follow a cosine, so
			// the position swings evenly around the start point instead of drifting to one side.
			angle = 90;
			angleSpeed = 360/circleTime;
		}
		@Override
		public void reset() {
			super.reset();
			velAmp.set(0,0);
		}
	}
	
	/**
	 * Uses the same world and stage numbering as analyzeLevel. Door levels load the _1 map into
	 * group and the _2 map into doorGroup; a null doorGroup skips the second map.
	 */
	public void fillBlockToGroup(Group group,Group doorGroup,int levelID){
		int world = (levelID-1)/30+1;
		int stage = (levelID-1)%30+1;
		if(getGameWorld().getScreen().getGame().gameInfo.levelHasDoor(levelID)){
			fillBlockToGroup(group, "levelData/level"+world+"/level_"+world+"_"+stage+"_1.map");
			if(doorGroup!=null)fillBlockToGroup(doorGroup, "levelData/level"+world+"/level_"+world+"_"+stage+"_2.map");
		}else{
			fillBlockToGroup(group, "levelData/level"+world+"/level_"+world+"_"+stage+".map");
		}
	}
	
	/**
	 * fill {@link Block} to {@link Group} below.
	 * @param group the group to fill; its children are cleared first
	 * 
	 * @param fileMapPath ex.:levelData/level1/level_1_1.map
	 */
	public void fillBlockToGroup(Group group,String fileMapPath){
		group.getChildren().clear();
		// A map that cannot be resolved throws below, after the group has already been emptied.
		MetaData[][] metaDatas = resolver.resolverCube(fileMapPath);
		if(metaDatas==null){
			throw new RuntimeException("error occured when generate block: "+fileMapPath);
		}
		for(int i=0;i<metaDatas.length;i++)
		for(int j=0;j<metaDatas[i].length;j++){
			// Blocks are built at 0,0 and moved afterwards, because the map gives centers and the
			// size is known only once the sprite is chosen.
			Block block = getBlock(0, 0, metaDatas[i][j].elementName);
			if(block==null){
				if(!"brick_level_bg".equals(metaDatas[i][j].elementName)){
					Log.l(metaDatas[i][j].elementName+"   Generate failed.");
				}
				continue;
				
			}
			// Converts the center to the lower-left corner: a center x of 100 with a width of 40
			// puts the actor at x 80.
			block.setPosition(metaDatas[i][j].x - block.getWidth()/2f, metaDatas[i][j].y - block.getHeight()/2f);
			// A block outside the world is logged and never added, so it does not appear in the
			// level.
			if(!checkBlockInScreen(block))Log.e("block not in screen."+metaDatas[i][j].elementName);
			else group.addActor(block);
		}
	}
	
	/**
	 * get a {@link Block} instance of correct type with the spriteName in it.
	 * @param x the x coordinate in pixel
	 * @param y the y coordinate in pixel
	 * @param spriteName the mapping spriteName in skin
	 * @return the block, or null if no pattern matches the name
	 */
	public Block getBlock(float x,float y,String spriteName){
		// The skin is read on each call, so a skin change applies to every block made after it.
		int skinType = getGameWorld().getScreen().getGame().gameInfo.getSkin();
		if(changer!=null)spriteName = changer.changeName(spriteName);
		
		spriteName = BlockTransform.transfer(spriteName, skinType);
		for(int i=0;i<patterns.length;i++){
			if(patterns[i]==null)continue;
			if(patterns[i].matcher(spriteName).matches()){
				// The actor's name is set to the transformed name, which isRigidBlock and
				// isSenceBlock test later. Example: with a color skin, brick_2040_gold_lv_4
				// becomes brick_2040_p, matches STANDARD and is built by Block_MutiHit.getBlock.
				Block block = blockGens[i].getBlock(this, x, y, spriteName);
				block.setName(spriteName);
				return block;
			}
		}
		return null;
	}
	 
	
	/**
	 * get block type
	 * @param spriteName
	 * @return -1 if unknown, otherwise
	 * <p>BOOM = 0;
	 * <p>DOOR = 1;
	 * <p>ITEM = 2;
	 * <p>LIGHT =3;
	 * <p>SENCE=4;
	 * <p>STANDARD = 5;
	 * <p>RIGID = 6;
	*/ 
	public int getBlockType(String spriteName){
		// Unlike getBlock, this applies neither the name changer nor the skin transform, so it
		// classifies names as they are written in the map.
		for(int i=0;i<patterns.length;i++){
			if(patterns[i]==null)continue;
			if(patterns[i].matcher(spriteName).matches()){
				return i;
			}
		}
		return -1;
	}

	public GameWorld getGameWorld() {
		return gameWorld;
	}
	
	/**
	 * Expects a block that was named by getBlock, since the test runs on block.getName().
	 */
	public boolean isRigidBlock(Block block){
		return patterns[RIGID].matcher(block.getName()).matches();
	}
	
	public boolean isSenceBlock(Block block){
		return patterns[SENCE].matcher(block.getName()).matches();
	}
	
	public boolean isSenceBlock(Object object){
		// Any object that is not a Block, including null, gives false.
		if(object instanceof Block)return isSenceBlock((Block)object);
		else return false;
	}

	/**
	 * @param blockNameChanger the blockNameChanger to set
	 */
	public void setNameChanger(BlockNameChanger blockNameChanger) {
		this.changer = blockNameChanger;
	}
	



}
