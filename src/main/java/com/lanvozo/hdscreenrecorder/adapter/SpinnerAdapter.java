package com.lanvozo.hdscreenrecorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Shows each pair's name, in the closed spinner and in its drop-down; resource is a TextView
 * layout.
 */
public class SpinnerAdapter extends ArrayAdapter<BasicNameValuePair> {

    public SpinnerAdapter(Context context, int resource, ArrayList<BasicNameValuePair> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
