package host;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the phone's OpenGL ES 2.0 driver. Robolectric's ShadowGLES20 only fakes the int[] variants of glGetShaderiv/glGetProgramiv (COMPILE/LINK_STATUS=1)
 * plus glGen*, glCreate*; every other GLES20 native is an instrumented no-op returning 0/null.
 * libGDX's AndroidGL20 calls the IntBuffer variants (-> 0 = "compile failed") and glGetString(GL_EXTENSIONS)
 * (-> null -> NPE in AndroidGraphics.supportsExtension). Patch just those.
 */
@Implements(GLES20.class)
public class ShadowGLES20ForGdx extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        int[] v = new int[1];
        glGetShaderiv(shader, pname, v, 0);
        params.put(params.position(), v[0]);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        int[] v = new int[1];
        glGetProgramiv(program, pname, v, 0);
        params.put(params.position(), v[0]);
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION: return "OpenGL ES 2.0 Robolectric";
            case GLES20.GL_VENDOR: return "Robolectric";
            case GLES20.GL_RENDERER: return "Robolectric no-op";
            // Extensions come back empty, while a real driver lists them.
            default: return ""; // GL_EXTENSIONS, GL_SHADING_LANGUAGE_VERSION
        }
    }
}
