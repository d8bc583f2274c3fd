/*
 * Static helpers shared by the Robolectric tests: the application, a granted phone-state
 * permission with a fixed telephony device id, a DeviceServer on a free port with the app's server
 * address pointed at it, and a wait that polls the main looper.
 */
package com.rentevan.mfstab_minop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rentevan.mfstab_minop.device.SettingsPrefs;

import devserver.DeviceServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Shared test set-up: the device's id, the device server stand-in, waiting on the main looper. */
public final class TestSupport {
    /**
     * Tests compare server records and punches against this id, so it must match what giveDeviceId
     * sets.
     */
    public static final String DEVICE_ID = "000000000000000";

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's state: READ_PHONE_STATE granted and the telephony device id set. */
    public static void giveDeviceId() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Starts the stand-in with the shipped seed on a free port and points the app at it. */
    public static DeviceServer startServer() {
        return startServer(Paths.get("stubs/devserver/seed.json"));
    }

    public static DeviceServer startServer(Path seed) {
        // Port 0 lets the server choose a free port, which port() then reports for the address.
        DeviceServer server = new DeviceServer(0, seed);
        server.start();
        // The address is set before any request is built, so every request goes to this server.
        new SettingsPrefs(app()).setServerAddress("http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper until the condition holds or 10 s pass; Volley answers arrive there. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline is used because answers are produced off the looper, so idling
        // alone cannot make them arrive.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives network threads time to post their answers between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and the wait reports failure.
                return false;
            }
        }
        // A last idle and re-check catch a condition met during the final sleep and run any posts
        // that are still pending.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
