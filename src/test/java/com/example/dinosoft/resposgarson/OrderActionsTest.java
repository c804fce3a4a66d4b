/*
 * Robolectric tests that drive OrderActivity through its buttons, dialogs, popups and list rows.
 * They check both the screen and the bill held by the server, which they read back with
 * ask("GetTableOrder"). Seeding helpers post bills through SaveFirstOrder and mark lines printed
 * through SaveOrder. The seeding must happen before open, so the screen loads those lines. View
 * helpers find rows by position, reach the latest dialog or popup once it shows, and search a view
 * tree by text prefix. Toasts and dialogs are read from the latest ones Robolectric recorded, so
 * each check reads whatever appeared most recently.
 */
package com.example.dinosoft.resposgarson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.dinosoft.resposgarson.Model.StockModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class OrderActionsTest extends ServerTest {
    /**
     * Toast text expected when plus is pressed on a line that already counts as printed.
     */
    private static final String PRINTED = "Bu Ürün Başka Kullanıcı Tarafından Yazdırılmış";

    /** Job 20: a tap on the title lists the price types; the choice reloads the stocks at that price. */
    @Test
    public void priceTypeReloadsStocks() {
        OrderActivity o = open(login("1234"), 1);
        // Row 0's price before the change. After the price type is chosen, the same row must show
        // the other price list's value.
        assertEquals("180.00 ₺", text(row(grid(o), 0), R.id.stockPrice));
        o.findViewById(R.id.tableCategory).performClick();
        AlertDialog d = dialog();
        // find matches the first TextView whose text starts with the given prefix, searching
        // depth-first from the dialog's decor view.
        find(d.getWindow().getDecorView(), "Bahçe").performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(row(grid(o), 0), R.id.stockPrice).equals("200.00 ₺"));
    }

    /** Job 21: letters filter the grid, a tap adds the found item, emptying the field reloads the category. */
    @Test
    public void stockSearch() {
        OrderActivity o = open(login("1234"), 1);
        EditText search = o.findViewById(R.id.txtEditSearch);
        // The text is set again on every poll, which re-applies the filter until the grid holds
        // exactly one match.
        waitFor(() -> {
            search.setText("ayr");
            return grid(o).getCount() == 1;
        });
        tap(o, "Ayran");
        waitFor(() -> lines(1).size() == 1);
        assertEquals("ST010", line(0).get("StockCode").getAsString());
        search.setText("");
        // Emptying the field brings back the whole category: five stocks with Adana Kebap first.
        waitFor(() -> grid(o).getCount() == 5 && name(grid(o), 0).equals("Adana Kebap"));
    }

    /** Job 22: the long press menu saves a note, edits the options and delivers the line. */
    @Test
    public void lineActions() {
        // Seeded before open so the order list loads this line as row 0.
        seed(1, "ST002", "150");
        OrderActivity o = open(login("1234"), 1);
        AlertDialog d = longPress(o, 0);
        assertEquals("ÜRÜN İŞLEMLERİ", shadowOf(d).getTitle());
        d.findViewById(R.id.noteBtn1).performClick();
        // The note button opens a new dialog, and dialog() waits until the latest one is showing.
        d = dialog();
        ((EditText) d.findViewById(R.id.productNote)).setText("Az pişmiş");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> line(0).get("OrderNote").getAsString().equals("Az pişmiş"));
        longPress(o, 0).findViewById(R.id.btnDetailStok).performClick();
        d = dialog();
        find(d.getWindow().getDecorView(), "Ekstra Sos").performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The option's price of 15 is added to the line's 150, so the title total ends with
        // 165.00.
        waitFor(() -> ((TextView) o.findViewById(R.id.tableCategory)).getText().toString().endsWith("\n165.00"));
        assertEquals("Ekstra Sos", line(0).getAsJsonArray("StockDetails").get(0).getAsJsonObject().get("Detail").getAsString());
        longPress(o, 0).findViewById(R.id.teslimEtBtn1).performClick();
        waitFor(() -> "İşlem Başarılıdır.".equals(ShadowToast.getTextOfLatestToast()));
        // Delivering restarts OrderActivity, so the new instance is awaited until both its lists
        // have adapters before the server is read again.
        OrderActivity again = next(o, OrderActivity.class);
        waitFor(() -> orders(again).getAdapter() != null && grid(again).getAdapter() != null);
        assertTrue(line(0).get("IsDelivered").getAsBoolean());
    }

    /** Job 23: btnMars marks the current line AfterMarsLine, saves it and the list shows the star line. */
    @Test
    public void courseLine() {
        seed(1, "ST010", "15");
        OrderActivity o = open(login("1234"), 1);
        // The long press makes row 0 the current line. The menu itself is not needed, so it is
        // dismissed before btnMars acts on that line.
        longPress(o, 0).dismiss();
        o.findViewById(R.id.btnMars).performClick();
        waitFor(() -> line(0).get("AfterMarsLine").getAsBoolean());
        waitFor(() -> text(row(orders(o), 0), R.id.order_name).startsWith("*****"));
    }

    /** Job 24: plus and minus change the count of their own line, though another row is redrawn while the check runs, and save it; a line printed elsewhere gives the toast. */
    @Test
    public void plusAndMinus() {
        seed(1, "ST010", "15");
        seed(1, "ST012", "35");
        OrderActivity o = open(login("1234"), 1);
        row(orders(o), 1).findViewById(R.id.plus).performClick();
        orders(o).getAdapter().getView(0, null, orders(o));
        waitFor(() -> line(1).get("Quantity1").getAsString().equals("2"));
        assertEquals("1", line(0).get("Quantity1").getAsString());
        assertEquals("2", text(row(orders(o), 1), R.id.quantity));
        row(orders(o), 1).findViewById(R.id.minus).performClick();
        orders(o).getAdapter().getView(0, null, orders(o));
        waitFor(() -> line(1).get("Quantity1").getAsString().equals("1"));
        assertEquals(2, lines(1).size());
        // After SaveOrder the table's lines count as printed, so the next plus is refused with
        // PRINTED and the count stays 1.
        printElsewhere(1);
        row(orders(o), 1).findViewById(R.id.plus).performClick();
        waitFor(() -> PRINTED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", line(1).get("Quantity1").getAsString());
    }

    /** A check that fails (the server is down) changes nothing: minus deletes no line, plus adds nothing. */
    @Test
    public void failedCheckChangesNothing() {
        seed(1, "ST010", "15");
        OrderActivity o = open(login("1234"), 1);
        server.stop();
        for (int key : new int[]{R.id.minus, R.id.plus}) {
            row(orders(o), 0).findViewById(key).performClick();
            AtomicBoolean checked = new AtomicBoolean();
            // A marker is queued on AsyncTask's serial executor, which runs tasks in order. Once
            // the marker has run, the check queued by the click has finished before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
            waitFor(checked::get);
            // Idling the main looper runs any result the check posted before the list is checked
            // for changes.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, orders(o).getCount());
            assertEquals("1", text(row(orders(o), 0), R.id.quantity));
        }
    }

    /** Job 25: save and exit sends every line (the kitchen prints them) with the count on screen, and the table grid opens. */
    @Test
    public void saveAndExit() {
        seed(1, "ST010", "15");
        seed(1, "ST012", "35");
        OrderActivity o = open(login("1234"), 1);
        o.findViewById(R.id.btnPersonCount).performClick();
        // Key 6 then OK sets the on-screen count that save and exit sends.
        for (int key : new int[]{R.id.btn6, R.id.btnOK}) popup().getContentView().findViewById(key).performClick();
        o.findViewById(R.id.btnSaveExit).performClick();
        next(o, TableActivity.class);
        for (int i = 0; i < 2; i++) assertTrue(line(i).get("IsPrint").getAsBoolean());
        // 15 + 35 gives the total 50.00, and 6 is the person count typed on the keypad.
        assertEquals("50.00 6", bill(1).get("Total").getAsString() + " " + bill(1).get("TablePersonCount").getAsString());
    }

    /** Job 26: Back is refused while any line is unprinted and leaves for the table grid, with the login's extras, once all are printed. */
    @Test
    public void backOnlyWhenAllPrinted() {
        // Table 1 ends with one printed line (ST010) and one unprinted line (ST012). Table 2's
        // only line is printed.
        seed(1, "ST010", "15");
        printElsewhere(1);
        seed(1, "ST012", "35");
        seed(2, "ST010", "15");
        printElsewhere(2);
        TableActivity tables = login("7676");
        OrderActivity o = open(tables, 1);
        o.onBackPressed();
        assertFalse(o.isFinishing());
        assertNull(shadowOf(o).getNextStartedActivity());
        o = open(tables, 2);
        o.onBackPressed();
        Bundle login = tables.getIntent().getExtras(), back = next(o, TableActivity.class).getIntent().getExtras();
        // Every extra from the login intent must arrive unchanged on the table screen reached by
        // Back.
        for (String key : login.keySet()) assertEquals(key, login.get(key), back.get(key));
    }

    /** Print lock: on a printed bill adding and save-and-exit are refused for group "2" and allowed for group "76". */
    @Test
    public void printLockPassesOnlyGroup76() {
        seed(1, "ST010", "15");
        // The bill's own OrderNo is sent to AdditionPrintAction, which locks table 1 against
        // changes.
        ask("AdditionPrintAction", String.class, "orderNo", bill(1).get("OrderNo").getAsString(), "printer", "1");
        OrderActivity o = open(login("1234"), 1);
        tap(o, "Tavuk Şiş");
        assertEquals("Adisyon yazdırıldı. Masa işleme kapalı!", ShadowToast.getTextOfLatestToast());
        o.findViewById(R.id.btnSaveExit).performClick();
        assertEquals("Adisyon yazdırıldı.Masa işleme kapalı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(o).getNextStartedActivity());
        OrderActivity o76 = open(login("7676"), 1);
        tap(o76, "Tavuk Şiş");
        // For group 76 the tap opens a confirm dialog instead of being refused, and accepting it
        // adds the line.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> lines(1).size() == 2);
        o76.findViewById(R.id.btnSaveExit).performClick();
        next(o76, TableActivity.class);
        assertTrue(line(0).get("IsPrint").getAsBoolean());
    }

    /** Keypads: an empty kg entry adds 1; an empty or zero package price is refused and the keypad stays; a decimal comma is taken. */
    @Test
    public void kgAndPackageKeypads() {
        OrderActivity o = open(login("1234"), 1);
        tap(o, "Köfte");
        PopupWindow kg = popup();
        // OK with nothing typed adds the kg item with quantity 1 and closes the keypad.
        kg.getContentView().findViewById(R.id.kbtnOK).performClick();
        waitFor(() -> lines(1).size() == 1);
        assertEquals("1", line(0).get("Quantity1").getAsString());
        assertFalse(kg.isShowing());
        tap(o, "Günün Menüsü");
        PopupWindow pack = popup();
        View pad = pack.getContentView();
        // OK on an empty entry is refused, then 0 is typed and OK on zero is refused. Delete
        // clears the 0, and 7, 5, comma, 5 builds "75,5". The keypad stays open after every key.
        for (int key : new int[]{R.id.kbtnOK, R.id.kbtn0, R.id.kbtnOK, R.id.kbtnDelete, R.id.kbtn7, R.id.kbtn5, R.id.btnvir, R.id.kbtn5}) {
            pad.findViewById(key).performClick();
            assertTrue(pack.isShowing());
        }
        pad.findViewById(R.id.kbtnOK).performClick();
        assertFalse(pack.isShowing());
        waitFor(() -> line(0).get("Price").getAsString().equals("75,5"));
        assertEquals(2, lines(1).size());
    }

    /** Minus at 1 deletes the line on the server and from the list; a kg line goes whole at any weight. */
    @Test
    public void minusDeletesAtOne() {
        seed(1, "ST010", "15");
        seed(1, "ST003", "600");
        OrderActivity o = open(login("1234"), 1);
        // Row 1 is the ST010 line with count 1, so one minus removes it. Then one minus removes
        // the ST003 kg line of 1,5 whole.
        row(orders(o), 1).findViewById(R.id.minus).performClick();
        waitFor(() -> lines(1).size() == 1 && orders(o).getCount() == 1);
        assertEquals("ST003", line(0).get("StockCode").getAsString());
        row(orders(o), 0).findViewById(R.id.minus).performClick();
        waitFor(() -> lines(1).size() == 0 && orders(o).getCount() == 0);
    }

    private void seed(int table, String stockCode, String price) {
        // ST003 is seeded as a kg line weighing 1,5 with QuantityTypeId 2. Any other stock is
        // seeded as a count of 1 with QuantityTypeId 1.
        String kg = stockCode.equals("ST003") ? "Quantity1:'1,5',QuantityTypeId:2" : "Quantity1:'1',QuantityTypeId:1";
        ask("SaveFirstOrder", JsonObject.class, "data", "{TableId:'" + table + "',PersonalId:'11',TablePersonCount:'2',OrderList:[{StockCode:'"
                + stockCode + "',Price:'" + price + "',Quantity:'1',Printer1:'1',Chair:1," + kg + "}]}");
    }

    private void printElsewhere(int table) {
        // Once SaveOrder is sent, the table's existing lines count as printed. Lines seeded
        // afterwards stay unprinted, as backOnlyWhenAllPrinted relies on.
        ask("SaveOrder", String.class, "data", "{TableId:'" + table + "',PersonalId:'11'}");
    }

    private JsonObject bill(int table) {
        return ask("GetTableOrder", JsonObject.class, "id", String.valueOf(table));
    }

    private JsonArray lines(int table) {
        return bill(table).getAsJsonArray("OrderList");
    }

    /**
     * Always reads table 1's bill, with index 0 being the newest line.
     */
    private JsonObject line(int i) {
        return lines(1).get(i).getAsJsonObject();
    }

    private static GridView grid(OrderActivity o) {
        return o.findViewById(R.id.listSubProduct);
    }

    private static ListView orders(OrderActivity o) {
        return o.findViewById(R.id.order_list);
    }

    private static View row(AbsListView list, int i) {
        // getChildAt takes an index among the attached children, so the position is offset by the
        // first visible one. A row that is not attached is built fresh through the adapter
        // instead; that copy shows the data but is not the view on screen.
        View v = list.getChildAt(i - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String name(GridView g, int i) {
        return ((StockModel) g.getAdapter().getItem(i)).StockName;
    }

    private static void tap(OrderActivity o, String stock) {
        GridView g = grid(o);
        for (int i = 0; i < g.getCount(); i++) {
            if (name(g, i).equals(stock)) {
                // The position is also passed as the id, matching getItemId in the grid adapters.
                g.performItemClick(row(g, i), i, i);
                return;
            }
        }
        // Fails with the stock name when no grid cell carries that name.
        fail(stock);
    }

    private static AlertDialog longPress(OrderActivity o, int i) {
        ListView list = orders(o);
        // Calls the long-click listener directly instead of simulating a touch, then returns the
        // dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
        return dialog();
    }

    private static AlertDialog dialog() {
        // Requires the latest dialog to be showing, so an earlier dismissed dialog is not returned
        // by mistake.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static PopupWindow popup() {
        // Waits until a popup exists and is showing, since the keypads may open after a server
        // reply.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose text starts with the prefix, or
        // null when nothing matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
