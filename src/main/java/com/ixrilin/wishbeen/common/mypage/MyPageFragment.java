/*
 * Shows a user's page: a profile picture, nickname and social links in the action bar, and a paged
 * set of views for plans, bookmarks, downloads (own page only), posts and wish board. onCreateView
 * resolves the owner and the starting tab, builds the action bar tab strip and the pager, and then
 * calls reset, which requests the user info. setData fills the header from the response and, on
 * the first load only, builds tabs whose order must match the pager's pages. Listeners on the tab
 * strip and the pager keep them in sync, and broadcast callbacks either re-request the info or
 * refresh the download count on the third tab.
 */
package com.ixrilin.wishbeen.common.mypage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.CommonViewPagerAdapter;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.download.PlanDownloadListView;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.bookmark.BookmarkedPlanView;
import com.ixrilin.wishbeen.common.mypage.myPlan.MyPlanView;
import com.ixrilin.wishbeen.common.mypage.post.MyPostPageView;
import com.ixrilin.wishbeen.common.mypage.wishBoard.WishBoardView;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.HashMap;
import java.util.UUID;

public class MyPageFragment extends BaseFragment {
	
	public WishBeenTabLayout mTabLayout;
	public ViewPager mPager;
	public CommonViewPagerAdapter mAdapter;
	
	public SimpleDraweeView mImgActionBarProfile;
	public TextView mTxtActionBarTitle;
	public ImageView mImgActionBarFacebook;
	public ImageView mImgActionBarGoogle;
	public ImageView mImgActionBarHomepage;
	public String mUrlFacebook;
	public String mUrlGoogle;
	public String mUrlHomepage;

	/**
	 * Null until onCreateView; it becomes the current user's id when the activity was started
	 * without an authorId extra.
	 */
	public String ownerId = null;
	/**
	 * True for the current user's own page; it adds the download tab and page, which shifts every
	 * later index by one.
	 */
	public boolean mIsMine = false;
	/**
	 * Index of the tab to open first, applied once the tabs are built on the first load.
	 */
	public int mTabIndex =0;
	public static final String ACTION_PLAN = "myPlan";
	public static final String ACTION_BOOKMARK = "myBookmark";
	public static final String ACTION_DOWNLOAD = "myDownload";
	public static final String ACTION_POST = "myPost";
	public static final String ACTION_WISH_BOARD = "myFavorite";
	/**
	 * Tabs are built only while this is true, so later reset calls refresh the header but leave
	 * the tabs and counts as they were.
	 */
	public boolean isFirstLoad = true;


	/**
	 * Replaces the action bar content with the my-page layout and hides every header view until
	 * setData fills them. It then adds a scrollable tab strip whose selection moves the pager
	 * without animation.
	 */
	private void setActionBar(){
		WishBeenDefaultActionBar bar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
		bar.reset();
		View v = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_mypage, bar, false);
		bar.setContentView(v);
		mTxtActionBarTitle = (TextView) v.findViewById(R.id.txt_actionBar_title);
		mImgActionBarFacebook = (ImageView) v.findViewById(R.id.img_actionBar_facebook);
		mImgActionBarGoogle = (ImageView) v.findViewById(R.id.img_actionBar_google);
		mImgActionBarHomepage = (ImageView) v.findViewById(R.id.img_actionBar_homepage);
		mImgActionBarProfile = (SimpleDraweeView)v.findViewById(R.id.img_actionBar_profile);
		
		mTxtActionBarTitle.setVisibility(View.GONE);
		mImgActionBarFacebook.setVisibility(View.GONE);
		mImgActionBarGoogle.setVisibility(View.GONE);
		mImgActionBarHomepage.setVisibility(View.GONE);
		mImgActionBarProfile.setVisibility(View.GONE);
		
		mTabLayout = new WishBeenTabLayout(getContext());
		bar.addLayout(mTabLayout);
		
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tab strip is created before mPager is assigned in onCreateView, hence the
				// null check.
				if(mPager!=null)
					mPager.setCurrentItem(tab.getPosition(), false);
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
	}
	
	private void setData(JsonNode data){
		JsonNode jImgProfile = data.get("profileImg");
		String nickname = data.get("nickname").asText();
		// path().asText() yields an empty string for a missing count, so a tab may read "(0)" or
		// "()" rather than failing.
		String myPlanCount =  data.path("myPlanCount").asText();
		String bookmarkCount =  data.path("bookmarkCount").asText();
		String scrapSpotCount =  data.path("scrapSpotCount").asText();
		String myPostCount =  data.path("myPostCount").asText();

		mUrlHomepage = data.path("homepage").asText();
		JsonNode providers = data.path("providers");
		// A "fa" provider yields an app-scheme URL when the com.facebook.katana package is
		// installed and a web URL otherwise; a "go" provider yields a Google URL. A later entry of
		// the same provider overwrites an earlier one, and a missing providers node has size 0, so
		// the loop is skipped.
		for(int i=0;i<providers.size();i++){
			JsonNode item = providers.get(i);
			if("fa".equals(item.get("provider").asText())){
				try {
					BaseWishBeenApplication.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					mUrlFacebook = "fb://profile/" + item.path("uuid").asText();
				} catch (PackageManager.NameNotFoundException e) {
					mUrlFacebook = "http://www.facebook.com/" + item.path("uuid").asText();
				}
			}else if("go".equals(item.get("provider").asText())){
				mUrlGoogle = "http://plus.google.com/" + item.path("uuid").asText();
			}
		}

		// Without a profileImg node, the app's default "user" image is used instead.
		if(jImgProfile == null){
			jImgProfile = Initializer.getInstance().defaultImages.get().get("user");
		}
		
		String imageUrl = WishBeenImagePath.makeThumbnailImagePath(jImgProfile, WishBeenImagePath.SIZE_MYPAGE_USER);
		FrescoHelper.displayImage(mImgActionBarProfile, imageUrl, false);
		mImgActionBarProfile.setVisibility(View.VISIBLE);
		
		mTxtActionBarTitle.setText(nickname);
		mTxtActionBarTitle.setVisibility(View.VISIBLE);

		// Each link icon is shown with a view intent only for a non-empty URL and is hidden
		// otherwise.
		if(mUrlFacebook != null && !mUrlFacebook.isEmpty()){
			mImgActionBarFacebook.setVisibility(View.VISIBLE);
			mImgActionBarFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(mUrlFacebook));
					startActivity(myIntent);
				}
			});
		}else
			mImgActionBarFacebook.setVisibility(View.GONE);

		if(mUrlGoogle != null && !mUrlGoogle.isEmpty()){
			mImgActionBarGoogle.setVisibility(View.VISIBLE);
			mImgActionBarGoogle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(mUrlGoogle));
					startActivity(myIntent);
				}
			});
		}else
			mImgActionBarGoogle.setVisibility(View.GONE);

		if(mUrlHomepage != null && !mUrlHomepage.isEmpty()){
			mImgActionBarHomepage.setVisibility(View.VISIBLE);
			mImgActionBarHomepage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(WishBeenUtils.getUrlForm(mUrlHomepage)));
					startActivity(myIntent);
				}
			});
		}else
			mImgActionBarHomepage.setVisibility(View.GONE);
		
		// The response can arrive after the fragment is detached; stopping here avoids
		// getResources and getContext on a detached fragment.
		if(!isAdded()){
			return;
		}
		// The tab order here must match the page order added in onCreateView. For example, on
		// another user's page there are four tabs and posts sit at index 2. Each tag is the label
		// sent with analytics events.
		if (isFirstLoad) {
			mTabLayout.removeAllTabs();
			WishBeenTabView tab = new WishBeenTabView(getContext());
			tab.setText(getResources().getString(R.string.my_plan)+"("+myPlanCount+")");
			tab.setTag("myPlans");
			mTabLayout.addTab(tab);
			tab = new WishBeenTabView(getContext());
			tab.setText(getResources().getString(R.string.bookmark)+"("+bookmarkCount+")");
			tab.setTag("bookmark");
			mTabLayout.addTab(tab);
			if(mIsMine){
				tab = new WishBeenTabView(getContext());
				tab.setText(getResources().getString(R.string.download)+"("+PlanDownloadListView.getDownloadPlanCount()+")");
				tab.setTag("download");
				mTabLayout.addTab(tab);
			}
			tab = new WishBeenTabView(getContext());
			tab.setText(getResources().getString(R.string.title_post)+"("+myPostCount+")");
			tab.setTag("post");
			mTabLayout.addTab(tab);
			tab = new WishBeenTabView(getContext());
			tab.setText(getResources().getString(R.string.title_wishboard)+"("+scrapSpotCount+")");
			tab.setTag("wishboard");
			mTabLayout.addTab(tab);


			// The adapter starts on page 0, and the event uses the tag of the starting tab. A
			// non-zero start index then moves the pager, which runs onPageSelected to select the
			// tab and the adapter page.
			mAdapter.select(0);
			sendEvent("myPage", mTabLayout.getTab(mTabIndex).getTag().toString(), "-");

			if (mTabIndex != 0) {
				mPager.setCurrentItem(mTabIndex, false);
			}
			isFirstLoad = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no authorId extra, the page shows the signed-in user.
		ownerId = getActivity().getIntent().getStringExtra("authorId");
		if(ownerId == null){
			ownerId = User.getInstance().getId();
			mIsMine = true;
		}
		// Maps the "active" argument to a start index. ACTION_POST gives 3 on your own page and 2
		// on another's, because of the missing download tab; ACTION_DOWNLOAD gives 2 either way.
		// Unknown values leave the index at 0.
		if(getArguments()!=null){
			String active = getArguments().getString("active");
			if(active.equals(ACTION_PLAN)){
				mTabIndex = 0;
			}else if(active.equals(ACTION_BOOKMARK)){
				mTabIndex = 1;
			}else if(active.equals(ACTION_DOWNLOAD)){
				mTabIndex = 2;
			}else if(active.equals(ACTION_POST)){
				if(mIsMine){
					mTabIndex = 3;
				}else{
					mTabIndex = 2;
				}
			}else if(active.equals(ACTION_WISH_BOARD)){
				if(mIsMine){
					mTabIndex = 4;
				}else{
					mTabIndex = 3;
				}
			}
		}
		View v = inflater.inflate(R.layout.wrapper_reset_view_pager, container, false);
		// The action bar and tab strip are set up before the pager exists; the tab listener copes
		// with that through its null check.
		setActionBar();
		mPager = (ViewPager)v.findViewById(R.id.view_pager);
		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages can be selected before the response has built any tabs; the event and the
				// sync wait until tabs exist.
				if(mTabLayout.getTabCount() < 1)
					return;

				Object tag = mTabLayout.getTab(position).getTag();
				if (tag == null)
					return;

				sendEvent("myPage", tag.toString(), "-");

				// The tab is selected only when it differs, so a change that began at the tab
				// strip is not selected again.
				if(mTabLayout.getSelectedTabPosition() != position){
					mTabLayout.selectTab(position);
				}
				mAdapter.select(position);

				getBaseActivity().getTopActionBar().show();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		mAdapter = new CommonViewPagerAdapter(getBaseActivity());

		mAdapter.addView(new MyPlanView(this));
		mAdapter.addView(new BookmarkedPlanView(this));
		// The download page is added only on your own page, matching the tab list built in
		// setData.
		if(mIsMine){
			mAdapter.addView(new PlanDownloadListView(getContext()));
		}
		mAdapter.addView(new MyPostPageView(this));
		mAdapter.addView(new WishBoardView(this));

		mPager.setAdapter(mAdapter);

		// Starts the info request. The header and tabs are filled in only when the response
		// arrives.
		reset();
		
		return v;
	}
	
	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
		// Re-requests the info. Because isFirstLoad is already false, this refreshes only the
		// header.
		reset();
	}
	
	@Override
	public void onOfflinePlanDeleted() {
		showDownloadCount();
	}

	/**
	 * The download tab exists only on your own page and only once the tabs are built; it then sits
	 * at index 2, which the count check covers.
	 */
	private void showDownloadCount() {
		if (!mIsMine || mTabLayout == null || mTabLayout.getTabCount() < 3)
			return;
		mTabLayout.getTab(2).setText(getResources().getString(R.string.download)+"("+PlanDownloadListView.getDownloadPlanCount()+")");
	}

	@Override
	public void onPlanDownloaded(int type, int sponsor, String planId, int percent, int errorMsg) {
		// Only these three type values refresh the count; other download events are ignored.
		if (type == 1 || type == 3 || type == 4) {
			showDownloadCount();
		}
	}

	/**
	 * Shows the loading view, requests MyInfo for ownerId, and on success passes the data to
	 * setData before hiding the loading view.
	 */
	public void reset(){
		showLoadingView();
		
		HashMap<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(MyPageRequester.MyInfo.PARAM_USERID, ownerId);
		
		new MyPageRequester.MyInfo(this, params).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				setData(response.nodeData);
				hideLoadingView();
			}
		});
	}
}
