/*
 * Runs the order-entry screen for one table against an HTTP server whose base URL FileHelper
 * supplies. Each request is an AsyncTask. Its doInBackground writes shared activity fields such as
 * stocks, barcodeModel, orderModel, additionModel and the option lists, and its onPostExecute
 * rebuilds an adapter or opens a dialog, so the steps hand data on through those fields. A grid
 * tap flows through GetUnitQuantity or GetBarcodeStock, then a keypad or options dialog, and ends
 * in refreshListView, which prepends a line to orderList and posts it with SaveFirstOrder. Saving
 * reloads the table in SaveOrders, then SaveOrders1 posts every line and returns to TableActivity.
 */
package com.example.dinosoft.resposgarson;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dinosoft.resposgarson.Model.AdditionModel;
import com.example.dinosoft.resposgarson.Model.CategoryModel;
import com.example.dinosoft.resposgarson.Model.OrderModel;
import com.example.dinosoft.resposgarson.Model.PersonModel;
import com.example.dinosoft.resposgarson.Model.ScreenModel;
import com.example.dinosoft.resposgarson.Model.StockDetailsModel;
import com.example.dinosoft.resposgarson.Model.StockModel;
import com.example.dinosoft.resposgarson.Model.StockPriceTypeModel;
import com.example.dinosoft.resposgarson.contants.FileHelper;
import com.example.dinosoft.resposgarson.util.AlphabeticalAdapter;
import com.example.dinosoft.resposgarson.util.JSONHttpClient;
import com.example.dinosoft.resposgarson.util.ListViewAdapterOrder;
import com.example.dinosoft.resposgarson.util.ListViewAdapterStock;
import com.example.dinosoft.resposgarson.util.ListViewCategory;
import com.example.dinosoft.resposgarson.util.ListViewPersonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends Activity {
    /**
     * Chair numbers returned by GetChair. chairTables turns each one into a radio button whose
     * view id is the chair number itself, and setChair reads that id back into btnChairText.
     */
    List<Integer> chairList = new ArrayList<Integer>();
    /**
     * Top-level category names, their colour strings, and a flat list of every subcategory colour
     * across all categories. LoadAllProducts fills them on its first run and hands them to
     * ListViewCategory.
     */
    List<String> listDataHeader;
    List<String> listDataColor;
    List<String> sublistDataColor;
    /**
     * Category name to subcategory names, used by the expandable list for display.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Category id to subcategory ids, in the same order as the names in listDataChild, so
     * onChildClick can turn a child position into a category id. For example, a group whose
     * subcategory ids are [7, 9] maps child position 1 to 9.
     */
    HashMap<Long, List<Long>> listDataChildInteger;
    /**
     * Stocks of the current category that back the grid adapter. LoadAllProducts replaces this
     * list, and it is emptied when search results take over the grid.
     */
    List<StockModel> fullstock = new ArrayList<>();
    /**
     * List form of stockssearch, the full catalogue that LoadAllProductsSearch fetches for name
     * filtering.
     */
    List<StockModel> fullstocksearch = new ArrayList<>();
    /**
     * Unit variants of the tapped stock, from GetUnitQuantity. stockUnitQuantity shows one radio
     * per entry, and dialogUnitClickListenerOk matches the chosen barcode against this list.
     */
    List<StockModel> stockQuaList = new ArrayList<>();
    /**
     * Extras, with-sales items and portions for the stock being added or edited. The option
     * dialogs pair them by index with cbArray, cbWArray, edWArray and rbArray, so they must stay
     * unchanged between building a dialog and confirming it. Each added line resets them to empty
     * lists.
     */
    List<StockDetailsModel> stockDetails = new ArrayList<>();
    List<StockDetailsModel> stockWithDetails = new ArrayList<>();
    List<StockDetailsModel> cbwId = new ArrayList<>();
    List<StockDetailsModel> stockPortions = new ArrayList<>();
    /**
     * Persons for the chosen first letter, shown in the person list of the personcart popup.
     */
    List<PersonModel> listPerson = new ArrayList<>();
    List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
    List<String> letterList = new ArrayList<String>();
    List<CategoryModel> categorySubList = new ArrayList<CategoryModel>();
    List<OrderModel> orderList = new ArrayList<OrderModel>();
    /**
     * First letters fetched by LoadPersonList. A tapped row position indexes this array to pick
     * first_letter.
     */
    String[] letters;
    ListViewCategory adapter;
    ListViewAdapterStock adapterStock;
    ListViewAdapterOrder adapterOrder;
    ListViewPersonAdapter adapterPerson;
    AlphabeticalAdapter adapterLetter;
    /**
     * Persons fetched last. While it is null, LoadPersonList queries by the first entry of
     * letterList; once it is set, the query uses first_letter.
     */
    PersonModel[] personList;
    /**
     * Person count kept as a string. The keypad popups append digits to it as they are typed, so
     * it can briefly hold an unconfirmed value. SaveFirstOrder sends it as TablePersonCount.
     */
    String countPerson = "0";
    /**
     * Last chair number from GetChairLast. It is boxed so that a null reply can be told apart, in
     * which case the chair text stays as it was.
     */
    Integer lastChair = 1;
    Context mContext;
    /**
     * categoryId is the category whose stocks were last requested, with 0 meaning none yet.
     * tempCategoryId is the one the next LoadAllProducts loads, and the group and child clicks set
     * it. ttCategoryId is the id of the last clicked group and is the key onChildClick uses in
     * listDataChildInteger.
     */
    long categoryId = 0;
    long tempCategoryId = 0;
    long ttCategoryId;
    /**
     * categories stays non-null after the first LoadAllProducts, and that is what stops the
     * category tree being fetched again.
     */
    CategoryModel[] categories = null;
    CategoryModel[] subCategories = null;
    /**
     * stocks mirrors the array behind the grid, because grid clicks index it by position. Loading
     * a category and filtering by search both replace it.
     */
    StockModel[] stocks = null;
    /**
     * Full search catalogue. It stays null until LoadAllProductsSearch has run, and the search
     * watcher checks for that before filtering.
     */
    StockModel[] stockssearch = null;
    /**
     * orderModel is the line being saved or edited: refreshListView, the order long press or
     * saveFirstOr set it, and SaveFirstOrder serializes it. barcodeModel is the server's
     * description of the stock behind the current barcode and serves as the template for a new
     * line.
     */
    public OrderModel orderModel;
    public OrderModel barcodeModel;
    /**
     * Table order header from GetTableOrder: order number, total, person count, print flag and
     * price type. It stays null until the first order load; SaveFirstOrder then falls back to
     * orderModel.OrderNo.
     */
    AdditionModel additionModel = null;
    int tempStockId = 0;
    /**
     * quantity is the label of the last pressed quantity button, quantity1 the count or amount
     * entered, and a priceFactor of 2 marks a doubled line. All three return to their defaults
     * after a line is added.
     */
    String quantity = "1";
    String quantity1 = "1";
    double priceFactor = 1;
    /**
     * Table id from the intent extras, sent as id or TableId on most requests.
     */
    public String tableId = "0";
    private ListView order_list;
    private Button btnCari;
    private ExpandableListView listPruductCategory;
    private GridView listSubProduct;
    private Button btnMars;
    private LinearLayout btnPersonCount;
    private Button btnQuantity;
    private Button btnQuantity1;
    private Button btnQuantity15;
    private Button btnQuantity2;
    private Button btnSaveExit;
    private EditText editText;
    private TextView txtCategory;
    private LinearLayout btnChairLayout;
    ArrayList<Long> listCategoryid = new ArrayList<Long>();

    /**
     * Set on every LoadAllProducts run after the first, so onPostExecute installs the category
     * adapter only once and later runs only swap the stock grid.
     */
    boolean IsThere = false;
    boolean IsTherePerson = false;
    /**
     * Tap counters, one per quantity button. Each button shows its label and its counter, as in
     * 1X3, and adding a line resets all four counters.
     */
    int copyQuantity = 0;
    int copyQuantity1 = 0;
    int copyQuantity2 = 0;
    int copyQuantity15 = 0;
    String data = "";
    public String personalId = "0";
    public int groupID = 0;
    String userName = "";
    String stockCode = "0";
    String barcode = "";
    String orderLineTotals = "0";
    String stockDetail = "0";
    TextView productText;
    String productNoteText;
    /**
     * Index into stocks of the last tapped grid cell. refreshListView and the option dialogs use
     * it to write PortionName back to that stock.
     */
    int stockPosition = 0;
    String fileName = "connection.txt";
    public String conIp = "";
    public String searchText;
    /**
     * Inflated person popup view. LoadPersonList looks up its list views here, so btnCari assigns
     * it before starting that task.
     */
    View layout;
    /**
     * Handle to the AlertDialog shown last. Every builder overwrites it and the listeners dismiss
     * through it, so only the newest dialog is reachable from this field.
     */
    AlertDialog dialog;
    AlertDialog dialog1;
    EditText productNote;
    String kg;
    /**
     * Radio buttons of whichever dialog was built last. chairTables, stockDetailsTable,
     * stockDetailsTableOrder and stockUnitQuantity all replace this list, and each of their OK
     * listeners reads whatever list the most recent builder stored.
     */
    ArrayList<RadioButton> rbArray;
    /**
     * Radio buttons of the price type dialog; each one's tag holds a price type Id.
     */
    ArrayList<RadioButton> priceRbArray;
    /**
     * Check boxes for extras and for with-sales items, plus the quantity fields beside the
     * with-sales boxes. They sit at the same indexes as stockDetails and stockWithDetails.
     */
    ArrayList<CheckBox> cbArray;
    ArrayList<CheckBox> cbWArray;
    ArrayList<EditText> edWArray;
    /**
     * Colour string of the selected category, passed to the stock grid adapter. It falls back to
     * "51;51;51" when the category has no usable colour.
     */
    String stocksColor;
    RadioButton rb;
    CheckBox cb;
    CheckBox cbw;
    View v;
    Boolean isPersonCount = false;
    /**
     * Whether the table's bill is printed. It starts from the isPrint extra, and each order load
     * replaces it. While it is true, grid taps and save are refused unless userGroupId is "76".
     */
    private Boolean isprinted;
    String PosLocation = "";
    String BranchCode = "";
    private LinearLayout btnChair;
    private TextView btnChairText;
    private Button btn_QuantityText;
    private PopupWindow pwPersonCount;
    private PopupWindow pwStockKg;
    TextView person_count_number;
    /**
     * first_letter picks which persons LoadPersonList fetches. person_code is the code of the
     * tapped person and is sent as PersonCode with every save.
     */
    String first_letter = "";
    String person_code = "";
    /**
     * ReturnOrderNo holds the integer reply of IsPrintTable or IsTableOpen. ReturnDeletedNo holds
     * the reply of DeleteLinePlug. deleteId is the id these requests send.
     */
    long ReturnOrderNo = 0;
    String ReturnDeletedNo = "";
    long deleteId = 0;
    /**
     * Group expanded last, or -1 for none, so that expanding another group can collapse it.
     */
    private int lastExpandedPosition = -1;
    /**
     * Unit count of the tapped stock. Above 1, the tap first asks for a unit variant, and
     * GetBarcodeStock then skips the options dialog.
     */
    int unitQuantity = 1;
    String userGroupId;
    /**
     * Price type id, sent as priceId or StockPriceNameId. It starts from the extra and is replaced
     * by a non-zero PriceNameId from the server or by a choice in the price type dialog.
     */
    String priceTypeNameId;
    StockPriceTypeModel[] stockPriceTypeModels;
    /**
     * Stocks that match the current search text, rebuilt on every keystroke.
     */
    List<StockModel> searchFullTables = new ArrayList<StockModel>();
    View stockView;


    /**
     * Remembers the tapped person's code; nothing is sent until a save runs.
     */
    private AdapterView.OnItemClickListener PersonListClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            person_code = personList[position].PersonCode;
        }
    };
    /**
     * Loads the persons for the tapped letter. personList is already set by this point, so
     * LoadPersonList takes its first_letter branch.
     */
    private AdapterView.OnItemClickListener ListViewLetterOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            first_letter = letters[position];
            new LoadPersonList().execute();
        }
    };
    /**
     * Item clicks on the category list reload stocks for tempCategoryId, which the group and child
     * listeners set.
     */
    private AdapterView.OnItemClickListener ListViewItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            new LoadAllProducts().execute();
        }
    };
    /**
     * A grid tap records the stock's code, barcode and position for the tasks that follow. It
     * clears any portion name left from an earlier choice, then either asks for a unit variant or
     * fetches the barcode's stock data.
     */
    private AdapterView.OnItemClickListener ListViewStockOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            stockView = view;
            stockCode = stocks[position].getStockCode();
            barcode = stocks[position].getBarcode();
            stockPosition = position;
            stocks[position].PortionName = null;
            unitQuantity = stocks[position].getUnitQuantity();
            // Printed bills are locked for every user group except "76"; btnSaveExit applies the
            // same check.
            if (isprinted && !userGroupId.equals("76")) {
                Toast.makeText(getApplicationContext(), "Adisyon yazdırıldı. Masa işleme kapalı!", Toast.LENGTH_SHORT).show();
            } else {
                // Stocks with more than one unit go through GetUnitQuantity first, whose dialog
                // picks the barcode before GetBarcodeStock runs.
                if (unitQuantity > 1) {
                    new GetUnitQuantity().execute();
                } else {
                    new GetBarcodeStock().execute();
                }
            }
        }
    };
    /**
     * A long press makes the pressed line the current orderModel and copies its stock code and
     * barcode, so the note, delivered and detail actions operate on that line. Returning false
     * leaves the event unconsumed.
     */
    private AdapterView.OnItemLongClickListener ListViewOrderOnLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
            stockCode = orderList.get(position).getStockCode();
            barcode = orderList.get(position).getBarcode();
            orderModel = orderList.get(position);
            initiatePopupWindowV2(view);
            return false;
        }
    };

    /**
     * Shows the action dialog for the long-pressed line. The note button opens orderPopup, the
     * second button posts the line as delivered through TeslimEt, and the detail button loads the
     * line's options through GetStockDetailOrder. Each button dismisses this dialog first, because
     * the follow-up dialog is stored in the same dialog field.
     */
    private void initiatePopupWindowV2(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.stock_click_popup,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ÜRÜN İŞLEMLERİ");
        builder.setView(layout);
        dialog = builder.create();
        dialog.show();
        Button note = layout.findViewById(R.id.noteBtn1);
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orderPopup();
            }
        });
        Button teslim = layout.findViewById(R.id.teslimEtBtn1);
        teslim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new TeslimEt().execute();
            }
        });
        Button detayBtn = layout.findViewById(R.id.btnDetailStok);
        detayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new GetStockDetailOrder().execute();
            }
        });
    }

    /**
     * Edits the note of orderModel. The field is prefilled with the current note, and the OK
     * listener writes the new text back and saves.
     */
    public void orderPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.order_popup,
                null);
        productNote = layout.findViewById(R.id.productNote);
        productNote.setText(orderModel.OrderNote);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ürün Notu");
        builder.setView(layout);
        builder.setPositiveButton("Tamam", dialogClickListenerOkStockPopup);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * On OK, stores the note on the current line and rebuilds the order adapter so the note is
     * shown. It then posts that single line with SaveFirstOrder.
     */
    DialogInterface.OnClickListener dialogClickListenerOkStockPopup = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    productNoteText = productNote.getText().toString();
                    orderModel.OrderNote = productNoteText;
                    adapterOrder = new ListViewAdapterOrder(OrderActivity.this, orderList, tableId, personalId, txtCategory, additionModel, tableName);
                    order_list.setAdapter(adapterOrder);
                    new SaveFirstOrder().execute();
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Takes the tag of the first checked price radio as the new price type and reloads stocks with
     * it. If nothing is checked, the old price type stays and stocks are still reloaded.
     */
    DialogInterface.OnClickListener clickPriceType = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    for (int i = 0; i < priceRbArray.size(); i++) {
                        if (priceRbArray.get(i).isChecked()) {
                            priceTypeNameId = priceRbArray.get(i).getTag().toString();
                            break;
                        }
                    }
                    dialog.dismiss();
                    new LoadAllProducts().execute();
                    break;
            }
        }
    };

    /**
     * Converts dp to pixels using the system display density. For example, 16 dp at densityDpi 320
     * gives 16 × 2 = 32 px, and at 480 gives 48 px. Math.round handles fractions: at 213 dpi, 16 ×
     * 1.33 = 21.3 rounds to 21.
     */
    private int convertDpToPixel(float dp) {
        Resources r = Resources.getSystem();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int px = Math.round(dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * Gives a dialog radio button wrap-content size and 16 dp left and top margins.
     */
    private void setRadioButtonAttributes(RadioButton radioButton) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.setMargins(convertDpToPixel(16f), convertDpToPixel(16f), 0, 0);
        radioButton.setLayoutParams(layoutParams);
    }

    /**
     * Styles a section title with the same margins as the radio buttons and red text.
     */
    private void setTextViewAttributes(TextView textView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.setMargins(convertDpToPixel(16f), convertDpToPixel(16f), 0, 0);
        textView.setTextColor(Color.RED);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the chair dialog: one radio per chair number, with the number as both label and view
     * id so setChair can read it back with getId.
     */
    private void chairTables() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.chair_list,
                null);
        LinearLayout linearLayout = layout.findViewById(R.id.cboxlinear);

        LinearLayout cbDtLayoutT = new LinearLayout(this);
        cbDtLayoutT.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayoutT);
        TextView chairTitle = new TextView(this);
        chairTitle.setText("Sandalye Seçimi");
        setTextViewAttributes(chairTitle);
        cbDtLayoutT.addView(chairTitle);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        linearLayout.addView(radioGroup);
        rbArray = new ArrayList<RadioButton>();

        for (int i = 0; i < chairList.size(); i++) {
            rb = new RadioButton(this);
            rb.setText(chairList.get(i).toString());
            rb.setId(chairList.get(i));
            rbArray.add(i, rb);
            radioGroup.addView(rb);
            setRadioButtonAttributes(rb);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("Tamam", setChair);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the options dialog for a stock being added, in three sections. Portions are radio
     * buttons whose ids are portion Ids. With-sales items are check boxes, each followed by a
     * quantity field. Extras are check boxes. rbArray, cbWArray, edWArray and cbArray are filled
     * in the same order as their model lists, and dialogClickListenerOk relies on that order when
     * it matches by index.
     */
    private void stockDetailsTable() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout cbwDtLayout;
        LinearLayout cbDtLayout;
        View layout = inflater.inflate(R.layout.stock_details,
                null);
        LinearLayout linearLayout = layout.findViewById(R.id.cboxlinear);
        LinearLayout cbDtLayoutT = new LinearLayout(this);
        cbDtLayoutT.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayoutT);
        TextView portionsTitle = new TextView(this);
        portionsTitle.setText("Porsiyonlar");
        setTextViewAttributes(portionsTitle);
        cbDtLayoutT.addView(portionsTitle);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        linearLayout.addView(radioGroup);
        rbArray = new ArrayList<RadioButton>();
        for (int i = 0; i < stockPortions.size(); i++) {
            rb = new RadioButton(this);
            rb.setText(stockPortions.get(i).Detail + " " + stockPortions.get(i).StockDetailPrice);
            rb.setId(stockPortions.get(i).Id);
            rbArray.add(i, rb);
            radioGroup.addView(rb);
            setRadioButtonAttributes(rb);
        }
        // A 2-pixel gray rule with 10 dp above and below separates the sections.
        LinearLayout line = new LinearLayout(this);
        line.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, convertDpToPixel(10), 0, convertDpToPixel(10));
        line.setLayoutParams(params);
        linearLayout.addView(line);

        cbwDtLayout = new LinearLayout(this);
        cbwDtLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbwDtLayout);
        TextView cbwTitle = new TextView(this);
        cbwTitle.setText("Birlikte Satılanlar");
        setTextViewAttributes(cbwTitle);
        cbwDtLayout.addView(cbwTitle);
        cbWArray = new ArrayList<CheckBox>();
        edWArray = new ArrayList<EditText>();
        // Items flagged Selected start checked. Their quantity field starts empty, which the OK
        // listener reads as keeping the item's default Quantity.
        if (stockWithDetails != null) {
            for (int i = 0; i < stockWithDetails.size(); i++) {
                cbw = new CheckBox(this);
                cbw.setText(stockWithDetails.get(i).Detail + " (" + stockWithDetails.get(i).Quantity + ") " + stockWithDetails.get(i).StockDetailPrice);
                cbw.setId(stockWithDetails.get(i).Id);
                if (stockWithDetails.get(i).Selected) {
                    cbw.setChecked(true);
                }
                cbWArray.add(i, cbw);
                EditText amntView = new EditText(this);
                amntView.setId(stockWithDetails.get(i).Id);
                edWArray.add(i, amntView);
                linearLayout.addView(cbw);
                linearLayout.addView(amntView);
            }
        }

        line = new LinearLayout(this);
        line.setBackgroundColor(Color.GRAY);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, convertDpToPixel(10), 0, convertDpToPixel(10));
        line.setLayoutParams(params);
        linearLayout.addView(line);

        cbDtLayout = new LinearLayout(this);
        cbDtLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayout);
        TextView ekSecTitle = new TextView(this);
        ekSecTitle.setText("Ek Seçenekler");
        setTextViewAttributes(ekSecTitle);
        cbDtLayout.addView(ekSecTitle);
        cbArray = new ArrayList<CheckBox>();
        for (int i = 0; i < stockDetails.size(); i++) {
            cb = new CheckBox(this);
            cb.setText(stockDetails.get(i).Detail + " " + stockDetails.get(i).StockDetailPrice);
            cb.setId(stockDetails.get(i).Id);
            cbArray.add(i, cb);
            linearLayout.addView(cb);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("Tamam", dialogClickListenerOk);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the same three-section dialog for editing an existing line, reached from the detail
     * action. Its OK listener updates orderModel instead of creating a new line. Unlike
     * stockDetailsTable, it accepts null option lists.
     */
    private void stockDetailsTableOrder() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout cbwDtLayout;
        LinearLayout cbDtLayout;
        View layout = inflater.inflate(R.layout.stock_details,
                null, false);
        LinearLayout linearLayout = layout.findViewById(R.id.cboxlinear);

        LinearLayout cbDtLayoutT = new LinearLayout(this);
        cbDtLayoutT.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayoutT);
        TextView portionsTitle = new TextView(this);
        portionsTitle.setText("Porsiyonlar");
        setTextViewAttributes(portionsTitle);
        cbDtLayoutT.addView(portionsTitle);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        linearLayout.addView(radioGroup);
        rbArray = new ArrayList<RadioButton>();
        if (stockPortions != null) {
            for (int i = 0; i < stockPortions.size(); i++) {
                rb = new RadioButton(this);
                rb.setText(stockPortions.get(i).Detail + " " + stockPortions.get(i).StockDetailPrice);
                rb.setId(stockPortions.get(i).Id);
                rbArray.add(i, rb);
                radioGroup.addView(rb);
                setRadioButtonAttributes(rb);
            }
        }
        LinearLayout line = new LinearLayout(this);
        line.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, convertDpToPixel(10), 0, convertDpToPixel(10));
        line.setLayoutParams(params);
        linearLayout.addView(line);

        cbwDtLayout = new LinearLayout(this);
        cbwDtLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbwDtLayout);
        TextView cbwTitle = new TextView(this);
        cbwTitle.setText("Birlikte Satılanlar");
        setTextViewAttributes(cbwTitle);
        cbwDtLayout.addView(cbwTitle);
        cbWArray = new ArrayList<CheckBox>();
        edWArray = new ArrayList<EditText>();
        if (stockWithDetails != null) {
            for (int i = 0; i < stockWithDetails.size(); i++) {
                cbw = new CheckBox(this);
                cbw.setText(stockWithDetails.get(i).Detail + " (" + stockWithDetails.get(i).Quantity + ") " + stockWithDetails.get(i).StockDetailPrice);
                cbw.setId(stockWithDetails.get(i).Id);
                if (stockWithDetails.get(i).Selected) {
                    cbw.setChecked(true);
                }
                cbWArray.add(i, cbw);
                EditText amntView = new EditText(this);
                amntView.setId(stockWithDetails.get(i).Id);
                edWArray.add(i, amntView);
                linearLayout.addView(cbw);
                linearLayout.addView(amntView);
            }
        }

        line = new LinearLayout(this);
        line.setBackgroundColor(Color.GRAY);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, convertDpToPixel(10), 0, convertDpToPixel(10));
        line.setLayoutParams(params);
        linearLayout.addView(line);

        cbDtLayout = new LinearLayout(this);
        cbDtLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayout);
        TextView ekSecTitle = new TextView(this);
        ekSecTitle.setText("Ek Seçenekler");
        setTextViewAttributes(ekSecTitle);
        cbDtLayout.addView(ekSecTitle);
        cbArray = new ArrayList<CheckBox>();
        if (stockDetails != null) {
            for (int i = 0; i < stockDetails.size(); i++) {
                cb = new CheckBox(this);
                cb.setText(stockDetails.get(i).Detail + " " + stockDetails.get(i).StockDetailPrice);
                cb.setId(stockDetails.get(i).Id);
                cbArray.add(i, cb);
                linearLayout.addView(cb);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("Tamam", dialogClickListenerOrder);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the price type dialog: one radio per StockPriceTypeModel, tagged with its Id,
     * confirmed through clickPriceType.
     */
    private void stockPriceTable() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.price_popup,
                null);
        LinearLayout linearLayout = layout.findViewById(R.id.cboxlinear);

        LinearLayout cbDtLayoutT = new LinearLayout(this);
        cbDtLayoutT.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayoutT);
        TextView priceTypeTitle = new TextView(this);
        priceTypeTitle.setText("Fiyat Türü Seçimi");
        setTextViewAttributes(priceTypeTitle);
        cbDtLayoutT.addView(priceTypeTitle);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        linearLayout.addView(radioGroup);
        priceRbArray = new ArrayList<RadioButton>();

        for (int i = 0; i < stockPriceTypeModels.length; i++) {
            rb = new RadioButton(this);
            rb.setText(stockPriceTypeModels[i].Name);
            rb.setTag(stockPriceTypeModels[i].Id);
            priceRbArray.add(i, rb);
            radioGroup.addView(rb);
            setRadioButtonAttributes(rb);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("Tamam", clickPriceType);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the unit choice dialog. Each radio shows a variant's name, type and price and carries
     * its Barcode as the tag, so the choice is resolved without relying on an index.
     */
    private void stockUnitQuantity() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.stock_details,
                null);
        LinearLayout linearLayout = layout.findViewById(R.id.cboxlinear);
        LinearLayout cbDtLayoutT = new LinearLayout(this);
        cbDtLayoutT.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cbDtLayoutT);
        TextView portionsTitle = new TextView(this);
        portionsTitle.setText("Seçim");
        setTextViewAttributes(portionsTitle);
        cbDtLayoutT.addView(portionsTitle);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        linearLayout.addView(radioGroup);
        rbArray = new ArrayList<RadioButton>();
        for (int i = 0; i < stockQuaList.size(); i++) {
            rb = new RadioButton(this);
            rb.setText(stockQuaList.get(i).StockName + " '" + stockQuaList.get(i).StockType + "' /" + stockQuaList.get(i).Price);
            rb.setTag(stockQuaList.get(i).Barcode);
            rbArray.add(i, rb);
            radioGroup.addView(rb);
            setRadioButtonAttributes(rb);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("Tamam", dialogUnitClickListenerOk);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * On OK, takes the checked variant's barcode, copies that variant's StockType into the tapped
     * stock's PortionName, and fetches the stock by the new barcode. If nothing is checked,
     * barcode keeps the value from the grid tap.
     */
    DialogInterface.OnClickListener dialogUnitClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    for (int i = 0; i < rbArray.size(); i++) {
                        if (rbArray.get(i).isChecked()) {
                            barcode = rbArray.get(i).getTag().toString();
                            break;
                        }
                    }
                    // the tag holds the very same barcode instance, so identity comparison matches it
                    for (int i = 0; i < stockQuaList.size(); i++) {
                        if (barcode == stockQuaList.get(i).Barcode) {
                            stocks[stockPosition].PortionName = stockQuaList.get(i).StockType;
                        }
                    }
                    dialog.dismiss();
                    new GetBarcodeStock().execute();
                    break;
            }
        }
    };

    /**
     * Applies the edit dialog to the long-pressed line. A checked portion replaces PortionName and
     * Price. StockDetails and StockWithSales are rebuilt from the boxes checked now, so unchecking
     * a box removes that item. The line is then redrawn and posted by SaveFirstOrder, and the
     * quantity state and option lists are reset.
     */
    DialogInterface.OnClickListener dialogClickListenerOrder = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // radioId stays 0 when no portion is checked, and the != 0 test then keeps the
                    // line's current portion and price.
                    int radioId = 0;
                    for (int c = 0; c < rbArray.size(); c++) {
                        if (rbArray.get(c).isChecked()) {
                            radioId = rbArray.get(c).getId();
                            break;
                        }
                    }
                    for (int c = 0; c < stockPortions.size(); c++) {
                        if (radioId == stockPortions.get(c).Id && radioId != 0) {
                            orderModel.PortionName = stockPortions.get(c).Detail;
                            orderModel.Price = stockPortions.get(c).StockDetailPrice;
                        }
                    }
                    // cboxId holds, at each index, either the checked box's id or 0. For example,
                    // extras with ids [5, 9] and only the second box checked give [0, 9], so only
                    // id 9 is copied.
                    ArrayList<Integer> cboxId = new ArrayList<>();
                    for (int i = 0; i < cbArray.size(); i++) {
                        if (cbArray.get(i).isChecked()) {
                            cboxId.add(i, cbArray.get(i).getId());
                        } else {
                            cboxId.add(i, 0);
                        }
                    }
                    ArrayList<StockDetailsModel> arrayDetails = new ArrayList<StockDetailsModel>();
                    if (stockDetails != null) {
                        for (int c = 0; c < stockDetails.size(); c++) {
                            if (cboxId.get(c) == stockDetails.get(c).Id && cboxId.get(c) != 0) {
                                StockDetailsModel stockDetailsModel = new StockDetailsModel();
                                stockDetailsModel.Id = stockDetails.get(c).Id;
                                stockDetailsModel.StockDetailPrice = stockDetails.get(c).StockDetailPrice;
                                stockDetailsModel.StockCode = stockDetails.get(c).StockCode;
                                stockDetailsModel.Detail = stockDetails.get(c).Detail;
                                stockDetailsModel.IsExtraStock = true;
                                arrayDetails.add(stockDetailsModel);
                            }
                        }
                    }
                    cboxId = new ArrayList<>();
                    for (int i = 0; i < cbWArray.size(); i++) {
                        if (cbWArray.get(i).isChecked()) {
                            cboxId.add(i, cbWArray.get(i).getId());
                        } else {
                            cboxId.add(i, 0);
                        }
                    }
                    ArrayList<StockDetailsModel> arrayWithDetails = new ArrayList<StockDetailsModel>();
                    for (int a = 0; a < stockWithDetails.size(); a++) {
                        if (cboxId.get(a) == stockWithDetails.get(a).Id && cboxId.get(a) != 0) {
                            StockDetailsModel stockWithDetailsModel = new StockDetailsModel();
                            stockWithDetailsModel.Id = stockWithDetails.get(a).Id;
                            stockWithDetailsModel.StockDetailPrice = stockWithDetails.get(a).StockDetailPrice;
                            stockWithDetailsModel.StockCode = stockWithDetails.get(a).StockCode;
                            stockWithDetailsModel.Detail = stockWithDetails.get(a).Detail;
                            stockWithDetailsModel.IsWithStock = true;
                            // An empty quantity field keeps the item's default Quantity; any typed
                            // text is sent unchanged.
                            if (!edWArray.get(a).getText().toString().equals("")) {
                                stockWithDetailsModel.Quantity = edWArray.get(a).getText().toString();
                            } else {
                                stockWithDetailsModel.Quantity = stockWithDetails.get(a).Quantity;
                            }
                            arrayWithDetails.add(stockWithDetailsModel);
                        }
                    }
                    orderModel.StockDetails = arrayDetails.toArray(new StockDetailsModel[arrayDetails.size()]);

                    orderModel.StockWithSales = arrayWithDetails.toArray(new StockDetailsModel[arrayWithDetails.size()]);
                    adapterOrder = new ListViewAdapterOrder(OrderActivity.this, orderList, tableId, personalId, txtCategory, additionModel, tableName);
                    order_list.setAdapter(adapterOrder);
                    new SaveFirstOrder().execute();
                    quantity = "1";
                    quantity1 = "1";
                    copyQuantity = 0;
                    copyQuantity1 = 0;
                    copyQuantity2 = 0;
                    copyQuantity15 = 0;
                    btn_QuantityText.setText("1");
                    priceFactor = 1;
                    stockDetails = new ArrayList<StockDetailsModel>();
                    stockPortions = new ArrayList<StockDetailsModel>();
                    stockWithDetails = new ArrayList<StockDetailsModel>();
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Applies the add dialog for a new line. A checked portion sets the tapped stock's PortionName
     * and overrides barcodeModel.Price. Checked extras and with-sales items are copied into fresh
     * models flagged IsExtraStock or IsWithStock. refreshListView then adds the line.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    int radioId = 0;
                    for (int c = 0; c < rbArray.size(); c++) {
                        if (rbArray.get(c).isChecked()) {
                            radioId = rbArray.get(c).getId();
                            break;
                        }
                    }
                    for (int c = 0; c < stockPortions.size(); c++) {
                        if (radioId == stockPortions.get(c).Id && radioId != 0) {
                            stocks[stockPosition].PortionName = stockPortions.get(c).Detail;
                            barcodeModel.Price = stockPortions.get(c).StockDetailPrice;
                        }
                    }
                    ArrayList<Integer> cboxId = new ArrayList<>();
                    for (int i = 0; i < cbArray.size(); i++) {
                        if (cbArray.get(i).isChecked()) {
                            cboxId.add(i, cbArray.get(i).getId());
                        } else {
                            cboxId.add(i, 0);
                        }
                    }
                    ArrayList<StockDetailsModel> arrayDetails = new ArrayList<StockDetailsModel>();
                    for (int c = 0; c < stockDetails.size(); c++) {
                        if (cboxId.get(c) == stockDetails.get(c).Id && cboxId.get(c) != 0) {
                            StockDetailsModel stockDetailsModel = new StockDetailsModel();
                            stockDetailsModel.Id = stockDetails.get(c).Id;
                            stockDetailsModel.StockDetailPrice = stockDetails.get(c).StockDetailPrice;
                            stockDetailsModel.StockCode = stockDetails.get(c).StockCode;
                            stockDetailsModel.Detail = stockDetails.get(c).Detail;
                            stockDetailsModel.IsExtraStock = true;
                            arrayDetails.add(stockDetailsModel);
                        }
                    }
                    cboxId = new ArrayList<>();
                    for (int i = 0; i < cbWArray.size(); i++) {
                        if (cbWArray.get(i).isChecked()) {
                            cboxId.add(i, cbWArray.get(i).getId());
                        } else {
                            cboxId.add(i, 0);
                        }
                    }
                    ArrayList<StockDetailsModel> arrayWithDetails = new ArrayList<StockDetailsModel>();
                    for (int a = 0; a < stockWithDetails.size(); a++) {
                        if (cboxId.get(a) == stockWithDetails.get(a).Id && cboxId.get(a) != 0) {
                            StockDetailsModel stockWithDetailsModel = new StockDetailsModel();
                            stockWithDetailsModel.Id = stockWithDetails.get(a).Id;
                            stockWithDetailsModel.StockDetailPrice = stockWithDetails.get(a).StockDetailPrice;
                            stockWithDetailsModel.StockCode = stockWithDetails.get(a).StockCode;
                            stockWithDetailsModel.Detail = stockWithDetails.get(a).Detail;
                            stockWithDetailsModel.IsWithStock = true;
                            String quantityText = edWArray.get(a).getText().toString();
                            if (!quantityText.equals("")) {
                                stockWithDetailsModel.Quantity = quantityText;
                            } else {
                                stockWithDetailsModel.Quantity = stockWithDetails.get(a).Quantity;
                            }
                            arrayWithDetails.add(stockWithDetailsModel);
                        }
                    }
                    // add the line only when it has a price or selected extras
                    boolean isExec = false;
                    // Price is parsed after turning a comma into a point. "12,50" gives 12.5 and
                    // passes, while "0" with no boxes checked adds nothing.
                    if ((Double.parseDouble(barcodeModel.Price.replace(",", ".")) > 0) || (arrayDetails.size() > 0) || (arrayWithDetails.size() > 0)) {
                        isExec = true;
                    }

                    if (isExec) {
                        refreshListView(stockPosition, arrayDetails, arrayWithDetails);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Writes the checked chair number into btnChairText; when nothing is checked, the current
     * chair stays. New lines read their Chair from that text.
     */
    DialogInterface.OnClickListener setChair = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    int radioId = 0;
                    for (int c = 0; c < rbArray.size(); c++) {
                        if (rbArray.get(c).isChecked()) {
                            radioId = rbArray.get(c).getId();
                            break;
                        }
                    }
                    if (radioId != 0) {
                        btnChairText.setText(String.valueOf(radioId));
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * On OK, finishes the activity and ends the process with System.exit(0).
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    System.exit(0);
                    break;
            }
        }
    };
    /**
     * Closes the person list dialog. The chosen person_code has already been stored by the list
     * click.
     */
    DialogInterface.OnClickListener dialogClickListenerPersonPopup = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Public entry point that reloads the table's order lines from the server.
     */
    public void LoadOrderLists() {
        new LoadOrderList().execute();
    }

    /**
     * Creates the order line for the tapped stock from barcodeModel plus the current quantity,
     * priceFactor, chair and chosen extras, and posts it with SaveFirstOrder. It then resets the
     * quantity state and option lists so the next tap starts clean. position indexes stocks to
     * read the PortionName chosen earlier.
     */
    private void refreshListView(int position, ArrayList<StockDetailsModel> arrayDetails, ArrayList<StockDetailsModel> arrayWithDetails) {
        tempStockId = position;
        String stockName = barcodeModel.getStockName();
        String stockCode = barcodeModel.getStockCode();
        if (barcodeModel.Printer1 != "0") {
            orderModel = new OrderModel();
            orderModel.Id = 0;
            orderModel.StockName = stockName;
            orderModel.StockCode = stockCode;
            orderModel.Price = barcodeModel.Price;
            orderModel.PortionName = stocks[position].PortionName;
            orderModel.Quantity = String.valueOf(quantity);
            orderModel.Quantity1 = String.valueOf(quantity1);
            orderModel.QuantityType = barcodeModel.QuantityType;
            orderModel.QuantityTypeId = barcodeModel.QuantityTypeId;
            orderModel.Factor = barcodeModel.Factor;
            orderModel.Barcode = barcodeModel.Barcode;
            // A doubled line, with priceFactor 2 from btnQuantity2, gets the note "DUBLE"; any
            // other factor leaves the note empty.
            if (priceFactor == 2.0) {
                orderModel.OrderNote = "DUBLE";
            } else {
                orderModel.OrderNote = "";
            }
            orderModel.PriceFactor = priceFactor;
            orderModel.StockDetails = arrayDetails.toArray(new StockDetailsModel[arrayDetails.size()]);
            orderModel.StockWithSales = arrayWithDetails.toArray(new StockDetailsModel[arrayWithDetails.size()]);
            orderModel.Printer1 = barcodeModel.Printer1;
            orderModel.Printer2 = barcodeModel.Printer2;
            orderModel.Printer3 = barcodeModel.Printer3;
            // Chair comes from the chair text, which GetChairLast, setChair and the chair-area tap
            // keep numeric.
            orderModel.Chair = Integer.parseInt(btnChairText.getText().toString());
            // Inserting at index 0 keeps the newest line at the top of the list.
            orderList.add(0, orderModel);
        } else {
            // In this branch, lines with the same barcode as the current one are searched first,
            // and a new line is built only when none is found.
            boolean say = false;
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).Barcode.equals(barcode)) {
                    orderList.get(i).Quantity1 = orderList.get(i).Quantity1 + "1";
                    say = true;
                }
            }
            if (!say) {
                orderModel = new OrderModel();
                orderModel.Id = 0;
                orderModel.StockName = stockName;
                orderModel.StockCode = stockCode;
                orderModel.Price = barcodeModel.Price;
                orderModel.PortionName = stocks[position].PortionName;
                orderModel.Quantity = String.valueOf(quantity);
                orderModel.Quantity1 = String.valueOf(quantity1);
                orderModel.OrderNote = "";
                orderModel.PriceFactor = priceFactor;
                orderModel.StockDetails = arrayDetails.toArray(new StockDetailsModel[arrayDetails.size()]);
                orderModel.StockWithSales = arrayWithDetails.toArray(new StockDetailsModel[arrayWithDetails.size()]);
                orderModel.Printer1 = barcodeModel.Printer1;
                orderModel.Printer2 = barcodeModel.Printer2;
                orderModel.Printer3 = barcodeModel.Printer3;
                orderModel.QuantityType = barcodeModel.QuantityType;
                orderModel.QuantityTypeId = barcodeModel.QuantityTypeId;
                orderModel.Factor = barcodeModel.Factor;
                orderModel.Barcode = barcodeModel.Barcode;
                orderModel.Chair = Integer.parseInt(btnChairText.getText().toString());
                orderList.add(0, orderModel);
            }
        }
        // Posts only orderModel, not the whole list.
        new SaveFirstOrder().execute();
        quantity = "1";
        quantity1 = "1";
        copyQuantity = 0;
        copyQuantity1 = 0;
        copyQuantity2 = 0;
        copyQuantity15 = 0;
        orderLineTotals = "";
        btn_QuantityText.setText("1");
        priceFactor = 1;
        stockDetails = new ArrayList<StockDetailsModel>();
        stockPortions = new ArrayList<StockDetailsModel>();
        stockWithDetails = new ArrayList<StockDetailsModel>();
    }

    /**
     * Table name from the extras, shown above the total in txtCategory.
     */
    String tableName;

    /**
     * Reads the session extras, wires every button and list listener, builds the server URL, then
     * starts the initial loads. It expects the launching intent to carry extras. tableId,
     * personalId, userGroupId and priceTypeNameId among them feed later requests, and the rest is
     * passed back to TableActivity on exit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Bundle extras = getIntent().getExtras();
        tableName = extras.getString("tableName");
        personalId = extras.getString("personalId");
        groupID = extras.getInt("groupID");
        userName = extras.getString("userName");
        userGroupId = extras.getString("userGroupId");
        isPersonCount = extras.getBoolean("isPersonCount");
        BranchCode = extras.getString("BranchCode");
        PosLocation = extras.getString("PosLocation");
        tableId = extras.getString("tableId");
        // isPrint sets the lock flag until LoadOrderList replaces it with the server's
        // IsPrintAddition.
        isprinted = extras.getBoolean("isPrint");
        priceTypeNameId = extras.getString("priceTypeNameId");
        txtCategory = findViewById(R.id.tableCategory);
        person_count_number = findViewById(R.id.person_count_number);
        person_count_number.setText("0");
        listPruductCategory = findViewById(R.id.lstProduct);

        mContext = getApplicationContext();
        btn_QuantityText = findViewById(R.id.btn_QuantityText);
        btnCari = findViewById(R.id.btnCari);
        // Opens the person dialog. layout is assigned before LoadPersonList starts, because that
        // task's onPostExecute fills the lists inside this view.
        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                layout = inflater.inflate(R.layout.personcart_popup,
                        null);
                new OrderActivity.LoadPersonList().execute();
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                builder.setTitle("Cari Listesi");
                builder.setView(layout);
                builder.setPositiveButton("Tamam", dialogClickListenerPersonPopup);
                dialog = builder.create();
                dialog.show();

            }
        });
        listSubProduct = findViewById(R.id.listSubProduct);
        order_list = findViewById(R.id.order_list);
        productText = findViewById(R.id.productNoteList);
        btnPersonCount = findViewById(R.id.btnPersonCount);
        btnPersonCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personCountPopupWindow();
            }
        });
        // Tapping the table header opens the price type chooser.
        txtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetPriceTypeInfo().execute();
            }
        });
        btnChairLayout = findViewById(R.id.btnChairLayout);
        btnChair = findViewById(R.id.btnChair);
        btnChairText = findViewById(R.id.btnChairText);
        // Each tap on the chair area moves to the next chair number; for example, 3 becomes 4.
        btnChairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer currentChair = Integer.parseInt(btnChairText.getText().toString());
                currentChair += 1;
                btnChairText.setText(currentChair.toString());
            }
        });
        // The chair button instead lists the table's chairs from the server to choose from.
        btnChair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetChair().execute();
            }
        });
        btnQuantity2 = findViewById(R.id.btnQuantity2);
        // Doubles the line: quantity becomes "2" and priceFactor 2. The counter grows by 2 per
        // tap, so the display runs 2X2, 2X4 and so on, while quantity1 stays "1".
        btnQuantity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quantity = "2";
                priceFactor = 2;
                copyQuantity2 += 2;
                btn_QuantityText.setText("2X" + String.valueOf(copyQuantity2));
                quantity1 = "1";
            }
        });
        btnMars = findViewById(R.id.btnMars);
        // Marks the current line with AfterMarsLine and posts it again; does nothing while no line
        // is current.
        btnMars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderModel != null) {
                    orderModel.AfterMarsLine = true;
                    new SaveFirstOrder().execute();
                }
            }
        });
        btnQuantity = findViewById(R.id.btnQuantity);
        // Uses the button's label as quantity and counts taps. Three taps on a button labelled 1
        // show 1X3 and set quantity1 to "3". btnQuantity15 and btnQuantity1 follow the same
        // pattern, each with its own counter.
        btnQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button clickedButton = ((Button) v);
                final String label = clickedButton.getText().toString();

                quantity = label;
                copyQuantity++;
                btn_QuantityText.setText(label + "X" + String.valueOf(copyQuantity));
                quantity1 = String.valueOf(copyQuantity);
            }
        });
        btnQuantity15 = findViewById(R.id.btnQuantity15);
        btnQuantity15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button clickedButton = ((Button) v);
                final String label = clickedButton.getText().toString();

                quantity = label;
                copyQuantity15++;
                btn_QuantityText.setText(label + "X" + String.valueOf(copyQuantity15));
                quantity1 = String.valueOf(copyQuantity15);
            }
        });
        btnQuantity1 = findViewById(R.id.btnQuantity1);
        btnQuantity1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button clickedButton = ((Button) v);
                final String label = clickedButton.getText().toString();

                quantity = label;
                copyQuantity1++;
                btn_QuantityText.setText(label + "X" + String.valueOf(copyQuantity1));
                quantity1 = String.valueOf(copyQuantity1);
            }
        });
        btnSaveExit = findViewById(R.id.btnSaveExit);
        // Unless the bill is printed and the user is outside group "76", SaveOrder reloads the
        // table and then saves the whole list.
        btnSaveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isprinted && !userGroupId.equals("76")) {
                    Toast.makeText(getApplicationContext(), "Adisyon yazdırıldı.Masa işleme kapalı.", Toast.LENGTH_SHORT).show();
                } else {
                    SaveOrder();
                }
            }
        });

        // Listview on child click listener
        listPruductCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child positions index the subcategory ids stored under the group's id, so a
                // group click must already have set ttCategoryId.
                tempCategoryId = listDataChildInteger.get(ttCategoryId).get(childPosition);
                new LoadAllProducts().execute();
                return true;
            }
        });

        // Listview Group click listener
        listPruductCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Picks the group's colour for the stock grid, using the same fallback as
            // LoadAllProducts, makes the group's category current and reloads stocks. Returning
            // false still lets the list expand or collapse the group.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (categories[groupPosition].getColor() != null && !categories[groupPosition].getColor().isEmpty() && !categories[groupPosition].getColor().equals("null")) {
                    stocksColor = categories[groupPosition].getColor();
                } else {
                    stocksColor = "51;51;51";
                }
                ttCategoryId = categories[groupPosition].getCategoryId();
                tempCategoryId = categories[groupPosition].getCategoryId();
                new LoadAllProducts().execute();
                v.setBackgroundColor(Color.BLUE);
                return false;
            }
        });
        // Listview Group expanded listener
        listPruductCategory
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Keeps only one group open: expanding group 2 while group 0 is open
                        // collapses group 0.
                        if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                            listPruductCategory.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                });

        //Connection ip read
        conIp = "http://" + FileHelper.readFromFile(this);

        // With AsyncTask's default serial executor, these run one after another. LoadOrderList can
        // therefore replace priceTypeNameId before LoadAllProducts requests prices with it, and
        // GetChairLast sets the chair last.
        new LoadOrderList().execute();
        new LoadAllProducts().execute();
        new GetChairLast().execute();
        //search
        editText = findViewById(R.id.txtEditSearch);
        // Filters the stock grid by name as the user types; clearing the box reloads the current
        // category.
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    new LoadAllProducts().execute();
                } else {
                    searchFullTables = new ArrayList<StockModel>();
                    // Spaces are removed and letters uppercased on both sides of the match. Typing
                    // "ab c" gives "ABC", which matches any name that becomes, for example,
                    // "XABCY".
                    searchText = s.toString().replace(" ", "").toUpperCase();
                    // The catalogue is fetched once, in the background. The keystroke that starts
                    // the fetch still finds it null and filters nothing, so results appear from
                    // the next keystroke.
                    if (stockssearch == null) {
                        new LoadAllProductsSearch().execute();
                    }
                    if (stockssearch != null && stockssearch.length > 0) {
                        // At least two characters are needed. With one character the match list
                        // stays empty and the grid is left as it was.
                        if (searchText.length() > 1) {
                            for (int i = 0; i < stockssearch.length; i++) {
                                if (stockssearch[i].StockName.replace(" ", "").toUpperCase().contains(searchText)) {
                                    searchFullTables.add(stockssearch[i]);
                                }
                            }
                        }
                    }
                    if (searchFullTables.size() > 0) {
                        StockModel[] searchFullTablesArr = new StockModel[searchFullTables.size()];
                        if (fullstock.size() > 0) {
                            // fullstock is emptied and the old adapter notified before the grid
                            // switches to the search results.
                            fullstock = new ArrayList<>();
                            adapterStock.notifyDataSetChanged();
                        }
                        adapterStock = new ListViewAdapterStock(OrderActivity.this, searchFullTables, stocksColor);
                        listSubProduct.setAdapter(adapterStock);
                        searchFullTablesArr = searchFullTables.toArray(searchFullTablesArr);
                        // stocks now points at the filtered array, so a grid tap at position p
                        // picks the p-th match.
                        stocks = searchFullTablesArr;
                    } else if (stockssearch != null && stockssearch.length > 0) {
                        if (searchText.length() > 1) {
                            // Two or more characters with no match show an empty grid.
                            adapterStock = new ListViewAdapterStock(OrderActivity.this, searchFullTables, stocksColor);
                            listSubProduct.setAdapter(adapterStock);
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Starts the save chain: SaveOrders reloads the table, then SaveOrders1 posts all lines and
     * returns to TableActivity.
     */
    public void SaveOrder() {
        new SaveOrders().execute();
    }

    /**
     * Stores the given id, server, table and header view on this instance and starts IsPrintTable.
     * The empty string is returned at once, before the request completes.
     */
    public String isPrintLine(long deleteId, String conIp, String tableId, TextView txtTableName, String tableName) {
        this.deleteId = deleteId;
        this.conIp = conIp;
        this.tableId = tableId;
        this.txtCategory = txtTableName;
        this.tableName = tableName;
        new IsPrintTable().execute();
        return "";
    }

    /**
     * Uses the same pattern for deleting: the id goes out as orderIds in DeleteLinePlug, which
     * reloads the list when the reply is non-null.
     */
    public String deleteLine(long deleteId, String conIp, String tableId, TextView txtTableCategory, String tableName) {
        this.deleteId = deleteId;
        this.conIp = conIp;
        this.tableId = tableId;
        this.txtCategory = txtTableCategory;
        this.tableName = tableName;
        new DeleteLinePlug().execute();
        return "";
    }

    /**
     * Sets every field SaveFirstOrder reads, including the context used for adapters and the
     * header view, then posts orderModel as a single line. It returns the empty string without
     * waiting.
     */
    public String saveFirstOr(OrderModel orderModel, String conIp, Context mContext, String tableId, String personalId, TextView txtTableCategory, AdditionModel additionModelparam, String tableName) {
        this.orderModel = orderModel;
        this.conIp = conIp;
        this.tableId = tableId;
        this.personalId = personalId;
        this.mContext = mContext;
        this.txtCategory = txtTableCategory;
        this.additionModel = additionModelparam;
        this.tableName = tableName;
        new SaveFirstOrder().execute();
        return "";
    }

    @Override
    public void onBackPressed() {
        boolean hasUnprinted = false;
        // An empty orderList counts as fully printed, so back works on a table with no lines.
        for (int i = 0; i < orderList.size(); i++) {
            if (!orderList.get(i).IsPrint) {
                hasUnprinted = true;
            }
        }
        // leaving is only allowed once every line has been printed
        if (!hasUnprinted) {
            // super.onBackPressed is not called, so with unprinted lines the back press does
            // nothing. This path passes the same extras as SaveOrders1.
            Intent intent = new Intent(getApplicationContext(), TableActivity.class);
            intent.putExtra("personalId", String.valueOf(personalId));
            intent.putExtra("userName", String.valueOf(userName));
            intent.putExtra("userGroupId", String.valueOf(userGroupId));
            intent.putExtra("isPersonCount", isPersonCount);
            intent.putExtra("BranchCode", BranchCode);
            intent.putExtra("PosLocation", PosLocation);
            intent.putExtra("groupID", groupID);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Sends the delete request for deleteId and keeps the reply in ReturnDeletedNo. Exceptions are
     * printed and swallowed, and a null reply skips the reload.
     */
    public class DeleteLinePlug extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();

            try {
                urlParam.add(new BasicNameValuePair("orderIds", String.valueOf(deleteId)));
                ReturnDeletedNo = jsonHttpResponse.Get(conIp + "/Android/DeleteLinePlug", urlParam, String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url)

        {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ReturnDeletedNo != null) {
                        new LoadOrderList().execute();
                    }
                }
            });
        }
    }

    /**
     * Sends deleteId as orderNo and stores the integer answer in ReturnOrderNo; nothing on screen
     * changes afterwards.
     */
    public class IsPrintTable extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();

            try {
                urlParam.add(new BasicNameValuePair("orderNo", String.valueOf(deleteId)));
                ReturnOrderNo = jsonHttpResponse.Get(conIp + "/Android/IsPrintTable", urlParam, int.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url)

        {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Asks whether the table has an open order. A reply of 0 posts the current line as the first
     * order; any other reply reloads the existing lines.
     */
    public class IsTableOpen extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();

            try {
                urlParam.add(new BasicNameValuePair("tableId", tableId));
                ReturnOrderNo = jsonHttpResponse.Get(conIp + "/Android/IsTableOpen", urlParam, int.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url)

        {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ReturnOrderNo == 0) {
                        new SaveFirstOrder().execute();
                    } else {
                        new LoadOrderList().execute();
                    }
                }
            });
        }
    }

    /**
     * Fetches the table's order header and lines. onPostExecute then rebuilds the order adapter,
     * installs the long-press handler, and refreshes the person count and the header total.
     */
    public class LoadOrderList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            // Starts from an empty list so that a reply without lines shows an empty order.
            orderList = new ArrayList<OrderModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", tableId));
            additionModel = jsonHttpResponse.Get(conIp + "/Android/GetTableOrder", urlParam, AdditionModel.class);
            OrderModel[] orderListArr = additionModel.getOrderList();

            // A person count of 0 becomes "0"; any other count is shown as its number.
            if (additionModel.TablePersonCount == 0) {
                countPerson = "0";
            } else {
                countPerson = String.valueOf(additionModel.TablePersonCount);
            }
            // The print lock follows the server. A PriceNameId of 0 keeps the current price type.
            isprinted = additionModel.IsPrintAddition;
            if (additionModel.PriceNameId != 0) {
                priceTypeNameId = String.valueOf(additionModel.PriceNameId);
            }
            if (orderListArr != null) {
                orderList = new ArrayList<OrderModel>(Arrays.asList(orderListArr));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url)

        {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (orderList != null && mContext != null) {
                        adapterOrder = new ListViewAdapterOrder(mContext, orderList, tableId, personalId, txtCategory, additionModel, tableName);
                        order_list.setAdapter(adapterOrder);
                        order_list.setOnItemLongClickListener(ListViewOrderOnLongClickListener);
                        person_count_number.setText(countPerson);
                        // Tables that require a person count prompt for one when the shown count
                        // is below 1.
                        if (Integer.parseInt(person_count_number.getText().toString()) < 1 && isPersonCount) {
                            Toast.makeText(getApplicationContext(), "Kişi Sayısı Giriniz!", Toast.LENGTH_SHORT).show();
                            personCountPopupWindow();
                        }
                    }
                    if (txtCategory != null) {
                        if (additionModel.Total == null) {
                            additionModel.Total = "";
                        }
                        // The header shows the table name above the total; a missing total is
                        // shown as nothing.
                        txtCategory.setText(tableName + "\n" + additionModel.Total);
                    }
                }
            });
        }
    }

    /**
     * First half of the save. It repeats the order load so orderList and additionModel hold the
     * server's current lines and order number, then chains SaveOrders1 from onPostExecute so the
     * post uses that fresh state.
     */
    public class SaveOrders extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            orderList = new ArrayList<OrderModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();

            urlParam.add(new BasicNameValuePair("id", tableId));
            additionModel = jsonHttpResponse.Get(conIp + "/Android/GetTableOrder", urlParam, AdditionModel.class);

            OrderModel[] orderListArr = additionModel.getOrderList();
            if (additionModel.TablePersonCount == 0) {
                countPerson = "0";
            } else {
                countPerson = String.valueOf(additionModel.TablePersonCount);
            }
            isprinted = additionModel.IsPrintAddition;
            if (additionModel.PriceNameId != 0) {
                priceTypeNameId = String.valueOf(additionModel.PriceNameId);
            }
            if (orderListArr != null) {
                orderList = new ArrayList<OrderModel>(Arrays.asList(orderListArr));
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (orderList != null && mContext != null) {
                        adapterOrder = new ListViewAdapterOrder(mContext, orderList, tableId, personalId, txtCategory, additionModel, tableName);
                        order_list.setAdapter(adapterOrder);
                        order_list.setOnItemLongClickListener(ListViewOrderOnLongClickListener);
                        if (Integer.parseInt(person_count_number.getText().toString()) < 1 && isPersonCount) {
                            Toast.makeText(getApplicationContext(), "Kişi Sayısı Giriniz!", Toast.LENGTH_SHORT).show();
                            personCountPopupWindow();
                        }
                    }
                    if (txtCategory != null) {
                        if (additionModel.Total == null) {
                            additionModel.Total = "";
                        }
                        txtCategory.setText(tableName + "\n" + additionModel.Total);
                    }
                    new SaveOrders1().execute();
                }
            });
        }
    }

    /**
     * Posts every line of orderList in one SaveOrder request behind a progress dialog, then
     * returns to TableActivity with the session extras. With an empty list, no request is made.
     */
    public class SaveOrders1 extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            JSONObject saves = new JSONObject();
            JSONArray orderArr = new JSONArray();
            // The person count is read from the on-screen label, so a value typed in the keypad
            // popup and then cancelled is not sent.
            countPerson = person_count_number.getText().toString();
            try {
                if (orderList.size() > 0) {
                    for (int i = 0; i < orderList.size(); i++) {
                        // Each line becomes one JSON object, with its extras and with-sales items
                        // as nested arrays, using the same field names as SaveFirstOrder.
                        JSONObject order = new JSONObject();
                        order.put("Id", orderList.get(i).Id);
                        order.put("StockCode", orderList.get(i).StockCode);
                        order.put("Quantity1", orderList.get(i).Quantity1);
                        order.put("Quantity", orderList.get(i).Quantity);
                        order.put("Price", orderList.get(i).Price);
                        order.put("PersonalId", personalId);
                        order.put("OrderNote", orderList.get(i).OrderNote);
                        order.put("PriceFactor", orderList.get(i).PriceFactor);
                        order.put("PortionName", orderList.get(i).PortionName);
                        order.put("Barcode", orderList.get(i).Barcode);
                        order.put("QuantityType", orderList.get(i).QuantityType);
                        order.put("QuantityTypeId", orderList.get(i).QuantityTypeId);
                        order.put("Factor", orderList.get(i).Factor);
                        order.put("Printer1", orderList.get(i).Printer1);
                        order.put("Printer2", orderList.get(i).Printer2);
                        order.put("Printer3", orderList.get(i).Printer3);
                        order.put("Chair", orderList.get(i).Chair);
                        order.put("AfterMarsLine", orderList.get(i).AfterMarsLine);
                        order.put("StockPriceNameId", priceTypeNameId);
                        StockDetailsModel[] stockDetailsModel = orderList.get(i).StockDetails;
                        JSONArray stockDetails = new JSONArray();
                        for (int a = 0; a < stockDetailsModel.length; a++) {
                            JSONObject stockDetailsJson = new JSONObject();
                            stockDetailsJson.put("Id", stockDetailsModel[a].Id);
                            stockDetailsJson.put("Detail", stockDetailsModel[a].Detail);
                            stockDetailsJson.put("StockDetailPrice", stockDetailsModel[a].StockDetailPrice);
                            stockDetails.put(a, stockDetailsJson);
                        }
                        order.put("StockDetails", stockDetails);
                        StockDetailsModel[] stockWithSale = orderList.get(i).StockWithSales;
                        JSONArray stockWithSales = new JSONArray();
                        for (int b = 0; b < stockWithSale.length; b++) {
                            JSONObject stockSalesJson = new JSONObject();
                            stockSalesJson.put("Id", stockWithSale[b].Id);
                            stockSalesJson.put("Detail", stockWithSale[b].Detail);
                            stockSalesJson.put("StockDetailPrice", stockWithSale[b].StockDetailPrice);
                            stockSalesJson.put("Quantity", stockWithSale[b].Quantity);
                            stockWithSales.put(b, stockSalesJson);
                        }
                        order.put("StockWithSales", stockWithSales);
                        orderArr.put(order);
                    }
                    // The envelope carries the order number from the reloaded header plus table,
                    // person count, person code and price type, with the lines under OrderList. It
                    // travels as the data parameter of the request.
                    saves.put("OrderNo", additionModel.getOrderNo());
                    saves.put("PersonalId", personalId);
                    saves.put("TablePersonCount", countPerson);
                    saves.put("PersonCode", person_code);
                    saves.put("TableId", tableId);
                    saves.put("PriceNameId", priceTypeNameId);
                    saves.put("OrderList", orderArr);
                    urlParam.add(new BasicNameValuePair("data", saves.toString()));
                    data = jsonHttpResponse.Get(conIp + "/Android/SaveOrder", urlParam, String.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OrderActivity.this);
            progressDialog.setMessage("Lütfen Bekleyiniz!");
            progressDialog.show();

        }

        /**
         * Navigation happens whatever the server replied; data is not inspected here.
         */
        protected void onPostExecute(final String file_url) {
            progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    Intent i = new Intent(getApplicationContext(), TableActivity.class);
                    i.putExtra("personalId", String.valueOf(personalId));
                    i.putExtra("userName", String.valueOf(userName));
                    i.putExtra("userGroupId", String.valueOf(userGroupId));
                    i.putExtra("isPersonCount", isPersonCount);
                    i.putExtra("BranchCode", BranchCode);
                    i.putExtra("PosLocation", PosLocation);
                    i.putExtra("groupID", groupID);
                    finish();
                    startActivity(i);
                }
            });

        }
    }

    /**
     * Loads the whole stock catalogue for the current price type into stockssearch, for local
     * filtering by name.
     */
    public class LoadAllProductsSearch extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", priceTypeNameId));
            stockssearch = jsonHttpResponse.Get(conIp + "/Android/GetStocksSearch", urlParam, StockModel[].class);
            fullstocksearch = Arrays.asList(stockssearch);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url)

        {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }
    }

    /**
     * Fills the person popup. Letters are fetched only while letterList is empty. Persons for the
     * first letter are fetched on the first run and for first_letter afterwards. onPostExecute
     * binds both lists inside layout.
     */
    public class LoadPersonList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();

            if (letterList.size() == 0) {
                List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
                letters = jsonHttpResponse.Get(conIp + "/Android/GetPersonLetters", urlParam, String[].class);
                letterList = Arrays.asList(letters);
            }

            if (personList == null) {
                List<BasicNameValuePair> firstLetterParam = new ArrayList<BasicNameValuePair>();
                firstLetterParam.add(new BasicNameValuePair("firstLetter", letterList.get(0)));
                personList = jsonHttpResponse.Get(conIp + "/Android/GetPersonListLetter", firstLetterParam, PersonModel[].class);
                listPerson = Arrays.asList(personList);
            } else {
                List<BasicNameValuePair> letterParam = new ArrayList<BasicNameValuePair>();
                letterParam.add(new BasicNameValuePair("firstLetter", first_letter));
                personList = jsonHttpResponse.Get(conIp + "/Android/GetPersonListLetter", letterParam, PersonModel[].class);
                listPerson = Arrays.asList(personList);
            }

            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("type", "0"));
            jsonHttpResponse.Get(conIp + "/Android/ScreenKitchenTable", urlParam, ScreenModel[].class);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ListView letterListView = layout.findViewById(R.id.letter_list);
                    adapterLetter = new AlphabeticalAdapter(OrderActivity.this, letterList);
                    letterListView.setAdapter(adapterLetter);
                    letterListView.setOnItemClickListener(ListViewLetterOnClickListener);
                    ListView personListView = layout.findViewById(R.id.person_List);
                    adapterPerson = new ListViewPersonAdapter(OrderActivity.this, listPerson);
                    personListView.setAdapter(adapterPerson);
                    personListView.setOnItemClickListener(PersonListClickEvent);
                }
            });
        }
    }

    /**
     * Loads stocks for the current category and, on its first run only, the whole category tree.
     */
    public class LoadAllProducts extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            if (categories == null) {
                List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
                // A null id asks GetCategory for the top-level categories. Each category's id is
                // then used to fetch its subcategories, one request per category.
                urlParam.add(new BasicNameValuePair("id", null));
                categories = jsonHttpResponse.Get(conIp + "/Android/GetCategory", urlParam, CategoryModel[].class);
                categoryList = Arrays.asList(categories);

                listDataHeader = new ArrayList<String>();
                listDataChild = new HashMap<String, List<String>>();
                listDataChildInteger = new HashMap<Long, List<Long>>();
                listDataColor = new ArrayList<String>();
                sublistDataColor = new ArrayList<String>();

                for (int i = 0; i < categories.length; i++) {
                    List<String> categoryList = new ArrayList<String>();
                    List<Long> categoryListInteger = new ArrayList<Long>();
                    List<BasicNameValuePair> subCategoryParam = new ArrayList<BasicNameValuePair>();
                    subCategoryParam.add(new BasicNameValuePair("id", String.valueOf(categories[i].getCategoryId())));
                    subCategories = jsonHttpResponse.Get(conIp + "/Android/GetCategory", subCategoryParam, CategoryModel[].class);
                    categorySubList = Arrays.asList(subCategories);
                    if (subCategories != null && subCategories.length > 0) {
                        for (int b = 0; b < subCategories.length; b++) {
                            categoryListInteger.add(subCategories[b].getCategoryId());
                            categoryList.add(subCategories[b].getName());
                            listCategoryid.add(subCategories[b].getCategoryId());
                            // Missing, empty or literal "null" colours fall back to the default
                            // colour string.
                            if (subCategories[b].getColor() != null && !subCategories[b].getColor().isEmpty() && !subCategories[b].getColor().equals("null")) {
                                sublistDataColor.add(subCategories[b].getColor());
                            } else {
                                sublistDataColor.add("51;51;51");
                            }
                        }
                    }
                    listDataHeader.add(categories[i].getName());
                    if (categories[i].getColor() != null && !categories[i].getColor().isEmpty() && !categories[i].getColor().equals("null")) {
                        listDataColor.add(categories[i].getColor());
                    } else {
                        listDataColor.add("51;51;51");
                    }
                    listDataChild.put(categories[i].getName(), categoryList);
                    listDataChildInteger.put(categories[i].getCategoryId(), categoryListInteger);
                }
            } else {
                IsThere = true;
            }
            // On the first run categoryId is 0, so the first category becomes current and supplies
            // the grid colour. Later runs load whatever tempCategoryId the clicks set; for
            // example, after a click on a group with id 12, categoryId becomes 12.
            if (categoryId == 0) {
                if (categories[0].getColor() != null && !categories[0].getColor().isEmpty() && !categories[0].getColor().equals("null")) {
                    stocksColor = categories[0].getColor();
                } else {
                    stocksColor = "51;51;51";
                }
                categoryId = tempCategoryId = categories[0].getCategoryId();
            } else {
                categoryId = tempCategoryId;
            }

            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", String.valueOf(categoryId)));
            urlParam.add(new BasicNameValuePair("priceId", priceTypeNameId));
            // Stocks are priced with priceTypeNameId, so a change of price type needs this task to
            // run again.
            stocks = jsonHttpResponse.Get(conIp + "/Android/GetStocks", urlParam, StockModel[].class);
            fullstock = Arrays.asList(stocks);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {

            runOnUiThread(new Runnable() {
                public void run() {

                    // Only the first run builds the category adapter; every run replaces the stock
                    // grid adapter and its click listener.
                    if (!IsThere) {
                        adapter = new ListViewCategory(OrderActivity.this, listDataHeader, listDataChild, listDataColor, sublistDataColor);
                        listPruductCategory.setAdapter(adapter);
                        listPruductCategory.setOnItemClickListener(ListViewItemOnClickListener);
                    }
                    adapterStock = new ListViewAdapterStock(OrderActivity.this, fullstock, stocksColor);
                    listSubProduct.setAdapter(adapterStock);
                    listSubProduct.setOnItemClickListener(ListViewStockOnClickListener);
                }
            });
        }
    }

    /**
     * Marks the current line delivered by sending orderModel.Id as orderNo, then restarts this
     * activity with the same intent so every list reloads.
     */
    class TeslimEt extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("orderNo", String.valueOf(orderModel.Id)));
            jsonHttpResponse.Get(conIp + "/Android/SaveOrderStocksDelivered", urlParam, String.class);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılıdır.", Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(getIntent());
                }
            });
        }
    }

    /**
     * Loads extras, portions and with-sales items for the long-pressed line's stockCode from the
     * order endpoints, and opens the edit dialog when any of the three lists is non-empty.
     */
    public class GetStockDetailOrder extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // stockDetails is reset before the fetch; portions and with-sales items are replaced
            // only by non-null replies.
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("stockCode", stockCode));
            StockDetailsModel[] stockDetailsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockDetailsOrder", urlParam, StockDetailsModel[].class);
            if (stockDetailsArr != null) {
                stockDetails = Arrays.asList(stockDetailsArr);
            }
            StockDetailsModel[] portionsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockPortionsOrder", urlParam, StockDetailsModel[].class);
            if (portionsArr != null) {
                stockPortions = Arrays.asList(portionsArr);
            }
            //Birlikte Satılanlar
            StockDetailsModel[] withArr = jsonHttpResponse.Get(conIp + "/Android/GetStockWithOrder", urlParam, StockDetailsModel[].class);
            if (withArr != null) {
                stockWithDetails = Arrays.asList(withArr);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((stockDetails != null && stockDetails.size() > 0) || (stockPortions != null && stockPortions.size() > 0) || (stockWithDetails != null && stockWithDetails.size() > 0)) {
                        stockDetailsTableOrder();
                    }
                }
            });

        }
    }

    /**
     * Performs the same three lookups against the add endpoints. Each list is reset to empty
     * first, so a null reply leaves it empty. The add dialog opens when any list has entries.
     */
    public class GetStockDetail extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("stockCode", stockCode));
            StockDetailsModel[] stockDetailsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockDetails", urlParam, StockDetailsModel[].class);
            if (stockDetailsArr != null) {
                stockDetails = Arrays.asList(stockDetailsArr);
            }
            //Birlikte Satılanlar
            stockWithDetails = new ArrayList<StockDetailsModel>();
            StockDetailsModel[] withArr = jsonHttpResponse.Get(conIp + "/Android/GetStockWithList", urlParam, StockDetailsModel[].class);
            if (withArr != null) {
                stockWithDetails = Arrays.asList(withArr);
            }
            stockPortions = new ArrayList<StockDetailsModel>();
            StockDetailsModel[] portionsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockPortions", urlParam, StockDetailsModel[].class);
            if (portionsArr != null) {
                stockPortions = Arrays.asList(portionsArr);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((stockDetails != null && stockDetails.size() > 0) || (stockPortions != null && stockPortions.size() > 0) || (stockWithDetails != null && stockWithDetails.size() > 0)) {
                        stockDetailsTable();
                    }
                }
            });

        }
    }

    /**
     * Fetches the price types and opens the chooser when any are returned.
     */
    public class GetPriceTypeInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            stockPriceTypeModels = jsonHttpResponse.Get(conIp + "/Android/GetPriceTypeInfo", urlParam, StockPriceTypeModel[].class);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (stockPriceTypeModels != null && stockPriceTypeModels.length > 0) {
                        stockPriceTable();
                    }
                }
            });

        }
    }

    /**
     * Fetches the table's last chair number and shows it, so new lines default to that chair.
     */
    public class GetChairLast extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", tableId));
            lastChair = jsonHttpResponse.Get(conIp + "/Android/GetChairLast", urlParam, Integer.class);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (lastChair != null) {
                        btnChairText.setText(String.valueOf(lastChair));
                    }
                }
            });

        }
    }

    /**
     * Fetches the table's chair numbers and opens the chair dialog when the list is non-empty.
     */
    public class GetChair extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", tableId));
            Integer[] chairArr = jsonHttpResponse.Get(conIp + "/Android/GetChair", urlParam, Integer[].class);
            if (chairArr != null) {
                chairList = Arrays.asList(chairArr);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((chairList != null && chairList.size() > 0)) {
                        chairTables();
                    }
                }
            });
        }
    }

    /**
     * Resolves the current barcode. It fetches the stock as an OrderModel at the current price
     * type. Then, for each of extras, with-sales items and portions, it asks a count endpoint
     * first and fetches the list only when the count is non-zero.
     */
    public class GetBarcodeStock extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockDetails = new ArrayList<StockDetailsModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("barcode", barcode));
            urlParam.add(new BasicNameValuePair("priceId", priceTypeNameId));
            barcodeModel = jsonHttpResponse.Get(conIp + "/Android/GetBarcodeStock", urlParam, OrderModel.class);

            stockDetails = new ArrayList<StockDetailsModel>();
            // From here urlParam carries barcode, priceId and stockCode, and the later requests
            // reuse this same list.
            urlParam.add(new BasicNameValuePair("stockCode", stockCode));
            long stockNotCount = jsonHttpResponse.Get(conIp + "/Android/IsThereStockNote", urlParam, long.class);
            if (stockNotCount != 0) {
                urlParam.add(new BasicNameValuePair("stockCode", stockCode));
                StockDetailsModel[] stockDetailsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockDetails", urlParam, StockDetailsModel[].class);
                if (stockDetailsArr != null) {
                    stockDetails = Arrays.asList(stockDetailsArr);
                }
            }
            //Birlikte Satılanlar
            stockWithDetails = new ArrayList<StockDetailsModel>();
            long stockWithCount = jsonHttpResponse.Get(conIp + "/Android/IsThereStockWithSales", urlParam, long.class);
            if (stockWithCount != 0) {
                StockDetailsModel[] withArr = jsonHttpResponse.Get(conIp + "/Android/GetStockWithList", urlParam, StockDetailsModel[].class);
                if (withArr != null) {
                    stockWithDetails = Arrays.asList(withArr);
                }
            }
            stockPortions = new ArrayList<StockDetailsModel>();
            long stockPortionCount = jsonHttpResponse.Get(conIp + "/Android/IsThereStockPortions", urlParam, long.class);
            if (stockPortionCount != 0) {
                StockDetailsModel[] portionsArr = jsonHttpResponse.Get(conIp + "/Android/GetStockPortions", urlParam, StockDetailsModel[].class);
                if (portionsArr != null) {
                    stockPortions = Arrays.asList(portionsArr);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // isExec marks stocks that came through the unit dialog. For them the options
                    // dialog is skipped and the line is added directly, except for QuantityTypeId
                    // 2.
                    boolean isExec = false;
                    if ((unitQuantity > 1) && (barcodeModel.QuantityTypeId != 2)) {
                        isExec = true;
                    }
                    // QuantityTypeId 2 opens the stockKgPopupWindow keypad and 4 opens the
                    // paketWindow keypad. Otherwise the options dialog opens when any option list
                    // has entries, and when none do, the line is added at once with no extras.
                    if (barcodeModel.QuantityTypeId == 2) {
                        stockKgPopupWindow();
                    } else if (barcodeModel.QuantityTypeId == 4) {
                        paketWindow();
                    } else if (((stockDetails != null && stockDetails.size() > 0) || (stockPortions != null && stockPortions.size() > 0) || (stockWithDetails != null && stockWithDetails.size() > 0)) && !isExec) {
                        stockDetailsTable();
                    } else {
                        ArrayList<StockDetailsModel> arrayDetails = new ArrayList<StockDetailsModel>();
                        ArrayList<StockDetailsModel> arrayWithDetails = new ArrayList<StockDetailsModel>();
                        refreshListView(stockPosition, arrayDetails, arrayWithDetails);
                    }
                }
            });
        }
    }

    /**
     * Fetches the unit variants of stockCode at the current price type and shows the unit dialog
     * when any are returned.
     */
    public class GetUnitQuantity extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            stockQuaList = new ArrayList<StockModel>();
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            urlParam.add(new BasicNameValuePair("id", stockCode));
            urlParam.add(new BasicNameValuePair("priceId", priceTypeNameId));
            StockModel[] stockQuaListArr = jsonHttpResponse.Get(conIp + "/Android/GetUnitQuantity", urlParam, StockModel[].class);
            if (stockQuaListArr != null) {
                stockQuaList = Arrays.asList(stockQuaListArr);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((stockQuaList != null && stockQuaList.size() > 0)) {
                        stockUnitQuantity();
                    }
                }
            });
        }
    }

    /**
     * Posts orderModel alone and copies the returned OrderNo, Id and Total back. A null reply sets
     * Id to 0, which onPostExecute treats as the table having been closed or cancelled elsewhere,
     * and it sends the user back to TableActivity.
     */
    public class SaveFirstOrder extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            JSONHttpClient jsonHttpResponse = new JSONHttpClient();
            List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
            JSONObject saves = new JSONObject();
            JSONArray orderArr = new JSONArray();
            try {
                // With no current line, nothing is sent and onPostExecute only redraws the list.
                if (orderModel != null) {
                    JSONObject order = new JSONObject();
                    order.put("Id", orderModel.Id);
                    order.put("StockCode", orderModel.StockCode);
                    order.put("PortionName", orderModel.PortionName);
                    order.put("Quantity1", orderModel.Quantity1);
                    order.put("Quantity", orderModel.Quantity);
                    order.put("Price", orderModel.Price);
                    order.put("PersonalId", personalId);
                    order.put("OrderNote", orderModel.OrderNote);
                    order.put("PriceFactor", orderModel.PriceFactor);
                    order.put("Barcode", orderModel.Barcode);
                    order.put("QuantityType", orderModel.QuantityType);
                    order.put("QuantityTypeId", orderModel.QuantityTypeId);
                    order.put("Factor", orderModel.Factor);
                    order.put("Printer1", orderModel.Printer1);
                    order.put("Printer2", orderModel.Printer2);
                    order.put("Printer3", orderModel.Printer3);
                    order.put("AfterMarsLine", orderModel.AfterMarsLine);
                    order.put("Chair", orderModel.Chair);
                    order.put("StockPriceNameId", priceTypeNameId);
                    StockDetailsModel[] stockDetailsModel = orderModel.StockDetails;
                    JSONArray stockDetails = new JSONArray();
                    for (int a = 0; a < stockDetailsModel.length; a++) {
                        JSONObject stockDetailsJson = new JSONObject();
                        stockDetailsJson.put("Id", stockDetailsModel[a].Id);
                        stockDetailsJson.put("Detail", stockDetailsModel[a].Detail);
                        stockDetailsJson.put("StockDetailPrice", stockDetailsModel[a].StockDetailPrice);
                        stockDetails.put(a, stockDetailsJson);
                    }
                    order.put("StockDetails", stockDetails);
                    StockDetailsModel[] stockWithSale = orderModel.StockWithSales;
                    JSONArray stockWithSales = new JSONArray();
                    for (int b = 0; b < stockWithSale.length; b++) {
                        JSONObject stockSalesJson = new JSONObject();
                        stockSalesJson.put("Id", stockWithSale[b].Id);
                        stockSalesJson.put("Detail", stockWithSale[b].Detail);
                        stockSalesJson.put("StockDetailPrice", stockWithSale[b].StockDetailPrice);
                        stockSalesJson.put("Quantity", stockWithSale[b].Quantity);
                        stockWithSales.put(b, stockSalesJson);
                    }
                    order.put("StockWithSales", stockWithSales);
                    orderArr.put(order);

                    // The header's order number takes precedence; while additionModel is null, the
                    // line's own OrderNo is sent.
                    if (additionModel != null) {
                        saves.put("OrderNo", additionModel.getOrderNo());
                    } else {
                        saves.put("OrderNo", orderModel.OrderNo);
                    }

                    saves.put("PersonalId", personalId);
                    saves.put("TablePersonCount", countPerson);
                    saves.put("PersonCode", person_code);
                    saves.put("TableId", tableId);
                    saves.put("PriceNameId", priceTypeNameId);
                    saves.put("OrderList", orderArr);
                    urlParam.add(new BasicNameValuePair("data", saves.toString()));
                    OrderModel orderReturn = jsonHttpResponse.Get(conIp + "/Android/SaveFirstOrder", urlParam, OrderModel.class);
                    // Storing the returned Id keeps orderModel.Id non-zero, which is what
                    // onPostExecute tests.
                    if (orderReturn != null) {
                        if (additionModel != null) {
                            additionModel.OrderNo = orderReturn.OrderNo;
                            additionModel.Total = orderReturn.Total;
                        }
                        orderModel.OrderNo = orderReturn.OrderNo;
                        orderModel.Id = orderReturn.Id;
                    } else {
                        orderModel.Id = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (orderModel != null && orderModel.Id == 0) {
                        Toast.makeText(getApplicationContext(), "Masa Başka Kullanıcı Tarafından Kapatılmış veya İptal Edilmiş!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(), TableActivity.class);
                        i.putExtra("personalId", String.valueOf(personalId));
                        i.putExtra("userName", String.valueOf(userName));
                        i.putExtra("userGroupId", String.valueOf(userGroupId));
                        i.putExtra("isPersonCount", isPersonCount);
                        i.putExtra("groupID", groupID);
                        i.putExtra("BranchCode", BranchCode);
                        i.putExtra("PosLocation", PosLocation);
                        finish();
                        startActivity(i);
                    } else {
                        // Otherwise, redraws the list and the header total using the reply.
                        ListViewAdapterOrder orderAdapter = new ListViewAdapterOrder(OrderActivity.this, orderList, tableId, personalId, txtCategory, additionModel, tableName);
                        if (order_list != null) {
                            order_list.setAdapter(orderAdapter);
                        }
                        if (txtCategory != null) {
                            txtCategory.setText(tableName + "\n" + additionModel.Total);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a 300 × 300 pixel popup with the person count layout, centred, by posting the show
     * call to the view's message queue.
     */
    private void loadingPopup(){
        View popupView = getLayoutInflater().inflate(R.layout.layout_person_count, null);
        final PopupWindow pw = new PopupWindow(popupView, 300, 300, true);
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        popupView.post(new Runnable() {
            @Override
            public void run() {
                pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Shows a numeric keypad anchored to the tapped cell for entering an amount. Digit and
     * separator buttons append their own label to the field, so "1" then "2" gives "12", and
     * delete removes the last character. OK stores the text in quantity1 and continues to the
     * options dialog or straight to refreshListView.
     */
    private void stockKgPopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_kg,
                    null);
            // The true argument makes the popup focusable so its text field can take input.
            pwStockKg = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            pwStockKg.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // Anchored on stockView, the last tapped grid cell, which a grid tap must have set
            // first.
            pwStockKg.showAtLocation(stockView, Gravity.CLIP_HORIZONTAL, 0, 0);
            final EditText kg_text = layout.findViewById(R.id.kg_text);

            Button kbtn1 = layout.findViewById(R.id.kbtn1);
            kbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn2 = layout.findViewById(R.id.kbtn2);
            kbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn3 = layout.findViewById(R.id.kbtn3);
            kbtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn4 = layout.findViewById(R.id.kbtn4);
            kbtn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn5 = layout.findViewById(R.id.kbtn5);
            kbtn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn6 = layout.findViewById(R.id.kbtn6);
            kbtn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn7 = layout.findViewById(R.id.kbtn7);
            kbtn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn8 = layout.findViewById(R.id.kbtn8);
            kbtn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn9 = layout.findViewById(R.id.kbtn9);
            kbtn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn0 = layout.findViewById(R.id.kbtn0);
            kbtn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button btnvir = layout.findViewById(R.id.btnvir);
            btnvir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtnDelete = layout.findViewById(R.id.kbtnDelete);
            kbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    int textLength = editable.length();
                    if (textLength > 0) {
                        editable.delete(textLength - 1, textLength);
                    }
                }
            });

            Button kbtnOK = layout.findViewById(R.id.kbtnOK);
            kbtnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (kg_text.getText().toString() != "") {
                        ArrayList<StockDetailsModel> arrayDetails = new ArrayList<StockDetailsModel>();
                        ArrayList<StockDetailsModel> arrayWithDetails = new ArrayList<StockDetailsModel>();
                        // quantity1 carries the entered amount into refreshListView, or through
                        // the options dialog into dialogClickListenerOk; an empty entry falls back
                        // to "1".
                        quantity1 = kg_text.getText().toString();
                        if ((quantity1 == null || quantity1.isEmpty() || quantity1.equals("null"))) {
                            quantity1 = "1";
                        }
                        if ((stockDetails != null && stockDetails.size() > 0) || (stockPortions != null && stockPortions.size() > 0) || (stockWithDetails != null && stockWithDetails.size() > 0)) {
                            stockDetailsTable();
                        } else {
                            refreshListView(stockPosition,arrayDetails,arrayWithDetails);
                        }
                        kg_text.setText("");
                        pwStockKg.dismiss();
                    }
                }
            });

            Button kbtnCancel = layout.findViewById(R.id.kbtnCancel);
            kbtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwStockKg.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keypad layout, but OK takes the typed number as the line's price rather than
     * its quantity and always adds the line directly, without the options dialog.
     */
    private void paketWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_paket,
                    null);
            pwStockKg = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            pwStockKg.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            pwStockKg.showAtLocation(stockView, Gravity.CLIP_HORIZONTAL, 0, 0);
            final EditText kg_text = layout.findViewById(R.id.kg_text);

            Button kbtn1 = layout.findViewById(R.id.kbtn1);
            kbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn2 = layout.findViewById(R.id.kbtn2);
            kbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn3 = layout.findViewById(R.id.kbtn3);
            kbtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn4 = layout.findViewById(R.id.kbtn4);
            kbtn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn5 = layout.findViewById(R.id.kbtn5);
            kbtn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn6 = layout.findViewById(R.id.kbtn6);
            kbtn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn7 = layout.findViewById(R.id.kbtn7);
            kbtn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn8 = layout.findViewById(R.id.kbtn8);
            kbtn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn9 = layout.findViewById(R.id.kbtn9);
            kbtn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtn0 = layout.findViewById(R.id.kbtn0);
            kbtn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button btnvir = layout.findViewById(R.id.btnvir);
            btnvir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    kg = editable + countNum;
                    kg_text.setText(kg);
                }
            });

            Button kbtnDelete = layout.findViewById(R.id.kbtnDelete);
            kbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = kg_text.getText();
                    int textLength = editable.length();
                    if (textLength > 0) {
                        editable.delete(textLength - 1, textLength);
                    }
                }
            });

            Button kbtnOK = layout.findViewById(R.id.kbtnOK);
            kbtnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (kg_text.getText().toString() != "") {
                        ArrayList<StockDetailsModel> arrayDetails = new ArrayList<StockDetailsModel>();
                        ArrayList<StockDetailsModel> arrayWithDetails = new ArrayList<StockDetailsModel>();
                        // An empty or zero price keeps the popup open and adds nothing; "25"
                        // becomes barcodeModel.Price and the line is added.
                        barcodeModel.Price = kg_text.getText().toString();
                        if ((barcodeModel.Price == null || barcodeModel.Price.isEmpty() || barcodeModel.Price.equals("null") || Double.parseDouble(barcodeModel.Price.replace(",", ".")) == 0)) {

                        } else {
                            refreshListView(stockPosition,arrayDetails,arrayWithDetails);
                            kg_text.setText("");
                            pwStockKg.dismiss();
                        }
                    }
                }
            });

            Button kbtnCancel = layout.findViewById(R.id.kbtnCancel);
            kbtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwStockKg.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keypad for the table's person count, anchored to btnCari. Digits update countPerson as they
     * are typed, so OK only copies it into person_count_number, while Cancel restores countPerson
     * from that label.
     */
    private void personCountPopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_person_count,
                    null);

            pwPersonCount = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            pwPersonCount.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            pwPersonCount.showAtLocation(btnCari, Gravity.CLIP_HORIZONTAL, 0, 0);
            final EditText person_count_text = layout.findViewById(R.id.percon_count_text);

            Button btn1 = layout.findViewById(R.id.btn1);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    // Appends the pressed digit, so "1" then "2" makes countPerson "12".
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn2 = layout.findViewById(R.id.btn2);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn3 = layout.findViewById(R.id.btn3);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn4 = layout.findViewById(R.id.btn4);
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn5 = layout.findViewById(R.id.btn5);
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn6 = layout.findViewById(R.id.btn6);
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn7 = layout.findViewById(R.id.btn7);
            btn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn8 = layout.findViewById(R.id.btn8);
            btn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn9 = layout.findViewById(R.id.btn9);
            btn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btn0 = layout.findViewById(R.id.btn0);
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    person_count_text.setText(countPerson);
                }
            });

            Button btnOK = layout.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (person_count_text.getText().toString() != "") {
                        person_count_number.setText(countPerson);
                        person_count_text.setText("");
                        pwPersonCount.dismiss();
                    }
                }
            });

            Button btnCancel = layout.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The digits have already changed countPerson, so cancelling resets it to the
                    // shown, confirmed value.
                    countPerson = person_count_number.getText().toString();
                    pwPersonCount.dismiss();
                }
            });

            final ImageButton edit_delete = layout.findViewById(R.id.edit_delete);
            edit_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = person_count_text.getText();
                    int textLength = editable.length();
                    if (textLength > 0) {
                        editable.delete(textLength - 1, textLength);
                        // Deleting keeps countPerson equal to the field; for example, "12" becomes
                        // "1".
                        countPerson = editable.toString();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keypad variant that builds the number in the countChair button text. The digits also write
     * countPerson, and OK copies countPerson into person_count_number and clears both fields.
     */
    private void chairPopupWindow(View view) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_chair,
                    null);

            pwPersonCount = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);


            pwPersonCount.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            pwPersonCount.showAtLocation(view, Gravity.CLIP_HORIZONTAL, 0, 0);
            final Button countChair = layout.findViewById(R.id.countChair);
            final EditText person_count_text = layout.findViewById(R.id.percon_count_text);

            Button btn1 = layout.findViewById(R.id.btn1);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn2 = layout.findViewById(R.id.btn2);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn3 = layout.findViewById(R.id.btn3);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn4 = layout.findViewById(R.id.btn4);
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn5 = layout.findViewById(R.id.btn5);
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn6 = layout.findViewById(R.id.btn6);
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn7 = layout.findViewById(R.id.btn7);
            btn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn8 = layout.findViewById(R.id.btn8);
            btn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn9 = layout.findViewById(R.id.btn9);
            btn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btn0 = layout.findViewById(R.id.btn0);
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence editable = countChair.getText();
                    String countNum = ((Button) v).getText().toString();
                    countPerson = editable + countNum;
                    countChair.setText(countPerson);
                }
            });

            Button btnOK = layout.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (countChair.getText().toString() != "") {
                        person_count_number.setText(countPerson);
                        countChair.setText("");
                        person_count_text.setText("");
                        pwPersonCount.dismiss();
                    }
                }
            });

            Button btnCancel = layout.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwPersonCount.dismiss();
                }
            });

            final ImageButton edit_delete = layout.findViewById(R.id.edit_delete);
            edit_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete here clears the whole entry rather than one character.
                    countChair.setText("");
                    person_count_text.setText("");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
