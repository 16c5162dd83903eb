/*
 * Answers the EGL calls that AndroidGraphics makes during setup.
 */
package host;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the phone's EGL driver: pretends an EGL 1.4 display with one ES2-capable RGBA8888/D16 config, so AndroidGraphics.checkGL20() passes. */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {
    private static final EGLConfig FAKE_CONFIG = new EGLConfig() {};

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) { majorMinor[0] = 1; majorMinor[1] = 4; }
        return true;
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (numConfig != null && numConfig.length > 0) numConfig[0] = 1;
        if (configs != null && configs.length > 0) configs[0] = FAKE_CONFIG;
        return true;
    }

    @Implementation
    protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL10.EGL_RED_SIZE: case EGL10.EGL_GREEN_SIZE: case EGL10.EGL_BLUE_SIZE: case EGL10.EGL_ALPHA_SIZE:
                value[0] = 8; return true;
            case EGL10.EGL_DEPTH_SIZE: value[0] = 16; return true;
            default: value[0] = 0; return true;
        }
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
