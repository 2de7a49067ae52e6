/*
 * Uploads a list of images one after another and shows a progress dialog. upload() clears earlier
 * results, splits 100 percent evenly among the requesters, opens the dialog and starts at index 0.
 * Each step runs on a new thread: it resizes the image into a temp file with 1280 passed as the
 * size, sends it, and on success adds the first uploaded-info node to mNodeUploadedImageInfos,
 * moves the progress bar and starts the next index. When all indexes are done, the completed
 * listener gets the array. An error dismisses the dialog, goes to the activity's handleException
 * and ends the chain.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.ProgressDialog;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * <b>이미지 업로드와 더불어 프로세스 대화상자를 업로딩 시켜줌</b>
 * <p/>
 * 한장의 사진을 업로드 시킬 것이라면 {@link #setRequester(ImageUploadRequester)}를 사용하라.<br>
 * 여러장의 사진을 업로드 시킬 것이라면 {@link #upload()}를 호출하기전 {@link #setRequesters(ArrayList)} 하라.
 */
public class ImageUploader {
    /**
     * Must be set with setRequester or setRequesters before upload(), which reads its size
     * straight away.
     */
    public ArrayList<ImageUploadRequester> mListRequester;

    public ProgressDialog mProgressDlgFragment;
    public static String TAG_DIALOG = "progress_dialog";

    // 업로드 취소됨
    public DefaultEventListener<Void> mCanceledListener;

    // 업로드 완료
    public DefaultEventListener<ArrayNode> mCompletedListener;
    public DefaultEventListener<Void> mDialogClosedListener;

    public BaseActivity mActivity;

    // requester 하나당 지정해줘야 할 퍼센트 지정룰 = 100 / requesters.size()
    public int percentPerRequest;
    /**
     * Read only in the success callback, so after a cancel the request in flight still runs to the
     * end before the chain stops.
     */
    public boolean isStoppedUploading = false;
    /**
     * When true, the dialog's cancel button closes the dialog instead of asking for confirmation.
     */
    public boolean isCompleted = false;
    public int mResCancelString;

    /**
     * 업로드가 완료된 결과를 저장해둠.
     */
    public ArrayNode mNodeUploadedImageInfos = new ObjectMapper().createArrayNode();

    public interface ImageUploadRequester {
        File getFile();

        void setFile(File file);

        void req(Requester.OnRequestFinishListener listener);
    }

    public void closeDialog() {
        mProgressDlgFragment.dismiss();
    }

    public void setCompleted() {
        setCompleted(null);
    }

    /**
     * Replaces any dialog-closed listener; the no-argument overload sets it to null. Setting the
     * bar to 100 makes up for the rounding down in percentPerRequest.
     */
    public void setCompleted(DefaultEventListener<Void> listener) {
        mDialogClosedListener = listener;

        mProgressDlgFragment.setProgress(100);
        mProgressDlgFragment.setFinished();
        isCompleted = true;
    }

    private void setProgress(int index, int progress) {
        if (progress == 0) {
            progress = 1;
        }
        // With 3 requesters, percentPerRequest is 33, so index 1 at 100 gives 33 + (int)(0.33 *
        // 100) = 66. A progress of 0 is raised to 1, but that shows only when one requester holds
        // the whole 100.
        mProgressDlgFragment.setProgress(index * percentPerRequest + (int) (((double) percentPerRequest / 100) * progress));
    }

    private void showProgressDialog() {
        mProgressDlgFragment = new ProgressDialog(mActivity);
        mProgressDlgFragment.setOnCancelClickListener(new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // Before completion a cancel only asks for confirmation. The upload stops only
                // when the user confirms.
                if (isCompleted == true) {
                    mProgressDlgFragment.dismiss();
                    if (mDialogClosedListener != null) {
                        mDialogClosedListener.onEvent(null);
                    }
                } else {
                    mActivity.dialogs.showConfirmDialog(mResCancelString, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            // The loading view shown here stays up until the next success callback
                            // sees this flag and hides it.
                            isStoppedUploading = true;
                            mActivity.showLoadingView();
                            mProgressDlgFragment.dismiss();
                        }
                    });
                }
            }
        });
        mProgressDlgFragment.show();
    }

    public void setDialogClosedListener(DefaultEventListener<Void> dialogClosedListener) {
        mDialogClosedListener = dialogClosedListener;
    }

    public ImageUploader(BaseActivity activity, int resCancelString) {
        mActivity = activity;
        mResCancelString = resCancelString;
    }

    public void setOnUploadCancled(DefaultEventListener<Void> listener) {
        mCanceledListener = listener;
    }

    public void setOnUploadCompleted(DefaultEventListener<ArrayNode> listener) {
        mCompletedListener = listener;
    }

    public void setRequester(ImageUploadRequester requester) {
        mListRequester = new ArrayList<>();
        mListRequester.add(requester);
    }

    public void setRequesters(ArrayList<ImageUploadRequester> requesters) {
        mListRequester = requesters;
    }

    public void upload() {
        mNodeUploadedImageInfos.removeAll();

        // An empty list returns without showing the dialog and without calling the completed
        // listener.
        if (mListRequester.size() == 0) {
            return;
        }
        // Integer division: 3 requesters get 33 each, so the bar tops out at 99 until
        // setCompleted.
        percentPerRequest = 100 / mListRequester.size();

        showProgressDialog();

        isStoppedUploading = false;
        upload(0);
    }

    /**
     * idx번째 이미지를 리사이즈해서 업로드하고, 성공하면 다음 이미지를 업로드한다.<br>
     * 모두 끝나면 업로드 결과를 완료 리스너로 전달한다.<br>
     */
    private void upload(final int idx) {
        // The end case. mCompletedListener is called with no null check, so a completed listener
        // must be set before upload().
        if (mListRequester.size() <= idx) {
            mCompletedListener.onEvent(mNodeUploadedImageInfos);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageUploadRequester curRequester = mListRequester.get(idx);
                // A random name gives each image its own temp file, and both callbacks delete it.
                final File tempFile = new File(Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + UUID.randomUUID());
                curRequester.setFile(ImageUtils.resizeImage(
                        curRequester.getFile(),
                        tempFile,
                        1280
                ));

                curRequester.req(new Requester.OnRequestProgressListener() {
                    @Override
                    public void onError(Exception e) {
                        tempFile.delete();
                        mProgressDlgFragment.dismiss();
                        mActivity.handleException(e);
                    }

                    @Override
                    public void onProceed(int progress, String fileName) {
                    }

                    @Override
                    public void onSuccess(Response response) {
                        tempFile.delete();
                        JsonNode nodeData = response.nodeData;

                        if (!isStoppedUploading) {
                            // The response data is either an object holding an "uploadedFiles"
                            // array or a bare array. In both cases only the first element is kept.
                            if (nodeData.get("uploadedFiles") != null) {
                                nodeData = nodeData.get("uploadedFiles").get(0);
                            } else {
                                nodeData = nodeData.get(0);
                            }

                            mNodeUploadedImageInfos.add(nodeData);
                            File uploadedImageFile = (File) response.httpQuery.getParam().get(
                                    SpotRequester.ImageUpload.PARAM_FILE
                            );

                            setProgress(idx, 100);
                            upload(idx + 1);
                        } else {
                            // On cancel no later index is started and the completed listener is
                            // never called. Only the canceled listener, if one is set, hears about
                            // it.
                            if (mCanceledListener != null) {
                                mCanceledListener.onEvent(null);
                            }
                            mActivity.hideLoadingView();

                        }
                    }
                });
            }
        }).start();
    }
}
