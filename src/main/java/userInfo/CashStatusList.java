/*
 * Hosts the cash-back pages in a ViewPager and owns the flow to the application form. It opens the
 * form only when ApplyCashFragment.isCanApplyCash allows it, and on the form's success result it
 * asks that fragment to reload. Both openApplyCashBack and onActivityResult call into applyFrag,
 * so applyFrag must point at the page actually shown; MyAdapter keeps this true after a
 * recreation.
 */
package userInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import base.BaseFragmentActivity;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class CashStatusList extends BaseFragmentActivity {
	private ViewPager view_pager;
	private ApplyCashFragment applyFrag;
	private InviteCashFragment inviteFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cash_status_layout);
		setTitle("婚宴返现");
		// The fragment is created before the adapter because the adapter's constructor copies the
		// fragments that are already non-null into its page list.
		applyFrag = new ApplyCashFragment();
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(new MyAdapter(getSupportFragmentManager()));

	}

	private class MyAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> myFragList = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
			// Only fragments assigned when the adapter is built become pages; inviteFrag is not
			// assigned in this class, so getCount returns one here.
			if (applyFrag != null)
				myFragList.add(applyFrag);
			if (inviteFrag != null)
				myFragList.add(inviteFrag);
		}

		@Override
		public int getCount() {
			return myFragList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return myFragList.get(position);
		}

		/**
		 * After a recreation (a rotation) the fragment manager hands back the page it restored,
		 * not the new one; applyFrag follows the page shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			if (page instanceof ApplyCashFragment) {
				applyFrag = (ApplyCashFragment) page;
			}
			return page;
		}

		/**
		 * Without a call to super, a page that moves out of range is not removed from the fragment
		 * manager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches startActivityForResult below, and APPLY_SUCCESS is the form's
		// result. On that result the list is reloaded so the new application shows up.
		if(requestCode == 100 && resultCode == ApplyCashBack.APPLY_SUCCESS){
			applyFrag.getData();
		}
	}

	/**
	 * Builds a menu view whose tap runs the same check as the empty-list button, then passes it to
	 * the base class's addMenuView(View).
	 */
	public void addMenuView() {
		View menu_view = View.inflate(this, R.layout.cash_menu_view, null);
		menu_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openApplyCashBack();
			}
			
		});
		addMenuView(menu_view);
	}

	public void openApplyCashBack() {
		// Request code 100 ties the form's result to onActivityResult; when a listed application
		// blocks a new one, only a notice is shown.
		if (applyFrag.isCanApplyCash()) {
			Intent _Apply = new Intent(this, ApplyCashBack.class);
			startActivityForResult(_Apply, 100);
		} else {
			Toast.makeText(this, R.string.cash_back_ing, Toast.LENGTH_SHORT).show();
		}
	}
}
