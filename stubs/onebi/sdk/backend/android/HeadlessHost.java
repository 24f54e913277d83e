// Stands in for the SDK's Android renderer host (the GL surface and its render thread): runs a libGDX
// listener on libGDX's headless backend with a GL20 that accepts every call and draws nothing, and a
// screen of the given size.
package onebi.sdk.backend.android;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class HeadlessHost extends HeadlessApplication {
    private final int width;
    private final int height;
    private final SizedGraphics sized;
    private boolean ready; // no initializer: the render thread may read it before this constructor body runs

    private HeadlessHost(ApplicationListener listener, int width, int height) {
        super(listener);
        this.width = width;
        this.height = height;
        this.sized = new SizedGraphics();
        Gdx.gl = Gdx.gl20 = gl20();
        Gdx.graphics = sized;
        synchronized (this) {
            ready = true;
            notifyAll();
        }
    }

    /** Starts the headless backend on the listener; Gdx.gl/gl20 and a width x height Gdx.graphics are in place before create(). */
    public static HeadlessApplication start(ApplicationListener listener, int width, int height) {
        return new HeadlessHost(listener, width, height);
    }

    /** Runs r on the render thread and waits for it; rethrows what it throws. */
    public static void runAndWait(Runnable r) {
        HeadlessHost host = (HeadlessHost) Gdx.app;
        if (Thread.currentThread() == host.mainLoopThread) {
            r.run();
            return;
        }
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        host.postRunnable(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            while (!done.await(100, TimeUnit.MILLISECONDS))
                if (!host.mainLoopThread.isAlive()) throw new GdxRuntimeException("render thread has stopped");
        } catch (InterruptedException e) {
            throw new GdxRuntimeException(e);
        }
        if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw new GdxRuntimeException(thrown[0]);
    }

    @Override
    protected void mainLoop() {
        synchronized (this) {
            while (!ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new GdxRuntimeException(e);
                }
            }
        }
        // like the Android backend: the first frame after create() tells the listener the surface size
        postRunnable(() -> listener.resize(width, height));
        super.mainLoop();
    }

    @Override
    public Graphics getGraphics() {
        return sized;
    }

    private static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, args) -> {
            String name = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) return proxy == args[0];
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                return "GL20 stand-in";
            }
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            Class<?> type = m.getReturnType();
            if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }

    /** The headless backend's graphics, reporting the host's size and GL; time and frames come from the backend's own. */
    private final class SizedGraphics extends MockGraphics {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getBackBufferWidth() {
            return width;
        }

        @Override
        public int getBackBufferHeight() {
            return height;
        }

        @Override
        public GL20 getGL20() {
            return Gdx.gl20;
        }

        @Override
        public float getDeltaTime() {
            return graphics.getDeltaTime();
        }

        @Override
        public int getFramesPerSecond() {
            return graphics.getFramesPerSecond();
        }

        @Override
        public long getFrameId() {
            return graphics.getFrameId();
        }
    }
}
