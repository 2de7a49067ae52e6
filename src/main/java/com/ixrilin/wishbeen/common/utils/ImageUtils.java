/*
 * Bitmap helpers that load images from files, URLs and MediaStore, correct EXIF rotation, scale,
 * crop and save as JPEG or PNG. getBitmap decodes a file and, on request, rotates it by the angle
 * getRatation reads from the image metadata; resizeImage, getThumbnailBitmap and SimpleImageLoader
 * build on it. resizeBitmap scales to cover a target box and cropBitmap then cuts out its centre,
 * while getResizedBitmap scales to an exact width with an optionally derived height. loadImages
 * lists device images after a storage permission request, and SimpleImageLoader loads into an
 * ImageView in the background, dropping results for views reused in the meantime.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imageutils.JfifUtil;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Bitmapまわりのユーティリティクラス。
 * EXIF回転対応。
 */
public class ImageUtils {
	/**
	 * トリミング
	 * @param srcBitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap cropBitmap(Bitmap srcBitmap, int width, int height) {
		// 上下左右を width x height ピクセル取り出す

		// リサイズ
		Bitmap resizedBitmap = resizeBitmap(srcBitmap, width, height);
		// リサイズ後、初めて中心が決められる
		int x = 0;
		int y = 0;
		int resizedBitmapWidth = resizedBitmap.getWidth();
		int resizedBitmapHeight = resizedBitmap.getHeight();
		// These offsets centre the crop window on the scaled image. Example: 400x200 into 100x100
		// scales by max(0.25, 0.5) = 0.5 to 200x100, which gives x = 50 and y = 0, so the middle
		// 100x100 is kept.
		if (resizedBitmapWidth > width) {
			x = (resizedBitmapWidth - width) / 2;
		}
		if (resizedBitmapHeight > height) {
			y = (resizedBitmapHeight - height) / 2;
		}
		// トリミング
		return Bitmap.createBitmap(resizedBitmap, x, y, width, height);

	}

	/**
	 * フルパスを指定してBitmap取得
	 * @param fullPath
	 * @param lock EXIFの回転情報を反映する場合にtrueを指定
	 * @return
	 */
	public static Bitmap getBitmap(String fullPath, boolean lock) {
		Bitmap ret = BitmapFactory.decodeFile(fullPath);
		// With lock false the decoded file is returned as stored. With true, a nonzero EXIF angle
		// is applied by drawing through a rotation matrix with filtering.
		if (lock) {
			int ratation = getRatation(fullPath);

			if (ratation != 0) {
				Matrix matrix = new Matrix();
				matrix.preRotate(ratation);
				ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
			}

			return ret;
		}
		return ret;
	}

	/**
	 * Get bitmap cropped of Bitmap
	 *
	 * @param bitmap source bitmap
	 * @return Bitmap as a square
	 */
	public static Bitmap getBitmapCroppedCenter(Bitmap bitmap) {
		Bitmap cropBitmap = null;
		// Cuts a square whose side is the shorter dimension, centred along the longer one.
		// Example: 300x200 gives x = 150 - 100 = 50 and a 200x200 square.
		if (bitmap.getWidth() >= bitmap.getHeight()) {

			cropBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
		} else {

			cropBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
		}
		return cropBitmap;
	}

	/**
	 * Bitmap取得
	 * @param urlPath
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getBitmapFromURL(String urlPath) throws IOException, InterruptedException, ExecutionException {
		// The task runs in the background, but get() makes the calling thread wait for its bitmap,
		// so this method blocks until the download ends. Null comes back when the connection or
		// read throws IOException, and also when BitmapFactory cannot decode the data.
		return new AsyncTask<String, Void, Bitmap>() {
			@Override
			public Bitmap doInBackground(String... params) {
				Bitmap ret = null;

				HttpURLConnection conn = null;

				try {
					URL url = new URL(params[0]);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					try {
						ret = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}

					return ret;
				} catch (IOException e) {
					Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
					return null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		}.execute(urlPath).get();
	}

	/**
	 * パスを指定してMediaStoreの画像IDを取得する
	 * @param context
	 * @param path パス
	 * @return
	 */
	public static int getImageFileId(Context context, String path) {
		ContentResolver cr = context.getContentResolver();

		String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		String selection = MediaStore.Images.Media.DATA + "=?";
		String[] selectionArgs = new String[]{path};
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);

		int imageId = -1;
		int iId, iData;
		iId = c.getColumnIndex(MediaStore.Images.Media._ID);
		iData = c.getColumnIndex(MediaStore.Images.Media.DATA);

		// When several rows share the path, the _ID of the last row read wins; with no match the
		// result stays -1.
		while (c.moveToNext()) {
			imageId = c.getInt(iId);
			c.getString(iData);
		}

		c.close();

		return imageId;
	}

	/**
	 * 画像がどれだけ回転しているかを取得（単位:度）
	 *
	 * @param path
	 * @return 回転量(0～270)
	 */
	public static int getRatation(String path) {

		ExifInterface exifInterface = null;
		int exifOrientation = 1;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
		}

		// The ExifInterface value is used only when the file has an EXIF thumbnail, defaulting to
		// orientation 1 there. Otherwise, or when the ExifInterface constructor failed, the
		// orientation is read from the raw file with JfifUtil.
		if (exifInterface != null && exifInterface.hasThumbnail()) {
			exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
				// ストリームを閉じる前に読み取る
				exifOrientation = JfifUtil.getOrientation(fis);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
				// A missing file yields 0, meaning no rotation.
				return 0;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException ignore) {
				}
			}
		}
		// The orientation code is converted here to a rotation angle in degrees.
		int orientation = JfifUtil.getAutoRotateAngleFromOrientation(exifOrientation);

		return orientation;
	}

	/**
	 * オブジェクトのリサイズ<br>
	 * 比率を固定して、横幅だけを指定して取得<br>
	 * 縦は横幅に対しての倍率で計算される
	 *
	 * @param src
	 * @param reqWidth リサイズ後の横幅(ピクセル指定)
	 * @return
	 */
	public static Bitmap getResizedBitmap(Bitmap src, int reqWidth) {
		// -1 tells the three-argument overload to derive the height from the source's aspect
		// ratio.
		return getResizedBitmap(src, reqWidth, -1);
	}

	/**
	 * MediaStoreからサムネイル画像を取得
	 *
	 * @param context
	 * @param path 画像フルパス
	 * @return
	 */
	public static Bitmap getThumbnailBitmap(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		// 一旦IDを引く
		int imageId = getImageFileId(context, path);

		// IDからサムネイル取得
		Bitmap ret = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);

		int ratation = getRatation(path);

		// サムネイルはEXIFの回転が効かない？ので、ここでも回転を掛ける
		Matrix matrix = new Matrix();
		// Rotation is skipped when no thumbnail was returned.
		if (ratation != 0 && ret != null) {
			matrix.preRotate(ratation);
			ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
		}

		return ret;
	}

	/**
	 * 端末に保存されている画像ファイルを取得
	 *
	 * @param activity
	 * @param listener
	 */
	public static void loadImages(final BaseActivity activity, final DefaultEventListener<ArrayList<File>> listener) {
		// The listener receives null when permission is denied, and otherwise a list that may be
		// empty.
		activity.permissionRequester.getStoragePermission(new DefaultEventListener<Boolean>() {
			@Override
			public void onEvent(Boolean isPermission) {
				if (isPermission) {
					ArrayList<File> images = new ArrayList<File>();

					String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
					// Rows come newest first by date_added, and the list keeps that order.
					Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_added DESC");

					int rows = c.getCount();
					int iId, iData;
					iId = c.getColumnIndex(MediaStore.Images.Media._ID);
					iData = c.getColumnIndex(MediaStore.Images.Media.DATA);

					for (int i = 0; i < rows; i++) {
						// ファイルを取得
						c.moveToPosition(i);

						c.getInt(iId);
						String imgPath = c.getString(iData);

						// The extension test is case-insensitive and has no dot, so any path
						// ending in those letters passes. Files no longer on disk are skipped.
						if (imgPath.toLowerCase().endsWith("jpg") || imgPath.toLowerCase().endsWith("jpeg") || imgPath.toLowerCase().endsWith("png")) {
							File tmpFile = new File(imgPath);
							if (tmpFile.exists()) {

								images.add(tmpFile);
							}
						}
					}
					c.close();

					listener.onEvent(images);
				} else {

					listener.onEvent(null);
				}
			}
		});
	}

	/**
	 * オブジェクトのリサイズ<br>
	 * 指定した横幅・縦幅に合わせてリサイズする<br>
	 * 縦横比を保ったまま、幅・縦幅の両方が指定したサイズ以上になるように拡大縮小する
	 *
	 * @param src
	 * @param maxWidth リサイズ後の横幅(ピクセル指定)
	 * @param maxHeight リサイズ後の縦幅(ピクセル指定)
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap src, int maxWidth, int maxHeight) {
		if (src == null) {
			return null;
		}
		// An exact-size source is returned as the same object, not a copy.
		if (src.getWidth() == maxWidth && src.getHeight() == maxHeight) {
			return src;
		}
		// Taking the larger ratio makes both sides at least the target, and ceil keeps rounding
		// from falling below it. Example: 400x200 to 100x100 uses max(0.25, 0.5) = 0.5 and gives
		// 200x100.
		float scale = Math.max((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
		return Bitmap.createScaledBitmap(src, (int) Math.ceil(src.getWidth() * scale), (int) Math.ceil(src.getHeight() * scale), false);
	}

	/**
	 * オブジェクトのリサイズ(ファイルから)<br>
	 * 横幅が指定サイズを超える場合のみリサイズして一時保存先に書き込む
	 *
	 * @param imgFile リサイズ対象ファイル
	 * @param tmpFile 一時保存先ファイル。中で上書きにするので、同じファイルを指定可能
	 * @param maxWidth 最大横幅(ピクセル指定)
	 * @return
	 */
	public static File resizeImage(File imgFile, File tmpFile, int maxWidth) {
		String path = imgFile.getAbsolutePath();

		// Width is compared after the EXIF rotation is applied, so a rotated photo is measured by
		// its displayed width.
		Bitmap ret = getBitmap(path, true);

		if (ret == null) {
			// 画像読み込めない場合はnull
			return null;
		}

		// 画像サイズ≦指定サイズの場合、そのファイルを使う
		if (ret.getWidth() <= maxWidth) {

			// The original file is returned untouched and tmpFile is not written, so callers must
			// use the returned file.
			return imgFile;
		}

		// maxWidthでリサイズ
		ret = getResizedBitmap(ret, maxWidth);

		// 保存先ファイルに書き込み
		writeJpeg(ret, tmpFile, 100);

		return tmpFile;
	}

	/**
	 * bitmapのデータをJPEG形式で書き込む
	 *
	 * @param bitmap
	 * @param outFile
	 * @param quality 0-100
	 * @return
	 */
	public static void writeJpeg(Bitmap bitmap, File outFile, int quality) {
		ByteArrayOutputStream bos = null;
		OutputStream os = null;
		try {
			bos = new ByteArrayOutputStream();

			// バッファに書き込むだけなら例外ないでしょ
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			byte[] saveBytes = bos.toByteArray();
			outFile.getName();
			// Parent directories are created so that outFile may point into a directory that does
			// not exist yet.
			outFile.getParentFile().mkdirs();
			os = new FileOutputStream(outFile);

			os.write(saveBytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {

				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * bitmapのデータをPNG形式で書き込む
	 *
	 * @param bitmap
	 * @param outFile
	 * @return
	 */
	public static void writePng(Bitmap bitmap, File outFile) {
		ByteArrayOutputStream bos = null;
		OutputStream os = null;
		try {
			bos = new ByteArrayOutputStream();

			// バッファに書き込むだけなら例外ないでしょ
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

			byte[] saveBytes = bos.toByteArray();
			outFile.getName();
			outFile.getParentFile().mkdirs();
			os = new FileOutputStream(outFile);

			os.write(saveBytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {

				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * オブジェクトのリサイズ<br>
	 * 指定した横幅・縦幅にリサイズする<br>
	 * 比率を固定にする場合,heightを-1とする
	 *
	 * @param src
	 * @param reqWidth リサイズ後の横幅
	 * @param reqHeight リサイズ後の縦幅
	 * @return
	 */
	public static Bitmap getResizedBitmap(Bitmap src, int reqWidth, int reqHeight) {
		// Any negative height, not just -1, makes the height come from Utils.getRatioSize. The
		// result is scaled to exactly reqWidth by reqHeight without filtering.
		if (reqHeight < 0) {
			// 縦リサイズ指定されていない場合は、横幅からの割合指定

			// リサイズ後の縦サイズ
			reqHeight = Utils.getRatioSize(src.getWidth(), src.getHeight(), reqWidth);
		}
		return Bitmap.createScaledBitmap(src, reqWidth, reqHeight, false);
	}

	/**
	 * パスから画像を読み込み、ImageViewに表示するタスク
	 */
	public static class SimpleImageLoader extends AsyncTask<String, Void, Bitmap> {

		/** 表示先ImageView */
		public final WeakReference<ImageView> imageViewReference;

		public int imageWidth;
		public int imageHeight;

		public String path = "";

		/**
		 * コンストラクタ
		 * @param imageView 表示先ImageView
		 * @param width 表示横幅
		 * @param height 表示縦幅
		 */
		public SimpleImageLoader(ImageView imageView, int width, int height) {
			imageWidth = width;
			imageHeight = height;
			imageView.setImageBitmap(null);
			// The view is cleared and then tagged with this task's hashCode under R.id.tv_tag. A
			// later loader on the same view overwrites the tag, and that is how checkView learns
			// that the view was reused.
			imageView.setTag(R.id.tv_tag, hashCode());
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * このクラスのタグを参照
		 * Recyclerviewなどで画像読み込み中にViewがリサイクルされた場合、他のViewに画像がセットされてしまうのを防ぐ
		 * @return タグ一致判定結果
		 */
		private boolean checkView() {
			ImageView imageViewRef = imageViewReference.get();

			// The view must carry an int tag under R.id.tv_tag, set by a SimpleImageLoader
			// constructor, for this unboxing to succeed.
			return imageViewRef != null && (int) imageViewRef.getTag(R.id.tv_tag) == hashCode();
		}

		/**
		 * バックグラウンドで実行
		 * 画像を読み出して表示サイズにリサイズする
		 * @param params 画像ファイルのパス
		 * @return Bitmap
		 */
		@Override
		public Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			path = params[0];
			// The view is checked before decoding and again before resizing, so a reused view
			// skips the remaining work. If the first check fails, bitmap stays null and
			// resizeBitmap passes the null through.
			if (checkView()) {
				bitmap = getBitmap(path, true);
			}

			if (checkView()) {
				bitmap = resizeBitmap(bitmap, imageWidth, imageHeight);
			}

			return bitmap;
		}

		/**
		 * バックグラウンドで生成されたBitmapをImageViewに反映
		 * @param bitmap 表示するBitmap
		 */
		@Override
		public void onPostExecute(Bitmap bitmap) {

			try {
				// A final tag check keeps a late result off a reused view. Exceptions while
				// setting the image are logged as warnings and not rethrown.
				if (imageViewReference != null && bitmap != null) {

					ImageView imageView = imageViewReference.get();
					if (imageView != null && checkView()) {

						imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				Log.w(BaseWishBeenApplication.packageName, e);
			}
		}
	}
}
