/*
 * Shows the screen where the user picks how to write: a header row with choices to write a
 * community post, start a new plan or add to an existing plan, followed by the user's own plans,
 * loaded 20 at a time. onCreate builds the RecyclerView, adds one header item and calls reset,
 * which clears the list and requests page 0 through append; a load-more scroll listener calls
 * append again for each further page, and mPageNum carries the page count between these calls.
 * Tapping a plan opens that plan's detail screen in edit mode. This screen closes itself when a
 * started activity returns RESULT_OK for request code 26 or 28, or when a plan-insert broadcast
 * arrives.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import java.util.HashMap;
import java.util.UUID;

public class PostRegMethodSelectActivity extends BaseActivity {
    /**
     * The adapter has one header row holding the write choices, one body row per plan node, and a
     * footer that inflates a loading layout; mLayoutDimm is the dimmed backdrop, and tapping it
     * closes the screen.
     */
    public ListAdapter mAdapter;
    public View mLayoutDimm;
    /**
     * planId remembers the plan this holder last showed, so binding it again to the same plan can
     * return early.
     */
    class ViewHolder extends RecycleHFAdapter.ViewItemHolder {
        public TextView txtName ;
        public SimpleDraweeView imgPlan;
        public String planId;
        public ViewHolder(View view){
            super(view);
            txtName = view.findViewById(R.id.txt_plan_name);
            imgPlan = view.findViewById(R.id.img_plan);
        }
    }
    class ListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        @Override
        public void onBindBodyViewHolder(@NonNull ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {
            ViewHolder viewHolder = (ViewHolder)viewItemHolder;
            // Each plan node is read through "_id", "name" and "planImg"; when "planImg" is
            // missing, the default "plan" image from Initializer is used to build the thumbnail
            // path.
            String planId = jsonNode.get("_id").asText();
            // A holder that already shows this plan keeps its text, image and listener, which
            // avoids reloading the image on every notifyDataSetChanged.
            if(planId.equals(viewHolder.planId)){
                return;
            }
            String planName = jsonNode.get("name").asText();
            JsonNode planImgNode = jsonNode.get("planImg");
            String planImage = WishBeenImagePath.makeThumbnailImagePath(
                    planImgNode == null ? Initializer.getInstance().defaultImages.get().get("plan") : planImgNode
                    , WishBeenImagePath.SIZE_LIST_MAIN_PLAN);
            View view = viewHolder.itemView;
            {
                // The plan id is stored as the view's tag and read back at click time, so a
                // recycled row opens the plan it currently shows.
                view.setTag(planId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String planId = (String) v.getTag();
                        Intent intent = new Intent(PostRegMethodSelectActivity.this, PlanDetailActivity.class);
                        // The detail screen is opened with onOffType 1 and isEdit true, and each
                        // open is logged as a "main/write" event labelled with the plan id.
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("planId", planId);
                        intent.putExtra("isEdit", true);
                        startActivity(intent);
                        sendEvent("main", "write", planId);
                    }
                });
            }
            viewHolder.txtName.setText(planName);
            FrescoHelper.displayImage(viewHolder.imgPlan, planImage,false);
            viewHolder.planId = planId;
        }

        @Override
        public void onBindHeaderViewHolder(@NonNull ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {
            View view = viewItemHolder.itemView;
            View btnAddToCommunity = view.findViewById(R.id.layout_add_to_community);
            View layoutMyPlanExist = view.findViewById(R.id.layout_add_to_my_plan);
            View layoutNewPlan = view.findViewById(R.id.layout_new_plan);
            btnAddToCommunity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostRegMethodSelectActivity.this, PostRegActivity.class);
                    startActivity(intent);
                    sendEvent("main", "write", "newPost");
                }
            });
            layoutNewPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostRegMethodSelectActivity.this, PlanBasicInfoRegActivity.class);
                    // Request code 28 ties this launch to onActivityResult, which closes the
                    // chooser once the new plan is saved with RESULT_OK.
                    startActivityForResult(intent, 28);
                    sendEvent("main", "write", "newPlan");
                }
            });
            // The "add to my plan" section is shown only when at least one plan is loaded;
            // notifyDataSetChanged after each page rebinds the header, so its visibility follows
            // the list.
            if(getBodyItems().size() == 0){
                layoutMyPlanExist.setVisibility(View.GONE);
            }else{
                layoutMyPlanExist.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindFooterViewHolder(@NonNull ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {

        }

        @NonNull
        @Override
        public ViewItemHolder onCreateBodyViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.layout_simple_plan_list, viewGroup, false);
            return new ViewHolder(view);
        }

        @NonNull
        @Override
        public ViewItemHolder onCreateFooterViewHolder(@NonNull ViewGroup viewGroup, int i) {
            ViewGroup footerViewGroup = (ViewGroup)LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.loading_list, viewGroup, false);
            return new ViewItemHolder(footerViewGroup);
        }

        @NonNull
        @Override
        public ViewItemHolder onCreateHeaderViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.layout_post_reg_method_select_header, viewGroup, false);
            return new ViewItemHolder(view);
        }
    }

    /**
     * Index of the next page to request; reset sets it to 0 and each append sends it and then
     * increments it.
     */
    public int mPageNum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reg_method_select);
        RecyclerView mRecyclerView = ((RecyclerView) findViewById(R.id.list_content));
        ExtLinearLayoutManager mLayoutManager = new ExtLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The scroll listener is built from the layout manager and calls append, so each trigger
        // fetches the next page of plans.
        mRecyclerView.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(mLayoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                append();
            }
        }));
        mAdapter = new ListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The empty object node carries no data; it only makes the adapter create and bind the
        // header row.
        mAdapter.addHeaderItem(new ObjectMapper().createObjectNode());
        mLayoutDimm = findViewById(R.id.layout_dimm);
        mLayoutDimm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // reset runs last because it uses mAdapter, which must already exist with its header in
        // place.
        reset();
    }
    /**
     * Starts paging over: page 0, no body rows, loading view shown until the first response hides
     * it.
     */
    private void reset() {
        mPageNum = 0;
        mAdapter.clearBodyItems();
        this.showLoadingView();
        append();
    }
    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand cmd) {
        // Only INSERT closes the screen; updates or other commands on plans leave it open.
        if (BroadcastHandler.CRUDCommand.INSERT == cmd) {
            finish();
        }
    }

    private void append() {
        HashMap<UUID, Object> req = new HashMap<>();
        req.put(PlanRequester.UserList.PARAM_OWNERID, User.getInstance().getId());
        req.put(PlanRequester.UserList.PARAM_PER_PAGE, 20);
        // Post-increment: the first call sends page 0 and leaves mPageNum at 1, so the next call
        // asks for page 1.
        req.put(PlanRequester.UserList.PARAM_PAGE_NUM, mPageNum++);
        new PlanRequester.UserList(this, req).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                hideLoadingView();
                ArrayNode plans = (ArrayNode) res.nodeData.get("plans");
                // The page size is read back from the request's own parameters, so it equals the
                // 20 sent above and is passed to checkAndSetListData together with the returned
                // plans.
                int perPage = (int) res.httpQuery.getParam().get(PlanRequester.UserList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(mAdapter, plans, perPage, null, false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes the chooser; a cancelled child screen returns the user here.
        if(resultCode == RESULT_OK){
            if(requestCode == 26
                    ||requestCode == 28){
                finish();
            }
        }
    }
}
