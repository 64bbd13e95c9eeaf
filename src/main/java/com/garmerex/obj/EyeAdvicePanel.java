/*
 * Describes one advice panel as a background resource id plus an ordered list of views. Each add
 * method builds an ImageView or a Button and gives it XUIParallexView layout params holding its
 * origin, scroll speed and scroll direction. It then appends the view to panelViews and returns
 * it. The views are only collected here; nothing in this class attaches them to a parent.
 */
package com.garmerex.obj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import x.type.ItemList;
import x.ui.XUIParallexView;

public class EyeAdvicePanel{
	
	public int panelBackground;
	public ItemList<View> panelViews;
	
	public EyeAdvicePanel(int backgroundResourceId){
		this.panelBackground = backgroundResourceId;
		this.panelViews = new ItemList<View>();
	}
	
	/**
	 * Here resId is an image resource, and both sides default to WRAP_CONTENT, positioned at the
	 * given panel origin.
	 */
	public ImageView addPanelView(Context context, int resId, int panelOriginX, int panelOriginY, float scroll_speed, int scroll_direction){
		ImageView myImageView = new ImageView(context);
		myImageView.setImageResource(resId);
		XUIParallexView.LayoutParams layout = new XUIParallexView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, panelOriginX, panelOriginY);
		layout.scroll_speed = scroll_speed;
		layout.scroll_direction = scroll_direction;
		myImageView.setLayoutParams(layout);
		
		// The list keeps the order of the add calls, and the same view is returned so the caller
		// can adjust it further.
		this.panelViews.add(myImageView);
		
		return myImageView;
		
	}
	
	public Button addPanelButton(Context context, int resId, int panelOriginX, int panelOriginY, float scroll_speed, int scroll_direction){
		Button myButton = new Button(context);
		XUIParallexView.LayoutParams layout = new XUIParallexView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, panelOriginX, panelOriginY);
				
		// Here resId is a string resource used as the button label, not an image as in
		// addPanelView.
		myButton.setText(resId);
		layout.scroll_speed = scroll_speed;
		layout.scroll_direction = scroll_direction;		
		myButton.setLayoutParams(layout);
		
		this.panelViews.add(myButton);
		
		return myButton;
	}
	
	
}
