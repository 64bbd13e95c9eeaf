package x.lib;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import x.ui.R;

/**
 * Map pins with balloons: a tap on a pin shows the balloon_overlay view on the map with the
 * item's title and snippet, and a tap on that balloon tells the OnBalloonClickListener.
 */
public class MapOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mMapView;
	private final ArrayList<Item> mOverlays = new ArrayList<Item>();
	private OnBalloonClickListener<? super Item> mBalloonClickListener;
	private View mBalloon;

	public MapOverlay(MapView mapView) {
		this(mapView.getResources().getDrawable(R.drawable.map_pin), mapView);
	}

	public MapOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
		populate();
	}

	public void addOverlay(Item item) {
		mOverlays.add(item);
		populate();
	}

	public void setOnBallonClickListener(OnBalloonClickListener<? super Item> listener) {
		mBalloonClickListener = listener;
	}

	@Override
	protected Item createItem(int index) {
		return mOverlays.get(index);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * Shows the balloon of the tapped item, in place of any balloon shown before.
	 */
	@Override
	public boolean onTap(final int index) {
		final Item item = getItem(index);
		if (mBalloon != null) {
			mMapView.removeView(mBalloon);
		}
		mBalloon = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_overlay, mMapView, false);
		((TextView) mBalloon.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) mBalloon.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		mBalloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBalloonClickListener != null) {
					mBalloonClickListener.onBalloonClick(index, item);
				}
			}
		});
		mMapView.addView(mBalloon);
		return true;
	}

	public static interface OnBalloonClickListener<T> {
		public void onBalloonClick(int index, T item);
	}
}
