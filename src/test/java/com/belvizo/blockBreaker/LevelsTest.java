/*
 * Checks the level maps against the block builder: FileContentResolver's reading of the map files,
 * BlockFactory's mapping of element names to block types, and the blocks fillBlockToGroup builds.
 * Both tests first start level 1 through the menu, only to take the BlockFactory from its running
 * world. The first test walks every non-boss level. It counts the elements read from each map
 * file, one file per side on door levels. Each count must match the children built into the main
 * group or the door group. The second test pins the format on the first map and the type each name
 * pattern gives.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Door;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.utils.FileContentResolver;
import host.GdxTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The level maps, their format (FileContentResolver) and the block names (BlockFactory). */
@RunWith(GdxTestRunner.class)
public class LevelsTest {

	static String map(int level, String side) {
		// Maps go in worlds of 30 levels; for example, level 65 gives world 3, stage 5, and its
		// door side "_2" is levelData/level3/level_3_5_2.map.
		int world = (level - 1) / 30 + 1, stage = (level - 1) % 30 + 1;
		return "levelData/level" + world + "/level_" + world + "_" + stage + side + ".map";
	}

	/** Every map of levels 1..150 but the bosses, both sides of the door levels, gives blocks and knows all its names. */
	@Test
	public void everyLevelMapLoadsThroughBlockFactory() {
		Driver.toMenu();
		// startLevel needs the main menu up first, which toMenu provides.
		BlockFactory factory = Driver.startLevel(1).getGameWorld().getBlockFactory();
		GameInfo info = Driver.info();
		FileContentResolver resolver = new FileContentResolver();
		for (int level = 1; level <= 150; level++) {
			// Boss levels are skipped.
			if (level % 30 == 0) continue;
			boolean door = info.levelHasDoor(level);
			// New groups for each level, so counts never carry over between levels.
			Group group = new Group(), doorGroup = new Group();
			factory.fillBlockToGroup(group, doorGroup, level);
			String[] sides = door ? new String[] {"_1", "_2"} : new String[] {""};
			for (String side : sides) {
				// The door side "_2" fills doorGroup; the plain map and the "_1" side fill the
				// main group.
				Group filled = side.equals("_2") ? doorGroup : group;
				int blocks = 0;
				for (FileContentResolver.MetaData[] layer : resolver.resolverCube(map(level, side)))
					for (FileContentResolver.MetaData e : layer) {
						// The background element has type -1 and builds no block, so it is left
						// out of the count.
						if ("brick_level_bg".equals(e.elementName)) continue;
						assertTrue(map(level, side) + ": " + e.elementName, e.elementName != null && factory.getBlockType(e.elementName) >= 0);
						blocks++;
					}
				assertTrue(map(level, side), blocks > 0);
				// Each element counted must have built exactly one child.
				assertEquals(map(level, side), blocks, filled.getChildren().size);
			}
			// A level without a door must leave the door group empty.
			if (!door) assertEquals(0, doorGroup.getChildren().size);
		}
	}

	/** The map format, the name patterns and the block each pattern builds. */
	@Test
	public void mapFormatAndBlockNames() {
		Driver.toMenu();
		BlockFactory factory = Driver.startLevel(1).getGameWorld().getBlockFactory();
		// a layer count; each layer a type line, an element count, then 8 lines an element:
		// the image path (its name is kept), x, y, and 5 lines not read
		FileContentResolver.MetaData[][] cube = new FileContentResolver().resolverCube("levelData/level1/level_1_1.map");
		// Level 1-1 has one layer of six elements; x and y are read as given in the file.
		assertEquals(1, cube.length);
		assertEquals(6, cube[0].length);
		assertEquals("brick_4040_copper_lv_2", cube[0][0].elementName);
		assertEquals(206, cube[0][0].x, 0);
		assertEquals(614, cube[0][0].y, 0);
		assertEquals("brick_4040_cement_lv_1", cube[0][1].elementName);
		assertEquals(274, cube[0][1].x, 0);

		// Pairs of element name and expected type; -1 marks names getBlockType does not accept,
		// such as gold above level 4, wood, a size of 8080, an unknown suffix or a scene brick
		// without a number.
		Object[][] names = {
				{"boom_brick", BlockFactory.BOOM}, {"boom_brick_skin", BlockFactory.BOOM},
				{"door_brick", BlockFactory.DOOR}, {"door_brick_skin", BlockFactory.DOOR},
				{"brick_2040_item", BlockFactory.ITEM}, {"brick_6020_b", BlockFactory.ITEM},
				{"light_off", BlockFactory.LIGHT}, {"light_blue", BlockFactory.LIGHT},
				{"scene_brick_3", BlockFactory.SENCE},
				{"brick_4040_gold_lv_4", BlockFactory.STANDARD}, {"brick_2020_cement_lv_1", BlockFactory.STANDARD},
				{"brick_6040_p", BlockFactory.STANDARD}, {"brick_2020_r", BlockFactory.STANDARD},
				{"brick_4020_firm", BlockFactory.RIGID}, {"brick_2020_m", BlockFactory.RIGID},
				{"brick_level_bg", -1}, {"brick_8080_p", -1}, {"brick_4040_gold_lv_5", -1}, {"brick_4040_wood_lv_1", -1},
				{"brick_4040_x", -1}, {"scene_brick", -1}};
		for (Object[] n : names)
			assertEquals((String) n[0], n[1], factory.getBlockType((String) n[0]));

		// A boom brick is built as a multi-hit block flagged as a boom, broken in a single hit.
		Block b = factory.getBlock(0, 0, "boom_brick");
		assertTrue(((Block_MutiHit) b).getIsBoomBlock());
		assertEquals(1, ((Block_MutiHit) b).getFullHealDegree(), 0);
		b = factory.getBlock(0, 0, "brick_4020_item");
		assertTrue(b.isPropBlock());
		assertTrue(factory.getBlock(0, 0, "door_brick") instanceof Block_Door);
		assertTrue(factory.getBlock(0, 0, "light_off") instanceof Block_Light);
		b = factory.getBlock(0, 0, "scene_brick_1");
		assertTrue(factory.isSenceBlock(b));
		// A rigid block is not a multi-hit block.
		b = factory.getBlock(0, 0, "brick_2020_firm");
		assertTrue(factory.isRigidBlock(b));
		assertFalse(b instanceof Block_MutiHit);
		// a material's level is the hits it takes
		assertEquals(4, ((Block_MutiHit) factory.getBlock(0, 0, "brick_6040_gold_lv_4")).getFullHealDegree(), 0);
		assertEquals(3, ((Block_MutiHit) factory.getBlock(0, 0, "brick_2040_silver_lv_3")).getFullHealDegree(), 0);
		assertEquals(1, ((Block_MutiHit) factory.getBlock(0, 0, "brick_4040_cement_lv_1")).getFullHealDegree(), 0);
		// The background name builds no block, matching its -1 type.
		assertNull(factory.getBlock(0, 0, "brick_level_bg"));
	}
}
