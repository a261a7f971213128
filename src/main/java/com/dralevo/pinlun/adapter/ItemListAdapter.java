/*
 * Binds a list of string maps to list rows: each row is inflated from the ask_list_item layout and
 * shows the map's "dtitle" value as the title and its "dtime" value as the time. The adapter
 * shares its list with the caller, so addItem and clean change what getCount and getView report,
 * but neither of them notifies the view.
 */
package com.dralevo.pinlun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.pinlun.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用列表
 * */
public class ItemListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private LayoutInflater mInflater;
    private Context mtx;

    /**
     * Keeps the caller's list by reference, so addItem and clean change that same list. A null
     * list fails on the first getCount.
     */
    public ItemListAdapter(Context context,
                           ArrayList<HashMap<String, String>> list) {
        mInflater = LayoutInflater.from(context);
        this.mtx = context;
        this.mList = list;

    }

    public void addItem(HashMap<String, String> item) {
        mList.add(item);
    }

    public void clean() {

        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing; a negative position still
        // reaches get and throws.
        if (position >= getCount())
            return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView ==null) {
            convertView = mInflater.inflate(R.layout.ask_list_item, null);
        }
        HashMap<String, String> model = mList.get(position);
        // The tag is set again on every bind because a recycled row may still carry the position
        // it showed before.
        convertView.setTag(position);
        TextView title = convertView.findViewById(R.id.title);
        title.setText(model.get("dtitle"));
        TextView s = convertView.findViewById(R.id.shijian);
        s.setText(model.get("dtime"));
        return convertView;
    }


}
