package com.custom.musi.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Base of every screen part: once its view exists, initData, initView and initEvent run in that
 * order on rootView.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    public abstract void initData();

    public abstract void initView();

    public abstract void initEvent();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the init steps so they can use rootView.
        rootView = view;
        initData();
        initView();
        initEvent();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Tells the fragment that its host has just shown (false) or hidden (true) it.
     */
    public void callFragment(boolean hidden) {
        // Calls onHiddenChanged directly; no fragment transaction takes place.
        onHiddenChanged(hidden);
    }

    /**
     * Puts a new instance of the class into the container of this fragment's view, tagged with the
     * class name. The commit runs later, so the caller can hand the instance what it needs first.
     */
    public BaseFragment replaceFragment(int containerId, Class<? extends BaseFragment> clazz, boolean addToBackStack) {
        BaseFragment fragment;
        try {
            // clazz needs an accessible no-argument constructor; otherwise this throws
            // IllegalArgumentException naming the class.
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
        // Uses the child manager, so containerId must lie inside this fragment's view; the class
        // name serves as both tag and back stack name.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment, clazz.getName());
        if (addToBackStack) {
            transaction.addToBackStack(clazz.getName());
        }
        // Also commits after state was saved; such a change is lost if the state is later
        // restored.
        transaction.commitAllowingStateLoss();
        return fragment;
    }
}
