/*
 * Binds the logged-in user to an inviter in two server steps. The confirm button trims the typed
 * code and, if it is not empty, sends it with the user's id to queryInviter. A reply with
 * bindingType 1 carries the inviter's userId and a message shown in a confirm dialog; any other
 * type just shows the message as a toast. Accepting the dialog calls bindUser, which sends that
 * userId with the user's id to bindInviter, toasts the reply message and closes the screen when
 * that reply also has bindingType 1.
 */
package com.ixronor.partner.usercenter.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 邀请码
 * */
public class BindInvitorActivity extends BaseActivity {

	private View layoutView;
	private TextView backButton;
	private TextView confirmButton;
	private EditText invitationCodeInput;
	private String invitationCode;
	private AlertDialog bindDialog;
	/**
	 * Handle of the queryInviter request, cancelled in onDestroy; the bindInviter request is not
	 * stored in any field.
	 */
	private Subscription queryInviterSubscription;
	
	@Override
	protected View createContentView() {
		
		layoutView = View.inflate(this, R.layout.activity_bind_invitor, null);
		return layoutView;
	}

	@Override
	protected void initViews() {
		backButton = (TextView) findViewById(R.id.back_tv);
		invitationCodeInput = (EditText) findViewById(R.id.my_invite_code);
		confirmButton = (TextView) findViewById(R.id.comfirm);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		if (queryInviterSubscription != null) {
			queryInviterSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invitationCode = invitationCodeInput.getText().toString().trim();
				
				// Input made only of spaces becomes empty after trim and is rejected with a toast
				// before any request is sent.
				if (CommonUtils.isEmpty(invitationCode)) {
					CommonUtils.showToast(BindInvitorActivity.this, "请输入邀请码");
					return;
				}else {
					submitInvitationCode();
				}
			}
		});
	}
	/**
	 * 提交邀请码，bindingType 为 1 时弹框确认绑定，否则提示返回的 message
	 */
	private void submitInvitationCode() {

		JSONObject object = new JSONObject();
		try {
			object.put("invitationCode", invitationCode);
			// The code and the logged-in user's id are the only fields sent; RequestEncoder
			// encodes the JSON before the call.
			object.put("invitationUserId", myapplication.loginUser.getUser_id());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 请求服务器前先编码
		String jsonData = RequestEncoder.encode(object.toString());
		queryInviterSubscription = ApiClient.getApiService().queryInviter(jsonData).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {

			@Override
			public void onFailure(Throwable e) {
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(BaseBean<Object> result) {
				// The reply is turned back into a JSON string and read by key, so bindingType,
				// userId and message must sit at its top level; a missing key throws
				// JSONException, which is only printed, and then neither a dialog nor a toast
				// appears.
				String json= CommonUtils.toJsonString(result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(json);
					
					if (jsonObject.getInt("bindingType") == 1) {
						// The inviter id is copied into a final local so that the dialog's button
						// listener can still use it after this callback returns.
						final  int userId = jsonObject.getInt("userId");
						 bindDialog = new AlertDialog.Builder(BindInvitorActivity.this)
							.setMessage(jsonObject.getString("message"))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The bind request starts before the dialog is dismissed;
									// bindDialog holds the dialog built for the latest query
									// reply.
									bindUser(userId);
									bindDialog.dismiss();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									bindDialog.dismiss();
								}
							})
							.create();
						bindDialog.show();
						
					}else {
						CommonUtils.showToastMessage(jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void bindUser(int userId) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("invitationUserId", myapplication.loginUser.getUser_id());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 请求服务器前先编码
		String jsonData = RequestEncoder.encode(jsonObject.toString());
		ApiClient.getApiService().bindInviter(jsonData).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {

			@Override
			public void onFailure(Throwable e) {
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(BaseBean<Object> result) {
				
				try {
					// The bind reply is read by key in the same way as the query reply; its
					// message is toasted for any bindingType, and only type 1 closes the screen.
					JSONObject jsonObject = new JSONObject(CommonUtils.toJsonString(result));
					
					CommonUtils.showToastMessage(jsonObject.getString("message"));
					
					if (jsonObject.getInt("bindingType") == 1) {
						
						BindInvitorActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}
