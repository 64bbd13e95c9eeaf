package x.ui;

import android.content.Context;
import android.widget.TextView;

public class XUITextView extends TextView {

	public XUITextView(Context context) {
		super(context);
	}

	/**
	 * A Typeface style such as Typeface.BOLD, kept on the current typeface.
	 */
	public void setTextStyle(int style) {
		setTypeface(getTypeface(), style);
	}
}
