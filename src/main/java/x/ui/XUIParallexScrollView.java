package x.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical scroller of XUIParallexViews, one under the other. As it scrolls, the children of
 * each panel move by the distance scrolled past the panel's top times their scroll_speed.
 */
public class XUIParallexScrollView extends ScrollView {

	private final LinearLayout mPanels;

	public XUIParallexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPanels = new LinearLayout(context);
		mPanels.setOrientation(LinearLayout.VERTICAL);
		addView(mPanels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addParallexView(XUIParallexView view, ViewGroup.LayoutParams params) {
		mPanels.addView(view, params);
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		for (int index = 0; index < mPanels.getChildCount(); index++) {
			View panel = mPanels.getChildAt(index);
			((XUIParallexView) panel).scrollChildren(top - panel.getTop());
		}
	}
}
