/*
 * onCreateView saves the inflater and container, runs the four abstract steps in a fixed order,
 * and returns whatever view initView set. setContentView and getViewById depend on those saved
 * fields, so they work only inside that call chain, and getViewById works only after
 * setContentView. This class itself never calls onUserVisible.
 */
package com.tb.fuliba.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView里依次调用 initData → initView → setListener → processLogic，
 * initView里用setContentView设置界面
 */
public abstract class BaseFragment extends Fragment {
	// Application的Context
	protected Context mApp;
	// 界面
	private View mContentView;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The context is taken from the activity each time the view is created, so getActivity
		// must be non-null here, which holds while the fragment is attached.
		mApp = getActivity().getApplicationContext();
		mInflater = inflater;
		mContainer = container;
		initData();
		initView(savedInstanceState);
		setListener();
		processLogic(savedInstanceState);
		// If initView never called setContentView, this returns null and the fragment has no view.
		return mContentView;
	}

	/**
	 * 设置布局，作为这个Fragment的界面
	 */
	protected void setContentView(int layoutResID) {
		// With attachToRoot false, the container only supplies layout params, and the fragment
		// manager adds the view itself.
		mContentView = mInflater.inflate(layoutResID, mContainer, false);
	}

	/**
	 * 查找View
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int id) {
		// The cast is unchecked: asking for the wrong type fails with a ClassCastException at the
		// caller's assignment, and an id that is not found returns null.
		return (T) mContentView.findViewById(id);
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化View，先调用setContentView
	 */
	protected abstract void initView(Bundle savedInstanceState);

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 处理业务逻辑（请求数据等）
	 */
	protected abstract void processLogic(Bundle savedInstanceState);

	/**
	 * 对用户可见时调用
	 */
	protected abstract void onUserVisible();
}
