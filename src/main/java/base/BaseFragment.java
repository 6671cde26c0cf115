/*
 * Gives fragments the same loading, empty and no-network overlay, added as a full-size child of
 * the fragment's root view. It must only be used while getView() returns a ViewGroup, that is
 * after onCreateView.
 */
package base;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import control.LoadingView;

/**
 * Fragment基类: 加载/空数据/无网络视图盖在Fragment的View上(support库把它包在FrameLayout里)
 */
public class BaseFragment extends Fragment {

	private LoadingView loadingView;

	public LoadingView getLoadingView() {
		// Fragment的View重建后要重新加
		if (loadingView == null || loadingView.getLoadingView().getParent() != getView()) {
			loadingView = new LoadingView(getActivity());
			ViewGroup root = (ViewGroup) getView();
			root.addView(loadingView.getLoadingView(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return loadingView;
	}

	public void showProgress() {
		getLoadingView().showProgress();
	}

	public void removeProgress() {
		if (loadingView != null) {
			loadingView.remove();
		}
	}

	public void showEmptyView(String text) {
		getLoadingView().showEmptyView(text);
	}

	public void showNoNetView() {
		getLoadingView().showNoNetView(null, null);
	}
}
