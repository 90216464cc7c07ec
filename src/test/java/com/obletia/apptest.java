package com.obletia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obletia.activity.main;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.comicserver;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class apptest {
    static final String MHW = "https://api.comicsource.example/wmcomic/mhw.php";
    static final String WMH = "https://api.comicsource.example/wmcomic/index.php";

    @BeforeClass
    public static void server() throws Exception {
        comicserver.start();
    }

    @AfterClass
    public static void stopserver() {
        comicserver.stop();
    }

    // main keeps its state in static fields, which live on from one test to the next.
    @Before
    public void reset() {
        main.API = MHW;
        main.sort = null;
        main.tag = null;
        main.sortcheck = 0;
        main.tagcheck = 0;
        System.clearProperty("stub.appjson");
    }

    // Waits for the update check too, so that its reply can't reach a later test.
    static main launch() throws InterruptedException {
        main.AD_STATUS = null;
        main activity = Robolectric.buildActivity(main.class).setup().get();
        until(() -> main.AD_STATUS != null);
        return activity;
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds; replies from the
     * server arrive on OkHttp threads meanwhile.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
