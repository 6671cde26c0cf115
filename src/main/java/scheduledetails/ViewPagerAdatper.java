package scheduledetails;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bean.HotelImg;

import commons.ImageLoader;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

/**
 * 详情页头图的ViewPager适配器, 每页一张网络图片(layout view_img_vp); list可以为null
 */
public class ViewPagerAdatper extends PagerAdapter {

	private Activity mActivity;
	private ArrayList<HotelImg> mList;
	private ImageLoader mImgLoader;

	public ViewPagerAdatper(Activity activity, ArrayList<HotelImg> list) {
		mActivity = activity;
		mList = list;
		mImgLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so instantiateItem is never asked for a page.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// view_img_vp must have an ImageView as its root or this cast fails.
		ImageView imageView = (ImageView) View.inflate(mActivity, R.layout.view_img_vp, null);
		mImgLoader.displayImage(mList.get(position).img_url, imageView, R.drawable.img_shop_default);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
