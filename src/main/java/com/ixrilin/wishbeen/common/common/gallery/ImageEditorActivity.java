/*
 * Edits a batch of images whose paths arrive as the "listImagePath" extra, always working on
 * copies. A background thread makes a copy of each image in the temp-edit directory, resized with
 * ImageUtils.resizeImage. It posts each new path to the handler, which adds a thumbnail to the
 * strip, and finally posts an empty message that attaches the pager adapter. Rotate writes the
 * rotated bitmap over the current copy. Crop opens ImageCropActivity on the copy, and that
 * activity overwrites it in place. Done returns the list of copy paths. Flags defer Crop and Done
 * taps made during a rotation until its file write has finished. onDestroy deletes the copies
 * unless Done was pressed.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.spot.detail.HorizontalImageListView;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageEditorActivity extends BaseActivity {
	public ViewPager                      viewPager;
	public ArrayList<String>              mListImagePath     = new ArrayList<>();
	public ImageViewerPagerAdapter        pageAdapter;
	public boolean                        isRotating         = false;
	public boolean                        isCropClicked      = false;
	public boolean                        isImageLoading     = false;
	public boolean                        isResultOk         = false;
	public HorizontalImageListView        imageListView;
	/**
	 * Each message carries a copy's path, or no path at all as the end marker.
	 */
	public final Handler handler = new HandlerProvider.ResultHandler(new HandlerProvider.HandleMessageListener() {
		@Override
		public void handleMessage(Message msg) {
			String filePath = (String) msg.obj;
			// A message without a path marks the end of loading
			if (TextUtils.isEmpty(filePath)) {
				// The adapter is attached only after every copy exists, so the pager never sees a
				// partial list.
				viewPager.setAdapter(pageAdapter);
				hideLoadingView();
			} else {
				imageListView.addItem(Uri.parse(Utils.getFileUri(filePath)));
			}
		}
	});

	private void initImages(final List<String> listImagePath) {
		isImageLoading = true;
		showLoadingView(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listImagePath.size(); i++) {
					String imagePath = listImagePath.get(i);
					File imageNewFile = new File(Constants.PATH_INTERNAL_DIR_TEMP_EDIT + UUID.randomUUID().toString() + ".jpg");
					// resizeImage returns null when a copy fails; that image is then skipped, so
					// the list can be shorter than the input.
					File newFile = ImageUtils.resizeImage(new File(imagePath), imageNewFile, 1280);
					if (newFile != null) {
						mListImagePath.add(newFile.getPath());
						Message message = new Message();
						message.obj = newFile.getPath();
						handler.sendMessage(message);
					}
				}
				// This message has a null obj, so the handler treats it as the end marker; its
				// what code is never read.
				handler.sendEmptyMessage(999);
				isImageLoading = false;
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// 37 is the request code that the Crop button uses when it starts ImageCropActivity.
			case 37:
				// The crop overwrote the same file, so the thumbnail is refreshed.
				// notifyDataSetChanged then rebuilds the pages, because getItemPosition returns
				// POSITION_NONE, and the image is reloaded from disk.
				imageListView.refreshAtPosition(viewPager.getCurrentItem());
				pageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_editor);

		initImages(getIntent().getStringArrayListExtra("listImagePath"));

		viewPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new ImageViewerPagerAdapter();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				imageListView.setHighlightePosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FrescoZoomableImageView imageView = pageAdapter.getImageView(viewPager.getCurrentItem());
				isRotating = true;
				imageView.rotate(90, new DefaultEventListener<Void>() {
					@Override
					public void onEvent(Void result) {
						Bitmap bm = imageView.fetchBitmap();
						String path = mListImagePath.get(viewPager.getCurrentItem());
						// The rotated bitmap replaces the copy at the current index at JPEG
						// quality 100, so Done and Crop both see the rotation.
						ImageUtils.writeJpeg(bm, new File(path), 100);

						// The flag checks and view updates are moved onto the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isRotating = false;
								// A Crop tap made during the rotation was only recorded; it is
								// replayed now that the file is written.
								if (isCropClicked) {
									findViewById(R.id.btn_crop).performClick();
									isCropClicked = false;
								}
								// A Done tap made during the rotation is replayed now. It passes
								// the isRotating check this time and finishes the activity.
								if (isResultOk) {
									findViewById(R.id.btn_done).performClick();
								}
								imageListView.refreshAtPosition(viewPager.getCurrentItem());
							}
						});
					}
				});
			}
		});

		findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCropClicked = true;
				if (isRotating) {
					return;
				}
				final FrescoZoomableImageView imageView = pageAdapter.getImageView(viewPager.getCurrentItem());
				Intent intent = new Intent(ImageEditorActivity.this, ImageCropActivity.class);
				// The image view's URI points at the temp copy, so the crop activity overwrites
				// the copy, never the original.
				intent.putExtra("imagePath", Utils.removeProtocal(imageView.getImageUri().toString()));
				startActivityForResult(intent, 37);
				isCropClicked = false;
			}
		});

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView();
				// This flag is set even when the finish is deferred. It both triggers the replay
				// after rotation and stops onDestroy from deleting the copies.
				isResultOk = true;
				if (isRotating) {
					return;
				}
				Intent intent = new Intent();
				// The returned paths are the resized copies in the temp-edit directory.
				intent.putExtra("listImagePath", mListImagePath);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageListView = (HorizontalImageListView) findViewById(R.id.imageListView);
		imageListView.setOnListImageClickListener(new HorizontalImageListView.OnListImageClickListener() {
			@Override
			public void onClick(int position, Uri imageUri) {
				viewPager.setCurrentItem(position);
				imageListView.setHighlightePosition(position);
			}
		});
		imageListView.setHighlightePosition(0);
	}

	@Override
	public void onDestroy() {
		// Leaving without Done discards every copy by deleting the whole temp-edit directory.
		if (!isResultOk) {
			try {
				FileUtils.deleteDirectory(new File(Constants.PATH_INTERNAL_DIR_TEMP_EDIT));
			} catch (IOException e) {
				Log.w(BaseWishBeenApplication.packageName, e);
			}
		}
		super.onDestroy();
	}

	class ImageViewerPagerAdapter extends PagerAdapter {
		/**
		 * Live page views are kept by position so the buttons can reach the view on the current
		 * page.
		 */
		public SparseArray<FrescoZoomableImageView> registeredImgSpots = new SparseArray<FrescoZoomableImageView>();

		public ImageViewerPagerAdapter() {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages,
			// which reloads the edited files.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imageUri = mListImagePath.get(position);
			FrescoZoomableImageView imageView = new FrescoZoomableImageView(ImageEditorActivity.this);
			imageView.setScaleEnabled(false);
			imageView.hideLoadingView();
			imageView.displayImage(Uri.parse(Utils.getFileUri(imageUri)), true, null);
			registeredImgSpots.append(position, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return mListImagePath == null ? 0 : mListImagePath.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public FrescoZoomableImageView getImageView(int position) {
			return registeredImgSpots.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// The entry is dropped together with its page, so getImageView returns null for
			// positions whose pages are not currently built.
			registeredImgSpots.remove(position);
		}
	}
}
