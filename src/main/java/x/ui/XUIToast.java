package x.ui;

public class XUIToast {

	/**
	 * Told when a toast has finished showing.
	 */
	public static interface OnToastFinishedListener {
		public void onToastFinished();
	}
}
