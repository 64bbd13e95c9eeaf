/*
 * Builds a screen of stacked advice panels inside a parallax scroller and wires their buttons to
 * outside links or to the optician finder. onCreate first inflates the layout and creates one
 * Dimension for sizing. It then fills one EyeAdvicePanel per topic with a background drawable plus
 * layered images and buttons. Link buttons fire ACTION_VIEW intents and quietly ignore a missing
 * handler; finder buttons start VTFindView. Once every panel is built, the panels are queued in
 * display order, and each one is copied into its own XUIParallexView and appended to the scroller.
 */
package com.jaldazo.visiondroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.garmerex.lib.StatsManager;
import com.garmerex.obj.EyeAdvicePanel;

import x.lib.Dimension;
import x.type.ItemList;
import x.ui.XUIParallexScrollView;
import x.ui.XUIParallexView;

/**
 * Parallex scroller view showing the eye advice panels
 */
public class VTEyeAdvice extends Activity {
	
	/**
	 * Parallex displays
	 */
	private final ItemList<EyeAdvicePanel> panels = new ItemList<EyeAdvicePanel>();
	
	/**
	 * Tracks stats for method call, sets up pages
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records a visit to this page each time the activity is created, including when it is
		// recreated.
		StatsManager.registerPage("EyeAdvice", this);
		
		// The layout must be set before the scroller lookup below, or findViewById has no view
		// hierarchy to search.
		setContentView(R.layout.eye_advice);
		
		final Dimension dimension = new Dimension(this);
		final XUIParallexScrollView scroller = (XUIParallexScrollView)findViewById(R.id.parallex);
		
		//
		// Each panel has a background image with its own views layered on top
		//
		final EyeAdvicePanel panel1 = new EyeAdvicePanel(R.drawable.ea_clouds);
		panel1.addPanelView(this, R.drawable.ea_text_1, 0, 0, 0, 1);
		// Offsets pass through Dimension's ratio methods and are truncated to int by the casts;
		// the float and last int values are handed to the panel as given.
		panel1.addPanelView(this, R.drawable.ea_cloud, (int)dimension.getWidthFromRatio(250), (int)dimension.getHeightFromRatio(100), 0.7F, 2);
		// addPanelButton returns the button, so its click listener is attached in the same
		// expression.
		panel1.addPanelButton(this, R.string.watch_did_you_know, (int)dimension.getWidthFromRatio(20), (int)dimension.getHeightFromRatio(723), 0, 1).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setData(Uri.parse("http://www.youtube.com/watch?v=_sGYlxbGZ1s"));
					// If no installed app can handle the view intent, the
					// ActivityNotFoundException is swallowed and the tap does nothing instead of
					// crashing the activity.
					try {
						startActivity(videoIntent);
					} catch (ActivityNotFoundException e) { }
				}
		});

		final EyeAdvicePanel panel2 = new EyeAdvicePanel(R.drawable.ea_test);
		panel2.addPanelView(this, R.drawable.ea_text_3, 0, 0, 0, 1);
		panel2.addPanelButton(this, R.string.find_optician, (int)dimension.getWidthFromRatio(20), (int)dimension.getHeightFromRatio(715), 0, 1).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the optician finder screen directly by its class.
					Intent opticianFinderIntent = new Intent(VTEyeAdvice.this, VTFindView.class);
					startActivity(opticianFinderIntent);
				}
			});
		
		final EyeAdvicePanel panel3 = new EyeAdvicePanel(R.drawable.ea_wood);
		panel3.addPanelView(this, R.drawable.ea_text_2, 0, 0, 0, 1);
		panel3.addPanelView(this, R.drawable.ea_mouse, (int)dimension.getWidthFromRatio(330), 0, 0.7F, 2);
		panel3.addPanelButton(this, R.string.find_out_more, (int)dimension.getWidthFromRatio(20), (int)dimension.getHeightFromRatio(715), 0, 1).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
					// Uses the same guarded view-intent pattern as the first panel's video button.
					websiteIntent.setData(Uri.parse("http://www.lens-brand.example"));
					try {
						startActivity(websiteIntent);
					} catch (ActivityNotFoundException e) { }
				}
		});
		
		final EyeAdvicePanel panel6 = new EyeAdvicePanel(R.drawable.ea_uv);
		panel6.addPanelView(this, R.drawable.ea_text_6, 0, 0, 0, 1);
		panel6.addPanelButton(this, R.string.find_out_about_crizal, (int)dimension.getWidthFromRatio(20), (int)dimension.getHeightFromRatio(715), 0, 1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
				websiteIntent.setData(Uri.parse("http://www.lens-brand.example"));
				try {
					startActivity(websiteIntent);
				} catch (ActivityNotFoundException e) { }
			}
		});
		
		final EyeAdvicePanel panel4 = new EyeAdvicePanel(R.drawable.ea_football);
		panel4.addPanelView(this, R.drawable.ea_text_4, 0, 0, 0, 1);
		// The video image itself is made clickable through the view that addPanelView returns.
		panel4.addPanelView(this, R.drawable.ea_video, (int)dimension.getWidthFromRatio(200), (int)dimension.getHeightFromRatio(630), 0, 1).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setData(Uri.parse("http://www.youtube.com/watch?v=A54JLL6FWN4"));
					try {
						startActivity(videoIntent);
					} catch (ActivityNotFoundException e) { }
				}
		});
		panel4.addPanelView(this, R.drawable.ea_texture, 0, 0, 0.7F, 2);
		
		final EyeAdvicePanel panel5 = new EyeAdvicePanel(R.drawable.ea_personal);
		// Here the kiosk image is added before the text layer, the reverse of the order used in
		// the other panels.
		panel5.addPanelView(this, R.drawable.ic_personalised_kiosk, (int)dimension.getWidthFromRatio(250), 0, 0, 2);
		panel5.addPanelView(this, R.drawable.ea_text_5, 0, 0, 0, 1);
		panel5.addPanelButton(this, R.string.find_optician, (int)dimension.getWidthFromRatio(20), (int)dimension.getHeightFromRatio(710), 0, 1).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent opticianFinderIntent = new Intent(VTEyeAdvice.this, VTFindView.class);
					startActivity(opticianFinderIntent);
				}
			});
		
		// Display order follows the arguments, so panel6 appears between panel3 and panel4; the
		// variable numbers do not give the on-screen order.
		panels.add(panel1, panel2, panel3, panel6, panel4, panel5);
		
		for(int i = 0; i < panels.size(); i++) {
			
			EyeAdvicePanel panelItem = panels.get(i);
			XUIParallexView parallexView = new XUIParallexView(this);
			
			// Each panel's layered views are moved into a fresh parallax view in the order of its
			// panelViews list.
			int viewSize = panelItem.panelViews.size();
			
			for(int j = 0; j < viewSize; j++) {
				parallexView.addView(panelItem.panelViews.get(j));
			}
			// The background is the drawable id that was given to the panel's constructor.
			parallexView.setBackgroundResource(panelItem.panelBackground);
			// Every panel gets the same height from the ratio value 800 and a width that wraps its
			// content.
			scroller.addParallexView(parallexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)dimension.getHeightFromRatio(800)));
		}
	}
}
