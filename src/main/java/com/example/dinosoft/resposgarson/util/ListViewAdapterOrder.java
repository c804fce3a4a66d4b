/*
 * Binds a list of OrderModel rows to list_order_item views, showing the name, portion, chair,
 * note, stock details and quantity, and hides the plus and minus buttons on rows already printed.
 * Pressing plus or minus starts a background task for that row, which asks the server at the
 * address from FileHelper whether the order line was printed. If it was not, plus raises Quantity1
 * by one and saves through OrderActivity.saveFirstOr, while minus lowers Quantity1 or deletes the
 * line and drops it from the list. The table ids, person ids, table names, category view and
 * AdditionModel given to the constructor are passed unchanged to those save and delete calls.
 * LoadOrderList separately refills the list from the GetTableOrder endpoint, and conIp plus the
 * two print flags are fields shared by every task.
 */
package com.example.dinosoft.resposgarson.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dinosoft.resposgarson.Model.AdditionModel;
import com.example.dinosoft.resposgarson.Model.OrderModel;
import com.example.dinosoft.resposgarson.OrderActivity;
import com.example.dinosoft.resposgarson.R;
import com.example.dinosoft.resposgarson.contants.FileHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ListViewAdapterOrder extends BaseAdapter {

    Context mContext;
    List<OrderModel> orders;
    /**
     * Reassigned on each getView call, so these point at the views of the row bound most recently.
     */
    TextView orderName, orderDetail, txtQuantity, productText, orderTotalTxt;
    /**
     * quantity only holds the current row's Quantity while its label is built; tableIds is also
     * sent as "id" by LoadOrderList.
     */
    String quantity="",
            tableIds,personalIds,tableNames;
    String detail="";
    TextView txtCategory1;
    OrderModel model;
    boolean isPrint=false;
    String conIp="";
    /**
     * Results of the last print check, written in doInBackground and read in onPostExecute; every
     * task of the same kind shares one flag.
     */
    boolean isPrintModel=false, isPrintModelMinus=false;
    AdditionModel additionModel;

    public ListViewAdapterOrder(Context context,
                                List<OrderModel> orders,
                                String tableIds, String personalIds,
                                TextView txtCategory1,AdditionModel additionModel,
                                String tableNames) {
        mContext = context;
        this.orders = orders;
        this.tableIds=tableIds;
        this.personalIds=personalIds;
        this.txtCategory1=txtCategory1;
        this.additionModel=additionModel;
        this.tableNames=tableNames;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused, so every view below is rewritten for this row.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_order_item,
                    parent, false);
        }
        ImageView plus = view.findViewById(R.id.plus);
        ImageView minus = view.findViewById(R.id.minus);
        orderName = view.findViewById(R.id.order_name);
        productText=view.findViewById(R.id.productNoteList);
        txtQuantity = view.findViewById(R.id.quantity);
        orderDetail = view.findViewById(R.id.orderDetail);
        // Cleared first so a row with neither StockDetails nor StockWithSales does not keep detail
        // text from a recycled view.
        orderDetail.setText("");
        model=orders.get(position);
        if (model.StockDetails!=null && model.StockDetails.length!=0)
        {
            // Each detail gets a leading space, e.g. details "Hot" and "Large" give " Hot Large".
            String detail="";
            for (int j=0;j<model.StockDetails.length;j++)
            {
                detail=detail+" "+model.StockDetails[j].Detail;
            }
            orderDetail.setText(detail);
        }

        // When both arrays are non-empty, this text follows the StockDetails text. Each entry
        // adds " <Quantity>x<Detail>", e.g. " 2xSalad".
        if (model.StockWithSales!=null && model.StockWithSales.length!=0)
        {
            String detail=orderDetail.getText().toString();
            for (int j=0;j<model.StockWithSales.length;j++)
            {
                detail=detail+" "+model.StockWithSales[j].Quantity+"x"+model.StockWithSales[j].Detail;
            }
            orderDetail.setText(detail);
        }

        // Quantity only picks the label format below; the number in the quantity box comes from
        // Quantity1.
        quantity=model.Quantity;
        isPrint=model.IsPrint;
        txtQuantity.setText(String.valueOf(
                model.Quantity1));
        String pname="";
        if (model.PortionName!=null)
            pname=model.PortionName;
        String label;
        // A comma in Quantity puts it before the name, e.g. Quantity "0,5", StockName "Tea", no
        // portion and Chair 3 give "0,5 X Tea  {3}", with two spaces because pname is empty.
        if (quantity!=null && quantity.contains(","))
            label=quantity+" X "+model.StockName+" "+pname+" {"+String.valueOf(model.Chair)+"}";
        else
            label=String.valueOf(model.StockName)+" "+pname+" {"+String.valueOf(model.Chair)+"}";

        // For AfterMarsLine rows a line of asterisks goes above an unprinted row and below a
        // printed one, and the chair tag is added a second time, e.g. "Tea  {3} {3}".
        if (model.AfterMarsLine && !model.IsPrint)
            label="************************************\n"+label+" {"+String.valueOf(model.Chair)+"}";
        else if (model.AfterMarsLine && model.IsPrint)
            label=label+" {"+String.valueOf(model.Chair)+"}\n************************************";
        orderName.setText(label);
        // String.valueOf shows a null note as the text "null".
        productText.setText(String.valueOf(model.OrderNote));
        if(isPrint){
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
        } else {
            // recycled rows may have had the buttons hidden
            plus.setVisibility(View.VISIBLE);
            minus.setVisibility(View.VISIBLE);
        }
        plus.setTag(position);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each task keeps the adapter's model field as it is when the task is made, so it
                // must be set to this row first.
                model=orders.get(position);
                // A row with Id 0 has no server line yet, so nothing starts and the press has no
                // effect.
                if (model.Id!=0)
                    new IsPrintTable().execute();
            }
        });
        minus.setTag(position);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model=orders.get(position);
                conIp="http://"+ FileHelper.readFromFile(mContext);
                if (model.Id!=0)
                    new IsPrintTableMinus().execute();
            }
        });

        return view;
    }


    public class IsPrintTable extends AsyncTask<String, String, String> {
        // This row, kept even if a redraw points the adapter's model at another one meanwhile.
        OrderModel model = ListViewAdapterOrder.this.model;

        @Override
        protected String doInBackground(String... params) {
            // The address is read again on each run, so a changed setting takes effect on the next
            // press.
            conIp="http://"+FileHelper.readFromFile(mContext);
            JSONHttpClient client = new JSONHttpClient();
            List<BasicNameValuePair> paramsWebServer = new ArrayList<BasicNameValuePair>();
            try {
                // The server identifies the line by its Id, sent as "orderNo".
                paramsWebServer.add(new BasicNameValuePair("orderNo", String.valueOf(model.Id)));
                // A failed call gives null, which throws here; the task is then cancelled, so
                // onPostExecute does not act on an old isPrintModel.
                isPrintModel = client.Get(conIp + "/Android/IsPrintTable",
                                   paramsWebServer, boolean.class);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                cancel(false);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            OrderActivity orderActivity=new OrderActivity();
            orderActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Plus leaves rows with QuantityTypeId 2 unchanged, but the list is still
                    // redrawn.
                    if (model.QuantityTypeId==2) {
                    }
                    else
                    if (isPrintModel)
                        Toast.makeText(mContext, "Bu Ürün Başka Kullanıcı Tarafından Yazdırılmış", Toast.LENGTH_SHORT).show();
                    else {
                        // Quantity1 is a string holding an integer, e.g. "2" becomes "3"; text
                        // that is not an integer makes Integer.valueOf throw
                        // NumberFormatException.
                        model.Quantity1 = String.valueOf(Integer.valueOf(model.Quantity1)+1);
                        txtQuantity.setText(String.valueOf(model.Quantity1));
                        conIp=("http://"+FileHelper.readFromFile(mContext));
                        // saveFirstOr receives the row object itself, which already holds the new
                        // quantity.
                        new OrderActivity().saveFirstOr(model, conIp,
                                mContext, tableIds, personalIds, txtCategory1, additionModel,tableNames);
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }

    public class IsPrintTableMinus extends AsyncTask<String, String, String> {
        // This row, kept even if a redraw points the adapter's model at another one meanwhile.
        OrderModel model = ListViewAdapterOrder.this.model;

        @Override
        protected String doInBackground(String... params) {
            conIp="http://"+FileHelper.readFromFile(mContext);
            JSONHttpClient client = new JSONHttpClient();
            List<BasicNameValuePair> paramsWebServer = new ArrayList<BasicNameValuePair>();
            try {
                paramsWebServer.add(new BasicNameValuePair("orderNo", String.valueOf(model.Id)));
                isPrintModelMinus = client.Get(conIp + "/Android/IsPrintTable",
                        paramsWebServer, Boolean.class);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                // Cancelling keeps onPostExecute from running, so a failed check changes or
                // deletes nothing.
                cancel(false);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            OrderActivity orderActivity=new OrderActivity();
            orderActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For other quantity types, a line printed elsewhere only shows a toast;
                    // otherwise a quantity above one drops by one and is saved, e.g. "3" to "2",
                    // and a quantity of one deletes the line on the server and in the list.
                    if (model.QuantityTypeId!=2){
                        conIp=("http://"+FileHelper.readFromFile(mContext));
                        if (isPrintModelMinus)
                            Toast.makeText(mContext, "Bu Ürün Başka Kullanıcı Tarafından Yazdırılmış", Toast.LENGTH_SHORT).show();
                        else {
                            if (Integer.valueOf(model.Quantity1)>1)
                            {
                                model.Quantity1 = String.valueOf(Integer.valueOf(model.Quantity1) - 1);
                                new OrderActivity().saveFirstOr(model, conIp,
                                        mContext, tableIds, personalIds, txtCategory1,additionModel,tableNames);
                            }
                            else {
                                if (model.Id!=0)
                                    new OrderActivity().deleteLine(model.Id,
                                            conIp, tableIds, txtCategory1,tableNames);
                                // List.remove(Object) takes out the first element equal to the
                                // captured row, which is the row pressed.
                                orders.remove(model);
                            }
                        }
                        notifyDataSetChanged();
                    }
                    else {
                        // Rows with QuantityTypeId 2 skip the quantity step: an unprinted line is
                        // deleted outright, while a printed one gets no toast and no redraw.
                        if (model.QuantityTypeId==2 && !isPrintModelMinus)
                        {
                            if (!isPrintModelMinus) {
                                conIp=("http://"+FileHelper.readFromFile(mContext));
                                if (model.Id!=0)
                                    new OrderActivity().deleteLine(model.Id,
                                            conIp, tableIds, txtCategory1,tableNames);
                                orders.remove(model);
                            } else
                                Toast.makeText(mContext, "Bu Ürün Başka Kullanıcı Tarafından Yazdırılmış", Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        }
                    }
                }
            });

        }
    }


    public class LoadOrderList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // The list is emptied first, so if the server sends no order array the adapter ends up
            // with zero rows.
            orders = new ArrayList<OrderModel>();
            JSONHttpClient client = new JSONHttpClient();
            List<BasicNameValuePair> paramsWebServer = new ArrayList<BasicNameValuePair>();
            paramsWebServer.add(new BasicNameValuePair("id", tableIds));
            // The server answer replaces additionModel, so later saves and deletes are passed this
            // object.
            additionModel = client.Get(conIp + "/Android/GetTableOrder",
                    paramsWebServer, AdditionModel.class);
            // A null order array keeps the empty list made above; otherwise the array is copied
            // into a new ArrayList that can be changed.
            OrderModel[] orderModels=additionModel.getOrderList();
            if (orderModels!=null)
                orders = new ArrayList<OrderModel>(Arrays.asList(orderModels));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
}
