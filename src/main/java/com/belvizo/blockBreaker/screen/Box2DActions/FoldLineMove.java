package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.math.Vector2;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.MathUtils;

/**
 * Moves a WorldActor along a fold line (x,y pairs in pixels, laid from an origin) by setting its
 * body's velocity toward the next point, while the world is playing. A knocked actor settles back
 * to the line's velocity; the actor moves on to the next segment once it has passed the end of
 * its current one, even when it is not driven itself (travelVel 0).
 */
public class FoldLineMove {
	public boolean isloop = false;
	/** speed along the line, pixels per second; 0 leaves the body's velocity alone */
	public float travelVel = 0;
	/** the largest speed across the line, pixels per second */
	public float veticalLimit = Float.MAX_VALUE;
	/** seconds a knocked actor takes to settle back to the line's velocity */
	public float horizonVelDownTime = 0.5f;
	/** the largest speed backward along the line, pixels per second */
	public float backlimit = Float.MAX_VALUE;

	private final WorldActor actor;
	private final float[] points;
	private float originX, originY;
	private int seg = 0;
	private boolean finished = false;
	private boolean playing = false;
	private Vector2 dir = new Vector2();
	private Vector2 vel = new Vector2();

	public FoldLineMove(WorldActor actor, float[] points) {
		this.actor = actor;
		this.points = points;
	}

	/**
	 * Builds a looped line through pointNum random points within range pixels of the actor, the
	 * first one at the actor.
	 */
	public static FoldLineMove getRandomFoldLine(WorldActor actor, int pointNum, int range, int travelVel) {
		float[] points = new float[pointNum * 2];
		// Starts at 2, so the first point stays (0, 0) and init() puts the line's start at the
		// actor.
		for (int i = 2; i < points.length; i++) {
			points[i] = MathUtils.rangeRandom((float) -range, range);
		}
		FoldLineMove move = new FoldLineMove(actor, points);
		move.isloop = true;
		move.travelVel = travelVel;
		return move;
	}

	/**
	 * parts + 1 points from (startX, startY) around (centerX, centerY) through sweepDegree,
	 * counterclockwise when positive.
	 */
	public static float[] generateCirclePoints(float centerX, float centerY, float startX, float startY, float sweepDegree, int parts) {
		float[] out = new float[(parts + 1) * 2];
		Vector2 p = new Vector2();
		for (int i = 0; i <= parts; i++) {
			// rotate takes degrees: sweep 90 with parts 2 gives 0, 45 and 90 degrees. A parts of 0
			// makes the angle NaN.
			p.set(startX - centerX, startY - centerY).rotate(sweepDegree * i / parts);
			out[i * 2] = centerX + p.x;
			out[i * 2 + 1] = centerY + p.y;
		}
		return out;
	}

	/**
	 * parts + 1 points on the cubic bezier curve of the four control points.
	 */
	public static float[] generateBeziaPoints(Vector2[] p, int parts) {
		float[] out = new float[(parts + 1) * 2];
		for (int i = 0; i <= parts; i++) {
			// A parts of 0 makes t NaN, since float 0 / 0 is NaN.
			float t = (float) i / parts;
			out[i * 2] = MathUtils.Bezier.computerBezier3(p[0].x, p[1].x, p[2].x, p[3].x, t);
			out[i * 2 + 1] = MathUtils.Bezier.computerBezier3(p[0].y, p[1].y, p[2].y, p[3].y, t);
		}
		return out;
	}

	/**
	 * Joins the lines in order; a line's first point is dropped when it repeats the point before.
	 */
	public static float[] catPoints(float[]... lines) {
		float[] out = new float[0];
		for (float[] line : lines) {
			int skip = 0;
			// Points closer than 0.01 in both x and y count as the same. After (100, 50), a line
			// starting at (100.005, 50) drops its first pair.
			if (out.length > 1 && line.length > 1 && Math.abs(out[out.length - 2] - line[0]) < 0.01f
					&& Math.abs(out[out.length - 1] - line[1]) < 0.01f) {
				skip = 2;
			}
			float[] joined = new float[out.length + line.length - skip];
			System.arraycopy(out, 0, joined, 0, out.length);
			System.arraycopy(line, skip, joined, out.length, line.length - skip);
			out = joined;
		}
		return out;
	}

	/**
	 * Lays the line so that its first point is at the actor.
	 */
	public void init() {
		// The line is laid so that its first point lands on the actor's body.
		init(actor.getBodyX() - points[0], actor.getBodyY() - points[1], 0);
	}

	/**
	 * Lays the line from (x, y); the actor starts on the segment from point startSeg.
	 */
	public void init(float x, float y, int startSeg) {
		originX = x;
		originY = y;
		seg = startSeg;
		finished = false;
	}

	private int next(int index) {
		// Past the last point, a looped line wraps to point 0 and an open line gives -1.
		if (index + 1 < points.length / 2) return index + 1;
		return isloop ? 0 : -1;
	}

	public void setTravelVel(float travelVel) {
		this.travelVel = travelVel;
		// Applied at once only while the line is being followed; otherwise the next update takes
		// up the new speed.
		if (playing && !finished && travelVel != 0 && toNextPoint()) {
			actor.setVel(dir.x * travelVel, dir.y * travelVel);
		}
	}

	/**
	 * Sets dir toward the end of the current segment; false when the actor is on it.
	 */
	private boolean toNextPoint() {
		int to = next(seg);
		if (to < 0) return false;
		dir.set(originX + points[to * 2] - actor.getBodyX(), originY + points[to * 2 + 1] - actor.getBodyY());
		// Within 0.1 pixel of the target (len2 < 0.01), dir is left as it was and no velocity is
		// set.
		if (dir.len2() < 0.01f) return false;
		dir.nor();
		return true;
	}

	public void update(float delta) {
		if (!playing || finished) return;
		float x = actor.getBodyX();
		float y = actor.getBodyY();
		// moves on past every segment whose end the actor has passed
		for (int i = 0; i < points.length / 2; i++) {
			int to = next(seg);
			if (to < 0) {
				finished = true;
				if (travelVel != 0) actor.setVel(0, 0);
				return;
			}
			float ax = originX + points[seg * 2], ay = originY + points[seg * 2 + 1];
			float sx = originX + points[to * 2] - ax, sy = originY + points[to * 2 + 1] - ay;
			// The actor has passed the end once its projection on the segment reaches the
			// segment's squared length. For segment (0,0)-(10,0) and the actor at (10.5, 3), 105
			// >= 100, so it moves on.
			if ((x - ax) * sx + (y - ay) * sy < sx * sx + sy * sy) break;
			seg = to;
		}
		if (travelVel == 0 || !toNextPoint()) return;

		// the velocity along and across the line settles to (travelVel, 0), within the limits
		vel.set(actor.getVel());
		float along = vel.dot(dir);
		// crs gives the signed speed across dir, the part along (dir.y, -dir.x); the last line
		// rebuilds the velocity from both parts.
		float across = vel.crs(dir);
		// The share of the gap closed this frame, at most 1. With 0.5 s and a 1/60 s frame that is
		// 1/30. A settle time of 0 gives infinity for a positive delta, so the speed snaps at
		// once.
		float settle = Math.min(1f, delta / horizonVelDownTime);
		along += (travelVel - along) * settle;
		across -= across * settle;
		// Only backward speed is capped; speed above travelVel is settled, not clamped.
		along = Math.max(along, -backlimit);
		across = MathUtils.rangeFix(across, veticalLimit, -veticalLimit);
		actor.setVel(dir.x * along + dir.y * across, dir.y * along - dir.x * across);
	}

	/**
	 * The line is only followed while the world is playing.
	 */
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {
		playing = newState.isState(GameWorld.GS_PLAYING);
	}
}
