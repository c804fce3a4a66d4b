/*
 * Backs a grid of stock cells from a list of StockModel, with each cell showing the stock's name
 * and its price followed by " ₺". Every cell gets the same background colour, passed in as "R;G;B"
 * text and parsed through ListViewCategory.toColor.
 */
package com.example.dinosoft.resposgarson.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dinosoft.resposgarson.Model.StockModel;
import com.example.dinosoft.resposgarson.R;

import java.util.List;

public class ListViewAdapterStock extends BaseAdapter {

    Context mContext;
    List<StockModel> stocks;
    String colour;

    public ListViewAdapterStock(Context context, List<StockModel> stocks, String colour) {
        mContext = context;
        this.stocks = stocks;
        this.colour = colour;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.stock_grid_item,
                    parent, false);
        }
        StockModel stock = stocks.get(position);
        ((TextView) view.findViewById(R.id.stockName)).setText(stock.getStockName());
        ((TextView) view.findViewById(R.id.stockPrice)).setText(stock.getStockPrice() + " ₺");
        // The colour text is parsed again for every cell drawn, and a malformed value throws from
        // toColor while the grid renders.
        view.setBackgroundColor(ListViewCategory.toColor(colour));
        return view;
    }
}
