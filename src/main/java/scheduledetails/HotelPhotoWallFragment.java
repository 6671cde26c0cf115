/*
 * Shows one gallery page. onCreate reads the image URL, description, index and total from the
 * fragment's arguments. onCreateView then fills the counters, hotel name and description, and asks
 * ImageLoader to load the picture into a MatrixImageView. It must be hosted by
 * HotelPhotoWallActivity, whose intent also supplies the hotel name. The back button finishes that
 * host activity, which closes the whole gallery rather than a single page.
 */
package scheduledetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import commons.ImageLoader;

import view.MatrixImageView;

import xlk.hotel.helper.beijing.R;

/** @desc 礼堂 展厅 外景 图片
 * */
public class HotelPhotoWallFragment extends Fragment {
	private static final String TAG = HotelPhotoWallFragment.class.getSimpleName();
	public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
	public static final String KEY_IMAGE_DES = "KEY_IMAGE_DES";
	private static final String KEY_IMAGE_INDEX = "KEY_IMAGE_INDEX";
	private static final String KEY_IMAGE_ALL_NUM = "KEY_IMAGE_ALL_NUM";

	private HotelPhotoWallActivity mActivity;
	private ImageLoader mImgLoader;

	private String mImgeUrl;//图片 url

	/**
	 * Writes into the existing arguments, so setArguments must have been called first; the adapter
	 * does this in that order.
	 */
	public void setIndex(int pPosition, int pAllNum) {
		// Shown as one-based, so position 0 of 5 displays "1" of "5". Kept in the arguments, which
		// a page the fragment manager recreates (after a rotation) gets back.
		getArguments().putInt(KEY_IMAGE_INDEX, pPosition + 1);
		getArguments().putInt(KEY_IMAGE_ALL_NUM, pAllNum);
	}

	private int mIndex = 0;

	/** 图片总数 */
	private int mAllNum = 0;

	/** 需要裁切的图片 */
	private MatrixImageView ivContentPic;

	private String mImgeDes;

	public HotelPhotoWallFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties this fragment to HotelPhotoWallActivity, and any other host throws
		// ClassCastException here.
		mActivity = (HotelPhotoWallActivity) getActivity();
		mImgLoader = ImageLoader.getInstance(mActivity);
		Bundle _Bundle = getArguments();
		mImgeUrl = _Bundle.getString(KEY_IMAGE_URL);
		mImgeDes = _Bundle.getString(KEY_IMAGE_DES);
		// Bundle.getInt returns 0 for a missing key, and that is how an unset index reaches
		// initView.
		mIndex = _Bundle.getInt(KEY_IMAGE_INDEX);
		mAllNum = _Bundle.getInt(KEY_IMAGE_ALL_NUM);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout_ attributes on the layout's root element are
		// not applied.
		View _FrgView = inflater
				.inflate(R.layout.layout_photo_wall_fragment, null);
		initView(_FrgView);
		return _FrgView;
	};

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void initView(View pView) {

		// 图片序号
		TextView tvIndex = (TextView) pView.findViewById(R.id.tv_index);
		// Counters read 0 when setIndex was never called.
		tvIndex.setText(String.valueOf(mIndex > 0 ? mIndex : 0));

		// 图片总数
		TextView tvAllNum = (TextView) pView.findViewById(R.id.tv_all_img_num);
		tvAllNum.setText(String.valueOf(mAllNum > 0 ? mAllNum : 0));

		ImageView ivBack = (ImageView) pView.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		TextView tvHotelName = (TextView) pView.findViewById(R.id.tv_hotel_name);
		String _HotelName=mActivity.getIntent().getStringExtra("KEY_SNAME");
		if(!TextUtils.isEmpty(_HotelName)){
			
			// Names longer than 17 characters are cut to their first 16 plus "...". A 20-character
			// name shows 16 characters and the ellipsis, while a 17-character name is shown whole.
			if(_HotelName.length()>17){
				_HotelName=_HotelName.substring(0, 16)+"...";
			}
			
			tvHotelName.setText(_HotelName);
		}

		TextView tvImgDes = (TextView) pView.findViewById(R.id.tv_img_des);
		tvImgDes.setText(mImgeDes);

		// 展示图片
		ivContentPic = (MatrixImageView) pView
				.findViewById(R.id.iv_content_pic);
		mImgLoader.displayImage(mImgeUrl, ivContentPic,
				R.drawable.img_shop_default);
	}
}
