/*
 * Feeds an expandable category list. headers are the groups, and children maps each header text to
 * its child names, so a group's children are found through its header. Group rows take their
 * background from colours by group position. Child rows take theirs from childColours at the
 * child's position counted across all groups in order. Colours are "R;G;B" strings turned into
 * colour ints by toColor, which the stock grid adapter also calls.
 */
package com.example.dinosoft.resposgarson.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.dinosoft.resposgarson.R;

import java.util.HashMap;
import java.util.List;

public class ListViewCategory extends BaseExpandableListAdapter {

    Context mContext;
    List<String> headers;
    HashMap<String, List<String>> children;
    List<String> colours;
    List<String> childColours;

    public ListViewCategory(Context context, List<String> headers,
                            HashMap<String, List<String>> children,
                            List<String> colours, List<String> childColours) {
        mContext = context;
        this.headers = headers;
        this.children = children;
        this.colours = colours;
        this.childColours = childColours;
    }

    // "R;G;B" text, e.g. "51;51;51", as a colour.
    static int toColor(String rgb) {
        String[] parts = rgb.split(";");
        // Each part is trimmed before parsing, so "51; 51 ;51" works. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException. Values are not range-checked here.
        return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If a header has no entry in children, get returns null and this call throws, so every
        // header needs a list, even an empty one.
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data changes, so the list is told not to
        // treat them as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.category_group_item,
                    parent, false);
        }
        TextView name = view.findViewById(R.id.categoryGroupName);
        name.setText(headers.get(groupPosition));
        view.setBackgroundColor(toColor(colours.get(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.category_child_item,
                    parent, false);
        }
        TextView name = view.findViewById(R.id.categoryChildName);
        name.setText(children.get(headers.get(groupPosition)).get(childPosition));
        // childColours is one flat list over all groups in tree order.
        int index = childPosition;
        // For example, with groups of 3 and 2 children, child 1 of group 1 gets index 1 + 3 = 4. A
        // short childColours list throws IndexOutOfBoundsException.
        for (int g = 0; g < groupPosition; g++)
            index += getChildrenCount(g);
        view.setBackgroundColor(toColor(childColours.get(index)));
        return view;
    }

    // Children must be selectable for the list's child click listener to fire.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
