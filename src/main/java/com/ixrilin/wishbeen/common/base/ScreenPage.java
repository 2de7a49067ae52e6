package com.ixrilin.wishbeen.common.base;

import androidx.fragment.app.FragmentManager;

import android.content.Intent;

import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

/**
 * 
 * Screen(스크린) 말 그대로 화면을 의미하는 화명이다. 이 인터페이스는 어떤 사용자가 앱을 사용하고있을때 보이는 화명을 의미하며 다른 환경에서도 BaseActivity에 의존되지않게 여러 리소스(스트링, startActivty, fail 처리등)들을 사용하기 위함을 목적으로 한다. 
 *
 */
public interface ScreenPage
{

    /**
     * Callers use this to start activities and report errors without depending on BaseActivity.
     */
    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int resultCode);

    void handleException(Exception ex);

    void handleException(Exception ex, OnDialogBtnClickListener okClickListener);

    /** true if this page is in paused state */
    boolean isPaused();

    /** get base activity for getting resources */
    BaseActivity getBaseActivity();

    /**
     * Matches BaseView.showLoadingView, so a BaseView subclass already provides it.
     */
    void showLoadingView();

    FragmentManager getScreenFragmentManager();
}
