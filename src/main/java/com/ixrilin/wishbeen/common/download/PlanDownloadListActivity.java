/*
 * Hosts a single PlanDownloadListView inside a bare FrameLayout, under a top action bar with a
 * back button and the download title.
 */
package com.ixrilin.wishbeen.common.download;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

/**
 * 플랜다운로드 목록
 * 
 *
 */
public class PlanDownloadListActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);

		// 현재 Activity에 맞는 TopActionbar 설정.
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        // 페이지 타이틀명.
		actionBar.showTitle(R.string.title_download);

		// 다운로드 목록 View 추가.
		PlanDownloadListView view = new PlanDownloadListView(this);
		// The view binds its own service when it is attached to this layout.
		layout.addView(view);
	}

}
