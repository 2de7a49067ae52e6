/*
 * Downloads a list of images one after another on a background thread and saves each one under the
 * internal temporary download directory. The caller sets mListImgInfo and mListener, then calls
 * execute. The worker thread walks the list, fetches each URL, writes the stream to disk and posts
 * a Message through mHandler, which handleMessage turns into listener callbacks. Message code 1
 * carries one image's result, 2 reports a stop and 3 reports completion. stop sets a flag that the
 * thread checks before each image, so the image in progress still finishes and reports.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 複数画像をサーバーから取得し、内部ディレクトリに保存する
 *
 */
public class ImageDownloader implements HandlerProvider.HandleMessageListener {

	/** リスナー */
	public ImageDownloadListener mListener;

	/** 画像情報リストコレクション。ここの情報に従って、ダウンロード処理が実行される */
	public ArrayList<ImageInfo> mListImgInfo;

	/** 非同期処理でのHandler */
	public Handler mHandler;

	/** 非同期処理が実行済みか否かを示すFlag */
	public boolean mIsExecuted = false;

	/** 非同期処理が中断されているかを示すFlag */
	public boolean mIsStopped = false;

	public ImageDownloader() {
		// ResultHandler is given this object as its HandleMessageListener, so the messages posted
		// by the worker thread come back to handleMessage.
		mHandler = new HandlerProvider.ResultHandler(this);
	}

	public void execute() {
		// mListImgInfo must be set before this call, because the thread reads it directly.
		// mIsExecuted is set after start, and stop uses it to decide whether it must report
		// onStopped itself.
		new ImageDownloadThread().start();
		mIsExecuted = true;
	}

	public int getImageCnt() {
		return mListImgInfo.size();
	}

	@Override
	public void handleMessage(Message message) {
		// For code 3 obj is null, which the cast accepts; only code 1 reads the map.
		int what = message.what;
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) message.obj;

		if (what == 1) {
			// 成功 or 失敗
			ImageInfo imgInfo = (ImageInfo) map.get("imgInfo");

			Object result = map.get("result");

			// result is either the InputStream from downloadImage or an exception
			// (HttpErrorException, IOException or NetworkException); only an exception counts as
			// an error.
			if (result instanceof Exception) {
				mListener.onError(imgInfo, (Exception) result);
			} else {
				mListener.onImageDownloaded(imgInfo);
			}

		} else if (what == 2) {
			// 中断
			mListener.onStopped();
		} else if (what == 3) {
			// 完了
			mListener.onImageDownloadCompleted();
		}
	}

	public void setImageLoaderListener(ImageDownloadListener listener) {
		mListener = listener;
	}

	public void setListImageInfo(ArrayList<ImageInfo> imgInfoList) {
		mListImgInfo = imgInfoList;
	}

	/**
	 * 画像のダウンロードを中断する
	 */
	public void stop() {
		mIsStopped = true;

		// Before execute nothing will post code 2, so the listener is told here. After execute the
		// thread posts code 2 before its next image, unless the loop has already finished.
		if (!mIsExecuted) {
			// 実行前であればここで即終了
			mListener.onStopped();
		}
	}

	/**
	 * ダウンロード対象の画像情報を示すデータクラス
	 */
	public static class ImageInfo {
		/** ダウンロード対象画像の画像URL */
		public String imgUrl;
		/** 保存先パス */
		public String localImgPath;
	}

	/**
	 * 画像ダウンロード機能を実行するスレッド
	 */
	class ImageDownloadThread extends Thread {
		public ImageDownloadThread() {}

		@Override
		public void run() {
			// Each iteration posts one code 1 message, or code 2 when stopped and then returns, so
			// a stopped run ends without code 3. With an empty list only code 3 is sent.
			for (int i = 0; i < mListImgInfo.size(); i++) {

				ImageInfo imgInfo = mListImgInfo.get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("imgInfo", imgInfo);

				if (mIsStopped) {
					// 処理中断の場合はここで終了
					Message message = Message.obtain();
					message.what = 2;
					message.obj = map;
					mHandler.sendMessage(message);
					return;
				}

				// 画像取得処理(バイナリ以外の場合はエラー)
				Object result = downloadImage(imgInfo.imgUrl);

				// Only a successful stream is written. An IOException from writing replaces the
				// stream as the result, so the listener gets onError for that image.
				if (result instanceof InputStream) {

					try {
						// 画像書き込み(エラー時は例外投げる)
						writeImage((InputStream) result, imgInfo.localImgPath);

					} catch (IOException e) {
						// 例外が投げられた場合はその例外を保持
						result = e;
					}
				}

				// 成功時は取得したInputStream

				// 失敗時はその例外を保持

				// 結果をセット
				map.put("result", result);

				// Handlerで結果に応じたイベント
				Message message = Message.obtain();
				message.what = 1;
				message.obj = map;
				mHandler.sendMessage(message);
			}

			// 完了メッセージ
			Message message = Message.obtain();
			message.what = 3;
			mHandler.sendMessage(message);
		}

		/**
		 * 画像ダウンロードを実行<br>
		 * ここで画像データは取得するが、保存は行わない
		 *
		 * @param url
		 * @return
		 */
		private Object downloadImage(String url) {

			// Returns the response InputStream on HTTP 200, and otherwise an HttpErrorException
			// carrying the status code. An IOException from connecting is returned as is, unless
			// the device has no active network, in which case a NetworkException with the
			// message_036 string replaces it.
			HttpURLConnection conn = null;
			InputStream is = null;
			URL connectionUrl = null;
			int resCode = -1;
			Object result = null;

			try {
				String encodedUrl = Utils.encodeURL(url);

				connectionUrl = new URL(encodedUrl);
				conn = (HttpURLConnection) connectionUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				resCode = conn.getResponseCode();

				if (resCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					result = is;
				} else {
					Throwable t = new HttpErrorException(resCode, "Communication Error, Response Code : " + resCode);

					Log.w(BaseWishBeenApplication.packageName, t.getMessage());
					result = t;
				}
			} catch (IOException e) {
				Log.e(BaseWishBeenApplication.packageName, "imgUrl : #" + url + "#");
				Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
				result = e;

				// 原因を切り分ける(NWを利用できない場合はNetworkExceptionを結果とする)
				Context context = BaseWishBeenApplication.context;
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				String message = context.getResources().getString(R.string.message_036);

				if (info == null) {
					// NW自体を利用できない状況
					result = new NetworkException(message);
				}
			}

			// The connection stays open when a stream is returned, because reading the stream
			// needs it; every other outcome disconnects here.
			if (conn != null && !(result instanceof InputStream)) {
				conn.disconnect();
			}

			if (connectionUrl != null) {
				// 結果コード(ログ出力はしない)
				String resultLog = "RESULT_CODE of " + connectionUrl.toString() + " : " + resCode;
			}

			return result;
		}

		/**
		 * InputStreamから取得した画像データを内部ディレクトリに保存<br>
		 * 保存パスは呼び出し時に指定したパスのディレクトリに保存する
		 *
		 * @param is
		 * @throws IOException
		 */
		private void writeImage(InputStream is, String filePath) throws IOException {

			FileOutputStream fos = null;

			try {
				// The path is a plain string concatenation of the directory constant and
				// localImgPath. Parent directories are created so that nested relative paths can
				// be written.
				String realPath = Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + filePath;
				File file = new File(realPath);
				file.getParentFile().mkdirs();

				fos = new FileOutputStream(realPath);
				Utils.sendStream(is, fos);
			} finally {
				// Both streams are closed whether or not the copy succeeded. An IOException while
				// closing is rethrown as a RuntimeException, which run's IOException catch does
				// not intercept.
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}

				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * 画像ダウンロードのイベントを受け取るリスナー
	 */
	public interface ImageDownloadListener {
		public void onImageDownloaded(ImageInfo imgInfo);
		public void onImageDownloadCompleted();
		public void onError(ImageInfo imgInfo, Exception e);
		public void onStopped();
	}
}
