/*
 * Shows the PersonName of each PersonModel in a person_list_item row, reading the list by
 * position.
 */
package com.example.dinosoft.resposgarson.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dinosoft.resposgarson.Model.PersonModel;
import com.example.dinosoft.resposgarson.R;

import java.util.List;

public class ListViewPersonAdapter extends BaseAdapter {

    Context mContext;
    List<PersonModel> persons;
    LayoutInflater inflater;
    String personCode;

    public ListViewPersonAdapter(Context context,
                                 List<PersonModel> persons) {
        mContext = context;
        this.persons = persons;
    }

    @Override
    public int getCount() {
        return persons.size();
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.person_list_item,
                    parent, false);
        }
        // The list is copied to an array on every call and indexed by position, which gives the
        // same element as persons.get(position).
        PersonModel[] personModels=persons.toArray(new PersonModel[persons.size()]);
        TextView name = view.findViewById(R.id.personname);
        name.setText(personModels[position].PersonName);
        // Each bound row overwrites personCode, so it holds the code of the row drawn last rather
        // than a selected person.
        personCode=personModels[position].PersonCode;
        return view;
    }


}
