package Interface;

import bean.BdLocalItem;

import com.baidu.location.BDLocation;

/**
 * 定位完成回调: location may be null (no fix); localItem is never null.
 */
public interface ILocationFinish {
	/**
	 * Check location for null before use; localItem can be read without a check.
	 */
	void onReceiveLocation(BDLocation location, BdLocalItem localItem);
}
