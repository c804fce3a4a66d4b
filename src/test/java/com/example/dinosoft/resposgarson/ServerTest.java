package com.example.dinosoft.resposgarson;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.dinosoft.resposgarson.contants.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import restaurant.RestaurantServer;

/** Runs the server stand-in on 127.0.0.1 at a free port and saves its address as the app's setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected RestaurantServer server;

    @Before
    public void startServer() throws Exception {
        server = RestaurantServer.start(0);
        FileHelper.writeToFile("127.0.0.1:" + server.port(), RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work in the background. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that the given one starts, and starts it as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(type.getName())) fail("started " + intent[0].getComponent());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
