/*
 * Shows a waiter's tables for one table group as a three-column grid of buttons, loaded over HTTP
 * from a server whose address is read from a file. LoadTableTypes fetches the group names once per
 * instance, then the tables of the group at index groupID, and rebuilds the grid; the drawer menu
 * and the search box change what it shows. A tap on a table opens OrderActivity with the session
 * extras, and a long press on a table with an open order opens an actions dialog: info, note, bill
 * print, delivery, move and service charge. The listeners write the chosen table into shared
 * fields (tableId, orderNo, orderNote and others), and the background tasks read those fields.
 * Most tasks finish by restarting the activity with its own intent so the grid reloads, and moving
 * a table takes two taps linked by transfered and changedTableId.
 */
package com.example.dinosoft.resposgarson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.dinosoft.resposgarson.Model.FullTableModel;
import com.example.dinosoft.resposgarson.contants.FileHelper;
import com.example.dinosoft.resposgarson.util.JSONHttpClient;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All screen state lives in instance fields that listeners write and AsyncTasks read, so a task
 * acts on whichever table was last selected when it runs.
 */
public class TableActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private LinearLayout tablelay;
    private EditText editText;

    private SwipeRefreshLayout swipeLayout;
    Button btn;
    List<String> listitem;

    /**
     * Group names from the server; null means not loaded yet, groupID indexes into it, and it is
     * fetched only once per activity instance.
     */
    private String[] tablesGroup;
    /**
     * Tables of the current group as the server returned them; the search filter replaces the
     * array with its matches, and button() indexes it by 1-based grid position minus one.
     */
    FullTableModel[] fullTables;
    Menu menu;
    int count;
    int number;
    /**
     * Anchor view for the printer-number popup, set by the bill-print button before GetAddition
     * runs.
     */
    View additionView;
    private Button additionPrintbtn;
    private Button teslimEtBtn;
    private Button noteBtn;
    private Button moveTable;
    private TextView text_note;
    String userGroupId;
    AlertDialog dialog;
    /**
     * Printer number sent as the "printer" parameter by Orderprint; it starts at "1", so a print
     * that skips the popup sends 1.
     */
    String countsA = "1";
    /**
     * Receives countsA when the printer popup's OK button is pressed.
     */
    String aPrinter = "1";
    private Button serviceChargeBtn;

    private PopupWindow pwTableInfo;

    /**
     * Printer-number keypad popup; the OK and Cancel handlers dismiss it.
     */
    private PopupWindow pwCount;

    /**
     * Index into tablesGroup, taken first from the intent and later from the drawer item id minus
     * one.
     */
    int groupID = 0;
    String tableName="";
    String tableNameO="";
    String tableTotal="";
    int tableId =0;
    /**
     * Source table of a pending move; 0 while transfered is false means no move is pending.
     */
    int changedTableId = 0;
    String priceTypeNameId =  "";
    String groupName="";
    String total="";
    String createdOn="";
    String personalName="";
    String personalId="0";
    String userName="";
    String orderNo="";
    String orderNote="";
    String personCount="";
    /**
     * True between picking "move" in the actions dialog and confirming or cancelling; while it is
     * true, a tap on a table picks the move target instead of opening the order screen.
     */
    Boolean transfered = false;
    Boolean isAdditionPrint = false;
    String conIp = "";
    Boolean isprint = false;
    String ss = "";
    String PosLocation = "";
    String BranchCode = "";
    String conName = "";
    Boolean isPersonCount = false;
    /**
     * Server answer from GetAddition; 1 means the user is asked for a printer number before the
     * bill prints.
     */
    long isMobilAdditionPrinter = 0;
    /**
     * Wires the toolbar, drawer, search box and pull-to-refresh, reads the session extras and
     * server address, and then starts the first load; the extras are read without null checks, so
     * the activity has to be started with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        tablelay = findViewById(R.id.table_layout);
        editText = findViewById(R.id.txtEditSearch);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Clearing the search reloads from the server instead of restoring a local copy,
                // because each filtering pass overwrites fullTables.
                if (TextUtils.isEmpty(s)) {
                    new LoadTableTypes().execute();

                } else
                {
                    // Keeps the tables whose name or order note contains the query once spaces are
                    // removed and case is ignored; for example, query "b 1" becomes "B1" and
                    // matches a table named "B12".
                    tablelay.removeAllViews();
                    List<FullTableModel> updatedValues = new ArrayList<FullTableModel>();

                    for (int i = 0; i < fullTables.length; i++){
                        if (fullTables[i].getTableName().replace(" ","").toUpperCase().contains(s.toString().replace(" ","").toUpperCase()) || fullTables[i].OrderNote.replace(" ","").toUpperCase().contains(s.toString().replace(" ","").toUpperCase())){
                            updatedValues.add(fullTables[i]);
                        }
                    }
                    // When nothing matches, the grid stays empty and fullTables keeps its previous
                    // contents, so the next keystroke filters that earlier set.
                    if (updatedValues.size() > 0)
                    {
                        int size = updatedValues.size();
                        FullTableModel[] tmpArray = new FullTableModel[size];
                        // The matches replace fullTables, which button() and the long-press
                        // listener read; each extra character therefore filters the already
                        // narrowed set.
                        fullTables = updatedValues.toArray(tmpArray);
                        tablelay.addView(tableLayout(fullTables.length));
                    }
                }
            }
        });
        listitem = new ArrayList<>();
        swipeLayout = findViewById(R.id.swiperefresh);
        // The spinner is hidden right after the reload starts, without waiting for the network
        // response.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                 new LoadTableTypes().execute();
                swipeLayout.setRefreshing(false);
            }
        });
         // Session values passed on from the previous screen; they are forwarded again to
         // OrderActivity when a table is tapped.
         personalId = getIntent().getExtras().getString("personalId");
         userName = getIntent().getExtras().getString("userName");
        userGroupId = getIntent().getExtras().getString("userGroupId");
        isPersonCount = getIntent().getExtras().getBoolean("isPersonCount");
        PosLocation = getIntent().getExtras().getString("PosLocation");
        BranchCode = getIntent().getExtras().getString("BranchCode");
        groupID = getIntent().getExtras().getInt("groupID");
        conIp = "http://" + FileHelper.readFromFile(this);
        new LoadTableTypes().execute();
        // Keeps the search field from opening the soft keyboard when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * Back always goes to MainActivity rather than to the previous back-stack entry, and finish()
     * removes this instance first.
     */
    @Override
    public void onBackPressed() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                finish();
                startActivity(intent);
    }


    /**
     * Fills the toolbar menu from R.menu.table; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.table, menu);
        return true;
    }

    /**
     * Drawer item ids are the group index plus one (see addMenuItemInNavMenuDrawer), so the third
     * group has id 3 and maps to groupID 2 before the reload.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        groupID = item.getItemId() - 1;
        new LoadTableTypes().execute();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Lays out tableCount buttons three per row and puts the remainder on a final row; with 7
     * tables, rows = 2 hold cells 1–6 and the last row holds cell 7, and when the count divides by
     * 3 an empty last row is still added.
     */
    private TableLayout tableLayout(int tableCount) {
        TableLayout table = new TableLayout (this );
        table.setStretchAllColumns(true );
        table.setPadding(0, 20, 0, 0);

        int rows = tableCount / 3;
        int elementsInLastRow = tableCount % 3;

        for (int i = 0; i < rows; i++ ) {
            TableRow row = createOneFullRow(i * 3);
            table.addView(row);
        }

        TableRow lastRow = createLeftOverCells(elementsInLastRow, tableCount);
        table.addView(lastRow);

        return table;
    }

    /**
     * Builds the final partial row; its cells are numbered after the full rows.
     */
    private TableRow createLeftOverCells(int elementsInLastRow, int tableCount) {
        TableRow lastRow = new TableRow(this );
        lastRow.setPadding(0, 0, 0, 0);

        // The offset is the number of cells already placed; with 7 tables and 1 leftover, the
        // offset is 6 and the single cell is labelled "7".
        int offset = tableCount - elementsInLastRow;

        for (int i = 1; i <= elementsInLastRow; i++ ) {
            Button btn = button(String.valueOf(i + offset));
            lastRow.addView(btn);
        }

        return lastRow;
    }

    /**
     * i is the number of cells before this row, so the row holds 1-based positions i+1 to i+3; for
     * example, row index 1 passes i = 3 and gets 4, 5, 6.
     */
    private TableRow createOneFullRow(int i) {
        TableRow tableRow = new TableRow(this );
        tableRow.setPadding(0, 0, 0, 20);

        for (int j = 1; j <= 3; j++ ) {
            Button button = button(String.valueOf(i + j));
            tableRow.addView(button);
        }

        return tableRow;
    }

    /**
     * Builds one table button from fullTables[position − 1], where the text is the grid position
     * and not the table id; as a side effect it overwrites btn, tableId, priceTypeNameId and
     * isAdditionPrint, so after a full grid build those fields hold the last table's values.
     */
    private Button button(String text){
        btn = new Button(this);
        FullTableModel tableModel = fullTables[Integer.valueOf(text) - 1];
        tableId = tableModel.getTableId();
        priceTypeNameId = tableModel.PriceNameId;
        String tableTag = tableModel.getTableName();
        String table_total = tableModel.getTableTotal();

        // The lira sign is appended only to a real total, skipping null, empty and the literal
        // text "null".
        if (table_total != null && !table_total.isEmpty() && !table_total.equals("null")) {
            table_total += " ₺";
        }
        TableRow.LayoutParams layoutparams = new TableRow.LayoutParams();
        layoutparams.rightMargin = DisplayHelper.dpToPixel(7, getBaseContext());
        layoutparams.leftMargin = DisplayHelper.dpToPixel(7, getBaseContext());
        btn.setLayoutParams(layoutparams);
        isAdditionPrint = tableModel.getIsPrintAddition();
        // The button's view id is the table id, and both listeners read it back with getId().
        btn.setId(tableId);
        btn.setBackgroundColor(Color.rgb(214, 215, 215));
        btn.setTransformationMethod(null);
        String color1 = "<font color='#FFFF00'>";
        // The font size for the secondary lines comes from the R.string._3 resource.
        String color2 = "<font color='#FFFFFF'  size=" + getString(R.string._3) + ">";
        String secondline = color1 + table_total  + "</font>";
        String thirdline = color2 + tableModel.getPersonUserName() + "</font>";
        String fourthline = "";
        if(tableModel.Hour != null && !tableModel.Hour.isEmpty()) {
             fourthline = "<font color='#FFFFFF' size=" + getString(R.string._3) + ">" + tableModel.getCreatedOn() + "/" + tableModel.Hour + "</font>";
        }
        else{
            fourthline = "";
        }
        String fifthline = "";
        // The guest-count line appears only when the count parses to a non-zero number; parseInt
        // throws on non-numeric text.
        if(tableModel.TablePersonCount != null && Integer.parseInt(tableModel.TablePersonCount) != 0) {
            fifthline = "<font color='#FFFFFF'>"+"k.s: " + tableModel.TablePersonCount + "</font>";
        }
        // Five HTML lines rendered by Html.fromHtml: table name, total in yellow, user name,
        // date/hour, and guest count, with empty lines for missing parts.
        String text_button = "<html><body><small>" + tableTag + " <small/><br/>" +
                             "<small>" + secondline + " </small><br/>" +
                              "<small>" + thirdline + " </small><br/>" +
                              "<small>" + fourthline + " </small><br/>"+
                              "<small>" + fifthline + " </small>"+
                              "</body><html>";
        btn.setText(Html.fromHtml(text_button));
        // The unkeyed tag carries the price type id and the R.string._1 tag carries the bare table
        // name; the click listener reads both back.
        btn.setTag(priceTypeNameId);
        btn.setTag(R.string._1, tableTag);
        // Background rules: grey by default, a rounded drawable for an open order whose bill is
        // not printed, and green with a small icon above the text once the bill is printed.
        if(tableModel.getOrderNo() > 0 && !isAdditionPrint){
            btn.setBackgroundResource(R.drawable.button_radius);
        }
        if(isAdditionPrint){
            btn.setBackgroundColor(Color.rgb(0, 168, 107));
            // The icon bitmap is scaled to 20×20 pixels before it is set as the top compound
            // drawable.
            Bitmap  originalBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.makefg)).getBitmap();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 20, 20, true);
            BitmapDrawable drawable = new BitmapDrawable( getResources(), resizedBitmap);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        btn.setTextColor(Color.WHITE);

        btn.setTextSize(20);
        // One long-click and one click listener instance are shared by every table button.
        btn.setOnLongClickListener(tableButtonOnlongClickListener);
        btn.setOnClickListener(tableButtonOnClickListener);

        return btn;

    }

    /**
     * Adds one drawer item per group name, but only while the menu is empty, so later reloads do
     * not duplicate items; menu.add(group i, id i+1, order 1, title) gives the id that
     * onNavigationItemSelected turns back into an index.
     */
    private void addMenuItemInNavMenuDrawer(){
        NavigationView navView = findViewById(R.id.nav_view);
        Menu menu = navView.getMenu();
        if(menu.size() == 0) {
            for (int i = 0; i < listitem.size(); i++) {
                menu.add(i,i+1, 1, listitem.get(i));
            }
        }

       navView.invalidate();
    }

    /**
     * Same fill rule as the drawer version, applied to the menu passed in.
     */
    private void addMenuItemInNavTable(Menu menu){
        if(menu.size() == 0) {
            for (int i = 0; i < listitem.size(); i++) {
                menu.add(i,i+1, 1, listitem.get(i));
            }
        }
    }


    private View.OnLongClickListener tableButtonOnlongClickListener = new View.OnLongClickListener() {
                // Finds the pressed table's entry with an open order and copies its details into
                // the shared fields that the actions dialog and its tasks read; orderNo is reset
                // to "" first, so a table with no order leaves it empty.
                @Override
                public boolean onLongClick(View v)
                {
                    Button button = (Button) v;
                    tableId = button.getId();
                    // Holds the current group's name for the info dialog.
                    groupName = tablesGroup[groupID];
                    orderNo = "";
                    for (int i = 0; i < fullTables.length; i++) {
                        if(fullTables[i].getTableId() == tableId && fullTables[i].getOrderNo() != 0){
                            createdOn = fullTables[i].getCreatedOn();
                            total = fullTables[i].getTotal();
                            personalName = fullTables[i].getPersonUserName();
                            tableName = fullTables[i].getTableName();
                            tableNameO = fullTables[i].getTableName();
                            tableTotal =fullTables[i].getTableTotal();
                            orderNo =  String.valueOf(fullTables[i].getOrderNo());
                            orderNote =  String.valueOf(fullTables[i].OrderNote);
                            isprint = fullTables[i].getIsPrintAddition();
                            break;
                        }
                    }
                    // Only a table whose order number is a non-zero number gets the actions
                    // dialog.
                    if(orderNo != null && !orderNo.isEmpty() && !orderNo.equals("null") && Long.valueOf(orderNo) != 0){
                        initiatePopupWindowV2(v);
                        // Consumed, so the click that follows the press does not open the order screen.
                        return true;
                    }
                    // Not consumed: on a free table the click that follows still opens the order screen.
                    return false;
                }
            };

    /**
     * Asks the server whether a printer number must be chosen; on an answer of 1 it shows the
     * keypad popup anchored at additionView, and otherwise it prints right away with the current
     * countsA.
     */
    public class GetAddition extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient client = new JSONHttpClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            isMobilAdditionPrinter = client.Get(conIp + "/Android/GetAdditionMobilPrinter", params, long.class);

            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * onPostExecute already runs on the UI thread, so runOnUiThread runs the block at once.
         */
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if(isMobilAdditionPrinter == 1){
                        printerPopupWindow(additionView);
                    }else {
                        new Orderprint().execute();
                    }
                }
            });
        }}

    // Order print
    class Orderprint extends AsyncTask<String, String, String> {
        /**
         * Sends the bill-print request for orderNo with countsA as the printer, clears any pending
         * move, and then restarts the activity so the grid shows the printed state.
         */
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient client = new JSONHttpClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("orderNo", String.valueOf(orderNo)));
            params.add(new BasicNameValuePair("printer", String.valueOf(countsA)));
            client.Get(conIp + "/Android/AdditionPrintAction", params, String.class);

            // The move state is reset here, on the background thread, before onPostExecute runs.
            transfered = false;
            changedTableId = 0;
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılıdır.",Toast.LENGTH_SHORT).show();
                    // Restarting with getIntent() keeps the same extras, so the new instance
                    // reloads the same session; the other action tasks use the same pattern.
                    finish();
                    startActivity(getIntent());
                }
            });
        }

    }
    // Table Change
    class TableChange extends AsyncTask<String, String, String> {
        /**
         * Moves the order from changedTableId, the source chosen in the actions dialog, to
         * tableId, the table tapped last; it then clears the move state and restarts.
         */
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONHttpClient client = new JSONHttpClient();
            params.add(new BasicNameValuePair("changedTable", String.valueOf(changedTableId)));
            params.add(new BasicNameValuePair("transferedTable", String.valueOf(tableId)));
            client.Get(conIp + "/Android/TableChange", params, String.class);

            transfered = false;
            changedTableId = 0;
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Masa Transferi Başarı İle Gerçekleştirilmiştir.",Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(getIntent());
                }
            });
        }

    }
    //Teslim Et
    class TeslimEt extends AsyncTask<String, String, String> {
        /**
         * Reports order orderNo as delivered and then restarts the screen.
         */
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient client = new JSONHttpClient();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("orderNo", String.valueOf(orderNo)));
            client.Get(conIp + "/Android/SaveOrderDelivered", params, String.class);
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılıdır.",Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(getIntent());
                }
            });
        }

    }
    /**
     * Sends the edited note for orderNo; the response is parsed as a String[] and then discarded,
     * and the screen restarts without a toast.
     */
    class SaveOrderNote extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONHttpClient client = new JSONHttpClient();
            params.add(new BasicNameValuePair("note", orderNote));
            params.add(new BasicNameValuePair("orderNo", orderNo));
           client.Get(conIp + "/Android/SaveOrderNote", params, String[].class);
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                    startActivity(getIntent());
                }
            });
        }

    }
    /**
     * Converts dp to pixels with the display density, which is read from the first caller's
     * context and then cached in a static field; at density 1.5, 7 dp gives 10.5, which the int
     * cast truncates to 10.
     */
    private static class DisplayHelper
    {
        private static Float scale;

        public static int dpToPixel(int dp, Context context)
        {
            if (scale == null)
                scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale);
        }
    }

    /**
     * Loads the group names on the first run only, then the tables of the group at groupID by
     * name, and rebuilds the grid and title on the UI thread.
     */
    class LoadTableTypes extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The literal text "null" for PosLocation is replaced with location "1".
            if(!"null".equals(PosLocation)) {
                params.add(new BasicNameValuePair("posLocation", PosLocation));
            }
            else{
                params.add(new BasicNameValuePair("posLocation", "1"));
            }
            params.add(new BasicNameValuePair("branchCode", BranchCode));
            JSONHttpClient client = new JSONHttpClient();
            // Group names and drawer titles are filled together, once per instance; later runs
            // reuse both.
            if(tablesGroup == null) {

                tablesGroup = client.Get(conIp + "/Android/GetTableGroup", params, String[].class);

                count = tablesGroup.length;

                for(int i=0;i< count;i++){
                    listitem.add(tablesGroup[i]);
                }

            }
            // Needs groupID to be inside tablesGroup's range; an empty group list skips the table
            // fetch and leaves the grid empty.
            if( tablesGroup.length != 0) {
                groupName = tablesGroup[groupID];
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("groupName",groupName));
                fullTables = client.Get(conIp + "/Android/GetTable",params2, FullTableModel[].class);
                number = fullTables.length;
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The title reads "user - group" and the grid is rebuilt from the freshly
                    // fetched fullTables.
                    tablelay.removeAllViews();
                    if( tablesGroup.length != 0) {
                        setTitle(userName  + " - " + tablesGroup[groupID] );
                        addMenuItemInNavMenuDrawer();
                        tablelay.addView(tableLayout(fullTables.length));
                    }
                }
            });
        }
    }

    /**
     * Confirmation for a pending move: Yes runs TableChange, and No clears the move state.
     */
    public void tableChange() {

        new AlertDialog.Builder(this)
                .setMessage("Masa Transfer Edilecek.Emin misiniz?")
                .setPositiveButton("Evet", dialogClickListenerTableChange )
                .setNegativeButton("Hayır", dialogClickListenerTableChange )
                .show();
    }

    /**
     * Note editor pre-filled with orderNote; dialogClickListenerOk reads text_note, so this dialog
     * must be the one currently shown when OK is pressed.
     */
    public void tableNotePopup() {
        View alertLayout = getLayoutInflater().inflate(R.layout.order_table_note, null);
        text_note = alertLayout.findViewById(R.id.orderNote);
        text_note.setText(orderNote);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Masa Notu");
        alert.setView(alertLayout);
        alert.setPositiveButton("Tamam", dialogClickListenerOk);
        dialog = alert.create();
        dialog.show();
    }

    /**
     * Fills the info layout from the fields set by the last long press, each value prefixed with
     * ":", and shows that layout inside an AlertDialog.
     */
    public void tableInfo() {

        View alertLayout =getLayoutInflater().inflate(R.layout.table_info, null);

        pwTableInfo = new PopupWindow(alertLayout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        pwTableInfo.setBackgroundDrawable( new ColorDrawable( Color.WHITE ) );
        TextView groupText=alertLayout.findViewById(R.id.categoryCopy);
        groupText.setText(":"+groupName);
       TextView totalText=alertLayout.findViewById(R.id.totalCopy);
        totalText.setText(":"+total);
        TextView dateText=alertLayout.findViewById(R.id.orderDateCopy);
       dateText.setText(":"+createdOn);
        TextView personalText=alertLayout.findViewById(R.id.personalCopy);
        personalText.setText(":"+personalName);
        TextView orderNoText=alertLayout.findViewById(R.id.orderNoCopy);
        orderNoText.setText(":"+orderNo);
        TextView tableText=alertLayout.findViewById(R.id.tableCopy);
        tableText.setText(":"+tableName);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Masa Bilgileri");
        alert.setView(alertLayout);
        alert.setNegativeButton("Tamam", dialogClickListenerOk);
        dialog = alert.create();
        dialog.show();
    }
    /**
     * Yes leaves for MainActivity and finishes this screen; No does nothing.
     */
    DialogInterface.OnClickListener dialogClickListenerExit = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    finish();
                    startActivity(intent);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Both answers reset the move state: Yes through TableChange after its request, No right here.
     */
    DialogInterface.OnClickListener dialogClickListenerTableChange = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    new TableChange().execute();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    transfered = false;
                    changedTableId = 0;
                    break;
            }
        }
    };
    /**
     * Only the positive button is handled: it saves the edited note in orderNote and sends it.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    orderNote = text_note.getText().toString();
                    new SaveOrderNote().execute();
                    dialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Shows a numeric keypad popup for the printer number; digits append to the text field and to
     * countsA, and OK starts Orderprint, which sends countsA; any exception while building the
     * popup is printed and the popup step is skipped.
     */
    private void printerPopupWindow(View view){
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Inflate the custom layout/view
            View customView = inflater.inflate(R.layout.layout_person_count,null);
           pwCount = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            pwCount.setBackgroundDrawable( new ColorDrawable( Color.WHITE ) );
            // Display the popup window
            pwCount.showAtLocation(view, Gravity.CLIP_HORIZONTAL, 0, 0);
            // Get the widgets reference from custom view
             EditText printer_text = customView.findViewById( R.id.percon_count_text);
            Button btn1 = customView.findViewById( R.id.btn1);
            Button btn2 = customView.findViewById( R.id.btn2);
            Button btn3 = customView.findViewById( R.id.btn3);
            Button btn4 = customView.findViewById( R.id.btn4);
            Button btn5 = customView.findViewById( R.id.btn5);
            Button btn6 = customView.findViewById( R.id.btn6);
            Button btn7 = customView.findViewById( R.id.btn7);
            Button btn8 = customView.findViewById( R.id.btn8);
            Button btn9 = customView.findViewById( R.id.btn9);
            Button btn0 = customView.findViewById( R.id.btn0);
            Button ok = customView.findViewById( R.id.btnOK);
            Button cancel = customView.findViewById( R.id.btnCancel);
            ImageButton delete = customView.findViewById( R.id.edit_delete);

            // Digit buttons append their label to the entered printer number
            btn1.setOnClickListener(new View.OnClickListener() {
                // Each digit handler sets countsA to the current text plus the pressed label; for
                // example, text "1" and key "2" give "12".
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);

                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = printer_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countsA = editable + countNum;
                    printer_text.setText(countsA);
                }
            });
            // OK does nothing while the field is empty, so the popup stays open until a number is
            // entered or Cancel is pressed.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!printer_text.getText().toString().isEmpty()){
                        // countsA itself is kept, and clearing the field does not change it, so
                        // Orderprint still sends the entered number.
                        aPrinter = countsA;
                        printer_text.setText("");
                        pwCount.dismiss();
                        new Orderprint().execute();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwCount.dismiss();
                }
            });
            // Removes the last character and syncs countsA with what remains; on an empty field
            // nothing happens.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        int cursorPosition = printer_text.getText().length();
                        if (cursorPosition > 0) {
                            printer_text.getText().delete(cursorPosition - 1,cursorPosition);
                            countsA = printer_text.getText().toString();
                        }
                   }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Actions dialog for an occupied table; each button dismisses it first, then opens a follow-up
     * dialog or starts a task that uses the fields set by the long press.
     */
    private void initiatePopupWindowV2( View view) {
        View alertLayout = getLayoutInflater().inflate(R.layout.activity_popup, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Masa İşlemleri");
        alert.setView(alertLayout);
        dialog = alert.create();
        dialog.show();
        Button  s_info = alertLayout.findViewById( R.id.buttonInfo);
        s_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tableInfo();
            }
        });
        noteBtn = alertLayout.findViewById( R.id.noteBtn);
        noteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tableNotePopup();
            }
        });
        additionPrintbtn = alertLayout.findViewById( R.id.additionPrintbtn);
        additionPrintbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The pressed dialog button becomes the anchor view for the printer popup.
                additionView = v;
                new GetAddition().execute();
            }
        });

        teslimEtBtn = alertLayout.findViewById( R.id.teslimEtBtn);
        teslimEtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new TeslimEt().execute();
            }
        });
        // The move's first step: it records the current table as the source and sets transfered,
        // so the next tap on a different table asks for confirmation.
        moveTable = alertLayout.findViewById( R.id.moveTable);
        moveTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changedTableId = tableId;
                transfered = true;
                Toast.makeText(getApplicationContext(), "Lütfen transfer etmek istediğiniz masayı seçiniz!",Toast.LENGTH_SHORT).show();
            }
        });

        serviceChargeBtn = alertLayout.findViewById(R.id.serviceChargeBtn);
        serviceChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SetServiceCharge().execute();
            }
        });

    }

    /**
     * Reads the table id and tags back from the tapped button; in move mode the table becomes the
     * target, and otherwise it opens OrderActivity.
     */
    private View.OnClickListener tableButtonOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    // tableName gets the button's full rendered text, all lines included, for the
                    // "message" extra, while tableNameO gets the bare name from the keyed tag.
                    tableName = button.getText().toString();
                    tableId = button.getId();
                    // The tag is compared to "" by reference, so only a tag that is that same
                    // string object is skipped.
                    if (button.getTag() != null && button.getTag() !="") {
                        priceTypeNameId = button.getTag().toString();
                    }
                    tableNameO = button.getTag(R.string._1).toString();
                    if(transfered){
                        // Tapping the source table again shows a warning and leaves the move
                        // pending.
                        if(changedTableId != tableId){
                            tableChange();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Dikkat! Transfer için geçerli masa seçiniz!",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), OrderActivity.class);
                        intent.putExtra("tableId", String.valueOf(button.getId()));
                        intent.putExtra("personalId", String.valueOf(personalId));
                        intent.putExtra("userGroupId", String.valueOf(userGroupId));
                        intent.putExtra("BranchCode", BranchCode);
                        intent.putExtra("PosLocation", PosLocation);
                        intent.putExtra("isPersonCount", isPersonCount);
                        intent.putExtra("userName", String.valueOf(userName));
                        // orderNo and isprint come from fields that the long-press listener
                        // writes, not from this button.
                        intent.putExtra("tableOrderNo", String.valueOf(orderNo));
                        intent.putExtra("message", tablesGroup[groupID] + "/" + tableName);
                        intent.putExtra("tableName", tablesGroup[groupID] + "/" + tableNameO);
                        intent.putExtra("isPrint", isprint);
                        intent.putExtra("groupID", groupID);
                        intent.putExtra("priceTypeNameId", priceTypeNameId);
                        // finish() runs before startActivity, so this screen is not kept on the
                        // back stack.
                        finish();
                        startActivity(intent);
                    }
                }
            };


    // Service Charge
    public class SetServiceCharge extends AsyncTask<String, String, String> {
        /**
         * Applies a service charge to tableId on behalf of personalId, then restarts the screen.
         */
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient client = new JSONHttpClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tableId", String.valueOf(tableId)));
            params.add(new BasicNameValuePair("personalId", String.valueOf(personalId)));
            client.Get(conIp + "/Android/SetServiceCharge", params, String.class);
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılıdır.",Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(getIntent());
                }
            });
        }
    }

}
