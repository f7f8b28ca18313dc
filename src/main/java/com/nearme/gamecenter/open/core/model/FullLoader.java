/*
 * Drives a full-size loading panel (an include of nmgc_loading_full) over a page: a spinner while
 * loading, an error hint that can be tapped to retry, or nothing.
 */
package com.nearme.gamecenter.open.core.model;

import android.view.View;
import android.view.ViewGroup;

import com.nearme.gamecenter.open.core.util.GetResource;

public class FullLoader {

	private ViewGroup mRoot;
	private View mProgress;
	private View mErrorHint;

	public FullLoader(ViewGroup root) {
		mRoot = root;
		mProgress = root.findViewById(GetResource.getIdResource("nmgc_loading_full_progress"));
		mErrorHint = root.findViewById(GetResource.getIdResource("nmgc_loading_full_error"));
	}

	public void showLoading() {
		mRoot.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mErrorHint.setVisibility(View.GONE);
	}

	public void showErrorHint() {
		mRoot.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mErrorHint.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		mRoot.setVisibility(View.GONE);
	}

	public void setErrorHintOnClickListener(View.OnClickListener listener) {
		mErrorHint.setOnClickListener(listener);
	}
}
