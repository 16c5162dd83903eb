package com.belvizo.blockBreaker;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.effect.PooledImage;
import com.belvizo.blockBreaker.screen.effect.ScissorRegion;
import com.belvizo.blockBreaker.utils.RendingUtils;
import host.GdxTestRunner;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The drawing rules the screens rest on: packed colours, trimmed atlas regions, cropped tiles, pooled effects. */
@RunWith(GdxTestRunner.class)
public class DrawingTest {
	/** A batch that keeps each draw's arguments, with the region's width at that moment last. */
	static Batch recorder(List<Object[]> draws) {
		return (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class}, (p, m, a) -> {
			if (m.getName().equals("draw")) {
				List<Object> args = new ArrayList<>(List.of(a));
				args.add(((TextureRegion) a[0]).getRegionWidth());
				draws.add(args.toArray());
			}
			return m.getName().equals("getColor") ? new Color(Color.WHITE) : null;
		});
	}

	static Color unpack(float packed) {
		Color c = new Color();
		Color.abgr8888ToColor(c, packed);
		return c;
	}

	@Test
	public void alphaChangesKeepTheColour() {
		float tint = new Color(0.2f, 0.4f, 0.6f, 1f).toFloatBits();
		assertEquals(1, RendingUtils.getAlpha(tint), 0.01f);
		Color half = unpack(RendingUtils.setAlpha(tint, 0.5f));
		assertEquals(0.5f, RendingUtils.getAlpha(RendingUtils.setAlpha(tint, 0.5f)), 0.01f);
		Color quarter = unpack(RendingUtils.mulAlpha(RendingUtils.setAlpha(tint, 0.5f), 0.5f));
		for (Color c : new Color[] {half, quarter}) {
			assertEquals(0.2f, c.r, 0.01f);
			assertEquals(0.4f, c.g, 0.01f);
			assertEquals(0.6f, c.b, 0.01f);
		}
		assertEquals(0.5f, half.a, 0.01f);
		assertEquals(0.25f, quarter.a, 0.01f);
	}

	@Test
	public void trimmedRegionsAndCroppedTilesDrawInPlace() {
		Driver.toMenu();
		AtlasRegion first = Driver.screen().getSkin().getAtlas().getRegions().first();
		// 20x10 pixels kept of a 40x30 image, 5 from its left and 8 from its bottom
		AtlasRegion trimmed = new AtlasRegion(first);
		trimmed.packedWidth = 20;
		trimmed.packedHeight = 10;
		trimmed.originalWidth = 40;
		trimmed.originalHeight = 30;
		trimmed.offsetX = 5;
		trimmed.offsetY = 8;
		List<Object[]> draws = new ArrayList<>();
		RendingUtils.drawRegion(recorder(draws), trimmed, 100, 200);
		assertEquals(1, draws.size());
		// x, y, origin (the image's middle), size, scale, rotation
		float[] expected = {105, 208, 15, 7, 20, 10, 1, 1, 0};
		for (int i = 0; i < expected.length; i++)
			assertEquals("argument " + (i + 1), expected[i], (Float) draws.get(0)[i + 1], 0.001f);

		// a door's cropped half, tiled across the whole width: each tile keeps the crop
		ScissorRegion door = new ScissorRegion(first);
		door.setRightPer(0.5f);
		int half = door.getRegion().getRegionWidth();
		draws.clear();
		door.draw(recorder(draws), 0, 0, 2 * half, door.getRegion().getRegionHeight());
		assertEquals(2, draws.size());
		for (Object[] tile : draws)
			assertEquals(half, tile[tile.length - 1]);
		assertEquals(0.5f, door.getEndXPer(), 0f);
	}

	@Test
	public void pooledActorsComeBackUnturned() {
		PooledImage image = Pools.obtain(PooledImage.class);
		image.rotateBy(90);
		Pools.free(image);
		assertSame(image, Pools.obtain(PooledImage.class));
		assertEquals(0, image.getRotation(), 0);
	}
}
