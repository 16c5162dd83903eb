package com.belvizo.blockBreaker.utils;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import org.junit.Test;

/** The rules of MathUtils the game uses: clamps, random ranges and orders, sides, curves, digits. */
public class MathUtilsTest {

	@Test
	public void clampsAndMaximum() {
		// rangeFix(v, upper, lower) as FoldLineMove calls it; the board calls it (lower, upper, x): the same clamp
		assertEquals(5, MathUtils.rangeFix(9, 5, -5), 0);
		assertEquals(-5, MathUtils.rangeFix(-9, 5, -5), 0);
		assertEquals(2, MathUtils.rangeFix(2, 5, -5), 0);
		// NaN is neither above nor below a bound, yet it still comes out as the lower bound (-5).
		assertEquals(-5, MathUtils.rangeFix(Float.NaN, 5, -5), 0);
		assertEquals(84, MathUtils.rangeFix(84, 396, 40), 0);
		// Read as (lower 84, upper 396, x): 430 falls to 396, 40 rises to 84, and 200 stays.
		assertEquals(396, MathUtils.rangeFix(84, 396, 430), 0);
		assertEquals(200, MathUtils.rangeFix(84, 396, 200), 0);
		assertEquals(6, MathUtils.Max(0, 1, 6, 3));
		assertEquals(-2, MathUtils.Max(-2));
		// Max needs at least one value. With none it throws.
		try {
			MathUtils.Max();
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void randomRangesAndOrders() {
		for (int i = 0; i < 2000; i++) {
			// The first argument is the exclusive upper bound and the second the inclusive lower
			// one.
			int r = MathUtils.rangeRandom(4, 1);
			assertTrue(r >= 1 && r < 4);
			float f = MathUtils.rangeRandom(75f, 20f);
			assertTrue(f >= 20 && f < 75);
			// Probability 0 never gives true, and 1 always does.
			assertFalse(MathUtils.nextBoolean(0f));
			assertTrue(MathUtils.nextBoolean(1f));
			assertTrue(Math.abs(MathUtils.nextSig()) == 1);
		}
		// the endless levels' order: each of 1..n once, then it runs out until init
		MathUtils.RandomOrder order = new MathUtils.RandomOrder(5);
		order.init();
		// The array is indexed by the order value itself, so size 6 holds 1..5.
		boolean[] seen = new boolean[6];
		for (int i = 0; i < 5; i++) {
			int o = order.nextOrder();
			assertFalse(seen[o]);
			seen[o] = true;
		}
		assertFalse(order.hasNext());
		try {
			// Once all values are used, nextOrder throws until init is called again.
			order.nextOrder();
			fail();
		} catch (RuntimeException e) {
		}
		order.init();
		assertTrue(order.hasNext());
	}

	@Test
	public void sidesCurvesAndDigits() {
		Vector2 dir = new Vector2(1, 0), at = new Vector2(0, 0);
		// A point on the line itself (y = 0) does not count as left.
		assertTrue(MathUtils.isLeft(3, 1, at, dir));
		assertFalse(MathUtils.isLeft(3, -1, at, dir));
		assertFalse(MathUtils.isLeft(3, 0, at, dir));
		assertTrue(MathUtils.isLeft(-1, 0, at, new Vector2(0, 1)));
		// a quarter turn about (1, 1)
		Vector2 v = MathUtils.rotate(new Vector2(2, 1), 90, 1, 1);
		// (2, 1) is (1, 0) from the centre. Turned 90° it becomes (0, 1), which gives (1, 2).
		assertEquals(1, v.x, 1e-5);
		assertEquals(2, v.y, 1e-5);
		// the cubic curve FoldLineMove samples: its ends and its middle
		assertEquals(0, MathUtils.Bezier.computerBezier3(0, 10, 20, 40, 0), 0);
		assertEquals(40, MathUtils.Bezier.computerBezier3(0, 10, 20, 40, 1), 1e-5);
		// At t = 0.5 the weights are 1/8, 3/8, 3/8, 1/8: (0 + 30 + 60 + 40) / 8 = 16.25.
		assertEquals((0 + 3 * 10 + 3 * 20 + 40) / 8f, MathUtils.Bezier.computerBezier3(0, 10, 20, 40, 0.5f), 1e-5);
		// 0.25·0 + 0.5·10 + 0.25·0 = 5.
		assertEquals(5, MathUtils.Bezier.computerBezier2(0, 10, 0, 0.5f), 1e-5);
		// the angle a curve gives: the same for a cubic as for a quadratic along the same line
		Vector3 quad = new Vector3(), cubic = new Vector3();
		MathUtils.Bezier.computerBezier2(quad, new Vector2(0, 0), new Vector2(1, 0), new Vector2(2, 0), 0.5f);
		MathUtils.Bezier.computerBezier3(cubic, new Vector2(0, 0), new Vector2(1, 0), new Vector2(2, 0), new Vector2(3, 0), 0.5f);
		// z carries the angle. Along +x it is -90.
		assertEquals(-90, quad.z, 1e-4);
		assertEquals(quad.z, cubic.z, 1e-4);
		// the clock's digits
		assertEquals('7', MathUtils.toChar(47));
		assertEquals('0', MathUtils.toChar(0));
		assertEquals('9', MathUtils.toChar(9.9f));
	}
}
