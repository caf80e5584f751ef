package net.garvotro.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import net.garvotro.stubs.PortalServer;

/**
 * Starts the stand-in portal once per JVM at the address of the app's server_url setting, and
 * runs the main looper until a reply has been handled.
 */
public final class TestServers {
    public static final int PORTAL_PORT = 8090;

    private TestServers() {
    }

    public static void startPortal() throws IOException {
        try {
            PortalServer.start(PORTAL_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this JVM, under another class loader
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
