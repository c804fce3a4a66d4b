package com.example.dinosoft.resposgarson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.dinosoft.resposgarson.contants.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import restaurant.RestaurantServer;

public class MainScreenTest extends ServerTest {
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Job 1: the gear shows the saved address; Save writes the typed one, back on the login screen that uses it. */
    @Test
    public void settings() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.setting).performClick();
        SettingActivity s = next(m, SettingActivity.class);
        EditText address = s.findViewById(R.id.myInputText);
        assertEquals("127.0.0.1:" + server.port(), address.getText().toString());
        server.stop();
        server = RestaurantServer.start(0);
        address.setText("127.0.0.1:" + server.port());
        s.findViewById(R.id.saveExternalStorage).performClick();
        assertEquals("127.0.0.1:" + server.port(), FileHelper.readFromFile(s));
        MainActivity login = next(s, MainActivity.class);
        type(login, "1234");
        assertEquals("Ayşe - Salon", logIn(login).getTitle().toString());
    }

    /** Job 2: the logo comes from the server; with no server the start-up check toasts. */
    @Test
    public void startUpCheck() {
        ImageView logo = main().findViewById(R.id.logoButton);
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo);
        assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        server.stop();
        main();
        waitFor(() -> "Veritabanı Bağlantısı Kurulamadı!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 3: digit keys build the PIN and btnClear empties it; an empty or wrong PIN, or no server, is refused and clears the PIN; a known PIN opens the tables with the user's extras. */
    @Test
    public void pinLogin() throws Exception {
        MainActivity m = main();
        assertEquals("1234", type(m, "1234"));
        m.findViewById(R.id.btnClear).performClick();
        refused(m);
        type(m, "0000");
        refused(m);
        int port = server.port();
        server.stop();
        type(m, "1234");
        refused(m);
        server = RestaurantServer.start(port);
        refused(m);
        assertEquals("", type(m, ""));
        assertEquals("7676", type(m, "7676"));
        Bundle x = logIn(m).getIntent().getExtras();
        assertEquals("[12, 76, Mehmet, 1, 01, true]", Arrays.asList(x.getString("personalId"), x.getString("userGroupId"),
                x.getString("userName"), x.getString("PosLocation"), x.getString("BranchCode"), x.getBoolean("isPersonCount")).toString());
    }

    private static void refused(MainActivity m) {
        ShadowToast.reset();
        m.findViewById(R.id.logoButton).performClick();
        waitFor(() -> "Lütfen Ayarlarınızı Kontrol Ediniz!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    /** Job 4: the power button and Back ask before closing; Hayır stays. */
    @Test
    public void exitDialog() {
        MainActivity m = main();
        m.findViewById(R.id.powerButton).performClick();
        stay(m);
        m.onBackPressed();
        stay(m);
    }

    private static void stay(MainActivity m) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uygulama kapatılacak.Emin misiniz?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !d.isShowing());
        assertFalse(m.isFinishing());
        ShadowAlertDialog.reset();
    }
}
