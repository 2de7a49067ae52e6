/*
 * Shows the device's images in a three-column grid whose first cell opens the camera, lets the
 * user pick one image or several, and passes the chosen paths to ImageEditorActivity. When the
 * editor returns OK, its result becomes this screen's own result. The caller must supply a
 * "selectType" extra and may supply "alreadySelectedCnt", which lowers how many more images can be
 * picked. The grid adapter and its listeners read and change the activity's shared mSelectedFiles
 * list, whose order gives the numbers drawn on cells and the order of the paths sent on. Camera
 * captures and long-press deletions both end by reloading the image list.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageGalleryActivity extends BaseActivity {

    /**
     * Upper bound on images counting the caller's existing ones; the remaining allowance is kept
     * in mSelectableImageCnt, while the limit message quotes this full value.
     */
    public static final int DEFAULT_SELECTABLE_IMAGE_CNT = 10;

    public GridView mGridView;

    /**
     * Selected files in the order they were tapped; a file's position plus one is the number drawn
     * on its cell in MULTI mode, and this order is kept in the paths sent to the editor.
     */
    public ArrayList<File> mSelectedFiles = new ArrayList<>();

    public GalleryAdapter mAdapter;

    public SelectType mSelectType;

    /**
     * How many more images MULTI mode may add; for example, 3 already selected by the caller
     * leaves 10 - 3 = 7.
     */
    public int mSelectableImageCnt;

    public enum SelectType {
        SINGLE,
        MULTI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Read and checked before any layout work, so a missing extra fails at once with the
        // exception below instead of leaving the grid without a mode.
        mSelectType = (SelectType) intent.getSerializableExtra("selectType");

        mSelectableImageCnt = DEFAULT_SELECTABLE_IMAGE_CNT - intent.getIntExtra("alreadySelectedCnt", 0);

        if (mSelectType == null) {
            throw new RuntimeException("put selectType extera!!!");
        }

        setContentView(R.layout.activity_gallery);

        setActionBar();

        mGridView = findViewById(R.id.layout_image_grid);


        int space = Utils.getPixelFormDp(this, 1.67f);
        int padding = Utils.getPixelFormDp(this, 3.33f);

        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(space);
        mGridView.setVerticalSpacing(space);

        int displayWidth = Utils.getScreenSize(this).x;

        mGridView.setPadding(padding, padding, padding, padding);

        // All operands are ints, so the division truncates. For example, a 1080 px screen with 10
        // px padding and 5 px spacing gives (1080 - 20 - 10) / 3 = 350 px per square cell. This
        // width is also the Fresco resize target.
        int cellWidth = (int) Math.floor((displayWidth - padding - padding - space * 2) / 3);

        mAdapter = new GalleryAdapter(cellWidth);
        mGridView.setAdapter(mAdapter);

        // Until the loadImages listener delivers a list, the adapter's list is empty and the grid
        // shows only the camera cell.
        loadImages();

    }

    private void setActionBar() {

        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);

        actionBar.showLeftBackBtn();

        actionBar.showTitle(R.string.title_upload_photo);

        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendImages();
            }
        });

        actionBar.requestFocus();
    }

    /**
     * Builds the path list from the selection and opens the editor with request code 36, which
     * onActivityResult matches in order to forward the editor's result. An empty selection only
     * shows a message and stays on this screen. SINGLE sends just the first file, and MULTI sends
     * every file in tap order.
     */
    private void sendImages(){

        if(mSelectedFiles.size() <= 0){
            dialogs.showSimpleDialog(R.string.message_028);
            return;
        }

        ArrayList<String> listImagePath = new ArrayList<>();

        if(mSelectType == SelectType.SINGLE){
            listImagePath.add(mSelectedFiles.get(0).getAbsolutePath());
        }else if(mSelectType == SelectType.MULTI){
            for(File file : mSelectedFiles) listImagePath.add(file.getAbsolutePath());
        }

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("listImagePath", listImagePath);

        startActivityForResult(intent, 36);

    }

    private void loadImages(){

        DefaultEventListener<ArrayList<File>> listener = new DefaultEventListener<ArrayList<File>>() {
            @Override
            public void onEvent(ArrayList<File> image) {
                // A null list closes the screen; otherwise the adapter's list is replaced by the
                // new one and the grid is redrawn.
                if(image == null){
                    finish();
                }else {
                    mAdapter.updateItems(image);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        ImageUtils.loadImages(this, listener);
    }

    /**
     * The camera writes to the MediaStore entry created by getImageUri; request code 35 makes
     * onActivityResult reload the grid so the new photo appears.
     */
    private void startCamera(){

        Uri imageUri = getImageUri();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 35);

    }

    /**
     * Makes sure the pictures directory exists and names the file from the current time formatted
     * as yyyyMMddHHmmss plus ".jpg". It then registers that path as a new MediaStore image row and
     * returns the row's content URI for the camera to write into.
     */
    private Uri getImageUri() {
        File file = new File(Constants.PATH_EXTERNAL_DIR_PICTURES);

        if (!file.exists()) {
            file.mkdirs();
        }

        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        file = new File(file, dateStr + ".jpg");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }



    /**
     * Backs the grid: position 0 is the camera cell and position i shows mImageFiles.get(i - 1),
     * so the cell count is the file count plus one; for example, 5 files give 6 cells.
     */
    class GalleryAdapter extends BaseAdapter{

        public ArrayList<File> mImageFiles = new ArrayList<>();

        public int mCellWidth;

        public GalleryAdapter(int cellWidth) {
            mCellWidth = cellWidth;
        }

        public void updateItems(ArrayList<File> imegeFiles){
            // Stores the caller's list reference; callers call notifyDataSetChanged afterwards for
            // the grid to redraw.
            mImageFiles = imegeFiles;
        }

        @Override
        public int getCount() {
            return mImageFiles.size() +1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder;

            // A new cell is inflated once, sized to a square of mCellWidth, and keeps its
            // looked-up child views in a ViewHolder tag so later binds can reuse them.
            if(view == null){

                view = LayoutInflater.from(ImageGalleryActivity.this).inflate(R.layout.view_grid_image_item, viewGroup, false);

                holder = new ViewHolder();
                holder.layoutCamera = view.findViewById(R.id.layout_camera);
                holder.layoutPhoto = view.findViewById(R.id.layout_photo);
                holder.imgPhoto = view.findViewById(R.id.iv_grid_item);
                holder.layoutSelectedNum = view.findViewById(R.id.layout_selectedNum);
                holder.txtSelectNum = view.findViewById(R.id.txt_selectNum);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = params.height = mCellWidth;

                view.setLayoutParams(params);

                view.setTag(holder);

            }else{
                holder = (ViewHolder) view.getTag();
            }

            // Recycled views may have shown either cell kind, so both layouts are hidden before
            // the right one is shown.
            holder.layoutCamera.setVisibility(View.GONE);
            holder.layoutPhoto.setVisibility(View.GONE);

            if(i==0){
                holder.layoutCamera.setVisibility(View.VISIBLE);

                holder.layoutCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCamera();
                    }
                });

            }else{

                File imageFile = mImageFiles.get(i-1);

                // The image is requested again only when this cell now holds a different file, so
                // rebinding after a selection change does not reload thumbnails.
                if(!imageFile.equals(holder.imageFile)){

                    holder.imageFile = imageFile;

                    String uri = Utils.getFileUri(holder.imageFile.getAbsolutePath());

                    new FrescoHelper.Builder(holder.imgPhoto, uri)
                            .setSizeOptions(new ResizeOptions(mCellWidth, mCellWidth))
                            .build().displayImage();
                }

                //선택되었는지 체크
                if(mSelectedFiles.contains(holder.imageFile)){

                    // One-based position in the selection; for example, the third file tapped
                    // shows "3".
                    int selectNum = (mSelectedFiles.indexOf(holder.imageFile) + 1);

                    //멀티 선택일 경우 선택된 숫자 보여주기

                    if(mSelectType == SelectType.MULTI){
                        holder.txtSelectNum.setText(selectNum+"");
                        holder.layoutSelectedNum.setVisibility(View.VISIBLE);
                    }

                    holder.layoutPhoto.setActivated(true);

                }else{

                    holder.layoutSelectedNum.setVisibility(View.GONE);

                    holder.layoutPhoto.setActivated(false);
                }

                holder.layoutPhoto.setVisibility(View.VISIBLE);

                // The holder is stored on the photo layout so the shared click listeners can find
                // which file the tapped cell currently shows.
                holder.layoutPhoto.setTag(holder);

                holder.layoutPhoto.setOnClickListener(mOnPhotoClickListener);

                holder.layoutPhoto.setOnLongClickListener(mOnPhotoLongClickListener);
            }

            return view;
        }

        /**
         * SINGLE mode replaces the selection with the tapped file, while MULTI mode toggles it and
         * refuses additions once mSelectableImageCnt files are chosen. The whole grid is refreshed
         * because removing a file renumbers the files after it; for example, removing the first of
         * three turns 2 and 3 into 1 and 2.
         */
        public View.OnClickListener mOnPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewHolder holder = (ViewHolder) view.getTag();

                File file = holder.imageFile;

                if(mSelectType == SelectType.SINGLE){

                    mSelectedFiles.clear();

                    mSelectedFiles.add(file);

                }else if(mSelectType == SelectType.MULTI){

                    if(mSelectedFiles.contains(file)){
                        mSelectedFiles.remove(file);
                    }else {
                        if (mSelectedFiles.size() >= mSelectableImageCnt) {
                            String msg = String.format(getResources().getString(R.string.message_029), DEFAULT_SELECTABLE_IMAGE_CNT);
                            dialogs.showSimpleDialog(msg);
                            return;
                        }
                        mSelectedFiles.add(file);
                    }
                }

                notifyDataSetChanged();
            }
        };

        /**
         * After confirmation, this deletes the file and removes its MediaStore row by the id
         * ImageUtils finds for its path. It then drops the file from the selection and reloads the
         * grid. Returning true consumes the long press, so the click listener does not also fire.
         */
        public View.OnLongClickListener mOnPhotoLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ViewHolder holder = (ViewHolder)view.getTag();

                final File file = holder.imageFile;

                dialogs.showConfirmDialog(R.string.message_078, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        file.delete();

                        int id = ImageUtils.getImageFileId(ImageGalleryActivity.this, file.getAbsolutePath());
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID +"="+id, null);

                        mSelectedFiles.remove(file);

                        loadImages();
                    }
                });

                return true;
            }
        };

        class ViewHolder{

            public  SimpleDraweeView imgPhoto;
            public View layoutCamera;
            public View layoutPhoto;
            public View layoutSelectedNum;
            public TextView txtSelectNum;

            /**
             * The file the cell currently shows; it is compared on rebind to skip reloading the
             * same image and is read by the click listeners.
             */
            public File imageFile;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled camera or editor results are ignored, leaving the grid and the selection as
        // they were.
        if(resultCode != Activity.RESULT_OK) return;

        if(requestCode == 35){
            loadImages();
        }else if(requestCode == 36){
            // The editor's result data is forwarded unchanged to whoever started this screen.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
