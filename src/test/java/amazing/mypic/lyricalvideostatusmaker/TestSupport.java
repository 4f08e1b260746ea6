package amazing.mypic.lyricalvideostatusmaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Filter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/** Shared by the tests: the backend stand-in, the main looper, the connection and background work. */
public class TestSupport {
    /**
     * For the tests that start AsyncTasks or Glide loads. Glide lives on in the JVM, so each test gets
     * a fresh one and no job of an earlier test stays in its engine. When the test ends, its background
     * work is let finish and deliver while its app still stands: Robolectric drops the main looper's
     * messages between tests, and a late one would run in the next test.
     */
    public static TestRule ownBackgroundWork() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Method tearDown = Glide.class.getDeclaredMethod("tearDown");
                tearDown.setAccessible(true);
                tearDown.invoke(null);
                ThreadPoolExecutor glideSource = new FifoPriorityThreadPoolExecutor(2);
                ThreadPoolExecutor glideDisk = new FifoPriorityThreadPoolExecutor(1);
                Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication())
                        .setResizeService(glideSource).setDiskCacheService(glideDisk));
                base.evaluate();
                waitFor(() -> idle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) && idle(glideSource)
                        && idle(glideDisk) && shadowOf(Looper.getMainLooper()).isIdle());
                glideSource.shutdown();
                glideDisk.shutdown();
            }
        };
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Serves stubs/data on port 80, where the app's URLs point; one server serves the whole run. */
    public static void startBackend() throws IOException {
        try {
            BackendServer.start(80, new File("stubs/data"));
        } catch (BindException alreadyServing) {
        }
    }

    /**
     * A server with answers the backend stand-in never gives: posts whose names have no dot, and
     * .mp4 files that break off after 10 of their 100000 bytes. Returns its address.
     */
    public static String oddServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith(".mp4") ? new byte[10] : path.endsWith(".webp") ? new byte[]{1}
                    : "{\"data\":{\"posts\":[{\"file_name\":\"lyrical/videos/Love\"}]}}".getBytes();
            ex.sendResponseHeaders(200, path.endsWith(".mp4") ? 100000 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds back the AsyncTasks started from now on, until runHeldAsyncTasks. */
    public static Semaphore holdAsyncTasks() {
        Semaphore gate = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(gate::acquireUninterruptibly);
        return gate;
    }

    /** Lets the held AsyncTasks run and waits for their background work, without running the main looper. */
    public static void runHeldAsyncTasks(Semaphore gate) throws InterruptedException {
        Semaphore done = new Semaphore(0);
        gate.release();
        AsyncTask.SERIAL_EXECUTOR.execute(done::release);
        done.acquire();
    }

    /** Runs a filter's worker-thread half on this thread and publishes nothing. */
    public static void filterWithoutPublishing(Filter filter, String query) throws Exception {
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        perform.setAccessible(true);
        perform.invoke(filter, query);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }
}
