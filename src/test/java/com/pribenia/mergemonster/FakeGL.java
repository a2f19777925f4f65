/*
 * Builds a dynamic proxy that implements libGDX's GL20 and the platform GL10 interface, so that a
 * libGDX Android backend can start and render with no GPU. Every call goes to one handler. equals
 * compares identity, and a few queries get answers that let setup pass: a version string, compile
 * and link status 1, and a complete framebuffer. Calls that create objects get increasing ids from
 * a counter that belongs to that proxy, and every other call returns the zero value of its return
 * type.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** The GPU's stand-in: GL20 (and GL10 for libGDX's setup) answering like a GL that accepts everything. */
final class FakeGL {
    private FakeGL() {
    }

    static Object create() {
        // Starts at 1, so no generated id is 0. Each create() call gets its own counter, shared by
        // all gen and create calls on that proxy.
        AtomicInteger ids = new AtomicInteger(1);
        return Proxy.newProxyInstance(FakeGL.class.getClassLoader(),
                new Class<?>[]{GL20.class, javax.microedition.khronos.opengles.GL10.class},
                (proxy, m, args) -> m.getName().equals("equals") ? proxy == args[0] : answer(m, args, ids));
    }

    private static Object answer(Method m, Object[] args, AtomicInteger ids) {
        String name = m.getName();
        switch (name) {
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
            case "glGetShaderInfoLog":
            case "glGetProgramInfoLog":
                return "";
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetIntegerv":
                fill(args[1], 4096);
                return null;
            case "glGetShaderiv":
            case "glGetProgramiv": {
                int pname = (Integer) args[1];
                // Only compile and link status read 1 (success); any other parameter, such as the
                // info log length, reads 0.
                fill(args[2], pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            case "glGenBuffers":
            case "glGenTextures":
            case "glGenFramebuffers":
            case "glGenRenderbuffers":
                if (args.length == 2 && args[1] instanceof IntBuffer) {
                    IntBuffer b = (IntBuffer) args[1];
                    // Writes count ids with absolute puts starting at the buffer's position, so
                    // the position is left unchanged. For example, count 2 at position 0 on a
                    // fresh proxy writes 1 and 2.
                    for (int i = 0; i < (Integer) args[0]; i++) b.put(b.position() + i, ids.getAndIncrement());
                    return null;
                }
                break;
            default:
                break;
        }
        // Any other gen or create call, including one with a different signature, returns a single
        // new id as its value.
        if (name.startsWith("glGen") || name.startsWith("glCreate")) return ids.getAndIncrement();
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        if (r == String.class) return "";
        return null;
    }

    private static void fill(Object buffer, int value) {
        if (buffer instanceof IntBuffer) ((IntBuffer) buffer).put(((IntBuffer) buffer).position(), value);
    }
}
