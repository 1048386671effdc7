/*
 * Gives fragments a single visible or hidden signal built from resume, pause, the hidden state and
 * the pager's visible hint. It also looks views up in rootView, or in the fragment's own view when
 * rootView is null. Each of the four lifecycle overrides feeds updateVisible, which calls both
 * hooks only when the value changes.
 */
package com.dramevik.xiaoshuang.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: view lookup and a call whenever the fragment shows or hides.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    private boolean visible;

    public View findView(int id) {
        return findViewById(id);
    }

    public View findViewById(int id) {
        // Subclasses that never set rootView fall back to getView().
        View root = rootView != null ? rootView : getView();
        return root.findViewById(id);
    }

    /** Called with true when the fragment shows, with false when it stops showing. */
    public void onVisibleChanged(boolean isVisibleToUser) {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * Repeated values are dropped, so a resume that follows setUserVisibleHint(true) does not
     * report a second true. Both hooks always receive the same value, in the same order.
     */
    private void updateVisible(boolean isVisible) {
        if (isVisible == visible) {
            return;
        }
        visible = isVisible;
        onVisibleChanged(isVisible);
        onFragmentVisibleChange(isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible(!isHidden() && getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible(!hidden && isResumed());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible(isVisibleToUser && isResumed());
    }

    public String getPageTitle() {
        return "";
    }

    public String getDateDatas() {
        return "";
    }

    public String getSelectedValue() {
        return "";
    }
}
