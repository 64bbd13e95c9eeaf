/*
 * Caches the four child views of an optician row, so each is looked up once per inflated row
 * instead of on every bind.
 */
package com.garmerex.lib.holder;

import android.view.View;
import android.widget.TextView;

import com.jaldazo.visiondroid.R;

public class OpticianRowHolder {
	
	public TextView name;
	public TextView phone;
	public TextView distance;
	public View visioOffice;
	
	/**
	 * Writes into the holder passed in; visioOffice stays a plain View, so any view type with that
	 * id fits.
	 */
	public static void populate(View v, OpticianRowHolder rowHolder){
		rowHolder.name = (TextView) v.findViewById(R.id.name);
		rowHolder.phone = (TextView) v.findViewById(R.id.phone);
		rowHolder.distance = (TextView) v.findViewById(R.id.distance);
		rowHolder.visioOffice = v.findViewById(R.id.visio_office);
	}
}
