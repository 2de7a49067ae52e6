/*
 * Shows the my-page owner's favorite spots as a list with one row per country entry returned by
 * FavorSpotsRequester. init compares ownerId with the signed-in user's id to choose MINE or OTHER,
 * builds the adapter with that type, and wires both row listeners to open SpotListActivity2.
 * reset() clears the adapter and requests the whole list in one call, with no paging. Loading
 * starts on the first selected() call, and every my-info broadcast loads again. The list's top
 * padding is set to the action bar's height once the action bar has been laid out.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.requester.FavorSpotsRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.UUID;

public class WishBoardView extends ViewPage {
    public MyPageFragment mMyPageFragment;
    public ExtRecyclerView mListContent;
    public WishBoardAdapter mAdapter;

    /**
     * Request parameters holding only the owner's user id; built once and reused by every reset().
     */
    public HashMap<UUID, Object> mParam;

    public boolean isSelected = false;

    public NoDataLayout mLayoutNoData;

    public WishBoardView(MyPageFragment parent) {
        super(parent.getContext());
        mMyPageFragment = parent;

        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);

        String userId = mMyPageFragment.ownerId;

        // A null ownerId, or one different from the signed-in user's id, gives OTHER.
        Type type = Type.OTHER;
        if(userId != null && userId.equals(User.getInstance().getId())) {
            type = Type.MINE;
        }

        mParam = new HashMap<>();
        mParam.put(FavorSpotsRequester.PARAM_USER_ID, userId);

        mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
        mListContent.setItemAnimation();

        ExtLinearLayoutManager layoutMgr = new ExtLinearLayoutManager(getContext());
        layoutMgr.setOrientation(ExtLinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(layoutMgr);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_wish_been_01);
        mLayoutNoData.showMessage(R.string.message_no_data_wish_been_02);


        // Final because the anonymous layout listener below captures it.
        final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar();
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(actionBar);

        mAdapter = new WishBoardAdapter(type);
        mListContent.setAdapter(mAdapter);

        RecyclerViewUtils.OnVisibleLayoutControlScrollListener
                scrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutMgr, visibleLayoutController);
        mListContent.addOnScrollListener(scrollListener);

        // The action bar's height is known only after layout. The listener removes itself first,
        // so it runs once, then sets the top padding to that height and keeps the other three
        // paddings.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Utils.removeOnGlobalLayoutListener(actionBar, this);

                        int topMargin = actionBar.getActionBarHeight();
                        mListContent.setPadding(
                                mListContent.getPaddingLeft(),
                                topMargin,
                                mListContent.getPaddingRight(),
                                mListContent.getPaddingBottom()
                        );
                    }
                }
        );

        // Receives the country code from the row's country area. It builds
        // {"type":"all","userId":ownerId,"cc":code} as a JSON string for the scrap-board filter,
        // titled with the country name.
        mAdapter.setOnItemClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String countryCode) {
                SpotParam spotParam = new SpotParam();

                ObjectMapper mapper = new ObjectMapper(null, null, null);
                ObjectNode node = mapper.createObjectNode();
                node.put("type", "all");
                node.put("userId", userId);
                node.put("cc", countryCode);

                spotParam.setJsonScrapBoard(node.toString());

                String countryName = Initializer.getInstance().countries.getCountryName(countryCode);
                spotParam.setTitle(countryName);

                Intent intent = new Intent(getContext(), SpotListActivity2.class);
                intent.putExtra("param", spotParam);
                getContext().startActivity(intent);
            }
        });

        // Receives the string tagged on an empty image slot, which WishBoardItemView sets to the
        // country name, and passes it as the title format argument and as both region arguments.
        mAdapter.setOnAddSpotClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String countryCode) {
                String title = String.format(WishBoardView.this.getResources().getString(R.string.main_menu_title_spot_category2), countryCode);

                SpotParam param = new SpotParam();
                param.setRegion(countryCode, countryCode);
                param.setTitle(title);

                Intent intent = new Intent(getContext(), SpotListActivity2.class);
                intent.putExtra("param", param);
                getContext().startActivity(intent);
            }
        });

        setBtnGoToTop(mListContent, visibleLayoutController);

        showLoadingView();
    }

    /**
     * Empties the rows, then requests the full list. On success it hides the loading view and
     * fills the adapter and no-data layout.
     */
    private void reset(){
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();

        new FavorSpotsRequester(mMyPageFragment, mParam).req(
                new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();

                        // The response root is cast straight to ArrayNode, so a non-array root
                        // throws ClassCastException here.
                        ArrayNode data = (ArrayNode) response.nodeData;
                        // Passes -1 where MyPostPageView passes the requested page size; no
                        // load-more listener is attached in this view.
                        RecyclerViewUtils.checkAndSetListData(mAdapter, data, -1, mLayoutNoData, false);
                        mAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    public enum Type{ MINE, OTHER }


    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        reset();
    }

    @Override
    public void selected() {
        // Only the first selection loads data; later selections keep the current rows.
        if(isSelected) return;

        // load wish board
        reset();

        isSelected = true;
    }

    @Override
    public void setParam(Object param) {

    }
}
