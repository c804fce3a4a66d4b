/*
 * Drives one pass through the app and checks nothing. The settings screen stores the server's
 * address, and the login screen it starts is held until its logo no longer shares the placeholder
 * drawable's constant state. Only then is the window drawn and its text views walked, so the
 * picture and printout show the logo loaded from the server. The server is stopped as the last
 * step.
 */
package com.example.dinosoft.resposgarson;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import restaurant.RestaurantServer;

/**
 * Starts the app as a user does: the server stand-in on 127.0.0.1, its address typed into the settings screen,
 * then the login screen, saved as target/login-screen.png with its texts printed. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and port() then reports the bound one, which is
        // typed into the settings field below.
        RestaurantServer server = RestaurantServer.start(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = ServerTest.next(main, SettingActivity.class);
        ((EditText) setting.findViewById(R.id.myInputText)).setText("127.0.0.1:" + server.port());
        setting.findViewById(R.id.saveExternalStorage).performClick();
        MainActivity login = ServerTest.next(setting, MainActivity.class);
        ImageView logo = login.findViewById(R.id.logoButton);
        // The login screen starts with ic_logo, so comparing constant states tells when a
        // different drawable has been set. waitFor pumps the main looper while that happens and
        // fails after ten seconds.
        Drawable.ConstantState placeholder = login.getDrawable(R.drawable.ic_logo).getConstantState();
        ServerTest.waitFor(() -> logo.getDrawable().getConstantState() != placeholder);
        View root = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw() put
        // real pixels into it.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen (target/login-screen.png), server stand-in at 127.0.0.1:" + server.port());
        printTexts(root);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each shown TextView before its children. Buttons and
     * EditTexts are printed too, as subclasses of TextView, and isShown() skips views hidden by
     * any ancestor.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
