/*
 * Turns an incoming deep-link Uri into a screen launch in two steps that share static fields.
 * parseUri stores the Uri and sorts its path and query into those fields, and checkAndStart later
 * reads them in a fixed priority order and starts one matching activity. Between the two calls the
 * values sit in static state, so a launch can happen well after parsing. After a launch, clear()
 * resets every field so the next link starts from empty.
 */
package com.ixrilin.wishbeen.common.launcher.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import org.apache.commons.lang3.StringUtils;

public class UriProcessor {
	/**
	 * Set for every non-null Uri given to parseUri, whatever its path, so it serves as the
	 * last-resort web-view target in checkAndStart.
	 */
	public static Uri mUri;

    public static String communityName = "";

    /**
     * Filled only by the /ajax/verifyingEmail path; a missing query parameter leaves null here,
     * which StringUtils.isEmpty treats the same as "".
     */
    static class ParamVerifyEmail {
        public static String email = "";
        public static String authKey = "";
    }
    /**
     * Filled only by a /myPage/user/<id> path; active comes from the "active" query parameter and
     * may be null.
     */
    static class ParamMyPage {
        public static String userId = "";
        public static String active = "";

    }
	/**
	 * Set only for two-or-more-segment paths whose first segment is "redirect", for example
	 * /redirect/x.
	 */
	public static Uri commerceUri;
	public static String planId = "";
	public static String spotId = "";
	public static String postId = "";

	/** city?serviceType={serviceType}&curationTag={curationTag}&communityName={communityName} */
    public static String city = "";
    public static String curationTag = "";

    /**
	 * 여행일정 / 여행지/ 테마추천/ 프로모션 검색 쿼리
	 */
	public static String planSearchQuery = "";
	public static String spotSearchQuery = "";
	public static String communitySearchQuery = "";

	/**
	 * Tests the fields top to bottom and launches only the first non-empty one: email verify,
	 * plan, spot, post, city, my page, redirect, plan search, spot search, community search, then
	 * the raw Uri. Lower-priority values that were also set are dropped by the clear() at the end.
	 */
	public static void checkAndStart(final Context context) {
		if(!StringUtils.isEmpty(ParamVerifyEmail.email)) {
			Intent intent = new Intent(context, EmailVerifyActivity.class);
			intent.putExtra("email", ParamVerifyEmail.email);
			intent.putExtra("authKey", ParamVerifyEmail.authKey);
			context.startActivity(intent);
        } else if (!StringUtils.isEmpty(planId)) {
            // 플랜상세화면으로 start
            Intent intent = new Intent(context, PlanDetailActivity.class);
            intent.putExtra("onOffType", 1);
            intent.putExtra("planId", planId);
            context.startActivity(intent);
        } else if (!StringUtils.isEmpty(spotId)) {
            Intent intent = new Intent(context, SpotDetailActivity.class);
            intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            intent.putExtra("onOffType", 1);
            intent.putExtra("spotId", spotId);
            context.startActivity(intent);
        } else if (!StringUtils.isEmpty(postId)) {
            // 포스트상세화면 start
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("postId", postId);
            context.startActivity(intent);
        } else if (!StringUtils.isEmpty(city)) {
            // 콜백은 clear() 이후에 불릴 수 있으므로 값을 미리 복사해 둔다
            final String curationTagId = curationTag;
            final String communityText = communityName;

            // When a link carries both curationTag and communityName, the curation-tag screen wins
            // and the community name is ignored.
            if (!StringUtils.isEmpty(curationTagId)) {
                new WishBeenServiceHelper.Service(city, city, false).reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
                    @Override
                    public void onEvent(WishBeenServiceHelper.Service data) {
                        RecommendParam param = new RecommendParam();
                        param.setService(data);
                        param.setCurationTagId(curationTagId);
                        Intent intent = new Intent(context, RecommendActivity.class);
                        intent.putExtra("param", param);
                        context.startActivity(intent);
                    }
                });
            } else if (!StringUtils.isEmpty(communityText)) {
                new WishBeenServiceHelper.Service(city, city, false).reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
                    @Override
                    public void onEvent(WishBeenServiceHelper.Service data) {
                        PostParam param = new PostParam();
                        // The post list always opens with the service's first community setting;
                        // the name from the link is passed only as the search text.
                        JsonNode settingNode = data.getNodeCommunitySettings().get(0);
                        param.setParamSetting(new PostParam.ParamSetting(settingNode));
                        param.setService(data);
                        param.setText(communityText);
                        Intent intent = new Intent(context, PostListActivity.class);
                        intent.putExtra("param", param);
                        context.startActivity(intent);
                    }
                });
            } else {
                // With a city but neither tag nor community name, no activity is started here; the
                // city is sent as a broadcast through the application context instead.
                BroadcastHandler.sendCommonBroadcast(BaseWishBeenApplication.context, 1, city);
            }
        } else if (!StringUtils.isEmpty(ParamMyPage.userId)) {
            // 마이페이지로 이동시키는 경우
            // userId, active 보냄
            Intent intent = new Intent(context, MyPageActivity.class);
            intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            intent.putExtra("authorId", ParamMyPage.userId);
            intent.putExtra("active", ParamMyPage.active);
            context.startActivity(intent);
        } else if (commerceUri != null) {
			// 처리하기 쉽게 ixrilin:// 부분을 https://로 바꿔서 URL로 이동한다.
			String realUrl = commerceUri.toString();
			realUrl = realUrl.replace("ixrilin://", "https://");
			
			Intent i = new Intent(context, CommonWebviewActivity.class);
			i.putExtra("url", realUrl);
			i.putExtra("screen_type", 3);
			context.startActivity(i);
		} else if (!StringUtils.isEmpty(planSearchQuery)) {
            /**
             * 여행일정 리스트 검색 쿼리
             */
            PlanParam param = new PlanParam();
            // A link that names no city searches the home screen's first city.
            param.setService(Initializer.getInstance().serviceHelper.get(0));
            param.setQueryString(planSearchQuery);
			Intent i = new Intent(context, PlanListActivity.class);
            i.putExtra("param", param);
			context.startActivity(i);
		} else if (!StringUtils.isEmpty(spotSearchQuery)) {
            /**
             * 여행지 리스트 검색 쿼리
             */
            SpotParam param = new SpotParam();
            // Unlike the plan and community searches, the spot search sets no service, only the
            // raw query string.
            param.setQueryString(spotSearchQuery);
            Intent i = new Intent(context, SpotListActivity2.class);
            i.putExtra("param", param);
            context.startActivity(i);
        } else if (!StringUtils.isEmpty(communitySearchQuery)) {
            /**
             * 테마 추천 / 프로모션
             */
            PostParam param = new PostParam();
            param.setQueryString(communitySearchQuery);
            RecommendParam recommendParam = new RecommendParam();
            recommendParam.setService(Initializer.getInstance().serviceHelper.get(0));
            recommendParam.setText(param.getText());
            Intent i = new Intent(context, RecommendActivity.class);
            i.putExtra("param", recommendParam);
			context.startActivity(i);
		} else if (mUri != null) {		
			String realUrl = mUri.toString();
			realUrl = realUrl.replace("ixrilin://", "https://");

			// 일단 CommonWebViewActivity로 연결한다
			Intent i = new Intent(context, CommonWebviewActivity.class);
			i.putExtra("url", realUrl);
			i.putExtra("screen_type", 3);
			
			context.startActivity(i);
		} else {
			// This is reached only when nothing was parsed, so it skips clear() and leaves the
			// fields as they are.
			return;
		}

		// Runs as soon as the activity is started or the asynchronous service reset is requested,
		// which is why the city callbacks work from local copies.
		clear();
	}
	/**
	 * static 필드 초기화
	 */
	public static void clear() {
		// Empty strings, not null, are the reset value for the String fields, matching how
		// checkAndStart tests them with isEmpty.
		mUri = null;
		ParamVerifyEmail.email = "";
		ParamVerifyEmail.authKey = "";
		ParamMyPage.userId = "";
		ParamMyPage.active = "";
		commerceUri = null;
		planId = "";
		spotId = "";
		postId = "";
        city = "";
        curationTag = "";
        communityName = "";

		planSearchQuery = "";
		spotSearchQuery = "";
		communitySearchQuery = "";
	}

	/**
	 * 새로 들어온 pushData를 저장
	 * @param data
	 */
	public static void parseUri(final Uri data) {
		// A null Uri changes nothing, so any values from an earlier parse stay in place.
		if (data == null) return;
		
		final String scheme = BaseWishBeenApplication.packageName;
		
		Log.d("UriProcessor", "###################################### Request Uri : " + data.getPath());
		
		// Stored before the path checks so that even unrecognised or empty paths can still fall
		// back to the web view.
		mUri = data;
		
		String path = data.getPath();
		if (path.equals("")) {
			return;
		} else if (path.equals("/ajax/verifyingEmail")){
			ParamVerifyEmail.email = data.getQueryParameter("email");
			ParamVerifyEmail.authKey = data.getQueryParameter("authKey");
		} else {
			// 맨 앞에 / 잘라냄
			String[] segments = path.substring(1).split("/");
			if (segments.length >= 2) {
				if (segments[0].equals("plan")) {
					planId = segments[1];
				} else if(segments[0].equals("spot")) {
					spotId = segments[1];
				} else if (segments[0].equals("post")) {
					postId = segments[1];
				} else if (segments[0].equals("myPage") && segments[1].equals("user") && segments.length >= 3) {
                    ParamMyPage.userId = segments[2];
                    ParamMyPage.active = data.getQueryParameter("active");
                } else if (segments[0].equals("redirect")) {
					commerceUri = data;
				}
			} else if (segments.length >= 1) {
                if (segments[0].equals("plans")) {
                    // getQuery returns the whole query string, not a single parameter, so
                    // /plans?text=a stores "text=a".
                    planSearchQuery = data.getQuery();
                } else if (segments[0].equals("spots")) {
                    spotSearchQuery = data.getQuery();
                } else if (segments[0].equals("community")) {
                    communitySearchQuery = data.getQuery();
				} else if (segments[0].equals("city")) {
                    // Only the first value of a repeated parameter is kept; without serviceType,
                    // city stays "" and checkAndStart never takes the city branch.
                    if (data.getQueryParameters("serviceType").size() > 0) {
                        city = data.getQueryParameters("serviceType").get(0);
                    }

					if (data.getQueryParameters("curationTag").size() > 0) {
						curationTag = data.getQueryParameters("curationTag").get(0);
					}

					if (data.getQueryParameters("communityName").size() > 0) {
						communityName = data.getQueryParameters("communityName").get(0);
					}
				}
			}
		}
	}
}
