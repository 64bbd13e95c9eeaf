package x.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar from xui_titlebar: the label given by its label attribute, and buttons on the right.
 */
public class XUITitleBar extends LinearLayout {

	public XUITitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.xui_titlebar, this, true);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.XUITitleBar);
		((TextView) findViewById(R.id.titlebar_label)).setText(attributes.getString(R.styleable.XUITitleBar_label));
		attributes.recycle();
	}

	public void addButton(XUITitleButton button) {
		((ViewGroup) findViewById(R.id.titlebar_buttons_right)).addView(button);
	}
}
