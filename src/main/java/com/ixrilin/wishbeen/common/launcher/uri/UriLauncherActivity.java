package com.ixrilin.wishbeen.common.launcher.uri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class UriLauncherActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		
		// 넘어온 파라미터를 파싱하여 저장
		UriProcessor.parseUri(data);
		
		if(!isTaskRoot()) {
			// Backstack이 남아있는 경우
			// 바로 화면 띄우는 과정 수행
			UriProcessor.checkAndStart(this);
		} else {
			// startupActivity 실행
			Class<?> startupActivityClass = BaseWishBeenApplication.wishbeenApplication.getStartupActivityClass();
			Intent i = new Intent(this, startupActivityClass);
			
			// 기본 백스택 빈 상태로 시작할수있게
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		finish();
	}
	
}
