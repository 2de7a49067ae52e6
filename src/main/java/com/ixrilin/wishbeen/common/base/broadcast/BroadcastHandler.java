/*
 * Passes app-internal events between components as Android broadcasts that are limited to this
 * app's package. Static send methods build an Intent with a fixed action and named extras, then
 * hand it to sendAppBroadcast. An instance registers one BroadcastReceiver for eleven app actions
 * plus the system locale change in start(). Its onReceive reads the extras for the matching action
 * and calls the matching IBroadCastReceiver method on each listener in mListReceiver. Listeners
 * are added and removed through the instance, start() must run before any event is delivered, and
 * stop() undoes the registration.
 */
package com.ixrilin.wishbeen.common.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class BroadcastHandler {
	/**
	 * Each action string is the application's package name followed by a suffix. Senders and the
	 * receiver both compare against these constants, so only the string value must be unique.
	 */
	public static final String ACTION_COMMON_BROADCAST = BaseWishBeenApplication.packageName + ".ACTION_COMMON_BROADCAST";
	public static final String ACTION_MY_INFO_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_MY_INFO_UPDATED";
	public static final String ACTION_NOTIFICATION = BaseWishBeenApplication.packageName + ".ACTION_NOTIFICATION";
	public static final String ACTION_PLAN_DOWNLOAD = BaseWishBeenApplication.packageName + ".ACTION_PLAN_DOWNLOAD";
	public static final String ACTION_REQUEST_FINISH = BaseWishBeenApplication.packageName + ".ACTION_REQUEST_FINISH";
	/**
	 * The constant name and its string suffix differ; matching goes through the constant, so
	 * either can be renamed alone without breaking delivery.
	 */
	public static final String ACTION_COMPLETE_SIGN = BaseWishBeenApplication.packageName + ".ACTION_COMPLETE_LOGIN";  
	public static final String ACTION_SPOT_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_SPOT_UPDATED";  
	public static final String ACTION_OFFLINE_PLAN_DELETE = BaseWishBeenApplication.packageName + ".ACTION_DELETE_OFFLINE_PLAN"; 
	public static final String ACTION_POST_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_POST_UPDATED";
	public static final String ACTION_PLAN_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_PLAN_UPDATED";
	public static final String ACTION_ADD_SERVICE = BaseWishBeenApplication.packageName + ".ACTION_ADD_SERVICE";
	
	public enum CRUDCommand{
		INSERT,
		UPDATE,
		DELETE
	}
			
	public enum MyInfoUpdateCommand{
		BOOKMARK_COUNT,
		CUSTOMIZE_COUNT,
		PLAN_COUNT,
		POST_COUNT,
		PLAN_DOWNLOAD_COUNT,
		WISHBOARD_COUNT,
		USER_INFO
	}
	
	/**
	 * onReceive calls one method of this interface on every registered listener for each matching
	 * broadcast, so implementers must handle every callback, even with an empty body.
	 */
	public interface IBroadCastReceiver{
		public void onCommonBroadcast(int which, Object data);
		public void onMyInfoUpdated(MyInfoUpdateCommand command);
		public void onPlanDownloaded(int action, int downloadingCnt, String planId, int currCnt, int totCnt);
		public void onRequestFinish();
		public void onSignCompleted(boolean isLoggin);
		public void onNotification(int notiCnt);
		public void onSpotUpdated(String jsonSpot, int hashCodeOfSender);
		public void onLocalChanged();
		public void onOfflinePlanDeleted();
		public void onPostUpdated(String jsonPost, CRUDCommand commend);
		public void onPlanUpdated(String jsonPlan, CRUDCommand commend);
		public void onServiceUpdated(String serviceType);
	}
	
	/**
	 * Listeners are called in the order they were added. ArrayList allows duplicates, so a
	 * listener added twice is called twice per event.
	 */
	public ArrayList<IBroadCastReceiver> mListReceiver = new ArrayList<IBroadCastReceiver>();
	public Context mContext;
	/**
	 * This single receiver object is the one passed to both registerReceiver and
	 * unregisterReceiver, so it must not be replaced between start() and stop().
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_COMMON_BROADCAST.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					// The extras are read again on each pass, but they give the same values every
					// time. A missing "which" arrives as -1.
					int which = intent.getIntExtra("which", -1);
					Serializable data = intent.getSerializableExtra("data");
					mListReceiver.get(i).onCommonBroadcast(which, data);
				}
			}else if(ACTION_REQUEST_FINISH.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onRequestFinish();
				}
			}else if(ACTION_MY_INFO_UPDATED.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					// If the "command" extra is absent the cast yields null, and listeners get
					// null.
					MyInfoUpdateCommand command = (MyInfoUpdateCommand)intent.getSerializableExtra("command");
					mListReceiver.get(i).onMyInfoUpdated( command);
				}
			}else if(ACTION_COMPLETE_SIGN.equals(action)){
				boolean isLogined = intent.getBooleanExtra("isLogined", false);
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onSignCompleted(isLogined);
				}
			}else if(ACTION_PLAN_DOWNLOAD.equals(action)){
				// The "action" extra carries the result code and defaults to -1. The counts
				// default to 0 and planId to null when absent.
				int resultCode = intent.getIntExtra("action", -1);
				int downloadingCnt = intent.getIntExtra("downloadingCnt", 0);
				String planId = intent.getStringExtra("planId");
				int currCnt = intent.getIntExtra("currCnt", 0);
				int totCnt = intent.getIntExtra("totCnt", 0);
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onPlanDownloaded(resultCode, downloadingCnt, planId, currCnt, totCnt);
				}
			}else if(ACTION_NOTIFICATION.equals(action)){
				int notiCnt = intent.getIntExtra("notiCnt", 0);
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onNotification(notiCnt);
				}
			}else if(ACTION_SPOT_UPDATED.equals(action)){
				String jsonSpot = intent.getStringExtra("jsonSpot");
				// The sender's hash code defaults to -1 when the extra is missing and is passed
				// through unchanged.
				int Command = intent.getIntExtra("hashCodeOfSender", -1);
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onSpotUpdated(jsonSpot, Command);
				}
			}else if(ACTION_OFFLINE_PLAN_DELETE.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onOfflinePlanDeleted();
				}
			}else if(Intent.ACTION_LOCALE_CHANGED.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					mListReceiver.get(i).onLocalChanged();
				}
			}else if(ACTION_POST_UPDATED.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					String jsonPost = intent.getStringExtra("jsonPost");
					// The key "commend" must match the one written by sendPostUpdated and
					// sendPlanUpdated, or the command arrives as null.
					CRUDCommand command = (CRUDCommand) intent.getSerializableExtra("commend");
					mListReceiver.get(i).onPostUpdated(jsonPost, command);
				}
			}else if(ACTION_PLAN_UPDATED.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					// The plan JSON is read from "jsonPlan" into a local that reuses the post
					// variable's name.
					String jsonPost = intent.getStringExtra("jsonPlan");
					CRUDCommand command = (CRUDCommand) intent.getSerializableExtra("commend");
					mListReceiver.get(i).onPlanUpdated(jsonPost, command);
				}
			}else if(ACTION_ADD_SERVICE.equals(action)){
				for(int i=0; i< mListReceiver.size(); i++){
					String serviceType = intent.getStringExtra("serviceType");
					mListReceiver.get(i).onServiceUpdated(serviceType);
				}
			}
		}
	};

	/**
	 * Only stores the context. Nothing is registered until start() is called.
	 */
	public BroadcastHandler(Context context) {
		mContext = context;
	}

	public void addBroadCastReceiver(IBroadCastReceiver receiver) {
		mListReceiver.add(receiver);
	}

	public void removeBroadCastReceiver(IBroadCastReceiver receiver) {
		// Removes only the first matching entry, so a listener added twice stays registered once.
		mListReceiver.remove(receiver);
	}

	/**
	 * data must be Serializable because it travels as an Intent extra.
	 */
	public static void sendCommonBroadcast(Context context, int which, Serializable data) {
		Intent intent = new Intent(ACTION_COMMON_BROADCAST);
		intent.putExtra("which", which);
		intent.putExtra("data", data);
		sendAppBroadcast(context, intent);
	}

	/**
	 * setPackage restricts delivery to components of this app. Every sender in this class goes
	 * through here.
	 */
	private static void sendAppBroadcast(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendMyInfoUpdated(Context context, MyInfoUpdateCommand command) {
		Intent intent = new Intent(ACTION_MY_INFO_UPDATED);
		intent.putExtra("command",  command);
		sendAppBroadcast(context, intent);
	}
	
	public static void sendNotification(Context context, int notiCnt) {
		Intent intent = new Intent(ACTION_NOTIFICATION);
		intent.putExtra("notiCnt",  notiCnt);
		sendAppBroadcast(context, intent);
	}	

	
	/**
	 * The extra keys written here must match the keys read in the ACTION_PLAN_DOWNLOAD branch of
	 * onReceive.
	 */
	public static void sendPlanDownload(Context context, int action, int downloadingCnt, String planId, int currCnt, int totCnt) {
		Intent intent = new Intent(ACTION_PLAN_DOWNLOAD);
		intent.putExtra("action",  action);
		intent.putExtra("planId",  planId);
		intent.putExtra("downloadingCnt",  downloadingCnt);
		intent.putExtra("currCnt",  currCnt);
		intent.putExtra("totCnt",  totCnt);
		sendAppBroadcast(context, intent);
	}

	/**
	 * json.toString() produces the JSON text listeners receive, so a null json throws before
	 * anything is sent.
	 */
	public static void sendPlanUpdated(Context context, JsonNode json,  CRUDCommand commend) {
		Intent intent = new Intent(ACTION_PLAN_UPDATED);
		intent.putExtra("jsonPlan",  json.toString());
		intent.putExtra("commend",  commend);
		sendAppBroadcast(context, intent);
	}

	public static void sendPostUpdated(Context context, JsonNode json, CRUDCommand commend) {
		Intent intent = new Intent(ACTION_POST_UPDATED);
		intent.putExtra("jsonPost",  json.toString());
		intent.putExtra("commend",  commend);
		sendAppBroadcast(context, intent);
	}
	
	public static void sendRequestFinish(Context context) {
		Intent intent = new Intent(ACTION_REQUEST_FINISH);
		sendAppBroadcast(context, intent);
	}
	
	/**
	 * Sends ACTION_ADD_SERVICE, which listeners receive through onServiceUpdated.
	 */
	public static void sendServiceUpdated(Context context, String serviceType) {
		Intent intent = new Intent(ACTION_ADD_SERVICE);
		intent.putExtra("serviceType",  serviceType);
		sendAppBroadcast(context, intent);
	}

	public static void sendSignComplete(Context context, boolean isLogined) {
		Intent intent = new Intent(ACTION_COMPLETE_SIGN);
		intent.putExtra("isLogined",  isLogined);
		sendAppBroadcast(context, intent);
	}
	
	/**
	 * Listeners receive the JSON text and the hash code through onSpotUpdated.
	 */
	public static void sendSpotUpdated(Context context, JsonNode json, int hashCodeOfSender, CRUDCommand commend) {
		Intent intent = new Intent(ACTION_SPOT_UPDATED);
		intent.putExtra("jsonSpot",  json.toString());
		intent.putExtra("hashCodeOfSender",  hashCodeOfSender);
		// the command is not sent with this broadcast
		sendAppBroadcast(context, intent);
	}
	
	public static void sendOfflinePlanDelete(Context context) {
		Intent intent = new Intent(ACTION_OFFLINE_PLAN_DELETE);
		sendAppBroadcast(context, intent);
	}

	/**
	 * Every action handled in onReceive must also be added here; an action missing from the filter
	 * is never delivered.
	 */
	public void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COMMON_BROADCAST);
		filter.addAction(ACTION_MY_INFO_UPDATED);
		filter.addAction(ACTION_REQUEST_FINISH);
		filter.addAction(ACTION_COMPLETE_SIGN);
		filter.addAction(ACTION_PLAN_DOWNLOAD);
		filter.addAction(ACTION_NOTIFICATION);
		filter.addAction(ACTION_SPOT_UPDATED);
		filter.addAction(ACTION_OFFLINE_PLAN_DELETE);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(ACTION_POST_UPDATED);
		filter.addAction(ACTION_PLAN_UPDATED);
		filter.addAction(ACTION_ADD_SERVICE);
		// From API level 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
		// this receiver. Older versions use the two-argument overload, which has no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
	 * example if stop() runs twice or before start(). The exception is logged as a warning instead
	 * of being thrown.
	 */
	public void stop() {
		try{
			mContext.unregisterReceiver(mBroadcastReceiver);
		}catch(IllegalArgumentException e){
			Log.w(BaseWishBeenApplication.packageName, e);
		}
	}
}
