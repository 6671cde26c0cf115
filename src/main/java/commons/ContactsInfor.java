package commons;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import bean.PhoneItem;

import java.util.ArrayList;

/**
 * 读取手机联系人: one PhoneItem per phone number in the contacts provider, by name.
 * Runs a query, so call it off the UI thread.
 */
public class ContactsInfor {

	private Context mContext;

	public ContactsInfor(Context context) {
		mContext = context;
	}

	public ArrayList<PhoneItem> getContact() {
		ArrayList<PhoneItem> list = new ArrayList<PhoneItem>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				// Rows without a number are skipped; the name may still be null.
				if (number == null) {
					continue;
				}
				// 去掉号码里的空格和横线
				number = number.replace(" ", "").replace("-", "");
				PhoneItem item = new PhoneItem(name, number);
				// Dedupe runs after stripping, so "138 0013" and "138-0013" give a single item.
				if (!list.contains(item)) {
					list.add(item);
				}
			}
		} catch (SecurityException e) {
			// no READ_CONTACTS permission: an empty list
			MyLog.e("ContactsInfor", e.toString());
		} finally {
			if (cursor != null) {
				// Closed in finally, so a failed read does not leave the cursor open.
				cursor.close();
			}
		}
		return list;
	}
}
