/*
 * Builds a small menu dialog once per activity and reuses it: show() puts the author, plan and
 * spot ids into the buttons' tags, and each button's click handler reads its id back, starts the
 * matching activity and dismisses the dialog. Rows for a null plan or spot id are hidden.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostMenuDialog {
	
	public Activity mActivity;
	
	public Dialog mDialog;
	
	public View mBtnPlan;
	
	public View mBtnSpot;
	
	public View mBtnUser;
	
	public View mLayoutPlan;

	public View mLayoutSpot;
	
	public PostMenuDialog(Activity activity) {
		this.mActivity = activity;
		
		View v = LayoutInflater.from(mActivity).inflate(R.layout.layout_post_menu, null, false);
		
		mBtnUser = v.findViewById(R.id.btn_move_user_page);
		
		mBtnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id comes from the tag set in the latest show() call.
				String authorId = (String)v.getTag();
				
		    	Intent i = new Intent(mActivity, MyPageActivity.class);
		    	i.putExtra("authorId", authorId);
		    	mActivity.startActivity(i);
				dismiss();
			}
		});
		
		mLayoutPlan = v.findViewById(R.id.layout_plan);
		mBtnPlan = v.findViewById(R.id.btn_move_plan);
		
		mBtnPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String planId = (String)v.getTag();
				
		    	Intent i = new Intent(mActivity, PlanDetailActivity.class);

		        // SINGLE_TOP reuses an instance already at the top of the stack instead of
		        // starting a second one.
		        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        i.putExtra("planId", planId);
		        // The app-wide online/offline status is forwarded so the detail screen opens in
		        // the same mode.
		        i.putExtra("onOffType", Initializer.getInstance().onOffStatus );
		        mActivity.startActivity(i);
				dismiss();
			}
		});

		mLayoutSpot = v.findViewById(R.id.layout_spot);
		mBtnSpot = v.findViewById(R.id.btn_move_spot);
		
		mBtnSpot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String spotId = (String)v.getTag();
				
		    	Intent i = new Intent(mActivity, SpotDetailActivity.class);

		        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        i.putExtra("spotId", spotId);
		        i.putExtra("onOffType", Initializer.getInstance().onOffStatus);
		        i.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
		        mActivity.startActivity(i);
				dismiss();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder( mActivity, R.style.WishBeenDialogTheme_Dialog);

		builder.setView(v);
		
		mDialog = builder.create();

		 // A tap outside the dialog closes it without starting any activity.
		 mDialog.setCanceledOnTouchOutside(true);
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * Tags must be set before the dialog appears, because the click handlers read them rather than
	 * fields.
	 */
	public void show(String authorId, String planId, String spotId) {
		mBtnUser.setTag(authorId);
		mBtnPlan.setTag(planId);
		mBtnSpot.setTag(spotId);
		
		if( planId == null )
			mLayoutPlan.setVisibility(View.GONE);
		else 
			mLayoutPlan.setVisibility(View.VISIBLE);
		
		if( spotId == null )
			mLayoutSpot.setVisibility(View.GONE);
		else
			mLayoutSpot.setVisibility(View.VISIBLE);
		
		mDialog.show();

    	// Width is fixed at 266.67dp, applied to the dialog's window after show(); height wraps
    	// the content.
    	int w = Utils.getPixelFormDp(mActivity, 266.67f);
        mDialog.getWindow().setLayout( w, WindowManager.LayoutParams.WRAP_CONTENT );
	}
}
