package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.belnotix.brdri.gamra.MainActivity;
import com.belnotix.brdri.gamra.SplBcbikActivity;
import com.belvizo.blockBreaker.BlockBreaker;
import java.lang.reflect.Proxy;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stand-in for the phone itself, for the start and the tests: it launches the app as the launcher does,
 * plays the GL thread (the surface is created and changed to 480x800, then frames are drawn, each one
 * 1/30 s of the phone's clock, which shows today's date) and the touch screen (touches and the back
 * key go to the game's view and are handled on the next frame), with its accelerometer. MediaPlayer
 * gets the media info that a real file would give.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * 33 ms is a little under 1/30 s, so 30 frames advance the clock by 990 ms.
	 */
	public static final long FRAME_MILLIS = 33;
	/** Each sound and music file plays this long: no track ends in a run (a looping one that ends
	 * would have Robolectric's MediaPlayer post its next loop without end). */
	static final int MEDIA_MILLIS = 100 * 3600 * 1000;

	public static ActivityController<MainActivity> controller;
	public static MainActivity activity;
	public static AndroidGraphics graphics;
	static final GL10 gl = fakeGl10();
	static final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** The GL10 handed to the renderer; AndroidGraphics only reads strings from it and sets the viewport. */
	static GL10 fakeGl10() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
			if (m.getName().equals("glGetString")) {
				int name = (Integer) a[0];
				if (name == GL10.GL_VERSION) return "OpenGL ES 2.0 Robolectric";
				if (name == GL10.GL_VENDOR) return "Robolectric";
				if (name == GL10.GL_RENDERER) return "Robolectric no-op";
				// GL_EXTENSIONS and every other string come back empty, unlike a real driver.
				return "";
			}
			// Every other GL call does nothing and answers false, 0 or null, unlike a real GL.
			if (m.getReturnType() == boolean.class) return false;
			if (m.getReturnType() == int.class) return 0;
			return null;
		});
	}

	/** Launches SplBcbikActivity, follows the intent it starts to MainActivity and creates its surface. */
	public static MainActivity start() {
		clockToToday();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		shadowOf(sensors()).addSensor(accelerometer);
		Activity splash = Robolectric.buildActivity(SplBcbikActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) Gdx.graphics;
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
		return activity;
	}

	/** Sets the phone's clock to today's date, once a test (Robolectric's starts at 1970). */
	public static void clockToToday() {
		if (SystemClock.uptimeMillis() < System.currentTimeMillis() / 2)
			ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
	}

	public static BlockBreaker game() {
		return (BlockBreaker) activity.getGame();
	}

	/** One frame: the main looper runs what is due in the next 1/30 s, then the game draws. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
		graphics.onDrawFrame(gl);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/**
	 * Frames until the condition holds; false when it did not within max frames. Each frame here
	 * also gives other threads a millisecond, as the phone's time between frames does (the asset
	 * manager loads on its own thread).
	 */
	public static boolean framesUntil(java.util.function.BooleanSupplier condition, int max) {
		for (int i = 0; i < max; i++) {
			if (condition.getAsBoolean()) return true;
			frame();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return condition.getAsBoolean();
	}

	private static void motion(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * graphics.getWidth() / WIDTH,
				(HEIGHT - y) * graphics.getHeight() / HEIGHT, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap at (x, y) in the game's 480x800 coordinates, y up. */
	public static void touch(float x, float y) {
		motion(MotionEvent.ACTION_DOWN, x, y);
		frame();
		motion(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) over the given frames, and lifted. */
	public static void drag(float x1, float y1, float x2, float y2, int steps) {
		motion(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= steps; i++) {
			motion(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frame();
		}
		motion(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/**
	 * The app paused, as when the user leaves it. The game's pause runs on the GL thread after the
	 * activity's onPause has returned: this waits until that thread waits again.
	 */
	public static void pause() {
		controller.pause();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			while (t.getName().startsWith("GLThread") && t.isAlive() && t.getState() != Thread.State.WAITING
					&& t.getState() != Thread.State.TIMED_WAITING) {
				Thread.yield();
			}
		}
	}

	static SensorManager sensors() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	/** The phone held tilted: the accelerometer reads x (m/s^2, positive with the left edge down). */
	public static void tilt(float x) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
	}

	/** The back key, pressed and released. */
	public static void back() {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	static View view() {
		return graphics.getView();
	}
}
