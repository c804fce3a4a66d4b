/*
 * Shows each string of the given list as one row of letter_list_item, with the row's text set to
 * that string. A row's position doubles as its item id.
 */
package com.example.dinosoft.resposgarson.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dinosoft.resposgarson.R;

import java.util.List;

public class AlphabeticalAdapter extends BaseAdapter {

    Context mContext;
    List<String> letters;

    public AlphabeticalAdapter(Context context, List<String> letters) {
        mContext = context;
        this.letters = letters;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Object getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused without inflating, so the text below must be set on every call
        // and not only after inflation, or the row would keep another letter.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.letter_list_item,
                    parent, false);
        }
        ((TextView) view.findViewById(R.id.letterText)).setText(letters.get(position));
        return view;
    }
}
