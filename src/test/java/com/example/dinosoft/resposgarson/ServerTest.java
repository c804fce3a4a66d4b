package com.example.dinosoft.resposgarson;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.dinosoft.resposgarson.contants.FileHelper;
import com.example.dinosoft.resposgarson.util.JSONHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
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

    /** Types the PIN on a new login screen, taps the logo and returns the table screen that opens, with its grid. */
    protected TableActivity login(String pin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, pin);
        return logIn(main);
    }

    /** Taps the digit keys on the login screen and returns the PIN field's text. */
    protected static String type(MainActivity main, String digits) {
        for (char digit : digits.toCharArray()) {
            main.findViewById(main.getResources().getIdentifier("btn" + digit, "id", main.getPackageName())).performClick();
        }
        return ((EditText) main.findViewById(R.id.textPassword)).getText().toString();
    }

    /** Taps the logo on the login screen and returns the table screen that opens, with its grid. */
    protected static TableActivity logIn(MainActivity main) {
        main.findViewById(R.id.logoButton).performClick();
        TableActivity tables = next(main, TableActivity.class);
        waitFor(() -> ((ViewGroup) tables.findViewById(R.id.table_layout)).getChildCount() > 0);
        return tables;
    }

    /** Taps the table on the grid and returns the order screen that opens, with its bill and menu loaded. */
    protected OrderActivity open(TableActivity tables, int tableId) {
        tables.findViewById(tableId).performClick();
        OrderActivity order = next(tables, OrderActivity.class);
        waitFor(() -> ((GridView) order.findViewById(R.id.listSubProduct)).getAdapter() != null
                && ((ListView) order.findViewById(R.id.order_list)).getAdapter() != null);
        return order;
    }

    /** What the stand-in answers to a call, read the way the app reads it. */
    protected <T> T ask(String call, Class<T> type, String... namesAndValues) {
        List<BasicNameValuePair> params = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONHttpClient().Get("http://127.0.0.1:" + server.port() + "/Android/" + call, params, type);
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
