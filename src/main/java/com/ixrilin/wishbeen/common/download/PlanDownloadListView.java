/*
 * Lists downloaded plans and interrupted downloads as PlanListItemView rows, each with a cover
 * showing progress, a version mismatch or a delete action. The view binds PlanDownloadService when
 * it is attached to a window and unbinds when it is detached. Each connection, first selection,
 * progress event or deletion calls loadPlanList. loadPlanList lists the download and temp folders,
 * and PlanLoadAsyncTask reads the stored plans off the UI thread and merges them into one
 * ArrayNode. onLoadCompleted then rebuilds every row. Later progress callbacks find the plan's
 * node in mNodePlans, store a new "downloadPercent" and redraw only that row through setData.
 */
package com.ixrilin.wishbeen.common.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.ExtScrollView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * 다운로드목록
 */
public class PlanDownloadListView extends ViewPage
{


    // 플랜다운로드 관리 Service
    public PlanDownloadService mPlanDownloadService;
    // Activity에 현재 Service가 Binding되었는지 여부
    public boolean             mIsBound = false;
    // 전체 레이아웃 컨트롤러
    public VisibleLayoutController mVisibleLayoutController;

    /**
     * Holds one PlanListItemView per node in mNodePlans, in the same order, because setData looks
     * up rows by index.
     */
    public ViewGroup mLayoutPlans;         // 플랜표시레이아웃
    public View mLayoutNoData;           // 데이터 없는 경우 레이아웃
    /**
     * The same object as getContext(); the cast assumes the view is always created by a
     * BaseActivity.
     */
    public BaseActivity mActivity;             // 부모 BaseActivity

    // 최초에 선택된 경우에만
    public boolean             isSelected = false;
    /**
     * Read only by test(), which sets "planVer" on each node when this is true.
     */
    public boolean             isFirst = true;


    // 다운로드 플랜 목록 JsonNode
    public JsonNode                mNodePlans;
    /**
     * Service와 Activity를 연결할 객체 지정.
     */
    public ServiceConnection       mConnection = new ServiceConnection()
    {
        @Override
            // 연결후 정확하게 서비스 객체로 캐스팅해서 보유.
        public void onServiceConnected(ComponentName arg0, IBinder arg1)
        {
            // Loading waits for the service, so that setData can read live progress from it.
            mPlanDownloadService = ((PlanDownloadService.LocalBinder)arg1).getService();
            // 서비스 연결시 오프라인 Plan 리스트를 로드
            loadPlanList();
        }

        @Override
            // 연결끊김
        public void onServiceDisconnected(ComponentName arg0)
        {
            mPlanDownloadService = null;
        }
    };


    public PlanDownloadListView(Context context)
    {
        super(context);
        init();

    }
    /**
     * Builds the layout, hooks the action bar's scroll hiding and top padding, and leaves the
     * loading view up until the first list load completes.
     */
    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_plan_download_list, this);
        mActivity = (BaseActivity)getContext();
        mLayoutPlans = (ViewGroup)findViewById(R.id.layout_plans);

        // 수직댕김에 의한 레이아웃 visibility 처리가 필요한 레이아웃. - ActionBar추가.
        WishBeenActionBar actionbar = ((BaseActivity)getContext()).getTopActionBar();
        // Tracks the action bar so that scrolling the plan list can show or hide it by scroll
        // offset.
        mVisibleLayoutController = new VisibleLayoutController();
        mVisibleLayoutController.addVisibleLayout(actionbar);

        // 데이터 없음 레이아웃
        mLayoutNoData = findViewById(R.id.layout_nodata);

        // 다운로드 플랜리스트 scroll 이벤트 리스너 설정.
        final ExtScrollView scrollPlans = (ExtScrollView)findViewById(R.id.scroll_plans);
        scrollPlans.setOnScrollChanged(new ExtScrollView.OnScrollChangedListener()
        {

            // 스크롤이 정지 시 처리
            @Override
            public void onScrollStopped()
            {
            }

            // 스크롤 이벤트 리스너 설정.
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                // ActionBar Visible 처리
                mVisibleLayoutController.setVisibility(scrollPlans, t);

            }
        });

        // ActionBar 높이만큼 상단 패딩값 조정.
        final WishBeenActionBar actionBar = mActivity.getTopActionBar();
        // The action bar height is known only after layout, so the padding is set in the first
        // global layout pass.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // Removes the listener at once, so the padding is applied once and not on every
                // later layout.
                Utils.removeOnGlobalLayoutListener(actionBar, this);

                int paddingTopHeight = 0;
                // ActionBar Height구분
                paddingTopHeight += actionBar.getActionBarHeight();

                // 스크롤뷰 패딩값 조정.
                scrollPlans.setPadding(scrollPlans.getPaddingLeft(), paddingTopHeight, scrollPlans.getPaddingRight(), scrollPlans.getPaddingBottom());
            }
        });

        showLoadingView();
    }


    /**
     * 다운로드 플랜 리스트 로드
     */
    private void loadPlanList()
    {
        // Shows the action bar again, since scrolling may have hidden it and the list is about to
        // be rebuilt.
        mActivity.getTopActionBar().show();
        File rootFolder = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD);
        File tmpRootFolder = new File(Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD);

        // 다운로드 디렉토리 하위 목록
        File[] files = rootFolder.listFiles();
        // listFiles returns null for a missing folder; the task checks each array for null.
        File[] tmpFiles = tmpRootFolder.listFiles();
        PlanLoadAsyncTask asyncTask = new PlanLoadAsyncTask();
        // The order of the arguments sets the task's indexes: files[0] is the download folder,
        // files[1] the temp folder.
        asyncTask.execute(files, tmpFiles);

    }

    private void onLoadCompleted(ArrayNode nodePlans)
    {
        // Replaces the old list. Later callbacks look up and change these nodes, and onPostExecute
        // calls this on the UI thread.
        mNodePlans = nodePlans;

        // 다시 호출될 수 있기때문에 레이아웃초기화
        mLayoutPlans.removeAllViews();

        // 차이점 부여
        decoratePlan();

        // With no plans, only the no-data layout is shown; no rows are built.
        if (mNodePlans.size() == 0)
        {
            hideLoadingView();
            mLayoutNoData.setVisibility(View.VISIBLE);
            return;
        }
        else
        {
            // 데이터가 있는 경우 데이터 없음 레이아웃 숨김
            mLayoutNoData.setVisibility(View.GONE);
        }

        for (int i = 0; i < mNodePlans.size(); i++)
        {
            ObjectNode nodePlan = (ObjectNode)mNodePlans.get(i);
            final PlanListItemView view = new PlanListItemView(getContext());
            // The tag is the plan id taken from the node's "_id" field.
            view.setTag(nodePlan.get("_id").asText());
            view.setOnItemClickListener(new DefaultEventListener<PlanListItemView>()
            {
                @Override
                public void onEvent(PlanListItemView view)
                {
                    // Item Click시 다운로드 목록 플랜상세 페이지 이동.
                    Intent intent = new Intent(getContext(), PlanDetailActivity.class);
                    intent.putExtra("planId", view.getPlanId());
                    intent.putExtra("onOffType",2);
                    mActivity.startActivity(intent);
                }
            });

            // 목록 표시용 필드 데코레이션
            PlanListItemView.decoratePlan(nodePlan);

            // The row is added before setData(i), because setData finds it with
            // mLayoutPlans.getChildAt(i).
            mLayoutPlans.addView(view);
            // 다운로드 커버 레이아웃 추가
            ViewGroup layout = (ViewGroup)view.findViewById(R.id.layout_plan);
            // The cover is inflated into the row's layout_plan, so the two cover layouts setData
            // looks for exist in every row.
            LayoutInflater.from(getContext()).inflate(R.layout.cover_download_plan, layout, true);

            // Data 설정
            setData(i);


            // 리스트뷰에 플랜 데이터 세팅.
            view.setData(nodePlan);
        }

        hideLoadingView();
    }


    /**
     * Picks one cover for row pos in this order: a "downloadPercent" shows the progress cover,
     * else "diffVersion" shows the confirm cover, else only a delete listener is set. Temp entries
     * always carry "downloadPercent", so they show progress even when their version differs.
     */
    private void setData(int pos)
    {
        PlanListItemView planView = (PlanListItemView)mLayoutPlans.getChildAt(pos);
        ObjectNode nodePlan = (ObjectNode)mNodePlans.get(pos);

        final String id = nodePlan.get("_id").asText();

        // Before the service connects this is null, and any percent already in the node is kept.
        Map<String, Integer> mapProgressInfo = mPlanDownloadService == null ? null : mPlanDownloadService.getProgressCnt(id);
        if (mapProgressInfo != null)
        {
            int totCnt = mapProgressInfo.get("totCnt");       // 전체파일다운수
            int currCnt = mapProgressInfo.get("currCnt");    // 현재파일다운수
            int percent = Utils.calcPercent(currCnt, totCnt);
            nodePlan.put("downloadPercent", percent);
        }

        ViewGroup layoutCoverDownloading = (ViewGroup)planView.findViewById(R.id.layout_cover_downloading);
        ViewGroup layoutCoverConfirm = (ViewGroup)planView.findViewById(R.id.layout_cover_confirm);

        // 양쪽 숨김
        layoutCoverDownloading.setVisibility(View.GONE);
        // Both covers are hidden first, because setData also redraws rows that already had a
        // cover.
        layoutCoverConfirm.setVisibility(View.GONE);

        if (nodePlan.get("downloadPercent") != null)
        {   // 다운로드퍼센트가 존재하는경우 Cover적용
            layoutCoverDownloading.setVisibility(View.VISIBLE);
            // The cover returns true for every touch, so the row beneath it cannot be clicked
            // while the cover is shown.
            layoutCoverDownloading.setOnTouchListener(new OnTouchListener()
            {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event)
                {
                    // 이벤트 소모
                    return true;
                }
            });

            int percent = nodePlan.get("downloadPercent").asInt();
            ProgressBar progressDownload = (ProgressBar)layoutCoverDownloading.findViewById(R.id.progress_download);
            TextView txtProgress = (TextView)layoutCoverDownloading.findViewById(R.id.txt_progress);
            ViewGroup btnCancel = (ViewGroup)layoutCoverDownloading.findViewById(R.id.layout_cancel);

            // 다운로드퍼센트 설정
            progressDownload.setProgress(percent);
            // The bar here takes the percent itself, unlike PlanDownloadActivity, which feeds it
            // file counts.
            txtProgress.setText(percent + "%");

            // 플랜 Id 세팅
            btnCancel.setTag(id);
            // 취소 버튼 클릭 리스너 지정
            btnCancel.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // 캔슬 버튼에 지정된 플랜 ID.
                    final String tag = (String)view.getTag();

                    // The plan id is read back from the button's tag, so each row's cancel acts on
                    // its own plan.
                    mActivity.dialogs.showConfirmDialog(R.string.message_004, new OnDialogBtnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // The loading view stays up until a later job 4 callback calls
                            // hideLoadingView and reloads.
                            showLoadingView();
                            // 다운로드플랜 취소
                            mPlanDownloadService.stop(tag);
                        }
                    });
                }
            });


        }
        else if (nodePlan.get("diffVersion") != null)
        {   // 버전상이 Cover적용
            // A plan saved under another plan version can be downloaded again or deleted from this
            // cover.
            layoutCoverConfirm.setVisibility(View.VISIBLE);
            layoutCoverConfirm.setOnTouchListener(new OnTouchListener()
            {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event)
                {
                    // 이벤트 소모
                    return true;
                }
            });

            View layoutBtnDownload = layoutCoverConfirm.findViewById(R.id.layout_btn_download);
            View layoutBtnDelete = layoutCoverConfirm.findViewById(R.id.layout_btn_delete);

            layoutBtnDownload.setTag(id);
            layoutBtnDownload.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    final String tag = (String)view.getTag();

                    int messageCode;
                    if (WishBeenUtils.isWifiConnected() == false)
                    {
                        messageCode = R.string.message_039;			// WIFI접속이 아닌경우 3G데이터 비용발생 문구 노출
                    }
                    else
                    {
                        messageCode = R.string.message_012;			// WIFI접속상황
                    }
                    mActivity.dialogs.showConfirmDialog(messageCode, new OnDialogBtnClickListener(R.string.download)
                    {
                        @Override
                        public void onClick()
                        {
                            // 실제 다운로드 시작
                            showLoadingView();
                            // The loading view stays up until a callback reloads the list; job 1
                            // makes onPlanDownloaded call loadPlanList.
                            mPlanDownloadService.download(tag);
                        }
                    });
                }
            });


            layoutBtnDelete.setTag(id);
            layoutBtnDelete.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    final String tag = (String)view.getTag();
                    mActivity.dialogs.showConfirmDialog(R.string.message_005, new OnDialogBtnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // The folder is deleted on the UI thread, then the whole list is read
                            // again.
                            deletePlan(tag);
                            loadPlanList();
                        }
                    });
                }
            });

        }
        else
        {   // 삭제버튼 처리
            // Plans with no cover get a delete action on the row itself, bound to this row's id.
            planView.setOnDeleteClickListener(new DefaultEventListener<String>()
            {
                @Override
                public void onEvent(String value)
                {
                    mActivity.dialogs.showConfirmDialog(R.string.message_005, new OnDialogBtnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // Shows the loading view, deletes the folder, then reloads;
                            // onLoadCompleted hides the view when the reload ends.
                            showLoadingView();
                            deletePlan(id);
                            loadPlanList();
                        }
                    });
                }
            }, true);
        }
    }


    /**
     * 현재 플랜 버전과 다른 플랜 표시
     */
    private void decoratePlan()
    {
        // 플랜 버전이 현재 버전과 다른 경우 diffVersion 설정
        for (int i = 0; i < mNodePlans.size(); i++)
        {
            // Marks a plan with "diffVersion" whenever its "planVer" text differs from the
            // Initializer's current plan version. Nodes that match are left unmarked.
            ObjectNode nodePlan = (ObjectNode)mNodePlans.get(i);


            // Every stored plan must have a "planVer" field, or get() returns null here.
            if (nodePlan.get("planVer").asText().equals(Initializer.getInstance().getCurrentPlanVer()) == false)
            {
                nodePlan.put("diffVersion", true);
            }
        }
    }




    /**
     * Binding Service!!!!!
     */
    public void doBindService()
    {
        // BIND_AUTO_CREATE starts the service if it is not running. The flag below is set at once,
        // whether or not the connection ever arrives.
        Intent bindIntent = new Intent(getContext(), PlanDownloadService.class);
        getContext().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }


    /**
     * Unbinding Service!!!!!
     */
    public void doUnbindService()
    {
        // The flag makes a repeat detach a no-op instead of a second unbind.
        if (mIsBound == true)
        {
            getContext().unbindService(mConnection);
            mIsBound = false;
        }
    }



    /**
     * 선택된 플랜을 Disk에서 삭제한다.
     */
    public static void deletePlan(String id)
    {
        // The id is appended straight onto the download root path to name the plan's folder.
        String planDir = Constants.PATH_INTERNAL_DIR_DOWNLOAD + id;
        File fPlanDir = new File(planDir);
        // A missing folder is skipped silently, and no broadcast is sent.
        if (fPlanDir.exists())
        {
            try
            {
                FileUtils.deleteDirectory(fPlanDir);
                // The broadcast that the plan download count changed is sent only after the folder
                // is deleted.
                BroadcastHandler.sendMyInfoUpdated(BaseWishBeenApplication.context, BroadcastHandler.MyInfoUpdateCommand.PLAN_DOWNLOAD_COUNT);
            }
            catch (IOException e)
            {
                // A failed delete is only logged. The caller still reloads, so a half-deleted plan
                // may show up again.
                Log.w(BaseWishBeenApplication.packageName, "Plan Folder Delete Exception!", e);
            }
        }
    }

    /**
     * 다운로드 받은 플랜 개수 반환.
     */
    public static int getDownloadPlanCount()
    {
        // Counts every direct entry under the download root; if the root is not a directory,
        // listFiles gives null and the count is 0.
        int retVal = 0;
        File rootFolder = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD);
        // 다운로드 디렉토리 하위 목록
        File[] planDir = rootFolder.listFiles();
        if (planDir != null)
        {
            retVal = planDir.length;
        }

        return retVal;
    }
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The service is bound for as long as the view is in a window, and loadPlanList runs on
        // each new connection.
        doBindService();
    }

    @Override
    public void onDetachedFromWindow()
    {
        doUnbindService();
        super.onDetachedFromWindow();
    }

    @Override
    public void setParam(Object object)
    {

    }

    @Override
    public void selected()
    {
        // Loads once per view on first selection; loads started by the service connection or by
        // callbacks do not set this flag.
        if (isSelected == true)
        {
            // 한번만 실행되어야 하는 Action 무시.
            return;
        }
        loadPlanList();
        isSelected = true;
    }



    @Override
    public void onPlanDownloaded(int job, int status, String planId, int currCnt, int totCnt)
    {
        // Job 1 rebuilds the whole list, so a newly started download gets its own row.
        if (job == 1)
        {
            // 리스트 리로드.
            loadPlanList();
            return;
        }

        if (mNodePlans == null || mNodePlans.size() == 0)
        {
            return;
        }

        ObjectNode nodePlanInfo = null;
        int i;
        int foundAt = -1;
        // Linear search by "_id"; nodePlanInfo ends up pointing at the matching node.
        for (i = 0; i < mNodePlans.size(); i++)
        {
            nodePlanInfo = (ObjectNode)mNodePlans.get(i);
            if (nodePlanInfo.get("_id").asText().equals(planId) == true)
            {
                foundAt = i;
                break;
            }
        }

        if (foundAt < 0)
        {
            // Plan에 해당 되는 진행율 정보가 없다.
            return;
        }

        switch (job)
        {
            case 2:         // 파일다운로드 중으로 전달된경우
                // path() gives a missing node for an absent field, and asInt reads it as 0, so a
                // plan without a percent compares against 0.
                int nCurrJsonPercent = nodePlanInfo.path("downloadPercent").asInt();
                int percent = Utils.calcPercent(currCnt, totCnt);

                // 이전 정보와 현재 정보가 다른경우에만 갱신
                if (percent != nCurrJsonPercent)
                {
                    nodePlanInfo.put("downloadPercent", percent);
                    setData(foundAt);
                }

                break;
            // Job 3 drops the progress field and reloads. The reload builds fresh nodes from disk,
            // so the cover follows what is stored on disk.
            case 3:
                // 진행율 정보 제거 후 재로드
                nodePlanInfo.remove("downloadPercent");
                loadPlanList();
                break;
            case 4:
                // Closes the loading view opened by a cancel click, then reloads to show the state
                // after the stop.
                hideLoadingView();
                loadPlanList();
                break;
            // Job 5 shows a message and leaves the list as it is.
            case 5:
                hideLoadingView();
                mActivity.dialogs.showSimpleDialog(R.string.message_027);
                break;
        }
    }

    @Override
    public void onOfflinePlanDeleted()
    {
        // 콜백이 들어온 경우 바로 갱신
        loadPlanList();
    }

    private void test()
    {
        if (isFirst == true)
        {
            for (int i = 0; i < mNodePlans.size(); i++)
            {
                ObjectNode nodePlanInfo = (ObjectNode)mNodePlans.get(i);
                nodePlanInfo.put("planVer", "1.9");
            }

        }
    }


    /**
     * 백그라운드를 통한 오프라인 데이터 LIST로드.
     */
    class PlanLoadAsyncTask extends AsyncTask<File[], Void, ArrayNode>
    {
        /**
         * 다운로드 중단된 데이터를 보여주기 위해 임시 디렉토리 로드.
         * 다운로드 데이터를 어레이노드로 반환한다.
         */
        @Override
        public ArrayNode doInBackground(File[]... files)
        {
            // Temp entries are added first, newest first, each with "downloadPercent" 0 so that
            // setData shows them as downloading.
            ArrayNode nodePlans = new ObjectMapper().createArrayNode();
            // files[0] planData, files[1] tempData.

            // 중단된 임시 다운로드 목록 로드 (최신순 정렬)
            if ((files[1]) != null)
            {
                Arrays.sort(files[1], new Comparator<File>()
                {

                    public int compare(File a, File b)
                    {
                        // Sorts by last-modified time in descending order, newest first; the
                        // download list below uses the same order.
                        return Long.valueOf(b.lastModified()).compareTo(a.lastModified());

                    }
                });

                for (int i = 0; i < files[1].length; i++)
                {
                    String id = files[1][i].getName();

                    ObjectNode nodePlan = WishBeenUtils.getStoredPlan(Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD, id);
                    if (nodePlan != null)
                    {
                        nodePlan.put("downloadPercent", 0);
                        nodePlans.add(nodePlan);
                    }
                }
            }

            if (files[0] != null)
            {
                Arrays.sort(files[0], new Comparator<File>()
                {
                    @Override
                    public int compare(File a, File b)
                    {
                        // 최신순 정렬
                        return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                    }
                });

                // 다운로드 디렉토리별 반복.
                for (int i = 0; i < files[0].length; i++)
                {
                    File item = files[0][i];

                    // The entry whose path equals the temp download path is skipped, so it is
                    // never read as a plan.
                    if (item.getPath().equals(Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD) == false)
                    {
                        String id = item.getName();
                        // A folder with no readable plan is skipped rather than listed as empty.
                        ObjectNode nodePlan = WishBeenUtils.getStoredPlan(id);
                        if (nodePlan == null)
                        {
                            continue;
                        }

                        // A completed plan that is also in the temp list replaces the temp entry
                        // and stays marked as downloading. Example: temp A,B and downloads C,A
                        // give [A,B] → [A,B,C] → [B,C] → [B,C,A], with A at percent 0.
                        if (files[1] != null)
                        {
                            // 임시리스트 만큼 반복
                            for (int k = 0; k < nodePlans.size(); k++)
                            {
                                // 중복 데이터 삭제 후 목록에 추가
                                if (nodePlans.get(k).get("_id").asText().equals(id) == true)
                                {
                                    // 중복 리스트 삭제
                                    nodePlans.remove(k);
                                    // 다운로드 진행 중 상태로 표시. 기본값 0으로 설정.
                                    nodePlan.put("downloadPercent", 0);
                                    break;
                                }
                            }
                        }
                        nodePlans.add(nodePlan);
                    }
                }
            }

            return nodePlans;
        }

        @Override
        public void onPostExecute(ArrayNode result)
        {
            // onPostExecute runs on the UI thread, so onLoadCompleted can change views directly.
            onLoadCompleted(result);
            super.onPostExecute(result);
        }
    }
}
