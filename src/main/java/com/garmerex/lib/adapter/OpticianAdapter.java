/*
 * Fills one list row per Optician. A row is inflated from optician_row only when no recycled view
 * is offered, and its child views are cached in an OpticianRowHolder kept as the view's tag. Each
 * call then writes the name, phone and distance, and shows or removes the visio office marker.
 */
package com.garmerex.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garmerex.lib.holder.OpticianRowHolder;
import com.garmerex.obj.Optician;
import com.jaldazo.visiondroid.R;

public class OpticianAdapter extends ArrayAdapter<Optician>{

	public OpticianAdapter(Context context) {
		// Passing 0 as the layout resource does no harm, because getView is overridden and
		// inflates its own row.
		super(context, 0);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		OpticianRowHolder rowHolder;
		
		// A null convertView means there is no recycled row, so the holder is built once here and
		// reused by later calls.
		if(rowView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			rowView = inflater.inflate(R.layout.optician_row, parent, false);
			
			rowHolder = new OpticianRowHolder();
			OpticianRowHolder.populate(rowView, rowHolder);
			
			rowView.setTag(rowHolder);
		} else {
			rowHolder = (OpticianRowHolder) rowView.getTag();
		}
		
		Optician optician = getItem(position);
		
		rowHolder.name.setText(optician.name);
		rowHolder.phone.setText(optician.number);
		// distance is a double, so 2.5 shows as "2.5 miles" and 3 shows as "3.0 miles".
		rowHolder.distance.setText(optician.distance + " miles");
		
		// Both branches set visibility because a recycled row may still carry the state of the
		// previous optician.
		if(optician.isVisioOffice) {
			rowHolder.visioOffice.setVisibility(View.VISIBLE);
		} else {
			rowHolder.visioOffice.setVisibility(View.GONE);
		}

		return rowView;
	}
}
