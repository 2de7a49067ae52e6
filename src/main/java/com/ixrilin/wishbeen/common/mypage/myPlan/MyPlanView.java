/*
 * Shows, as one page of the my-page pager, the plans owned by the page owner, fetched from the
 * server one page at a time into a recycler list. The constructor decides whether the viewer owns
 * the page, builds the list, adapter, scroll listeners and request map, and shows the loading
 * view. reset() clears the list and requests page 0, and appendPlans keeps the page number and
 * size in the shared mParam map so the load-more callback can request the next page. For the
 * owner, the first page also gets a header row that opens new-plan registration, supplied by the
 * inner adapter. Deleting a row hands the plan id to PlanTransactionHelper, and onPlanUpdated()
 * reloads the list.
 */
package com.ixrilin.wishbeen.common.mypage.myPlan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListAdapter;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanTransactionHelper;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.UUID;

public class MyPlanView extends ViewPage {
	
	// 내 계획 여부
	public boolean mIsMyPlan = false ;
	
	/**
	 * Set by the first selected() call so the initial reset(20) runs only once.
	 */
	public boolean isSelected = false ;
	
	// 부모
	public MyPageFragment mMyPageFragment ;
	
	// UI 
	public ExtRecyclerView mListContent ;
	/**
	 * The inner adapter subclass is used so the list can show the new-plan header row.
	 */
	public MyPlanListAdapter mAdapter ;
	public NoDataLayout mLayoutNoData ;
	public VisibleLayoutController mVisibleLayoutController ;
	public RecyclerViewUtils.OnLoadMoreListener mOnLoadMoreListener ;
	/**
	 * Holds the owner id set once in init plus the page number and page size, which every
	 * appendPlans call overwrites; the load-more callback reads the last page number from here.
	 */
	public HashMap<UUID, Object> mParam ;

	/**
	 * mMyPageFragment must be assigned before init() runs, because init reads the owner id and the
	 * action bar from it.
	 */
	public MyPlanView(MyPageFragment parentMyPageFragment) {
		super(parentMyPageFragment.getContext());
		this.mMyPageFragment = parentMyPageFragment;
		init();
	}

	@Override
	public void setParam(Object param) {
		
	}
	
	/**
	 * pageNum is final because the response callback reads it to decide whether to add the header
	 * row.
	 */
	private void appendPlans(final int pageNum, int per_page) {
		mParam.put(PlanRequester.UserList.PARAM_PAGE_NUM, pageNum) ;
		mParam.put(PlanRequester.UserList.PARAM_PER_PAGE, per_page) ;

		new PlanRequester.UserList(mMyPageFragment, mParam).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				hideLoadingView();
				
				ArrayNode plans = (ArrayNode) response.nodeData.get("plans");
				// The page size comes from the parameters carried by the response, so
				// checkAndSetListData gets the size this request was sent with.
				int per_page = (Integer) response.httpQuery.getParam().get(PlanRequester.UserList.PARAM_PER_PAGE);
				
				// 값 셋팅
				RecyclerViewUtils.checkAndSetListData(mAdapter, plans, per_page, mLayoutNoData, false);

				// 추가버튼
				if (pageNum == 0 && mIsMyPlan) {
					// The header row is added only for page 0 and only for the owner; reset()
					// clears every item, so each reload adds exactly one header. The empty object
					// node carries no data, and onBindHeaderViewHolder ignores it.
					mAdapter.addHeaderItem(new ObjectMapper().createObjectNode());
				}
				mAdapter.notifyDataSetChangedWithAnimation();
			}
		});
	}
	
	private void init() {
		// UI 등록
		LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);
		
		String ownerId = mMyPageFragment.ownerId;
		// A null owner id leaves mIsMyPlan false, so no header row is shown, but the null is still
		// sent as the owner parameter.
		if(ownerId != null) {
			mIsMyPlan =  ownerId.equals(User.getInstance().getId()) ;
		}
		
		// 리스트 등록
		mListContent =  (ExtRecyclerView)findViewById(R.id.listView1);
		mListContent.setItemAnimation();
		// 리스트 레이아웃 등록
		ExtLinearLayoutManager extLinearLayoutManager = new ExtLinearLayoutManager(getContext()) ;
		extLinearLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
		mListContent.setLayoutManager(extLinearLayoutManager);
		// 상단 여백(액션바) 연산
		final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar() ;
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
		mAdapter = new MyPlanListAdapter(getContext());
		
		// 리스트 아이템 클릭 이벤트
		mAdapter.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
			@Override
			public void onEvent(PlanListItemView src) {
				// 이동할 액티비티 설정
				Intent intent = new Intent(getContext(), PlanDetailActivity.class);
				// 필수 데이터 설정
				intent.putExtra("planId", src.getPlanId());
				intent.putExtra("onOffType", 1);
				intent.putExtra("basicInfo", src.getSimpleNode().toString());
				// 화면 이동
				getContext().startActivity(intent);
			}
		});
		
		// 리스트 아이템 삭제 이벤트
		mAdapter.setOnDeleteClickListener(new DefaultEventListener<String>() {
			@Override
			public void onEvent(String planId) {
				// The delete goes through PlanTransactionHelper with the hosting activity; this
				// callback does not change the list itself.
				new PlanTransactionHelper(mMyPageFragment.getBaseActivity() , null).deletePlanData(planId);
			}
		}, false) ;
		
		// 데이터가 없는 경우
		mLayoutNoData = (NoDataLayout)findViewById(R.id.layout_nodata) ;
		mLayoutNoData.showTitle(R.string.message_no_data_plan_list_01) ;
		mLayoutNoData.showMessage(R.string.message_no_data_plan_list_02) ;
		
		// 페이지 관리자 등록 (액션바만 등록)
		WishBeenActionBar actionBar2 = mMyPageFragment.getBaseActivity().getTopActionBar();
		mVisibleLayoutController = new VisibleLayoutController() ;
		mVisibleLayoutController.addVisibleLayout(actionBar2) ;
		
		mListContent.setAdapter(mAdapter);
		
		// 페이지 로딩
		mOnLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(extLinearLayoutManager, new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void src) {
				if (mAdapter.getFooterItems().size() == 0) {				// 로딩 혹은 끝
					return;
				}
				int pageNum = ((Integer) mParam.get(PlanRequester.UserList.PARAM_PAGE_NUM)) + 1;
				appendPlans(pageNum, (Integer) mParam.get(PlanRequester.UserList.PARAM_PER_PAGE));
			}
		});
		
		// 리스너 등록
		mListContent.addOnScrollListener(mOnLoadMoreListener);
		// The second scroll listener drives mVisibleLayoutController, which holds only the action
		// bar.
		mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(extLinearLayoutManager, mVisibleLayoutController));
		
		// 리스트 요청 파라미터
		mParam = new HashMap<UUID, Object>() ;
		// The owner id is stored once here; page number and size are added by each appendPlans
		// call.
		mParam.put(PlanRequester.UserList.PARAM_OWNERID, ownerId) ;
		
		// 맨위로 가기 버튼 등록
		setBtnGoToTop(mListContent, mVisibleLayoutController) ;
		
		// 로딩뷰 시작
		showLoadingView() ;
	}
	
	@Override
	public void onPlanUpdated(String ownerId, BroadcastHandler.CRUDCommand command) {
		// Any plan change reloads the list at its current length, or one default page when the
		// list is empty. For example, 40 shown items are requested as page 0 of 40.
		int size = mAdapter.getBodyItems().size() ;
		reset(size > 0 ? size : 20) ;
	}
	
	
	@Override
	public void selected() {
		if(isSelected) return ; 
		
		// 초기 데이터 등록
		reset(20);
		isSelected = true;
	}
	
	/**
	 * For example, reset(20) requests page 0 of 20, and load-more then asks for page 1 of 20, and
	 * so on.
	 */
	private void reset(int per_page) {
		mOnLoadMoreListener.reset();
		mAdapter.clearAll();
		// The adapter is notified right after clearing, so the old rows disappear before the new
		// page arrives.
		mAdapter.notifyDataSetChangedWithAnimation();
		
		// 계획을 추가한다.
		appendPlans(0, per_page) ;		
	}
	
	/**
	 * Inner class, so it reads mIsMyPlan from the enclosing view when it builds the header view.
	 */
	class MyPlanListAdapter extends PlanListAdapter {

		public MyPlanListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
			View view;
			// The owner gets the new-plan row, whose click opens PlanBasicInfoRegActivity; anyone
			// else gets an empty View. appendPlans adds a header only for the owner.
			if(mIsMyPlan) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_plan_list_item, parent, false);
				// 새 계획 등록 화면으로 이동
				view.findViewById(R.id.layout_new).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getContext().startActivity(new Intent(getContext(), PlanBasicInfoRegActivity.class)) ;
					}
				});
			} else {
				view = new View(getContext());
			}
			return new RecycleHFAdapter.ViewItemHolder(view) ;
		}
		
		/**
		 * Nothing is bound because the header content is fixed in its layout.
		 */
		@Override
		public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode data, int pos, int viewType) {
			
		}
	};
}
