/*
 * Robolectric tests of what the order screen shows and how it adds lines. They cover the bill rows
 * and title total, category colours and stock grids, option, unit, kg and package-price dialogs,
 * quantity keys, chairs, person count and customer pick. Each test seeds or opens a table, acts on
 * views, then waits in saved until the server's bill has the expected line count and the title
 * shows its Total. Lines are read back newest first and flattened into "|"-joined strings for one
 * comparison.
 */
package com.example.dinosoft.resposgarson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderScreenTest extends ServerTest {

    /** Job 12: the bill's lines, title and person count; with IsPersonCount and no count the person keypad opens. */
    @Test
    public void showsBillAndAsksPersonCount() {
        // Table 1 gets one line with 3 persons: a whole portion weighing 2, the Acılı option and
        // one Ayran side.
        seed(1, 3, "{StockCode:'ST001',Quantity:'1',Quantity1:'2',Price:'180',PortionName:'Tam',Chair:2,OrderNote:'acılı',"
                + "StockDetails:[{Id:101,Detail:'Acılı',StockDetailPrice:'0'}],StockWithSales:[{Id:201,Detail:'Ayran',StockDetailPrice:'15',Quantity:'1'}]}");
        OrderActivity order = open(login("7676"), 1);
        ListView lines = order.findViewById(R.id.order_list);
        assertEquals(1, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        // The row joins the name and portion, chair, quantity, options with sides, and note,
        // separated by "|" here.
        assertEquals("Adana Kebap Tam {2}|2| Acılı 1xAyran|acılı", text(row, R.id.order_name) + "|" + text(row, R.id.quantity)
                + "|" + text(row, R.id.orderDetail) + "|" + text(row, R.id.productNoteList));
        // 2 × (180 + 15 for the Ayran side) gives the total 390.00.
        assertEquals("Salon/S1\n390.00", text(order, R.id.tableCategory));
        assertEquals("3", text(order, R.id.person_count_number));
        // popup() does not wait, so null here means no keypad opened while the bill already has a
        // count of 3.
        assertNull(popup());
        // Table 2 has no bill and no count, so opening it toasts and shows the person keypad.
        open(login("7676"), 2);
        assertEquals("Kişi Sayısı Giriniz!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing() && popup().getContentView().findViewById(R.id.percon_count_text) != null);
    }

    /** Job 13: the categories and their children in their colours; a group or child tap loads its stocks into the grid. */
    @Test
    public void categoryTapsLoadStocks() {
        OrderActivity order = open(login("1234"), 1);
        ExpandableListView menu = order.findViewById(R.id.lstProduct);
        GridView grid = order.findViewById(R.id.listSubProduct);
        assertEquals("Yiyecekler İçecekler Tatlılar", texts(menu, R.id.categoryGroupName));
        assertEquals("Adana Kebap Tavuk Şiş Köfte Kaşarlı Tost Günün Menüsü", texts(grid, R.id.stockName));
        assertEquals(Color.rgb(231, 76, 60), colour(menu.getExpandableListAdapter().getGroupView(0, false, null, menu)));
        drinks(order);
        assertEquals("Ayran Su Kola Çay Türk Kahvesi", texts(grid, R.id.stockName));
        assertEquals(Color.rgb(52, 152, 219), colour(grid.getAdapter().getView(0, null, grid)));
        assertEquals(Color.rgb(121, 85, 72), colour(menu.getExpandableListAdapter().getChildView(1, 0, false, null, menu)));
        tap(menu, 2);
        // The grid narrows to the two stocks of the tapped row.
        waitFor(() -> texts(grid, R.id.stockName).equals("Çay Türk Kahvesi"));
    }

    /** Job 14: options dialog, kg keypad, package-price keypad and a plain item each add a line through SaveFirstOrder; a portion stays on its own line. */
    @Test
    public void addsItemsByTheirKind() {
        OrderActivity order = open(login("1234"), 3);
        tap(order.findViewById(R.id.listSubProduct), 0);
        AlertDialog options = dialog();
        // Every CompoundButton in tree order: the portions, then the sides with their counts, then
        // the options with prices.
        assertEquals("Yarım 110|Tam 180|1,5 Porsiyon 260|Ayran (1) 15|Kola (1) 35|Acılı 0|Ekstra Lavaş 10", choices(options));
        choose(options, "Yarım", "Ekstra Lavaş");
        saved(order, 3, 1);
        tap(order.findViewById(R.id.listSubProduct), 0);
        // choose with no names accepts the preselection, which the expected lines show as Tam at
        // 180.00 with 1xAyran.
        choose(dialog());
        saved(order, 3, 2);
        // Stock 2 is Köfte, weighed on the kg keypad as 1,5.
        keypad(order, 2, "1", ",", "5");
        saved(order, 3, 3);
        // Stock 4 is Günün Menüsü, given a package price of 120.
        keypad(order, 4, "1", "2", "0");
        saved(order, 3, 4);
        tap(drinks(order), 0);
        saved(order, 3, 5);
        assertEquals("Ayran 15.00 1|Günün Menüsü 120 1|Köfte 600.00 1,5|Adana Kebap 180.00 1 +1xAyran|Adana Kebap Yarım 110 1 +Ekstra Lavaş +1xAyran", lines(3));
        // 15 + 120 + 600 × 1,5 + (180 + 15) + (110 + 10 + 15) gives 1365.00.
        assertEquals("Salon/S3\n1365.00", text(order, R.id.tableCategory));
    }

    /** Job 15: a stock with unit variants offers GetUnitQuantity's variants and adds the chosen one. */
    @Test
    public void addsChosenUnitVariant() {
        OrderActivity order = open(login("1234"), 1);
        tap(drinks(order), 1);
        AlertDialog units = dialog();
        assertEquals("Su '0,5 L' /10.00|Su '1,5 L' /20.00|Su 'Koli 6x0,5 L' /50.00", choices(units));
        choose(units, "Su '1,5 L'");
        saved(order, 1, 1);
        // The chosen variant's barcode is stored on the line.
        assertEquals("8690112", line(1).get("Barcode").getAsString());
        tap(order.findViewById(R.id.listSubProduct), 1);
        choose(dialog());
        saved(order, 1, 2);
        assertEquals("Su 10.00 1|Su 1,5 L 20.00 1", lines(1));
    }

    /** Job 16: each quantity key sets the next line's quantity, count and price factor. */
    @Test
    public void quantityKeysShapeNextLine() {
        OrderActivity order = open(login("1234"), 1);
        GridView grid = drinks(order);
        // Each step gives the key, how often it is pressed, the expected label, and the expected
        // "Quantity Quantity1 PriceFactor OrderNote" of the saved line.
        Object[][] steps = {{R.id.btnQuantity, 2, "1X2", "1 2 1.0 "}, {R.id.btnQuantity1, 1, "0,5X1", "0,5 1 1.0 "},
                {R.id.btnQuantity15, 3, "1,5X3", "1,5 3 1.0 "}, {R.id.btnQuantity2, 2, "2X4", "2 1 2.0 DUBLE"}};
        for (int i = 0; i < steps.length; i++) {
            for (int n = 0; n < (int) steps[i][1]; n++) order.findViewById((int) steps[i][0]).performClick();
            assertEquals(steps[i][2], text(order, R.id.btn_QuantityText));
            tap(grid, 0);
            saved(order, 1, i + 1);
            JsonObject l = line(1);
            assertEquals(steps[i][3], l.get("Quantity").getAsString() + " " + l.get("Quantity1").getAsString() + " "
                    + l.get("PriceFactor").getAsString() + " " + l.get("OrderNote").getAsString());
            // The label returns to "1" after each save, so one step's keys do not carry into the
            // next.
            assertEquals("1", text(order, R.id.btn_QuantityText));
        }
    }

    /** Job 17: the chair label starts from GetChairLast, a tap counts up, the chair list sets the chosen chair. */
    @Test
    public void chairsLabelAndList() {
        seed(4, 2, "{StockCode:'ST012',Quantity:'1',Quantity1:'1',Price:'35',Chair:3}");
        OrderActivity order = open(login("1234"), 4);
        // The label starts at chair 3, the highest chair on the seeded bill.
        waitFor(() -> text(order, R.id.btnChairText).equals("3"));
        order.findViewById(R.id.btnChairLayout).performClick();
        // A tap on the label counts the chair up from 3 to 4.
        assertEquals("4", text(order, R.id.btnChairText));
        order.findViewById(R.id.btnChair).performClick();
        AlertDialog chairs = dialog();
        assertEquals("1|2|3|4|5|6", choices(chairs));
        choose(chairs, "5");
        assertEquals("5", text(order, R.id.btnChairText));
        tap(drinks(order), 0);
        saved(order, 4, 2);
        assertEquals(5, line(4).get("Chair").getAsInt());
    }

    /** Job 18: the person keypad sets the on-screen count, which the next save sends; Sil and İptal take back what they undo. */
    @Test
    public void personKeypadSetsCount() {
        OrderActivity order = open(login("1234"), 1);
        order.findViewById(R.id.btnPersonCount).performClick();
        // 4, 2, then delete leaves 4, which OK accepts.
        for (int key : new int[]{R.id.btn4, R.id.btn2, R.id.edit_delete, R.id.btnOK}) popup().getContentView().findViewById(key).performClick();
        assertEquals("4", text(order, R.id.person_count_number));
        order.findViewById(R.id.btnPersonCount).performClick();
        // 9 followed by cancel drops the typed digit and keeps the count at 4.
        for (int key : new int[]{R.id.btn9, R.id.btnCancel}) popup().getContentView().findViewById(key).performClick();
        tap(drinks(order), 0);
        saved(order, 1, 1);
        assertEquals(4, bill(1).get("TablePersonCount").getAsInt());
    }

    /** Job 19: the customer list shows letters and each letter's people; the picked PersonCode goes with the save. */
    @Test
    public void customerPickGoesWithSave() {
        OrderActivity order = open(login("1234"), 1);
        order.findViewById(R.id.btnCari).performClick();
        AlertDialog cari = dialog();
        ListView letters = cari.findViewById(R.id.letter_list), people = cari.findViewById(R.id.person_List);
        // The people list fills after a server reply, so the test waits for its adapter before
        // reading it.
        waitFor(() -> people.getAdapter() != null);
        assertEquals("A B C", texts(letters, R.id.letterText));
        assertEquals("Ahmet Yılmaz Ali Demir", texts(people, R.id.personname));
        // Letter position 1 is B, so only the people under B are listed.
        tap(letters, 1);
        waitFor(() -> texts(people, R.id.personname).equals("Burcu Kaya Berk Şahin"));
        tap(people, 1);
        choose(cari);
        tap(drinks(order), 0);
        saved(order, 1, 1);
        // C004 is the PersonCode of the second person under B.
        assertEquals("C004", bill(1).get("PersonCode").getAsString());
    }

    private GridView drinks(OrderActivity order) {
        GridView grid = order.findViewById(R.id.listSubProduct);
        // Group position 1 is İçecekler, whose stocks all begin with Ayran.
        tap(order.findViewById(R.id.lstProduct), 1);
        waitFor(() -> texts(grid, R.id.stockName).startsWith("Ayran"));
        return grid;
    }

    private static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, String... options) {
        // Each option is found by text prefix and checked, then OK is pressed and the test waits
        // until the dialog closes.
        for (String option : options) ((CompoundButton) find(dialog.getWindow().getDecorView(), option)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static String choices(AlertDialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Appends the text of each CompoundButton, with "|" between them, in depth-first order.
        if (v instanceof CompoundButton) out.append(out.length() > 0 ? "|" : "").append(((CompoundButton) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private void keypad(OrderActivity order, int stock, String... keys) {
        tap(order.findViewById(R.id.listSubProduct), stock);
        waitFor(() -> popup() != null && popup().isShowing());
        View pad = popup().getContentView();
        // Keys are found by their text, so "," reaches the comma key.
        for (String key : keys) find(pad, key).performClick();
        pad.findViewById(R.id.kbtnOK).performClick();
    }

    private void seed(int table, int persons, String line) {
        ask("SaveFirstOrder", JsonObject.class, "data", "{TableId:'" + table + "',PersonalId:'11',TablePersonCount:'" + persons
                + "',OrderList:[" + line + "]}");
    }

    private JsonObject bill(int table) {
        return ask("GetTableOrder", JsonObject.class, "id", String.valueOf(table));
    }

    /** Waits until the stand-in's bill has the given number of lines and the title shows its total. */
    private void saved(OrderActivity order, int table, int lines) {
        // Both sides are polled: the bill must have the line count, and the title must end with
        // the bill's Total, so the screen has caught up too.
        waitFor(() -> {
            JsonObject bill = bill(table);
            return bill.has("OrderList") && bill.getAsJsonArray("OrderList").size() == lines
                    && text(order, R.id.tableCategory).endsWith("\n" + bill.get("Total").getAsString());
        });
    }

    private JsonObject line(int table) {
        // Returns the first line, which is the newest one.
        return bill(table).getAsJsonArray("OrderList").get(0).getAsJsonObject();
    }

    private String lines(int table) {
        StringBuilder out = new StringBuilder();
        bill(table).getAsJsonArray("OrderList").forEach(e -> {
            JsonObject l = e.getAsJsonObject();
            // The portion name is added only when the line has one. Options follow as " +name" and
            // sides as " +countxname".
            out.append(out.length() > 0 ? "|" : "").append(l.get("StockName").getAsString())
                    .append(l.has("PortionName") ? " " + l.get("PortionName").getAsString() : "")
                    .append(" ").append(l.get("Price").getAsString()).append(" ").append(l.get("Quantity1").getAsString());
            l.getAsJsonArray("StockDetails").forEach(o -> out.append(" +").append(o.getAsJsonObject().get("Detail").getAsString()));
            l.getAsJsonArray("StockWithSales").forEach(o -> out.append(" +").append(o.getAsJsonObject().get("Quantity").getAsString())
                    .append("x").append(o.getAsJsonObject().get("Detail").getAsString()));
        });
        return out.toString();
    }

    private static void tap(AdapterView<?> list, int position) {
        // Same offset as in OrderActionsTest; a row that is not attached is built through the
        // adapter, and the adapter's id is passed along.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(v != null ? v : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(AdapterView<?> list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh through the adapter, so rows off screen are included. Rows
            // without the id view are skipped.
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(id) != null) out.append(out.length() > 0 ? " " : "").append(text(v, id));
        }
        return out.toString();
    }

    private static int colour(View v) {
        // Throws ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(OrderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // Returns the latest popup without waiting, or null if none has opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
