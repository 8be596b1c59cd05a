package com.galtelix.roar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.galtelix.roar.network.api.roar.RoarApiController;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.RoarBackend;

/**
 * The backend stand-in on 127.0.0.1, started once and kept (the app keeps its Retrofit, and so
 * the base URL, for the whole run), serving the data set that ships with it.
 */
public final class TestBackend {
    private static RoarBackend sBackend;
    private static int sPort;
    private static boolean sRunning;

    /**
     * The app sizes the media it downloads by the free memory, which Robolectric reports as none
     * (MemoryUtils would never finish); a device reports its own.
     */
    public static void giveDeviceMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    public static synchronized RoarBackend start() throws IOException {
        giveDeviceMemory();
        if (sBackend == null) {
            sBackend = new RoarBackend(new File("stubs/backend/data"));
            String url = sBackend.start(0);
            sPort = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
            System.setProperty(RoarApiController.BASE_URL_SETTING, url);
        } else if (!sRunning) {
            sBackend.start(sPort);
        }
        sRunning = true;
        return sBackend;
    }

    /** Takes the server down until the next start(), so the app finds the backend unreachable. */
    public static void stop() {
        sBackend.stop();
        sRunning = false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private TestBackend() {
    }
}
