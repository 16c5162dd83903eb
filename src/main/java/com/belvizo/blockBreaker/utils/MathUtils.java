/*
 * Static helpers for an integer maximum, float formatting, a side-of-line test, random picks and
 * ranges, rotation about a pivot, a shuffle-based draw order and Bézier evaluation. All random
 * methods draw from one shared Random. The side-of-line test, float formatting and pivot rotation
 * reuse static scratch objects (vectors, a DecimalFormat, a Matrix3), so callers on several
 * threads would share that state. Bézier methods write the position into out.x and out.y, and the
 * Vector3 forms also write a heading in degrees into out.z.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.text.DecimalFormat;
import java.util.Random;

public class MathUtils {
    /**
     * Scratch vectors that isLeft overwrites on every call; because they are public, any value a
     * caller leaves in them is lost on the next isLeft.
     */
    public static Vector2 tmp = new Vector2();
    public static Vector2 tmp1 = new Vector2();
    public static Vector2 tmp2 = new Vector2();

    /**
     * Scans once, keeping the largest value seen, so Max(3, 7, 5) returns 7; an empty argument
     * list throws.
     */
    public static int Max(int... nums) {
        if (nums.length == 0) {
            throw new RuntimeException("nums.length can not be 0.");
        }
        int max = nums[0];
        for (int i = 1; i < nums.length; i++) {
            if (nums[i] > max) {
                max = nums[i];
            }
        }

        return max;
    }

    /**
     * The default pattern keeps one decimal, so 2.37f gives "2.4".
     */
    public static String fToStr(float f) {
        return fToStr(f, "0.0");
    }

    /**
     * Shared formatter; fToStr reapplies its pattern on each call, so the last pattern applied
     * stays in effect.
     */
    static DecimalFormat df = new DecimalFormat();

    /**
     * Gives the last decimal digit of a nonnegative number as a character, so 47 gives '7'.
     */
    public static char toChar(int num) {
        return (char) ('0' + num % 10);
    }

    /**
     * The cast truncates toward zero first, so 12.9f becomes 12 and gives '2'.
     */
    public static char toChar(float num) {
        return toChar((int) num);
    }

    public static String fToStr(float f, String format) {
        df.applyPattern(format);
        return df.format(f);
    }

    private static Vector2 isLeftTmp = new Vector2();

    public static boolean isLeft(float x, float y, Vector2 point, Vector2 dir) {
        isLeftTmp.set(x, y);
        return isLeft(isLeftTmp, point, dir);
    }

    /**
     * Turns dir 90 degrees counterclockwise and takes its dot product with pos minus point; a
     * positive result means pos lies left of the directed line. Example: dir (1,0) becomes (0,1),
     * and pos (0,2) with point (0,0) gives 2, so true. Points on the line give false.
     */
    public static boolean isLeft(Vector2 pos, Vector2 point, Vector2 dir) {
        tmp.set(dir).rotate(90);
        tmp1.set(pos).sub(point);
        return tmp.x * tmp1.x + tmp.y * tmp1.y > 0;
    }

    /**
     * 随机挑选
     */
    public static <T> T randomChoose(T[] ts) {
        // An empty array makes nextInt(0) throw.
        return ts[rand.nextInt(ts.length)];
    }

    private static Random rand;

    static {
        rand = new Random();
    }

    /**
     * 范围内生成随机数
     */
    public static float rangeRandom(float v1, float v2) {
        // The bounds may come in either order; the result lies in [min, max), so (5, 2) gives 2 +
        // 3 * r.
        float max = Math.max(v1, v2);
        float min = Math.min(v1, v2);
        float range = max - min;
        return min + range * nextFloat();
    }

    /**
     * 范围内生成随机数
     */
    public static int rangeRandom(int v1, int v2) {
        // The upper bound is excluded, so (1, 4) gives 1, 2 or 3; equal bounds pass 0 to nextInt,
        // which throws.
        int max = Math.max(v1, v2);
        int min = Math.min(v1, v2);
        int range = max - min;
        return min + nextInt(range);
    }

    /**
     * 范围修正
     *
     * @param v  value to clamp
     * @param v1 upper bound
     * @param v2 lower bound
     */
    public static float rangeFix(float v, float v1, float v2) {
        // The negated test also sends NaN to the lower bound v2. Example: rangeFix(5, 3, 0) gives
        // 3. If v2 exceeds v1, the upper bound v1 wins because it is checked last.
        if (!(v > v2)) {
            v = v2;
        }
        if (v > v1) {
            v = v1;
        }
        return v;
    }

    public static boolean nextBoolean() {
        return rand.nextBoolean();
    }

    public static double nextDouble() {
        return rand.nextDouble();
    }

    public static float nextFloat() {
        return rand.nextFloat();
    }

    /**
     * Result lies in [0, range).
     */
    public static float nextFloat(float range) {
        return nextFloat() * range;
    }

    public static int nextInt(int size) {
        return rand.nextInt(size);
    }

    public static int nextSig() {
        return nextBoolean() ? 1 : -1;
    }

    private static Matrix3 transform = new Matrix3();

    /**
     * Builds translate(pivot) * rotate(angle in degrees) * translate(-pivot) and applies it to v
     * in place, returning v. Example: v (2,0), angle 90, pivot (1,0) gives (1,1).
     */
    public static Vector2 rotate(Vector2 v, float angle, float x, float y) {
        transform.idt();
        transform.translate(x, y);
        transform.rotate(angle);
        transform.translate(-x, -y);
        return v.mul(transform);
    }

    /**
     * Returns true with probability v; since nextFloat is below 1, v of 0 or less is never true
     * and v of 1 or more is always true.
     */
    public static boolean nextBoolean(float v){
        return nextFloat() < v;
    }

    /**
     * 随机顺序，采用洗牌算法
     */
    public static class RandomOrder {
        /**
         * Draws the numbers 1..n in random order without repeats using a partial Fisher–Yates
         * shuffle. init must run before drawing; a new array holds only zeros.
         */
        final int[] order;
        final int num;

        public RandomOrder(int n) {
            num = n;
            order = new int[n];
        }

        /**
         * Number of values drawn since the last init.
         */
        int currentCount = 0;

        public int getCurrentCount() {
            return currentCount;
        }

        public boolean hasNext() {
            return order.length > currentCount;
        }

        public void init() {
            int len = order.length;
            for (int i = 0; i < len; i++) {
                order[i] = i + 1;
            }
            currentCount = 0;
        }

        public int nextOrder() {
            int nextCount = order.length - currentCount;
            if (nextCount <= 0) {
                throw new RuntimeException("nextOrder run out");
            }
            // Picks among the first nextCount slots, which hold the values not yet drawn, then
            // swaps the pick to the end of that range. Example with n = 3: [1,2,3] and pos 0
            // returns 1 and leaves [3,2,1]; the next draw picks only from [3,2].
            int pos = MathUtils.nextInt(nextCount);
            int result = order[pos];
            order[pos] = order[nextCount - 1];
            order[nextCount - 1] = result;
            currentCount++;
            return result;
        }
    }

    public static class Bezier {

        /**
         * Linear interpolation: t = 0 gives p0 and t = 1 gives p1.
         */
        public static float computerBezier1(float p0, float p1, float t) {
            return p0 * (1 - t) + p1 * t;
        }

        public static void computerBezier1(Vector3 out, Vector2 p0, Vector2 p1, float t) {
            float dt = 1 - t;
            out.x = dt * p0.x + t * p1.x;
            out.y = dt * p0.y + t * p1.y;
            float dy = p1.y - p0.y;
            float dx = p1.x - p0.x;
            // Heading of the segment in degrees; the 90 subtracted below makes 0 point along +y.
            // Example: p0 (0,0) to p1 (1,0) gives atan2(0, 1) = 0, stored as -90.
            float angle = com.badlogic.gdx.math.MathUtils.atan2(dy, dx) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
            angle -= 90;
            out.z = angle;
        }

        public static float computerBezier2(float p0, float p1, float p2, float t) {
            float dt = 1 - t;
            // Quadratic Bernstein weights (1-t)², 2(1-t)t and t², which sum to 1.
            return p0 * (dt * dt) + p1 * (2 * dt * t) + p2 * (t * t);
        }

        public static void computerBezier2(
                Vector2 out,
                Vector2 p0,
                Vector2 p1,
                Vector2 p2,
                float t) {
            float dt = 1 - t;

            out.x = p0.x * (dt * dt) + p1.x * (2 * dt * t) + p2.x * (t * t);
            out.y = p0.y * (dt * dt) + p1.y * (2 * dt * t) + p2.y * (t * t);

        }

        public static void computerBezier2(
                Vector3 out,
                Vector2 p0,
                Vector2 p1,
                Vector2 p2,
                float t) {
            float dt = 1 - t;

            out.x = p0.x * (dt * dt) + p1.x * (2 * dt * t) + p2.x * (t * t);
            out.y = p0.y * (dt * dt) + p1.y * (2 * dt * t) + p2.y * (t * t);

            // The quadratic's tangent is proportional to the difference between the two linear
            // interpolants, so only its direction feeds atan2.
            float dy = computerBezier1(p1.y, p2.y, t) - computerBezier1(p0.y, p1.y, t);
            float dx = computerBezier1(p1.x, p2.x, t) - computerBezier1(p0.x, p1.x, t);
            float angle = com.badlogic.gdx.math.MathUtils.atan2(dy, dx) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
            angle -= 90;
            out.z = angle;
        }

        public static float computerBezier3(float p0, float p1, float p2, float p3, float t) {
            float dt = 1 - t;

            return p0 * (dt * dt * dt)
                    + p1 * (3 * dt * dt * t)
                    + p2 * (3 * dt * t * t)
                    + p3 * (t * t * t);
        }

        public static void computerBezier3(
                Vector3 out,
                Vector2 p0,
                Vector2 p1,
                Vector2 p2,
                Vector2 p3,
                float t
        ) {
            // Powers of t and 1-t are computed once and shared by both axes.
            float t2 = t * t;
            float t3 = t2 * t;

            float dt = 1 - t;
            float dt2 = dt * dt;
            float dt3 = dt2 * dt;

            float dt2t3 = dt2 * t * 3;
            float dtt2_3 = dt * t2 * 3;

            out.x = p0.x * dt3
                    + p1.x * dt2t3
                    + p2.x * dtt2_3
                    + p3.x * t3;

            out.y = p0.y * dt3
                    + p1.y * dt2t3
                    + p2.y * dtt2_3
                    + p3.y * t3;

            float dtt2 = dt * t * 2;

            // dx and dy are the quadratic sub-curve over (p1,p2,p3) less the one over (p0,p1,p2).
            // The scale factor 3 is dropped because atan2 needs only direction.
            float dx = p1.x * dt2 + p2.x * dtt2 + p3.x * t2;
            dx -= p0.x * dt2 + p1.x * dtt2 + p2.x * t2;

            float dy = p1.y * dt2 + p2.y * dtt2 + p3.y * t2;
            dy -= p0.y * dt2 + p1.y * dtt2 + p2.y * t2;

            float angle = com.badlogic.gdx.math.MathUtils.atan2(dy, dx) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
            out.z = angle - 90;
        }
    }
}
