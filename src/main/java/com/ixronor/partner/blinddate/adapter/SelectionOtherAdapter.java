/*
 * Lists selectable options as rows showing a name and a check box, ticking a row when its position
 * appears in the caller-supplied list of selected positions.
 */
package com.ixronor.partner.blinddate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.bean.SelectionOtherBean;

import java.util.ArrayList;

public class SelectionOtherAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SelectionOtherBean> items = new ArrayList<>();
	/**
	 * Positions of checked rows, held by reference; getView reads it on each bind, so changes show
	 * after the next refresh.
	 */
	private ArrayList<Integer> selectedPositions;
	
	public SelectionOtherAdapter(ArrayList<SelectionOtherBean> items,Context context,ArrayList<Integer> selectedPositions){
		this.context = context;
		this.items = items;
		this.selectedPositions = selectedPositions;
	}
	
	/**
	 * Replaces the items but keeps selectedPositions, whose indexes then refer to rows of the new
	 * list.
	 */
	public void setItems(ArrayList<SelectionOtherBean> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches a holder only for new rows; recycled rows reuse the holder stored in
		// their tag.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_selection_other, null);
			ViewHolder holder = new ViewHolder();
			holder.content = ((TextView) convertView.findViewById(R.id.selection_content));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.selection_box));
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.content.setText(items.get(position).getName());
		// Both branches set the box because a recycled row still carries the previous row's
		// checked state; the int is boxed, so contains matches by Integer value.
		if(selectedPositions.contains(position)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder{
		TextView content;
		CheckBox checkBox;
	}
	
}
