/*
 * Shows and controls the download of one plan, whose id comes from the launching intent's "planId"
 * extra. onCreate wires the download, cancel and close buttons, binds PlanDownloadService and
 * shows a loading view until the connection callback reads the plan's current progress and hides
 * it. Download and cancel each ask for confirmation and then tell the bound service to start or
 * stop. The onPlanDownloaded override then redraws the bar, the percent text and the buttons from
 * the job code it receives. Each showButton call leaves only one of the three buttons visible.
 */
package com.ixrilin.wishbeen.common.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Map;

/**
 * 플랜다운로드 관리 Activity
 *
 */
public class PlanDownloadActivity extends BaseActivity {

	/**
	 * Key for every service call here, and the filter onPlanDownloaded uses to drop callbacks that
	 * belong to other plans.
	 */
	public String				mPlanId;
	public PlanDownloadService mService;					// 플랜다운로드Service Local인스턴스
	public boolean 			mIsBound = false;			// 바인드된 서비스 인스턴스 여부

	public View 				mBtnDownload;				// 다운로드버튼
	public View				mBtnCancel;					// 취소버튼
	public View				mBtnClose;					// 닫기버튼
	public ProgressBar 		mProgressDownload;			// 진행ProgressBar
	public TextView			mTxtProgress;				// 진행상태문구텍스트뷰

	/**
	 * Service와 Activity를 연결할 객체 지정.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {
		// 연결후 정확하게 서비스 객체로 캐스팅해서 보유.
		public void onServiceConnected(ComponentName arg0, IBinder arg1)
		{
			// The cast only works because the service hands back its LocalBinder, which requires
			// the service to run in this process.
			mService = ((PlanDownloadService.LocalBinder)arg1).getService();

			// 기다리고 있다가 서비스가 연결이되면 현재다운로드 수 Progress 보여주기
			//
			Map<String, Integer> 	mapProgressInfo;		// 다운로드진행정보
			// A null map means the service holds no progress for this plan, so the buttons stay as
			// the layout defines them.
			mapProgressInfo = mService.getProgressCnt(mPlanId);
			if (mapProgressInfo != null)
			{
				int totalCnt = mapProgressInfo.get("totCnt"); 	// 전체파일다운수
				int currCnt = mapProgressInfo.get("currCnt");	// 현재파일다운수
				
				int percent = Utils.calcPercent(currCnt, totalCnt);	// 진행율
		    	
				// The bar here counts files rather than percent: 3 of 10 files gives progress 3
				// with max 10, while the text shows the percent.
				mProgressDownload.setProgress(currCnt);		// 진행상태
				mProgressDownload.setMax(totalCnt);			// 전체파일수
				mTxtProgress.setText(percent + "%");		// 진행율 표시
		    	
				// 취소버튼만 보이게 하기
				showButton(mBtnCancel);
			}

			// Hides the loading view in both cases; it was shown at the end of onCreate, before
			// the connection could exist.
			hideLoadingView();
		}

		// 연결끊김
		public void onServiceDisconnected(ComponentName arg0) {
			// After a disconnect the click handlers below still dereference mService, so they
			// depend on the connection being up.
			mService = null;
		}
	};


	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		setContentView(R.layout.activity_plan_download);

		setActionBar();

		Intent i = getIntent();
		mPlanId = i.getStringExtra("planId");

		// 다운로드버튼
		mBtnDownload = findViewById(R.id.btn_download);
		mBtnDownload.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The click is ignored whenever Utils.enableKey() returns false, before any dialog
				// opens.
				if(Utils.enableKey() == false)
				{
					return;
				}

				int messageCode;
				
				// Without Wi-Fi, the confirmation uses a different message that warns about mobile
				// data charges.
				if (WishBeenUtils.isWifiConnected() == false)
				{
					messageCode = R.string.message_039;			// WIFI접속이 아닌경우 3G데이터 비용발생 문구 노출
				}
				else
				{
					messageCode = R.string.message_012;			// WIFI접속상황
				}

				dialogs.showConfirmDialog(messageCode, new OnDialogBtnClickListener(R.string.download)
				{
					@Override
					public void onClick()
					{
						// Skips the request when this plan is already downloading. The loading
						// view shown next stays up until a job 1 or job 3 callback hides it.
						if (mService.isDownloadingPlan(mPlanId) == false)		// 이미 다운로드를 받지 않은 상태인경우
						{
							showLoadingView();
							mService.download(mPlanId);
						}
					}
				});
			}
		});

		// 취소버튼
		mBtnCancel = findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(Utils.enableKey() == false)
				{
					return;
				}

				dialogs.showConfirmDialog(R.string.message_004, new OnDialogBtnClickListener()
				{
					@Override
					public void onClick()
					{
						// Stops only a download that is in progress; the loading view stays up
						// until the job 4 callback resets the screen.
						if (mService.isDownloadingPlan(mPlanId) == true)// 다운로드 받고 있는 경우에만 중지
						{
							showLoadingView();
							mService.stop(mPlanId);
						}
					}
				});
			}
		});

		// 닫기버튼
		mBtnClose = findViewById(R.id.btn_close);
		mBtnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PlanDownloadActivity.this.finish();
			}
		});

		// 다운로드진행ProgressBar
		mProgressDownload = (ProgressBar)findViewById(R.id.progress_download);

		// 진행 %
		mTxtProgress = (TextView)findViewById(R.id.txt_progress);

		// Binding
		doBindService();

		// 서비스 연결 전까지 로딩뷰 노출
		showLoadingView();
	}


	/**
	 * ActionBar 설정
	 */
	private void setActionBar()
	{
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_download);
	}

	@Override
	public void onDestroy()
	{
		// Unbinds before the base teardown, so the connection is released while the activity is
		// still valid.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	public void onPlanDownloaded(int job, int status, String planId, int currCnt, int totCnt)
	{
		int percent;

		// Callbacks arrive for every plan, so anything not about mPlanId is dropped before the
		// switch.
		if (planId.equals(mPlanId) == false)
		{
			return;						// 해당 플랜의 job이 아니면 무시
		}

		switch (job)
		{
		case 2:			// 파일다운로드 중으로 전달된경우
			mProgressDownload.setProgress(currCnt);
			mProgressDownload.setMax(totCnt);
			percent = Utils.calcPercent(currCnt, totCnt);
			mTxtProgress.setText(percent + "%");
			break;
		// Start of a download: the percent text is computed from 0 of 1, not from the counts, so
		// it shows the starting value whatever totCnt is.
		case 1:							// 파일다운로드 시작으로 전달된경우
			mProgressDownload.setProgress(currCnt);
			mProgressDownload.setMax(totCnt);
			percent = Utils.calcPercent(0, 1);
			mTxtProgress.setText(percent + "%");
			showButton(mBtnCancel);
			hideLoadingView();
			break;
		// On failure the screen offers only the close button.
		case 3:				// 다운로드 실패 전달된경우
			dialogs.showSimpleDialog(R.string.message_035);
			showButton(mBtnClose);
			hideLoadingView();
			break;
		// On stop, the bar and text go back to 0 and download can be started again.
		case 4:				// 다운로드 중지 전달된경우
			mProgressDownload.setProgress(0);
			mTxtProgress.setText("0%");
			showButton(mBtnDownload);
			hideLoadingView();
			break;
		}
	}

	// 버튼설정
	private void showButton(View btn)
	{
		mBtnDownload.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		mBtnClose.setVisibility(View.GONE);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Binding Service
	 */
	public void doBindService()
	{
		// Service Class 인스턴스를 Context class bindService에 전달.
		bindService(new Intent(PlanDownloadActivity.this, PlanDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as bindService is called, not when the connection arrives, so
		// doUnbindService unbinds even if onServiceConnected never ran.
		mIsBound = true;
	}


	/**
	 * Unbinding Service
	 */
	public void doUnbindService()
	{
		if (mIsBound == true)
		{
			unbindService(mConnection);
			mIsBound = false;
		}
	}

}
