package project.makura.learnwithkepi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import project.makura.learnwithkepi.network.VolleySingleton;
import stubserver.PostsServer;

/**
 * Test plumbing: the stub server that stands in for the sites, a fresh app state for each test,
 * and waiting on Volley's threads while the main looper runs.
 */
public class Device {
    private static PostsServer server;

    /** The stub server, started once for the whole run. */
    public static synchronized PostsServer server() throws Exception {
        if (server == null) {
            server = PostsServer.start();
        }
        return server;
    }

    /** Forgets the app-wide objects an earlier test's app made: its request queue and database. */
    public static void freshApp() throws Exception {
        Field queue = VolleySingleton.class.getDeclaredField("sInstance");
        queue.setAccessible(true);
        VolleySingleton old = (VolleySingleton) queue.get(null);
        if (old != null) {
            old.getRequestQueue().stop();
        }
        queue.set(null, null);
        OpenHelperManager.setHelper(null);
        server();
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, and its clock, until the condition holds; false if it doesn't within ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper, and its clock, for a while, so that requests under way can finish. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
