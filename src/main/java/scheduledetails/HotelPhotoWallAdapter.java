/*
 * Supplies the gallery ViewPager with one HotelPhotoWallFragment per HotelImg, passing each page
 * its image URL, its description and its one-based position out of the total. The list is kept by
 * reference, so getCount follows whatever the caller's list holds.
 */
package scheduledetails;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import bean.HotelImg;

import java.util.ArrayList;
import java.util.List;

/** @desc 礼堂 展厅 外景 图片滑动适配器 
 * */
public class HotelPhotoWallAdapter extends FragmentStatePagerAdapter {

    private List<HotelImg> mItems = new ArrayList<HotelImg>();  

    public HotelPhotoWallAdapter(FragmentManager pFm,List<HotelImg> pItems) {  
        super(pFm);
        mItems = pItems;
    }  

    @Override
    public HotelPhotoWallFragment getItem(int pPosition) {
        HotelPhotoWallFragment _Fragment = new HotelPhotoWallFragment();
        Bundle _Bundle = new Bundle();
        if (mItems != null&&mItems.get(pPosition)!=null) {  
        	
        	_Bundle.putString(HotelPhotoWallFragment.KEY_IMAGE_URL, mItems.get(pPosition).img_url);
        	_Bundle.putString(HotelPhotoWallFragment.KEY_IMAGE_DES, mItems.get(pPosition).img_des);
        	// Arguments must be attached before setIndex is called, because setIndex writes into
        	// this same Bundle.
        	_Fragment.setArguments(_Bundle);
        	_Fragment.setIndex(pPosition,mItems.size());
        }  
        return _Fragment;  
    }  

    @Override  
    public int getCount() {  
        return mItems.size();  
    }  

    @Override  
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged rather than keep the existing fragments.
        return POSITION_NONE;  
    }  
}
