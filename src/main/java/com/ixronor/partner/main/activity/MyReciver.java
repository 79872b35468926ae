/*
 * Handles JPush broadcasts by reading the extras JSON for a "type" value. For type "2" it plays a
 * red-parcel sound on any broadcast when the "redparcel" config is "1". When a notification is
 * opened, it starts a screen chosen by that type. Each start uses FLAG_ACTIVITY_NEW_TASK, which is
 * required when starting an activity from a receiver context.
 */
package com.ixronor.partner.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.MyAnswerActivity;
import com.ixronor.partner.notice.activity.NoticeActivity;
import com.ixronor.partner.parcel.ParcelActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReciver extends BroadcastReceiver {
	private JSONObject pushExtras;
	private String pushType;
	private int notificationId=12345;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String extraString=bundle.getString(JPushInterface.EXTRA_EXTRA);
		if(!CommonUtils.isEmpty(extraString)){
			try {
				pushExtras=new JSONObject(extraString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if(pushExtras!=null){
			try {
				// getString throws when "type" is absent. The exception is logged and pushType
				// keeps its earlier value.
				pushType=pushExtras.getString("type");
				// This check runs for every broadcast, not only when a notification is opened.
				if(pushType.equals("2") && CommonUtils.getConfig(myapplication.getAppContext(), "redparcel").equals("1")){
					RedParcelPlayer.play(myapplication.getAppContext());
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		// Only an opened notification starts an activity. Other actions stop after the sound
		// check.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if(!CommonUtils.isEmpty(pushType)){
				// Types 1–5 route only for a logged-in user. Otherwise, for example type "3" with
				// no user, control falls to MainActivity with the original extras.
				if(pushType.equals("1") && myapplication.loginUser!=null){
					// parseInt turns "1" or "4" into the int type that NoticeActivity receives.
					context.startActivity(new Intent(context,NoticeActivity.class).putExtra("type", Integer.parseInt(pushType)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else if(pushType.equals("2") && myapplication.loginUser!=null){
					context.startActivity(new Intent(context,ParcelActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else if(pushType.equals("3") && myapplication.loginUser!=null){
					// No "type" extra is passed, so DoctorActivity uses its default of 1.
					context.startActivity(new Intent(context,DoctorActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else if(pushType.equals("4") && myapplication.loginUser!=null){
					context.startActivity(new Intent(context,NoticeActivity.class).putExtra("type", Integer.parseInt(pushType)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else if (pushType.equals("5") && myapplication.loginUser!=null) {
					Intent marryIntent = new Intent(context,MyAnswerActivity.class);
					try {
						// A missing id is only logged, and MyAnswerActivity still starts without
						// the extra.
						marryIntent.putExtra("marryid",pushExtras.getInt("myMarriageSeekingId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					context.startActivity(marryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else{
					// Unknown types, like an empty type, open MainActivity and forward the whole
					// push bundle.
					Intent intent1 = new Intent(context, MainActivity.class);
			        intent1.putExtras(bundle);
			        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        context.startActivity(intent1);
				}
			}else{
				Intent intent1 = new Intent(context, MainActivity.class);
		        intent1.putExtras(bundle);
		        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent1);
			}
			
		}

	}
}
