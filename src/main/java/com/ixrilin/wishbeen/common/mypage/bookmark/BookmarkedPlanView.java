/*
 * Shows, as one page of the my-page pager, the plans bookmarked by the page owner, fetched from
 * the server one page at a time into a recycler list. The constructor builds the list, adapter,
 * scroll listeners and request map and shows the loading view; rows arrive only after selected()
 * or onPlanUpdated() calls reset(), which clears the list and requests page 0. appendPlans writes
 * the page number and size into the shared mParam map before each request, and the load-more
 * callback reads them back to ask for the next page. When the owner is the logged-in user, each
 * row can delete its bookmark after a confirm dialog, which reloads the list and broadcasts a
 * bookmark-count update.
 */
package com.ixrilin.wishbeen.common.mypage.bookmark;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListAdapter;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BookmarkedPlanView extends ViewPage {

	/**
	 * Set by the first selected() call so the initial reset(20) runs only once, however often the
	 * page is selected.
	 */
	public boolean isSelected = false ;
	
	// 부모
	public MyPageFragment mMyPageFragment ;
	
	// UI 
	public ExtRecyclerView mListContent ;
	public PlanListAdapter mAdapter ;
	public NoDataLayout mLayoutNoData ;
	public VisibleLayoutController mVisibleLayoutController ;
	
	/**
	 * Kept in a field so reset() can reset it together with the adapter before each reload from
	 * page 0.
	 */
	public RecyclerViewUtils.OnLoadMoreListener mOnLoadMoreListener ;
	/**
	 * Holds the owner id set once in init plus the page number and page size, both overwritten by
	 * every appendPlans call; the load-more callback reads the last page number from here.
	 */
	public HashMap<UUID, Object> mParam ;
	
	/**
	 * mMyPageFragment must be assigned before init() runs, because init reads the owner id and the
	 * top action bar from it.
	 */
	public BookmarkedPlanView(MyPageFragment parentMyPageFragment) {
		super(parentMyPageFragment.getContext());
		this.mMyPageFragment = parentMyPageFragment;
		init() ;
	}

	/**
	 * The argument is ignored; the owner id comes from the parent fragment instead.
	 */
	@Override
	public void setParam(Object param) {
		
	}
	
	/**
	 * For example, reset(20) requests page 0 of 20, and a later load-more requests page 1 of 20
	 * using the values stored here.
	 */
	private void appendPlans(int pageNum, int per_page) {
		mParam.put(MyPageRequester.PlanBookmark.PARAM_PAGE_NUM, pageNum) ;
		mParam.put(MyPageRequester.PlanBookmark.PARAM_PER_PAGE, per_page) ;

		new MyPageRequester.PlanBookmark(mMyPageFragment, mParam).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				hideLoadingView() ;
				
				ArrayNode plans = (ArrayNode) response.nodeData.get("plans") ;
				// The page size is read from the parameters carried by the response, so the value
				// handed to checkAndSetListData is the one this request was sent with.
				int per_page = (Integer) response.httpQuery.getParam().get(MyPageRequester.PlanBookmark.PARAM_PER_PAGE) ;
			    
				// 값 셋팅
				RecyclerViewUtils.checkAndSetListData(mAdapter, plans, per_page, mLayoutNoData, false);
				mAdapter.notifyDataSetChangedWithAnimation();
			}
		});
	}
	
	/**
	 * Order matters: mAdapter is created before the delete and load-more listeners that use it,
	 * and mParam must exist before selected() triggers the first request.
	 */
	private void init() {
		
		// UI 등록
		LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);
		// 데이터 획득(유저 아이디)
		String ownerId = mMyPageFragment.ownerId;
		
		// 리스트 등록
		mListContent =  (ExtRecyclerView)findViewById(R.id.listView1);
		mListContent.setItemAnimation();
		// 리스트 레이아웃 등록
		ExtLinearLayoutManager extLinearLayoutManager = new ExtLinearLayoutManager(getContext()) ;
		extLinearLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
		mListContent.setLayoutManager(extLinearLayoutManager);
		// 상단 여백(액션바) 연산
		final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar() ;
		// The action bar height is only known after layout, so this listener waits for the first
		// layout pass and then removes itself, applying the top padding once so the first row is
		// not hidden under the bar.
		actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Utils.removeOnGlobalLayoutListener(actionBar, this);
				// 리스트뷰에 여백 추가
				int actionBarHeight = actionBar.getActionBarHeight();
				mListContent.setPadding(mListContent.getPaddingLeft(), actionBarHeight, 
										mListContent.getPaddingRight(), mListContent.getPaddingBottom());
			}
		});
		
		// 리스트 아답터 등록
		mAdapter = new PlanListAdapter(getContext());
		// 리스트 아이템 클릭 이벤트
		mAdapter.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
			@Override
			public void onEvent(PlanListItemView src) {
				// 이동할 액티비티 설정
				Intent intent = new Intent(getContext(), PlanDetailActivity.class);
				// 필수 데이터 설정
				intent.putExtra("planId", src.getPlanId());
				intent.putExtra("onOffType", 1);
				// The detail screen receives the row's plan id and its simple JSON node as a
				// string.
				intent.putExtra("basicInfo", src.getSimpleNode().toString());
				// 화면 이동
				getContext().startActivity(intent);
			}
		});

		// 내 북마크인 경우
		if(ownerId.equals(User.getInstance().getId())) {
			// 리스트 아이템 삭제 이벤트(북마크 삭제)
			mAdapter.setOnDeleteClickListener(new DefaultEventListener<String>() {
				// This listener is registered only when the owner id equals the logged-in user's
				// id, so other users' bookmark lists get no delete action; ownerId must be
				// non-null here.
				@Override
				public void onEvent(final String planId) {

					// 실제 삭제 여부 다이얼로그
					mMyPageFragment.getBaseActivity().dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
						@Override
						public void onClick() {
							// 북마크 삭제 요청
							Map<UUID, Object> param = new HashMap<UUID, Object>();
							// 필수 데이터 셋팅
							param.put(PlanRequester.Bookmark.PARAM_PLAN_ID, planId) ;
							// The Bookmark request gets the clicked plan id with type "DELETE", so
							// it removes the bookmark rather than adding one.
							param.put(PlanRequester.Bookmark.PARAM_TYPE, "DELETE") ;
							// 북마크 삭제 요청
							new PlanRequester.Bookmark(mMyPageFragment, param).req(new Requester.OnRequestFinishListener() {
								// The list reloads at its current length, so with 35 rows shown it
								// requests page 0 of 35 and the user keeps about the same scroll
								// depth.
								@Override
								public void onSuccess(Response response) {
									// 데이터 리셋
									reset(mAdapter.getBodyItems().size());
									// 북마크 갯수 업데이트 브로드 캐스트 전송
									BroadcastHandler.sendMyInfoUpdated(getContext(), BroadcastHandler.MyInfoUpdateCommand.BOOKMARK_COUNT);
								}
							}) ;
						}
					}) ;	
				}
			}, true) ;
		}
		
		// 데이터가 없는 경우
		mLayoutNoData = (NoDataLayout)findViewById(R.id.layout_nodata) ;
		mLayoutNoData.showTitle(R.string.message_no_data_bookmark_01) ;
		mLayoutNoData.showMessage(R.string.message_no_data_bookmark_02) ;
		
		// 페이지 관리자 등록 (액션바만 등록)
		WishBeenActionBar actionBar2 = mMyPageFragment.getBaseActivity().getTopActionBar();
		// Only the top action bar is registered; the scroll listener added below and the go-to-top
		// button both act on this controller.
		mVisibleLayoutController = new VisibleLayoutController() ;
		mVisibleLayoutController.addVisibleLayout(actionBar2) ;
		
		mListContent.setAdapter(mAdapter);
		
		// 페이지 로딩
		mOnLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(extLinearLayoutManager, new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void src) {
				// An empty footer means a page is already loading or the last page has arrived, so
				// no request is sent.
				if (mAdapter.getFooterItems().size() == 0) {				// 로딩 혹은 끝
					return;
				}
				// The next page reuses the stored page size, so after reset(35) every later page
				// also asks for 35 items.
				int pageNum = ((Integer) mParam.get(MyPageRequester.PlanBookmark.PARAM_PAGE_NUM)) + 1;
				appendPlans(pageNum, (Integer) mParam.get(MyPageRequester.PlanBookmark.PARAM_PER_PAGE));
			}
		});
		
		// 리스너 등록
		mListContent.addOnScrollListener(mOnLoadMoreListener);
		mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(extLinearLayoutManager, mVisibleLayoutController));
		
		// 리스트 요청 파라미터
		mParam = new HashMap<UUID, Object>() ;
		mParam.put(MyPageRequester.PlanBookmark.PARAM_USERID, ownerId) ;
		
		// 맨위로 가기 버튼 등록
		setBtnGoToTop(mListContent, mVisibleLayoutController) ;
		
		// 로딩뷰 시작
		showLoadingView() ;
	}
	
	/**
	 * per_page sets the size of page 0 and of every page that load-more requests after it.
	 */
	private void reset(int per_page) {
		mOnLoadMoreListener.reset();
		mAdapter.clearAll();
		
		// 계획을 추가한다.
		appendPlans(0, per_page) ;		
	}
	
	@Override
	public void onPlanUpdated(String ownerId, BroadcastHandler.CRUDCommand command) {
		// Any plan change, whatever its owner or command, reloads the list at its current length,
		// or one default page when the list is empty.
		int size = mAdapter.getBodyItems().size() ;
		reset(size > 0 ? size : 20) ;
	}

	@Override
	public void selected() {
		// Later selections return early and keep the list as loaded.
		if(isSelected) return ; 
		
		// 초기 데이터 등록
		reset(20);
		isSelected = true;
	}
}
