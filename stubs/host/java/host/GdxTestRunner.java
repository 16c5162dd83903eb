package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in for the phone's GPU and screen, part 1: the Robolectric runner the game runs under.
 * Robolectric never acquires javax.* in its sandbox, so javax.microedition.khronos.egl.EGLContext would
 * reach an uninstrumented com.google.android.gles_jni.EGLImpl (UnsatisfiedLinkError): this runner acquires
 * javax.microedition.khronos.* and instruments com.google.android.gles_jni.*, whose natives become no-ops.
 * It also instruments libGDX's Android backend and the game, so that their clock is Robolectric's: a frame
 * of {@link Phone} advances it by a fixed step, whatever the machine's speed.
 */
public class GdxTestRunner extends RobolectricTestRunner {
	public GdxTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		b.addInstrumentedPackage("com.google.android.gles_jni.");
		b.addInstrumentedPackage("com.badlogic.gdx.backends.android.");
		b.addInstrumentedPackage("com.belvizo.");
		return new KhronosAcquiringConfiguration(b);
	}

	static final class KhronosAcquiringConfiguration extends InstrumentationConfiguration {
		KhronosAcquiringConfiguration(InstrumentationConfiguration.Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
					b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
					b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
		}
	}
}
