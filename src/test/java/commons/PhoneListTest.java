/*
 * Robolectric tests of PhoneList's contact picker. Each test fills a fake contacts provider with
 * fixed rows, starts the activity with a select_type extra, and waits until no on-screen text
 * contains 加载. The tests then build rows through the adapter, tap them, and check the title, the
 * toast and the result intent.
 */
package commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import support.QueryProvider;

import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneListTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The phone's contacts provider: one row per stored number (name, number), by name. */
	public static class Contacts extends QueryProvider {
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	private static PhoneList open(int selectType, String[]... rows) throws Exception {
		Contacts.rows = rows;
		// Registers Contacts under the system contacts authority, so the activity's contact
		// queries reach this fake.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent().putExtra("select_type", selectType);
		final PhoneList list = Robolectric.buildActivity(PhoneList.class, intent).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AppRun.texts(list.getWindow().getDecorView()).contains("加载");
			}
		});
		return list;
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Uses a null convertView, so each call builds a fresh row view with the adapter's
		// listeners attached.
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	/** select_type 0: contacts listed (numbers cleaned, repeats once); a tap returns that contact. */
	@Test
	public void singlePick() throws Exception {
		// Of the four rows, two share a number that differs only in separators, and one has a null
		// number. The expected count of 2 means repeats are merged and the null-number row is left
		// out. Position 1 is the contact whose number cleans to 01065128888.
		PhoneList list = open(0, new String[] {"李四", "139-1234-5678"}, new String[] {"李四", "139 1234 5678"},
				new String[] {"王五", null}, new String[] {"张三", "010-6512 8888"});
		assertEquals(2, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
		View first = row(list, 1);
		assertEquals("张三\n01065128888\n", AppRun.texts(first));
		assertEquals(View.GONE, first.findViewById(R.id.inv_checkbox).getVisibility());
		first.performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("{\"name\":\"张三\",\"phoneNum\":\"01065128888\"}",
				shadowOf(list).getResultIntent().getStringExtra("phone_item"));
	}

	/** select_type 1: taps tick and untick (count in the title); the finish menu returns the ticked ones. */
	@Test
	public void multiPickWithFinishMenu() throws Exception {
		PhoneList list = open(1, new String[] {"李四", "13912345678"}, new String[] {"张三", "13800138000"},
				new String[] {"赵六", "13700137000"});
		// The finish button is the first child of menu_linear.
		View finish = ((android.view.ViewGroup) list.findViewById(R.id.menu_linear)).getChildAt(0);
		finish.performClick();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		row(list, 0).performClick();
		row(list, 2).performClick();
		assertEquals("选择联系人(2)", title(list));
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.inv_checkbox)).isChecked());
		// Tapping a ticked row unticks it, and the title count drops from 2 to 1.
		row(list, 0).performClick();
		assertEquals("选择联系人(1)", title(list));
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.inv_checkbox)).isChecked());
		row(list, 1).performClick();
		finish.performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Rows are ticked in the order 0, 2, then 0 again (unticking it), then 1. The expected
		// JSON lists row 2 before row 1, following tick order.
		assertEquals("[{\"name\":\"赵六\",\"phoneNum\":\"13700137000\"},{\"name\":\"张三\",\"phoneNum\":\"13800138000\"}]",
				shadowOf(list).getResultIntent().getStringExtra("phone_list"));
	}

	/** No contacts: the empty text. */
	@Test
	public void noContacts() throws Exception {
		// Called with no rows, so the provider returns an empty cursor.
		PhoneList list = open(1);
		assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("没有联系人~~"));
	}
}
