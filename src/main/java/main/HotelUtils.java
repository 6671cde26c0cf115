/*
 * Asks the user, through a MyDialog, to confirm calling a hotel number, and on OK starts a direct
 * tel: call. The message text comes from one of two string resources, chosen by whether the number
 * string holds a comma. Each button records its own Tongji event before the dialog closes.
 */
package main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import commons.Tongji;

import control.MyDialog;

import xlk.hotel.helper.beijing.R;

public class HotelUtils {
	public static void callPhone(final Context activity, final String phone_num) {
		final MyDialog dialog = new MyDialog(activity);
		dialog.setTitle(R.string.notice);
		// With a comma, the first two parts replace X and Y in the message, e.g. "111,222" fills
		// both, and any third part is not shown.
		if (phone_num.contains(",")) {
			String[] phone_num_arr = phone_num.split(",");
			String call_poone_ask_1 = activity
					.getString(R.string.call_poone_ask_1);
			call_poone_ask_1 = call_poone_ask_1.replace("X", phone_num_arr[0]);
			call_poone_ask_1 = call_poone_ask_1.replace("Y", phone_num_arr[1]);
			dialog.setMessage(call_poone_ask_1);
		} else {
			String call_poone_ask_2 = activity
					.getString(R.string.call_poone_ask_2);
			call_poone_ask_2 = call_poone_ask_2.replace("X", phone_num);
			dialog.setMessage(call_poone_ask_2);
		}

		dialog.setLeftButton(activity.getString(R.string.cancel),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tongji.fl_05_01_02_01(activity);
						dialog.dismiss();
					}
				});
		dialog.setRightButton(activity.getString(R.string.ok),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tongji.fl_05_01_01_01(activity);
						// The tel URI is built from the whole phone_num string, including commas
						// when present.
						Uri numberUri = Uri.fromParts("tel", phone_num, null);
						Intent intent = new Intent(Intent.ACTION_CALL,
								numberUri);

						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
		dialog.setButtonLight(2);
		dialog.show();
	}
}
