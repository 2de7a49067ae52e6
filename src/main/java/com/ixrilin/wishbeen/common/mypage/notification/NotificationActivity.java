/*
 * Shows the notification list in a paged recycler view, marks notifications as read, and opens the
 * screen a tapped notification points to. onCreate builds the list, wires the scroll and click
 * listeners, then calls reset, which clears the adapter and loads page 0 through
 * appendNotifications. Tapping a row or the all-read button sends a confirm request, and its
 * success calls refreshList. refreshList reloads from scratch and sends the new unread count to
 * the broadcast handler and the launcher icon badge. mParam is request state shared by every page
 * load.
 */
package com.ixrilin.wishbeen.common.mypage.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.requester.NotificationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationActivity extends BaseActivity {
    public NotificationListAdapter mAdapter;
    public ExtLinearLayoutManager mLayoutManager;
    public NoDataLayout mLayoutNoData;
    /**
     * Request parameters reused by every List request; only PARAM_PAGE_NUM is written here, and it
     * is overwritten on each load.
     */
    public Map<UUID, Object> mParam;

    /**
     * Marks one notification as confirmed on the server. On success it reloads the list with the
     * server's newMyNoticeCount; path(...).asInt() yields 0 when that field is absent.
     */
    private void confirmNotification(String id) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(NotificationRequester.Confirm.PARAM_ID, id);
        new NotificationRequester.Confirm(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                refreshList(response.nodeData.path("newMyNoticeCount").asInt());
            }
        });
    }

    /**
     * Marks every notification of the given user id as confirmed. On success the count passed on
     * is a fixed 0, not a value read from the response.
     */
    private void confirmAllNotification(String id) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(NotificationRequester.ConfirmAll.PARAM_USER_ID, id);
        new NotificationRequester.ConfirmAll(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                refreshList(0);
            }
        });
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_notification);
        // The right button confirms all notifications for the current User singleton's id.
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAllNotification(User.getInstance().getId());
            }
        });
    }

    /**
     * The page number comes from the number of rows already loaded, using integer division. For
     * example, 0 rows gives page 0, 100 gives page 1, and 150 also gives page 1.
     */
    private void appendNotifications(int size) {
        if (mParam.containsKey(NotificationRequester.List.PARAM_PAGE_NUM)) {
            mParam.remove(NotificationRequester.List.PARAM_PAGE_NUM);
        }
        mParam.put(NotificationRequester.List.PARAM_PAGE_NUM, size / 100);
        (new NotificationRequester.List(this, mParam)).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // Hides the loading view that reset showed; it is hidden here, when the page
                // arrives.
                hideLoadingView();
                ArrayNode arr = (ArrayNode) response.nodeData.get("myNotices");
                // The page size is read back from the parameters of the finished request, not from
                // mParam, so it matches what the server was asked for.
                int perPage = (Integer) response.httpQuery.getParam().get(NotificationRequester.List.PARAM_PER_PAGE);
                // checkAndSetListData is handed the returned myNotices array, the page size and
                // the no-data layout. The explicit notify below redraws the list afterwards.
                RecyclerViewUtils.checkAndSetListData(mAdapter, arr, perPage, mLayoutNoData, false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_recycler_view);

        ExtRecyclerView recyclerView = ((ExtRecyclerView) findViewById(R.id.listView1));
        recyclerView.setItemAnimation();
        // Pads the top of the list by the action-bar height so the first row starts below the bar.
        final int topPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        setActionBar();

        // Both must exist before reset runs at the end of onCreate, because reset and the
        // listeners below use them.
        mParam = new HashMap<>();
        mAdapter = new NotificationListAdapter(this);

        WishBeenActionBar actionBar = getTopActionBar();

        // The controller holds the action bar. The scroll listener and the go-to-top button use it
        // to show or hide that bar while scrolling.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(actionBar);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_notification);

        recyclerView.setAdapter(mAdapter);
        mLayoutManager = new ExtLinearLayoutManager(this);
        mLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, visibleLayoutController));
        // Load-more listener. An empty footer list is taken to mean there are no more pages.
        // Otherwise the current body row count becomes the offset from which appendNotifications
        // derives the next page.
        recyclerView.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(mLayoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void obj) {
                //No more items
                if (mAdapter.getFooterItems().size() == 0) {
                    return;
                }
                int currentItemSize = mAdapter.getBodyItems().size();
                appendNotifications(currentItemSize);
            }
        }));

        setBtnGoToTop(recyclerView, visibleLayoutController);

        mAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode item) {
                // type and _id are read with get, so a row missing them fails here. linkKey is
                // read with path, so a missing linkKey gives empty text instead.
                final int type = item.get("type").asInt();
                final String linkKey = item.path("linkKey").asText();
                final String notificationId = item.get("_id").asText();
                Intent intent = null;
                // The notification type picks the target screen, and linkKey carries that screen's
                // key. Type 1 opens the spot list filtered by country code, with the title taken
                // from the country name. Types 2, 4 and 12 open spot detail. Type 3 opens plan
                // detail tagged as coming from a comment. Types 5, 6, 7, 10 and 14 open plain plan
                // detail. Types 8 and 13 open post detail.
                switch (type) {
                    case 1:
                        intent = new Intent(NotificationActivity.this, SpotListActivity2.class);
                        SpotParam param = new SpotParam();
                        ObjectNode node = new ObjectMapper().createObjectNode();
                        node.put("type", "all");
                        node.put("userId", User.getInstance().getId());
                        node.put("cc", linkKey);
                        param.setJsonScrapBoard(node.toString());
                        param.setTitle(Initializer.getInstance().countries.getCountryName(linkKey));
                        intent.putExtra("param", param);
                        break;
                    case 2:
                    case 4:
                        intent = new Intent(NotificationActivity.this, SpotDetailActivity.class);
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("spotId", linkKey);
                        intent.putExtra("onOffType", 1);
                        break;
                    case 3:
                        intent = new Intent(NotificationActivity.this, PlanDetailActivity.class);
                        intent.putExtra("planId", linkKey);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("from", "comment");
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                    case 14:
                        intent = new Intent(NotificationActivity.this, PlanDetailActivity.class);
                        intent.putExtra("planId", linkKey);
                        intent.putExtra("onOffType", 1);
                        break;
                    case 8:
                    case 13:
                        intent = new Intent(NotificationActivity.this, PostDetailActivity.class);
                        intent.putExtra("postId", linkKey);
                        break;
                    case 12:
                        intent = new Intent(NotificationActivity.this, SpotDetailActivity.class);
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("spotId", linkKey);
                        intent.putExtra("onOffType", 1);
                        break;
                }
                // Every tapped row is confirmed, even a type with no matching case. Only rows
                // whose type matched a case start an activity. The confirm runs asynchronously,
                // and its success reloads the list.
                confirmNotification(notificationId);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        reset();
    }

    /**
     * Reloads page 0 and pushes notificationCnt both to other listeners through BroadcastHandler
     * and to the app icon badge.
     */
    public void refreshList(int notificationCnt) {
        reset();
        BroadcastHandler.sendNotification(this, notificationCnt);
        Utils.updateIconBadge(getApplicationContext(), notificationCnt);
    }

    /**
     * Shows the loading view and empties the adapter, and the notify call removes the old rows at
     * once. The list is then rebuilt from page 0.
     */
    public void reset() {
        showLoadingView();
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();
        appendNotifications(0);
    }
}
