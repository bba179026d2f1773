/*
 * Turns a list of map search results (PoiInfo) into rows that show each place's name and address.
 * Row views are recycled, and their two TextViews are looked up once and kept in a ViewHolder in
 * each view's tag.
 */
package com.garrono.tusousou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.garrono.tusousou.R;

import java.util.List;

/**
 * The places around the map's centre (or found by a search) on the map screen: each row shows
 * a place's name and address; getItem gives the PoiInfo.
 */
public class PoiAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged; it may be null.
     */
    private List<PoiInfo> pois;
    private LayoutInflater inflater;

    public PoiAdapter(Context context, List<PoiInfo> pois) {
        this.pois = pois;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks getItem and getView for no position.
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
        // Inflated with the parent but not attached, so the row gets the parent's layout params;
        // the ViewHolder finds both TextViews once for this view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo poi = pois.get(position);
        holder.name.setText(poi.name);
        holder.address.setText(poi.address);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_poi_name);
            address = (TextView) view.findViewById(R.id.tv_poi_address);
        }
    }
}
