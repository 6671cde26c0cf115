package Interface;

/**
 * 页面切换回调: the position of the page now shown.
 */
public interface ViewPagerSelected {
	/**
	 * Called with the index of the page that has just become current.
	 */
	void BeSelected(int position);
}
