/*
 * Shows a list of plain strings, one per row, in a single text view. A null list counts as zero
 * rows. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.garrono.tusousou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrono.tusousou.R;

import java.util.List;

public class SugSearchAdapter  extends BaseAdapter {
    private List<String> pois;
    private LayoutInflater inflater;
    private Context context;

    public SugSearchAdapter(Context context, List<String> results) {
        this.context = context;
        pois = results;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list view never asks getView or getItem for a
        // position.
        return pois == null ? 0 : pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.location_sug_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, so a recycled row never keeps the previous row's string.
        holder.locationpoi_name.setText(pois.get(position));
        return convertView;
    }
    class ViewHolder {
        TextView locationpoi_name;
        ViewHolder(View view) {
            locationpoi_name = (TextView) view.findViewById(R.id.locationpois_name);
        }
    }
}
