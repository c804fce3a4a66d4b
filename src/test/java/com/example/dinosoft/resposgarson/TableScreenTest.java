/*
 * Exercises the table screen against RestaurantServer. Helpers seed bills through the same HTTP
 * calls the app makes, log in with PIN 1234, then drive the grid, drawer, search, refresh and the
 * long-press action dialog. Each test checks both the screen and the server's state afterwards.
 * Actions that change a bill end with the app starting a fresh TableActivity, which reload picks
 * up and waits to fill. Each test gets a new server from ServerTest, so bills do not carry over
 * and the first bill saved is number 1001.
 */
package com.example.dinosoft.resposgarson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.dinosoft.resposgarson.Model.AdditionModel;
import com.example.dinosoft.resposgarson.Model.FullTableModel;
import com.example.dinosoft.resposgarson.Model.OrderModel;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class TableScreenTest extends ServerTest {
    /**
     * Saves a one-line first order on the table through SaveFirstOrder and returns the new bill's
     * number. The line is stock ST010 at price 15 with both quantities 1, so the bill totals 15.00
     * with a person count of 3. On a fresh server the first call gives 1001 and the second 1002.
     */
    private long bill(int table) {
        return ask("SaveFirstOrder", OrderModel.class, "data", "{\"PersonalId\":\"11\",\"TablePersonCount\":\"3\",\"TableId\":\"" + table
                + "\",\"OrderList\":[{\"StockCode\":\"ST010\",\"Quantity\":\"1\",\"Quantity1\":\"1\",\"Price\":\"15\"}]}").OrderNo;
    }

    /**
     * Returns the server's bill on a table as a raw JSON object, so single fields such as
     * OrderNote or IsDelivered can be checked.
     */
    private JsonObject billOn(String table) {
        return ask("GetTableOrder", JsonObject.class, "id", table);
    }

    /**
     * Table buttons use the table id as their view id, so this reads a table's label as well as
     * any other TextView.
     */
    private static String text(TableActivity t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    /**
     * The first child of table_layout holds the rows. Each row is written as '|' followed by its
     * buttons' ids, each with a trailing space, so five tables laid out 3+2 give "|1 2 3 |4 5 ".
     */
    private static String grid(TableActivity t) {
        ViewGroup g = (ViewGroup) ((ViewGroup) t.findViewById(R.id.table_layout)).getChildAt(0);
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < g.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) g.getChildAt(r);
            s.append('|');
            for (int i = 0; i < row.getChildCount(); i++) s.append(row.getChildAt(i).getId()).append(' ');
        }
        return s.toString();
    }

    /**
     * Runs the drawer's menu item as if it were picked, then waits until a button with the group's
     * first table id exists, because the tables load in the background.
     */
    private static void group(TableActivity t, int item, int firstTable) {
        ((NavigationView) t.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> t.findViewById(firstTable) != null);
    }

    /**
     * Long-presses a table, checks that the "Masa İşlemleri" dialog opened, taps one of its
     * buttons and returns the latest dialog. That is a new dialog only when the button opens one;
     * otherwise it is the action dialog itself.
     */
    private static AlertDialog action(TableActivity t, int table, int button) {
        t.findViewById(table).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Masa İşlemleri", shadowOf(d).getTitle().toString());
        d.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Takes the TableActivity the app starts after an action, checks the toast unless null is
     * passed, and waits until the new grid has children.
     */
    private static TableActivity reload(TableActivity t, String toast) {
        TableActivity n = next(t, TableActivity.class);
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((ViewGroup) n.findViewById(R.id.table_layout)).getChildCount() > 0);
        return n;
    }

    /** Job 5: the grid shows each table's name, total, waiter, date/hour and person count, marks open and printed bills, titled "user - group". */
    @Test
    public void tableGrid() {
        // Table 1 gets an open bill and table 2 a printed one, while table 3 stays free.
        bill(1);
        ask("AdditionPrintAction", String.class, "orderNo", String.valueOf(bill(2)), "printer", "1");
        TableActivity t = login("1234");
        // The date and hour come from the server's clock, so they are read back rather than
        // written into the expected text.
        FullTableModel s1 = ask("GetTable", FullTableModel[].class, "groupName", "Salon")[0];
        assertEquals("Ayşe - Salon", t.getTitle().toString());
        assertEquals("S1 \n15.00 ₺ \nAyşe \n" + s1.getCreatedOn() + "/" + s1.Hour + " \nk.s: 3 ", text(t, 1));
        // The open, unprinted bill on table 1 has button_radius as its background. The printed one
        // on table 2 has a plain color and a 20-pixel-wide top icon, index 1 of the compound
        // drawables being the top one. The free table 3 has another color and only its name.
        assertEquals(R.drawable.button_radius, shadowOf(t.findViewById(1).getBackground()).getCreatedFromResId());
        Button s2 = t.findViewById(2);
        assertEquals(Color.rgb(0, 168, 107), ((ColorDrawable) s2.getBackground()).getColor());
        assertEquals(20, ((BitmapDrawable) s2.getCompoundDrawables()[1]).getBitmap().getWidth());
        assertEquals("S3", text(t, 3).trim());
        assertEquals(Color.rgb(214, 215, 215), ((ColorDrawable) t.findViewById(3).getBackground()).getColor());
    }

    /** Job 6: the drawer lists the groups; picking one loads its tables. */
    @Test
    public void groupDrawer() {
        TableActivity t = login("1234");
        Menu menu = ((NavigationView) t.findViewById(R.id.nav_view)).getMenu();
        // Menu item ids 2 and 3 select the second and third groups. Bahçe's tables start at id 11
        // and Paket's at 21, as used here and in threeTablesARow.
        assertEquals("Salon Bahçe Paket", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());
        group(t, 2, 11);
        assertEquals("Ayşe - Bahçe", t.getTitle().toString());
        assertTrue(text(t, 11).startsWith("B1"));
    }

    /** Job 7: the search matches table names and bill notes, ignoring spaces and case; emptying it reloads the grid. */
    @Test
    public void tableSearch() {
        // Table 4 gets a bill whose note is "Pencere Önü", so the later search can match it only
        // by that note.
        ask("SaveOrderNote", String[].class, "note", "Pencere Önü", "orderNo", String.valueOf(bill(4)));
        TableActivity t = login("1234");
        EditText search = t.findViewById(R.id.txtEditSearch);
        // "s 2" must match S2 although the text has a space and lower case. The assertion runs at
        // once, so this filtering happens without a server call.
        search.setText("s 2");
        assertEquals("|2 ", grid(t));
        search.setText("");
        // Clearing the search reloads from the server, so this waits instead of asserting at once.
        waitFor(() -> grid(t).equals("|1 2 3 |4 5 "));
        // Upper case and a partial last word still find table 4 through its note.
        search.setText("PENCERE ön");
        assertEquals("|4 ", grid(t));
    }

    /** Job 8: pulling to refresh reloads the grid from the server. */
    @Test
    public void pullToRefresh() {
        TableActivity t = login("1234");
        // The bill is saved after the grid has loaded, so only a refresh can show it on table 3.
        bill(3);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly instead of simulating a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(t.findViewById(R.id.swiperefresh), "mListener").onRefresh();
        waitFor(() -> text(t, 3).startsWith("S3 \n15.00 ₺"));
    }

    /** Job 9: a tap on a table opens its order screen. */
    @Test
    public void openTable() {
        OrderActivity o = open(login("1234"), 2);
        // The intent carries the table id, the group and table name joined by '/', and the
        // logged-in user's personal id and user group id.
        assertEquals("2 Salon/S2 11 2", o.getIntent().getStringExtra("tableId") + " " + o.getIntent().getStringExtra("tableName")
                + " " + o.getIntent().getStringExtra("personalId") + " " + o.getIntent().getStringExtra("userGroupId"));
    }

    /** Job 10a: a held touch opens the actions and lifting the finger opens no order screen; the info dialog shows the bill's group, total, date, waiter, number and table; a free table has no actions. */
    @Test
    public void tableInfo() {
        bill(1);
        TableActivity t = login("1234");
        View table = t.findViewById(1);
        // Sends a real touch sequence instead of performLongClick. The main looper is advanced
        // past the long-press timeout while the finger is down, so the long press fires, and the
        // release afterwards must not count as a tap.
        long down = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        table.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity means the release did not open the order screen.
        assertNull(shadowOf(t).getNextStartedActivity());
        assertEquals("Masa İşlemleri", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        AlertDialog d = action(t, 1, R.id.buttonInfo);
        assertEquals("Masa Bilgileri", shadowOf(d).getTitle().toString());
        FullTableModel s1 = ask("GetTable", FullTableModel[].class, "groupName", "Salon")[0];
        String shown = "";
        // The six field texts are joined with no separator, so their order matters in the expected
        // string.
        for (int id : new int[]{R.id.categoryCopy, R.id.totalCopy, R.id.orderDateCopy, R.id.personalCopy, R.id.orderNoCopy, R.id.tableCopy}) {
            shown += ((TextView) d.findViewById(id)).getText();
        }
        assertEquals(":Salon:15.00:" + s1.getCreatedOn() + ":Ayşe:1001:S1", shown);
        // Resetting clears the latest dialog, so the null check below shows that the long press on
        // the free table 3 opened none.
        ShadowAlertDialog.reset();
        t.findViewById(3).performLongClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Job 10b: the bill note shows the saved note and saves the edited one. */
    @Test
    public void billNote() {
        // The note is saved before login, so the dialog must load it from the bill.
        ask("SaveOrderNote", String[].class, "note", "Eski", "orderNo", String.valueOf(bill(1)));
        TableActivity t = login("1234");
        AlertDialog d = action(t, 1, R.id.noteBtn);
        EditText note = d.findViewById(R.id.orderNote);
        assertEquals("Eski", note.getText().toString());
        note.setText("Cam kenarı");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving restarts the table screen, and the note is then checked on the server rather than
        // in the UI.
        reload(t, null);
        assertEquals("Cam kenarı", billOn("1").get("OrderNote").getAsString());
    }

    /** Job 10c: the printer keypad ignores OK on an empty field, then prints on the typed printer; with no keypad asked it prints at once. */
    @Test
    public void printBill() {
        bill(1);
        bill(2);
        TableActivity t = login("1234");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The server prints receipts to System.out in this JVM, so output is captured to see which
        // printer got each bill. The finally block puts the original stream back.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action(t, 1, R.id.additionPrintbtn);
            // Waits because the keypad PopupWindow shows only after the looper has run.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View keys = keypad.getContentView();
            // OK on an empty field must leave the keypad open.
            keys.findViewById(R.id.btnOK).performClick();
            assertTrue(keypad.isShowing());
            // The keys 2, 1 and delete are pressed before OK, and the printout below must name the
            // printer Bar for bill 1001.
            for (int key : new int[]{R.id.btn2, R.id.btn1, R.id.edit_delete}) keys.findViewById(key).performClick();
            keys.findViewById(R.id.btnOK).performClick();
            t = reload(t, "İşlem Başarılıdır.");
            assertTrue(billOn("1").get("IsPrintAddition").getAsBoolean());
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[Bar] ADİSYON 1001"));
            // Sets MobilPrinter to 0 in the server's private data object d, which
            // GetAdditionMobilPrinter returns. The second print then goes ahead with no keypad and
            // must name Mutfak for bill 1002.
            ReflectionHelpers.setField(ReflectionHelpers.getField(server, "d"), "MobilPrinter", 0L);
            action(t, 2, R.id.additionPrintbtn);
            reload(t, "İşlem Başarılıdır.");
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[Mutfak] ADİSYON 1002"));
        } finally {
            System.setOut(out);
        }
    }

    /** Job 10d: deliver marks the bill delivered. */
    @Test
    public void deliver() {
        bill(1);
        TableActivity t = login("1234");
        action(t, 1, R.id.teslimEtBtn);
        reload(t, "İşlem Başarılıdır.");
        assertTrue(billOn("1").get("IsDelivered").getAsBoolean());
    }

    /** Job 10e: move warns on the same table, moves to the confirmed target, and Hayır cancels the move. */
    @Test
    public void moveTable() {
        bill(1);
        TableActivity t = login("1234");
        action(t, 1, R.id.moveTable);
        // Move first announces a target-picking mode with a toast. A tap on the same table 1 is
        // refused with a warning.
        assertEquals("Lütfen transfer etmek istediğiniz masayı seçiniz!", ShadowToast.getTextOfLatestToast());
        t.findViewById(1).performClick();
        assertEquals("Dikkat! Transfer için geçerli masa seçiniz!", ShadowToast.getTextOfLatestToast());
        // Table 3 is free, so the confirm dialog appears, and the positive button moves bill 1001
        // there, as billOn("3") shows.
        t.findViewById(3).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Masa Transfer Edilecek.Emin misiniz?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        t = reload(t, "Masa Transferi Başarı İle Gerçekleştirilmiştir.");
        assertEquals(1001, billOn("3").get("OrderNo").getAsLong());
        // A second move, from table 3 back to table 1, is cancelled with the negative button. The
        // picking mode then ends, so the next tap on table 1 opens the order screen and the bill
        // stays on table 3.
        action(t, 3, R.id.moveTable);
        t.findViewById(1).performClick();
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // waitFor pumps the looper until the dialog is dismissed.
        waitFor(() -> !no.isShowing());
        t.findViewById(1).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001, billOn("3").get("OrderNo").getAsLong());
    }

    /** Job 10f: the service charge is added to the bill. */
    @Test
    public void serviceCharge() {
        bill(1);
        TableActivity t = login("1234");
        action(t, 1, R.id.serviceChargeBtn);
        // The service charge raises the 15.00 bill to 16.50, and the label on the restarted screen
        // shows the new total.
        assertTrue(text(reload(t, "İşlem Başarılıdır."), 1).startsWith("S1 \n16.50 ₺"));
    }

    /** Job 11: Back returns to the login screen. */
    @Test
    public void backToLogin() {
        TableActivity t = login("1234");
        // Back must start MainActivity and finish the table screen. next() fails if a different
        // activity is started.
        t.onBackPressed();
        next(t, MainActivity.class);
        assertTrue(t.isFinishing());
    }

    /** The grid lays three tables a row, the rest in a last row: 5 give 3+2, 4 give 3+1, 2 give one row of 2. */
    @Test
    public void threeTablesARow() {
        TableActivity t = login("1234");
        // The expected rows show that Salon has tables 1 to 5, Bahçe 11 to 14 and Paket 21 and 22.
        assertEquals("|1 2 3 |4 5 ", grid(t));
        group(t, 2, 11);
        assertEquals("|11 12 13 |14 ", grid(t));
        group(t, 3, 21);
        assertEquals("|21 22 ", grid(t));
    }
}
