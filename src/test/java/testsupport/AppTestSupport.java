package testsupport;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import dataAccess.MySQLClass;
import server.BackendServer;
import utils.MySingleton;

/**
 * Test support: each test starts from an empty database and fresh app-wide singletons (Robolectric
 * keeps static fields between tests of one run), and may start the backend stand-in on a loopback
 * port that the app's server settings then point at.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Drops the singletons that hold the previous test's database and state. */
    public static void resetApp() {
        clearStatic(MySQLClass.class, "instance");
        clearStatic(MySingleton.class, "instance");
    }

    /** Starts the backend stand-in on a free loopback port and points the app's settings at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_host", "localhost")
                .putString("server_port", String.valueOf(server.getPort()))
                .putString("dvir_server_host", "localhost")
                .putString("dvir_server_port", String.valueOf(server.getPort()))
                .putString("fmcsa_service_url", server.getFmcsaServiceUrl())
                .commit();
        return server;
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
