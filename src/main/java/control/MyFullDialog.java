/*
 * A Dialog with a light no-title theme that stretches its window to full screen in onCreate, which
 * runs when the dialog is first created or shown.
 */
package control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 全屏对话框(日历选择用)
 */
public class MyFullDialog extends Dialog {

	public MyFullDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
