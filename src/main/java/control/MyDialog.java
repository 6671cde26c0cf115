/*
 * Wraps a Dialog built on the alert_dialog layout. The caller sets a title, a message or a custom
 * view, and one or two buttons, then calls show. A button appears only once it is set. The centre
 * divider appears when both buttons are visible and nothing hides it again. show sets the window
 * width from Constants.screenWidth, which BaseActivity fills in.
 */
package control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import commons.Constants;

import xlk.hotel.helper.beijing.R;

/**
 * 提示对话框(layout alert_dialog): 标题、消息或自定义View、左右按钮
 */
public class MyDialog {

	private Dialog dialog;
	private View dialog_view;
	private TextView title;
	private TextView message;
	private FrameLayout my_custom;
	private Button left_button;
	private Button right_button;

	public MyDialog(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		dialog_view = View.inflate(context, R.layout.alert_dialog, null);
		title = (TextView) dialog_view.findViewById(R.id.alertTitle);
		message = (TextView) dialog_view.findViewById(R.id.message);
		my_custom = (FrameLayout) dialog_view.findViewById(R.id.my_custom);
		left_button = (Button) dialog_view.findViewById(R.id.left_button);
		right_button = (Button) dialog_view.findViewById(R.id.right_button);
		dialog.setContentView(dialog_view);
	}

	public View getDialogView() {
		return dialog_view;
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}

	public void setMessage(String str) {
		message.setText(str);
	}

	/**
	 * 自定义内容, 代替消息
	 */
	public void setView(View view) {
		// The message is hidden here, and a later setMessage does not make it visible again.
		message.setVisibility(View.GONE);
		my_custom.removeAllViews();
		my_custom.addView(view);
		my_custom.setVisibility(View.VISIBLE);
	}

	public void setLeftButton(String text, OnClickListener listener) {
		left_button.setText(text);
		left_button.setOnClickListener(listener);
		left_button.setVisibility(View.VISIBLE);
		// The divider is checked after each button is set, so the two buttons can be set in either
		// order.
		showCenterLine();
	}

	public void setRightButton(String text, OnClickListener listener) {
		right_button.setText(text);
		right_button.setOnClickListener(listener);
		right_button.setVisibility(View.VISIBLE);
		showCenterLine();
	}

	/**
	 * 两个按钮都有时显示中间的竖线
	 */
	private void showCenterLine() {
		if (left_button.getVisibility() == View.VISIBLE
				&& right_button.getVisibility() == View.VISIBLE) {
			dialog_view.findViewById(R.id.v_center).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 高亮按钮: 1左 2右
	 */
	public void setButtonLight(int which) {
		int light = dialog_view.getResources().getColor(R.color.text_red);
		int normal = dialog_view.getResources().getColor(R.color.text_gray_1);
		// Any value other than 1 or 2, such as 0, gives both buttons the normal colour.
		left_button.setTextColor(which == 1 ? light : normal);
		right_button.setTextColor(which == 2 ? light : normal);
	}

	public void show() {
		dialog.show();
		// 宽度为屏幕的85%
		if (Constants.screenWidth > 0) {
			// For example, a screenWidth of 1080 gives a width of 918 px. While screenWidth is
			// still 0, the layout's own width stays.
			dialog.getWindow().setLayout((int) (Constants.screenWidth * 0.85),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void dismiss() {
		// Calling this when the dialog is not showing does nothing, so repeated calls have no
		// effect.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
