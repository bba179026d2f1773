/*
 * Binds a list of tool entries to list rows, showing each entry's name and loading its picture
 * with Glide, with a placeholder image shown until the bitmap arrives. getCount and getItem read
 * the list passed to the constructor directly. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, so the two view lookups run only once per newly inflated row.
 */
package com.garrono.tusousou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackAllToolsBean;
import com.bumptech.glide.Glide;

import java.util.List;

//vehicle

/**
 * 工具的adapter
 */
public class AllVehicleMethodAdapter extends BaseAdapter {
	private Context mContext;
	// 填充数据的list
	private List<BackAllToolsBean.UserToolsBean> myUserToolsList;
	private LayoutInflater layoutInflater;

	/**
	 * The list is stored as given, so the adapter counts and draws whatever that list holds at the
	 * time the view asks.
	 */
	public AllVehicleMethodAdapter(Context mContext, List<BackAllToolsBean.UserToolsBean> myUserToolsList) {
		this.myUserToolsList = myUserToolsList;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return myUserToolsList.size();
	}

	@Override
	public Object getItem(int position) {
		return myUserToolsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes whenever items before it are
		// added or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder is built only for a freshly inflated row; a recycled row already carries
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.adapter_vehicle, null);
			holder.tv_tools_name = (TextView) convertView.findViewById(R.id.tv_tools_name);
			holder.iv_tools_pic = (ImageView) convertView.findViewById(R.id.iv_tools_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BackAllToolsBean.UserToolsBean bean = myUserToolsList.get(position);

		// A null entry leaves the recycled row's earlier text and picture unchanged.
		if (bean != null) {
			holder.tv_tools_name.setText(bean.getToolsName());
			Glide.with(mContext).load(bean.getToolsPic())
					.asBitmap().placeholder(R.mipmap.icon_ddc).into(holder.iv_tools_pic);
		}

		return convertView;
	}
	class ViewHolder {
		TextView tv_tools_name;
		ImageView iv_tools_pic;
	}
}
