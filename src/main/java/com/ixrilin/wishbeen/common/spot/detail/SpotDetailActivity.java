/*
 * Shows one travel spot as a swipe-closable ViewPager screen and handles the actions taken on it.
 * requestData clears the cached JSON nodes and refills them from one of three sources, chosen by
 * the intent extras: server requests, a stored spot, or a JSON extra. setData renders once the
 * nodes it needs are present, and setWidgets builds the pager only once. Tab selection and page
 * swipes keep each other in sync. Share, wish/been, write and photo-upload actions read and update
 * the shared mNodeSpot, and they reload or broadcast when they finish.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.CommonViewPagerAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity2;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.post.transaction.SpotPostRegActivity;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.EmbededCommerceWebView;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 스팟 상세 화면
 */
public class SpotDetailActivity extends BaseActivity {
    /**
     * Used both as the page size of the post request and as the cut-off when working out how many
     * posts are left over.
     */
    public static final int MAX_POST_VIEW_COUNT = 5;
    /**
     * Values of the "screen_type" intent extra; with TYPE_NOTE_MY_SPOT the spot comes from the
     * "jsonEvent" extra instead of a spot id.
     */
    public static int TYPE_NORMAL_SPOT = 1;
    public static int TYPE_NOTE_SPOT = 2;
    public static int TYPE_NOTE_MY_SPOT = 3;
    public WishBeenTabLayout mTabLayout;
    public CommonViewPagerAdapter mAdapter;
    public ViewPager mViewPager;
    public int mSpotType = TYPE_NORMAL_SPOT;
    /**
     * Value of the "onOffType" extra: 1 loads from the server and shows tabs and action buttons, 2
     * reads a stored spot, and -1 (the default) matches neither branch of requestData.
     */
    public int mOnOffType = -1;
    /**
     * True for onOffType 2 or the note-my-spot type, so that setData renders without waiting for
     * the posts, extra spots and extra plans.
     */
    public boolean mHasBasicInfo = false;
    public String mSpotId;
    public ImageUploader mImageUploader;
    /**
     * Each of these four nodes is null while its request is pending; requestData resets all of
     * them, and setData's online branch waits until every one is set.
     */
    public ObjectNode mNodeSpot;
    public ArrayNode mNodePosts;
    public ArrayNode mNodeExtraSpots;
    public ArrayNode mNodeExtraPlans;
    public WishBeenDefaultActionBar actionBar;
    public SpotDetailWishBeenAction mWishBeenAction;
    public MenuPopupWindow shareSpotMenuPopup;
    /**
     * Makes setWidgets run only once, even though setData can be called again on reloads and
     * broadcast updates.
     */
    public boolean mSetWidget = false;
    /**
     * Started at most once, after the first full online load, and stopped in onDestroy.
     */
    public Viewer viewer;

    /**
     * Builds the nearby-spot query from the spot's stored coordinates, or returns null if any key
     * on the path is missing. A missing key makes JsonNode.get return null, and the next get then
     * throws, which the catch turns into null. Index 0 is read as longitude and index 1 as
     * latitude, so they are swapped to fit LatLng(lat, lon). The current spot is excluded from the
     * results, which are sorted by popularity.
     */
    private SpotParam getExtraSpotParam() {
        double lon;
        double lat;
        try {
            JsonNode node = mNodeSpot.get("location").get("loc").get("coordinates");
            lon = node.get(0).asDouble();
            lat = node.get(1).asDouble();
        } catch (Exception e) {
            return null;
        }

        SpotParam param = new SpotParam();
        param.setRemoveSpotId(mSpotId);
        param.setLatLng(new LatLng(lat, lon), -1);
        param.setSortBy("popular");

        return param;
    }

    /**
     * Fetches up to 10 plans that include this spot, sorted by "useful". A missing "plans" key is
     * replaced by an empty array, so setData's all-non-null check can still pass.
     */
    private void requestExtraPlans() {
        Map<UUID, Object> param = new HashMap<>();

        param.put(PlanRequester.List.PARAM_SPOT_ID, mSpotId);
        param.put(PlanRequester.List.PARAM_PER_PAGE, 10);
        param.put(PlanRequester.List.PARAM_SORT_BY, "useful");

        new PlanRequester.List(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodeExtraPlans = (ArrayNode) response.nodeData.get("plans");

                if (mNodeExtraPlans == null) {
                    mNodeExtraPlans = new ObjectMapper().createArrayNode();
                }

                setData();
            }
        });
    }

    /**
     * If the spot has no usable coordinates, an empty array is stored so that loading still
     * completes instead of waiting for a request that is never sent.
     */
    private void requestExtraSpots() {
        SpotParam param = getExtraSpotParam();

        if (param == null) {
            mNodeExtraSpots = new ObjectMapper().createArrayNode();
            setData();
            return;
        }

        param.setSize(10);

        new SpotRequester.List(this, param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodeExtraSpots = (ArrayNode) response.nodeData.get("spots");

                if (mNodeExtraSpots == null) {
                    mNodeExtraSpots = new ObjectMapper().createArrayNode();
                }

                setData();
            }
        });
    }

    /**
     * Fetches the first MAX_POST_VIEW_COUNT posts and appends one extra object holding "moreCnt",
     * the number of posts not shown. With a count of 12, the array holds 5 posts plus {moreCnt:
     * 7}; with a count of 3, it holds 3 posts plus {moreCnt: 0}. Readers of mNodePosts therefore
     * see this trailing entry.
     */
    private void requestPosts() {
        Map<UUID, Object> param = new HashMap<>();

        param.put(PostRequester.List.PARAM_SPOT_ID, mSpotId);
        param.put(PostRequester.List.PARAM_SORT_BY, "useful");
        param.put(PostRequester.List.PARAM_OFFSET, 0);
        param.put(PostRequester.List.PARAM_SIZE, MAX_POST_VIEW_COUNT);

        new PostRequester.List(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodePosts = (ArrayNode) response.nodeData.get("notes");

                if (mNodePosts == null) {
                    mNodePosts = new ObjectMapper().createArrayNode();
                }

                int postCount = response.nodeData.get("count").asInt();
                ObjectNode node = new ObjectMapper().createObjectNode();

                if (postCount > MAX_POST_VIEW_COUNT) {
                    node.put("moreCnt", postCount - MAX_POST_VIEW_COUNT);
                } else {
                    node.put("moreCnt", 0);
                }

                mNodePosts.add(node);

                setData();
            }
        });
    }

    /**
     * Extra spots are requested only after the detail arrives, because getExtraSpotParam reads the
     * coordinates from mNodeSpot.
     */
    private void requestSpot() {
        Map<UUID, Object> param = new HashMap<>();

        param.put(SpotRequester.Detail.PARAM_ID, mSpotId);

        new SpotRequester.Detail(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodeSpot = (ObjectNode) response.nodeData;

                requestExtraSpots();
            }
        });
    }

    /**
     * Must run after mOnOffType and mSpotType are read from the intent. Only onOffType 1 gets the
     * tabs, and also the four action buttons unless the spot is the note-my-spot type.
     */
    private void setActionBar() {
        actionBar = setDefaultTopActionBar(true);
        actionBar.showTitle(R.string.title_spot);
        actionBar.showLeftBackBtn();

        if (mOnOffType == 1) {
            if (mSpotType != TYPE_NOTE_MY_SPOT) {
                actionBar.showRightBtn(
                        R.drawable.ico_top_share_00
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpotEventActionListener.onShare(v);
                            }
                        });

                actionBar.showRightBtn2(
                        R.drawable.ico_top_write_00
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpotEventActionListener.onWrite();
                            }
                        });

                actionBar.showRightBtn3(
                        R.drawable.ico_top_been_00
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpotEventActionListener.onBeen();
                            }
                        });

                actionBar.showRightBtn4(
                        R.drawable.ico_top_wish_00
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpotEventActionListener.onWish();
                            }
                        });
            }

            mTabLayout = new WishBeenTabLayout(this);
            actionBar.addLayout(mTabLayout);

            mTabLayout.setTabMode(1);
            mTabLayout.setTabGravity(0);

            // Moves the pager to the selected tab, re-shows the top bar, resets swipe-close on
            // that page and logs an analytics event for the tab.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // mViewPager is assigned only in setWidgets, so this guard covers selections
                    // made before the pager exists.
                    if (mViewPager != null) {
                        // tab.getPosition() is used as the page index for both the pager and the adapter.
                        mViewPager.setCurrentItem(tab.getPosition());
                    }

                    getBaseActivity().getTopActionBar().show();

                    SwipeCloseLayout.SwipeClosable view = (SwipeCloseLayout.SwipeClosable) mAdapter.getView(tab.getPosition());

                    if (view != null) {
                        view.initSwipeCloseLayout();
                    }

                    // Positions 0 to 2 match the tab order added below and the page order built in
                    // setWidgets: info view, cashback web view, flight web view.
                    if (tab.getPosition() == 0) {
                        sendEvent("spot", "tab", "overview");
                    } else if (tab.getPosition() == 1) {
                        sendEvent("spot", "tab", "cashback");
                    } else if (tab.getPosition() == 2) {
                        sendEvent("spot", "tab", "flight");
                    }
                }
            });

            mTabLayout.addTab(getString(R.string.tab_basic_info));
            mTabLayout.addTab(getString(R.string.tab_cashback));
            mTabLayout.addTab(getString(R.string.tab_flight));

            mTabLayout.selectTab(0);
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With basic info, it renders at once; the note-my-spot type first reparses the spot from the
     * "jsonEvent" extra. Otherwise every call returns early until the last of the four requests
     * has filled its node, so the responses may arrive in any order.
     */
    private void setData() {
        if (mHasBasicInfo) {
            if (mSpotType == TYPE_NOTE_MY_SPOT) {
                String json = getIntent().getStringExtra("jsonEvent");

                mNodeSpot = (ObjectNode) JsonUtils.stringToJsonNode(json);
            }

            mAdapter.select(0);

            hideLoadingView();

            setWidgets();
        } else {
            if (mNodeSpot != null && mNodePosts != null && mNodeExtraSpots != null && mNodeExtraPlans != null) {
                mAdapter.select(0);

                hideLoadingView();

                setWidgets();

                if (viewer == null) {
                    viewer = Viewer.startView(this.getBaseActivity(), "spot", mSpotId);
                }
            }
        }
    }

    /**
     * Adds the cashback and flight web pages after the SpotInfoView at index 0 (online only), then
     * attaches the adapter to the pager. Both web views are padded at the top by
     * action_bar_height2.
     */
    private void setWidgets() {
        if (mSetWidget) {
            return;
        }

        mSetWidget = true;

        if (mOnOffType == 1) {
            int topPaddingPixel = this.getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
            EmbededCommerceWebView view = new EmbededCommerceWebView(this);
            view.setParam(Initializer.getInstance().urlWishBeenCashback);
            view.setPadding(0, topPaddingPixel, 0, 0);
            mAdapter.addView(view);

            view = new EmbededCommerceWebView(this);
            view.setParam(Initializer.getInstance().urlWishBeenFlight);
            view.setPadding(0, topPaddingPixel, 0, 0);
            mAdapter.addView(view);
        }

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Offline screens never get tabs, so swiping there updates nothing.
                if (mTabLayout.getTabCount() < 1) {
                    return;
                }

                mTabLayout.selectTab(position);
                mAdapter.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // This reads mNodeSpot, which is not null here because setData runs this only after the
        // spot has loaded.
        if (mSpotType != TYPE_NOTE_MY_SPOT) {
            refreshShareButton();
        }
    }

    /**
     * Menu index 0 runs the influencer share flow and index 1 runs an ordinary share. Only
     * influencers reach this menu, through shareSpot(View).
     */
    private void showShareSpotMenuPopup(View v) {
        SparseArray<String> sparseArray = new SparseArray<>();

        sparseArray.put(0, getShareButtonText());
        sparseArray.put(1, getString(R.string.general_share));

        shareSpotMenuPopup = new MenuPopupWindow(this);
        shareSpotMenuPopup.setMenus(sparseArray);

        shareSpotMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer position) {
                switch (position) {
                    case 0:
                        shareSpotByInfluencer();
                        break;
                    case 1:
                        shareSpot(false);
                        break;
                }
            }
        });

        shareSpotMenuPopup.show(v);
    }

    /**
     * A missing "sharedByInfluencer" field counts as not shared.
     */
    public boolean didShareByInfluencer() {
        JsonNode node = mNodeSpot.get("sharedByInfluencer");

        if (node == null) {
            return false;
        }

        return node.asBoolean();
    }

    public String getCampaignId() {
        JsonNode node = mNodeSpot.get("cpId");

        if (node == null) {
            return null;
        }

        return node.asText();
    }

    /**
     * Priority: a spot already shared by an influencer shows the copy-link text, then an
     * influencer gets campaign-specific text, and everyone else gets the plain share text.
     */
    public String getShareButtonText() {
        if (didShareByInfluencer()) {
            return getString(R.string.sharing_to_copy_link);
        }

        if (User.getInstance().isInfluencer()) {
            return getShareButtonTextOfInfluencer();
        }

        return getString(R.string.share);
    }

    /**
     * Looks first for campaign.shareButtonText, then for a top-level shareButtonText, and falls
     * back to the generic share string.
     */
    public String getShareButtonTextOfInfluencer() {
        JsonNode node = mNodeSpot.get("campaign");

        if (node != null && node.get("shareButtonText") != null) {
            return node.get("shareButtonText").asText();
        }

        JsonNode text = mNodeSpot.get("shareButtonText");

        if (text == null) {
            return getString(R.string.share);
        }

        return text.asText();
    }

    /**
     * Results other than RESULT_OK are ignored. Code 11 comes from the gallery picker started in
     * onNewImage, and code 23 comes from the post editor started in onWrite.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 11) {
            // One upload requester is built per picked file path, and the batch is handed to
            // mImageUploader, whose completion callback is set up in onCreate.
            ArrayList<String> plist = data.getStringArrayListExtra("listImagePath");
            ArrayList<ImageUploader.ImageUploadRequester> list = new ArrayList<>();

            for (int i = 0; i < plist.size(); i++) {
                String path = plist.get(i);
                Map<UUID, Object> param = new HashMap<>();

                param.put(SpotRequester.ImageUpload.PARAM_FILE, new File(path));

                list.add(new SpotRequester.ImageUpload(this.getBaseActivity(), param));
            }

            mImageUploader.setRequesters(list);
            mImageUploader.upload();
        } else if (requestCode == 23) {
            requestData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The type extras must be read before setActionBar and requestData, because both branch on
        // them.
        mSpotType = intent.getIntExtra("screen_type", TYPE_NORMAL_SPOT);
        mOnOffType = intent.getIntExtra("onOffType", -1);

        if (mSpotType != TYPE_NOTE_MY_SPOT) {
            mSpotId = getIntent().getStringExtra("spotId");
        }

        if (mOnOffType == 2 || mSpotType == TYPE_NOTE_MY_SPOT) {
            mHasBasicInfo = true;
        }

        setContentView(R.layout.wrapper_view_pager);

        setActionBar();

        SwipeCloseLayout layout = getFrameLayout();

        layout.setDimmEnabled(true);
        layout.setDirection(1);
        // A swipe closes the screen with no exit animation.
        layout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object o) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        SpotInfoView view = new SpotInfoView(this);

        view.initSwipeCloseLayout();

        // The info view is the adapter's first page; setWidgets may append the two web pages after
        // it.
        mAdapter = new CommonViewPagerAdapter(this);
        mAdapter.addView(view);

        mWishBeenAction = new SpotDetailWishBeenAction(this);

        mImageUploader = new ImageUploader(this, R.string.message_105);
        // When all uploads finish, the returned images are appended to the spot's existing
        // "spotImages" array (or a new one), and the full list is sent as the spot's image set.
        // When the array exists it is changed in place inside mNodeSpot. On success, the server's
        // spot is broadcast with a from value of -1.
        mImageUploader.setOnUploadCompleted(new DefaultEventListener<ArrayNode>() {
            @Override
            public void onEvent(ArrayNode spotImages) {
                mImageUploader.closeDialog();
                showLoadingView();

                ArrayNode list = (ArrayNode) mNodeSpot.get("spotImages");

                if (list == null) {
                    list = new ObjectMapper().createArrayNode();
                }

                list.addAll(spotImages);

                Map<UUID, Object> param = new HashMap<>();

                param.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mSpotId);
                param.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, list);

                new SpotRequester.ImageModification(SpotDetailActivity.this, param).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();

                        BroadcastHandler.sendSpotUpdated(SpotDetailActivity.this, response.nodeData, -1, BroadcastHandler.CRUDCommand.UPDATE);
                    }
                });
            }
        });

        requestData();
    }

    @Override
    public void onDestroy() {
        if (viewer != null) {
            viewer.stopView();
        }

        super.onDestroy();
    }

    /**
     * Changes to posts and changes in sign-in state both trigger a full reload, because the posts
     * and user-dependent fields may have changed.
     */
    @Override
    public void onPostUpdated(String jsonPost, BroadcastHandler.CRUDCommand command) {
        requestData();
    }

    @Override
    public void onSignCompleted(boolean isSigned) {
        requestData();
    }

    /**
     * Replaces only the spot node. In the online case, the other three nodes must still be set for
     * setData to render, and setWidgets will not rebuild the pager.
     */
    @Override
    public void onSpotUpdated(String spotJson, int from) {
        mNodeSpot = (ObjectNode) JsonUtils.stringToJsonNode(spotJson);

        setData();
    }

    /**
     * Only onOffType 1 has the share button. The icon switches to its second variant once an
     * influencer has shared this spot.
     */
    public void refreshShareButton() {
        if (mOnOffType != 1) {
            return;
        }

        int icon = R.drawable.ico_top_share_00;

        if (didShareByInfluencer()) {
            icon = R.drawable.ico_top_share_01;
        }

        actionBar.showRightBtn(icon);
    }

    /**
     * Clearing the nodes first makes setData's online check wait for the new responses instead of
     * rendering stale data. The three online requests run in parallel, apart from the extra spots,
     * which are chained after requestSpot.
     */
    public void requestData() {
        mNodeSpot = null;
        mNodePosts = null;
        mNodeExtraSpots = null;
        mNodeExtraPlans = null;

        showLoadingView();

        if (mSpotType == TYPE_NOTE_MY_SPOT) {
            setData();
        } else if (mOnOffType == 1) {
            requestSpot();
            requestPosts();
            requestExtraPlans();
        } else if (mOnOffType == 2) {
            mNodeSpot = WishBeenUtils.getStoredSpot(mSpotId);

            setData();
        }
    }

    /**
     * After the server records the share, the local node is marked as shared and the share chooser
     * opens with the influencer id. The change is broadcast with this activity's hashCode as the
     * from value, and the share icon is refreshed.
     */
    public void requestShareSpotByInfluecer() {
        Map<UUID, Object> param = new HashMap<>();

        param.put(InfluencerRequester.Share.PARAM_C_ID, mSpotId);
        param.put(InfluencerRequester.Share.PARAM_C_TYPE, "spot");

        showLoadingView();

        new InfluencerRequester.Share(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();

                mNodeSpot.put("sharedByInfluencer", true);

                shareSpot(true);

                BroadcastHandler.sendSpotUpdated(getBaseContext()
                        , mNodeSpot
                        , hashCode()
                        , BroadcastHandler.CRUDCommand.UPDATE);

                refreshShareButton();
            }
        });
    }

    /**
     * Influencers choose between an influencer share and a plain share; other users go straight to
     * a plain share.
     */
    public void shareSpot(View v) {
        if (User.getInstance().isInfluencer()) {
            showShareSpotMenuPopup(v);
        } else {
            shareSpot(false);
        }
    }

    /**
     * Once the spot has been shared, the server step and confirmation are skipped and the tracked
     * link is shared again.
     */
    public void shareSpotByInfluencer() {
        if (didShareByInfluencer()) {
            shareSpot(true);
        } else {
            showShareConfirmByInfluencer();
        }
    }

    public void showShareConfirmByInfluencer() {
        dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestShareSpotByInfluecer();
            }
        });
    }

    /**
     * Builds "name | <message_023>" followed by a newline and requestHostRoot + "/spot/" + id. For
     * example, a spot with id abc under host H yields the link "H/spot/abc", with "?ifId=<user
     * id>" added for influencer shares. The text is sent both as sms_body and as EXTRA_TEXT
     * through a chooser.
     */
    public void shareSpot(boolean byInfluencer) {
        String title = getResources().getString(R.string.share_using);
        StringBuilder content = new StringBuilder(mNodeSpot.get("name").asText()
                + " | " + getResources().getString(R.string.message_023) + "\n");

        content.append(Initializer.getInstance().requestHostRoot).append("/spot/").append(mSpotId);

        String msg = content.toString();

        if (byInfluencer) {
            msg = new StringBuilder(content.toString()).append("?ifId=").append(User.getInstance().getId()).toString();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra("sms_body", msg);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        startActivity(Intent.createChooser(intent, title));
        sendEvent("spot", "share", mSpotId);
    }

    /**
     * Opens the full post list for this spot, sorted by "useful" over all time; it needs mNodeSpot
     * for the spot name.
     */
    public final DefaultEventListener<Void> mPostMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void o) {
            PostParam param = new PostParam();

            param.setSpot(mSpotId, mNodeSpot.get("name").asText());
            param.setSortBy("useful");
            param.setDuration("all");
            param.setTitle(getString(R.string.title_community));

            Intent intent = new Intent(SpotDetailActivity.this, PostListActivity2.class);

            intent.putExtra("param", param);

            startActivity(intent);
        }
    };

    /**
     * Reuses the same nearby-spot query as requestExtraSpots, but without its size limit of 10. It
     * does nothing when the spot has no coordinates.
     */
    public final DefaultEventListener<Void> mSpotMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void o) {
            SpotParam param = getExtraSpotParam();

            if (param == null) {
                return;
            }

            param.setTitle(getString(R.string.spot_extra_spots));

            Intent intent = new Intent(SpotDetailActivity.this, SpotListActivity2.class);

            intent.putExtra("param", param);

            startActivity(intent);
        }
    };

    /**
     * Opens the full list of plans that contain this spot, sorted by "useful" over all time.
     */
    public final DefaultEventListener<Void> mPlanMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void o) {
            PlanParam param = new PlanParam();

            param.setSpotId(mSpotId);
            param.setSortBy("useful");
            param.setDuration("all");
            param.setTitle(getString(R.string.spot_extra_plans));

            Intent intent = new Intent(SpotDetailActivity.this, PlanListActivity.class);

            intent.putExtra("param", param);

            startActivity(intent);
        }
    };


    /**
     * Routes the four action-bar buttons created in setActionBar; wish and been are delegated to
     * mWishBeenAction.
     */
    public SpotEventActionListener mSpotEventActionListener = new SpotEventActionListener() {

        @Override
        public void onBeen() {
            mWishBeenAction.been();
        }

        @Override
        public void onShare(View v) {
            shareSpot(v);
        }

        @Override
        public void onWish() {
            mWishBeenAction.wish();
        }

        // Requires login and a loaded spot. The post editor gets the spot as JSON and returns with
        // code 23, which triggers a reload.
        @Override
        public void onWrite() {
            if (!WishBeenUtils.checkLogin(getBaseActivity())) {
                return;
            }

            if (mNodeSpot != null) {
                sendEvent("spot", "write", "newPost");
                startActivityForResult(new Intent(SpotDetailActivity.this, SpotPostRegActivity.class).putExtra("jsonSpot", mNodeSpot.toString()), 23);
            }
        }
    };

    /**
     * Callbacks from the spot's image area: opening a full-size image at a position, or adding new
     * images.
     */
    public interface OnImageClickListener {
        void onBigImage(int clickPosition);

        void onNewImage();
    }

    public OnImageClickListener mOnImageClickListener = new OnImageClickListener() {
        @Override
        public void onBigImage(int clickPosition) {
            // Full-size viewing is skipped for stored (onOffType 2) spots and when the spot has no
            // "spotTmpImages" field.
            if (mOnOffType == 2
                    || mNodeSpot.get("spotTmpImages") == null) {
                return;
            }

            Intent intent = new Intent(SpotDetailActivity.this, SpotImageViewerActivity.class);

            intent.putExtra("jsonSpot", mNodeSpot.toString());
            intent.putExtra("position", clickPosition);

            startActivity(intent);
            sendEvent("spot", "gallery", mSpotId);
        }

        // After login and a confirmation, opens a multi-select gallery. Its result with code 11 is
        // uploaded in onActivityResult.
        @Override
        public void onNewImage() {
            if (!WishBeenUtils.checkLogin(SpotDetailActivity.this)) {
                return;
            }

            dialogs.showConfirmDialog(R.string.message_061, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(SpotDetailActivity.this, ImageGalleryActivity.class);
                    intent.putExtra("screen_type", SpotDetailActivity.this.getClass());
                    intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                    startActivityForResult(intent, 11);

                    sendEvent("spot", "uploadPhoto", mSpotId);
                }
            });
        }
    };

    /**
     * Actions offered by the action-bar buttons; onShare receives the clicked view so the
     * influencer menu can be anchored to it.
     */
    public interface SpotEventActionListener {
        void onBeen();

        void onShare(View v);

        void onWish();

        void onWrite();
    }
}
