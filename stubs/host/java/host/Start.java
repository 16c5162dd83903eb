package host;

import com.badlogic.gdx.Screen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

/**
 * The start (README): runs the app on the host stand-in as a phone would, from the launcher's
 * SplBcbikActivity to the main menu, and prints each screen it reaches.
 */
@RunWith(GdxTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Phone.start();
		System.out.println("started " + Phone.activity.getClass().getName());
		Screen shown = null;
		for (int i = 0; i < 6000 && !(shown instanceof MenuScreen); i++) {
			Phone.framesUntil(() -> false, 1);
			if (Phone.game().getScreen() != shown) {
				shown = Phone.game().getScreen();
				System.out.println("screen: " + (shown == null ? null : shown.getClass().getSimpleName()));
			}
		}
		if (!(shown instanceof MenuScreen)) throw new AssertionError("the main menu did not come up");
		Phone.frames(30);
		System.out.println("main menu is up");
	}
}
