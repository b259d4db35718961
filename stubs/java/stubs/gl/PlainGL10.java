// Stand-in for a GPU's OpenGL ES 1.x context (Robolectric has none), so that tests can drive a
// GLSurfaceView.Renderer (onSurfaceCreated / onSurfaceChanged / onDrawFrame) with it. It is a
// GL10, GL10Ext, GL11 and GL11Ext whose calls do nothing, except: glGenTextures / glGenBuffers
// hand out ids 1, 2, 3, ...; glGetIntegerv / glGetFloatv give the identity for the three matrix
// queries and 0 otherwise; glGetString gives ""; other calls return 0 / false / null.
// Use: GL10 gl = PlainGL10.create();
package stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class PlainGL10 implements InvocationHandler {
    private int nextId = 1;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(PlainGL10.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL10Ext.class, GL11.class, GL11Ext.class}, new PlainGL10());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "PlainGL10";
        }
        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextId++;
                } else {
                    IntBuffer ids = (IntBuffer) args[1];
                    ids.put(ids.position() + i, nextId++);
                }
            }
        } else if (name.equals("glGetIntegerv") || name.equals("glGetFloatv")) {
            int pname = (Integer) args[0];
            boolean matrix = pname == GL11.GL_MODELVIEW_MATRIX || pname == GL11.GL_PROJECTION_MATRIX || pname == GL11.GL_TEXTURE_MATRIX;
            for (int i = 0; i < (matrix ? 16 : 1); i++) {
                int value = matrix && i % 5 == 0 ? 1 : 0;
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = value;
                } else if (args[1] instanceof float[]) {
                    ((float[]) args[1])[(Integer) args[2] + i] = value;
                } else if (args[1] instanceof IntBuffer) {
                    IntBuffer b = (IntBuffer) args[1];
                    b.put(b.position() + i, value);
                } else {
                    FloatBuffer b = (FloatBuffer) args[1];
                    b.put(b.position() + i, value);
                }
            }
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == String.class) {
            return "";
        }
        return null;
    }
}
