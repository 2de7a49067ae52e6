/*
 * Builds and posts system notifications from push payload strings, and also posts local download
 * messages through the same path. sendMobileDownloadNotification wraps a localized text in a type
 * 999 payload and hands it to sendNotification. sendNotification parses it with NotiMessage,
 * updates badges for server types, strips tagged markup, optionally loads a large icon, and
 * attaches a PendingIntent to NotiLauncherActivity that carries the parsed message.
 */
package com.ixrilin.wishbeen.common.common.notification;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.launcher.noti.NotiLauncherActivity;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

public class NotificationHandler	{

	public static final int NOTI_LARGE_ICON_IN_DP = 64;

	public static void sendMobileDownloadNotification(Context context, String planId, String notiMessage) {
		Resources resources = context.getResources();

		String message = resources.getString(R.string.message_042);
		// The placeholder "#planName" in the string resource is replaced with the given name. The
		// type 999 is what sendNotification later uses to skip the badge update.
		message = message.replace("#planName", notiMessage);

		ObjectMapper objectMapper = new ObjectMapper();

		ObjectNode jsonData = objectMapper.createObjectNode();
		jsonData.put("type", 999);
		jsonData.put("linkKey", planId);
		jsonData.put("text", message);

		sendNotification(context, jsonData.toString());
	}

	public static void sendNotification(Context context, String messageStr)	{
		String title = context.getResources().getString(R.string.app_name);
		NotiMessage notiMessage = new NotiMessage(messageStr);

		int notiType = notiMessage.getType();

		int badgeCnt = 0;

		// Types 0 and 999 leave the launcher badge and the badge broadcast untouched. Other types
		// push the payload's "badge" count, which is 0 when the key is absent.
		if (notiType != 0 && notiType != 999) {
			badgeCnt = notiMessage.getBadgeCnt();
			Utils.updateIconBadge(context, badgeCnt);
			BroadcastHandler.sendNotification(context, badgeCnt);
		}

		String text = notiMessage.getText();
		// Removes each span from an opening tag to a closing tag, including its content. For
		// example, "Hi <b>x</b> there" becomes "Hi  there".
		text = text.replaceAll("(?i)(?s)<.+>.*?</.+>","");

		String imageUrl = notiMessage.getPushImage();

		Bitmap bigIcon = null;

		if (imageUrl != null) {
			// Only types 2, 3 and 9 fetch an image. It is center-cropped and scaled to 64 dp. Any
			// failure is logged, and the notification is posted without a large icon.
			switch (notiType) {
				case 2:
				case 3:
				case 9:
					try {
						bigIcon = ImageUtils.getBitmapFromURL(imageUrl);
						bigIcon = ImageUtils.getBitmapCroppedCenter(bigIcon);
						bigIcon = ImageUtils.getResizedBitmap(bigIcon, Utils.getPixelFormDp(context, NOTI_LARGE_ICON_IN_DP));
					} catch (Exception e) {
						Log.w(context.getClass().getName(), e);
					}
					break;
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setSmallIcon(R.drawable.ic_notibar);

		if (bigIcon != null) {
			builder.setLargeIcon(bigIcon);
		}

		builder.setContentTitle(title);
		builder.setContentText(text);

		builder.setTicker(text);

		builder.setDefaults(Notification.DEFAULT_ALL);

		builder.setAutoCancel(true);

		// This one value is both the PendingIntent request code and the notification id. Distinct
		// values keep earlier notifications and their extras from being replaced, because
		// FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent.
		int requestCode = Utils.getAutomicInt(1, 10000);

		Intent notiPushIntent = new Intent(context, NotiLauncherActivity.class);
		notiPushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notiPushIntent.putExtra("notiMessage", notiMessage);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notiPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.notify(requestCode, builder.build());

		LockWaker.acquireCpuWakeLock(BaseWishBeenApplication.context);
		LockWaker.releaseCpuLock();
	}

}
