/*
 * A spinner dialog with one line of text. showProgress resets the text to data_loading before
 * showing, so setText must come after it to take effect.
 */
package control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import xlk.hotel.helper.beijing.R;

/**
 * 转圈的进度对话框(layout progress_layout)
 */
public class MyProgress {

	private Dialog dialog;
	private TextView text;

	public MyProgress(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.progress_layout, null);
		text = (TextView) view.findViewById(R.id.text);
		dialog.setContentView(view);
		// This only stops taps outside from closing it. The back key can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
	}

	public void showProgress() {
		text.setText(R.string.data_loading);
		dialog.show();
	}

	public void setText(String str) {
		text.setText(str);
	}

	public void setText(int resId) {
		text.setText(resId);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
