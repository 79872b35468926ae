/*
 * Builds and refreshes a user-center page that shows the signed-in user's profile, wallet balance,
 * invitation count and order badges, and opens the related screens when their rows are tapped.
 * createView binds every view field, and initData then attaches click handlers, so that order must
 * hold before any handler or refresh touches a view. Each time the page resumes or is unhidden, it
 * checks the shared myapplication.loginUser. If a user is set, it sends an encoded user-info
 * request off the main thread, and the callback updates the views and overwrites that shared user.
 * If not, the views are reset to logged-out placeholders.
 */
package com.ixronor.partner.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseFragment;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.order.activity.OrderListActivity;
import com.ixronor.partner.usercenter.activity.EditInformationActivity;
import com.ixronor.partner.usercenter.activity.InviteFriendsActivity;
import com.ixronor.partner.usercenter.activity.MyBanlanceActivity;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.SettingsActivity;
import com.ixronor.partner.usercenter.activity.SuggestionActivity;
import com.ixronor.partner.usercenter.bean.UserInfoBean;
import com.ixronor.partner.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserCenterFragment extends BaseFragment {

	/**
	 * Holds the subscription of the most recent user-info request so onDestroy can cancel it; each
	 * loadUserInfo call replaces it.
	 */
	private Subscription userInfoSubscription;

	private View rootView4;
	private RelativeLayout changeInfoLayout;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView wechatBindText;
	private TextView phoneText;
	private TextView moneyText;
	private TextView inviteCountText;
	private LinearLayout walletLayout;
	private LinearLayout invitationLayout;
	private LinearLayout waitPayLayout;
	private LinearLayout waitDeliveryLayout;
	private LinearLayout waitReceiveLayout;
	private LinearLayout rebackMoneyLayout;
	private LinearLayout mySpaceLayout;
	private LinearLayout myOrderLayout;
	private LinearLayout settingsLayout;
	private LinearLayout suggestionLayout;

	/**
	 * Red dot that is visible only when the server reports newly joined invitees.
	 */
	private ImageView newInvitationDot;

	/**
	 * The four order badges are hidden whenever their count is zero.
	 */
	private TextView payCountText;
	private TextView deliveryCountText;
	private TextView receiveCountText;
	private TextView returnCountText;

	private TextView profileInfoText;

	/**
	 * Resets the identity, wallet and invitation views to placeholder text and the default avatar,
	 * and hides the order row. The four order count badges keep whatever they last showed.
	 */
	private void showLoggedOutState() {
		newInvitationDot.setVisibility(View.INVISIBLE);
		myOrderLayout.setVisibility(View.GONE);
		nameText.setText("未登录");
		wechatBindText.setText("未认证");
		phoneText.setText("未认证");
		headImage.setImageResource(R.drawable.userheadimg_default);
		profileInfoText.setText("");
		moneyText.setText("0");
		inviteCountText.setText("0");
	}

	@Override
	public View createView() {
		// Inflated with no parent, so the layout's root layout params are not applied against a
		// container.
		rootView4 = View.inflate(getContext(), R.layout.activity_user_center, null);

		changeInfoLayout = (RelativeLayout) rootView4.findViewById(R.id.change_information);
		headImage = (CircleImageView) rootView4.findViewById(R.id.head_img);
		nameText = (TextView) rootView4.findViewById(R.id.name_tv);
		wechatBindText = (TextView) rootView4.findViewById(R.id.bind_wechat);
		phoneText = (TextView) rootView4.findViewById(R.id.cellphine_textView3);
		moneyText = (TextView) rootView4.findViewById(R.id.my_money_tv);
		inviteCountText = (TextView) rootView4.findViewById(R.id.my_invate_tv);
		walletLayout = (LinearLayout) rootView4.findViewById(R.id.my_wallet);
		invitationLayout = (LinearLayout) rootView4.findViewById(R.id.my_invation);
		myOrderLayout = (LinearLayout) rootView4.findViewById(R.id.my_order_tv);
		waitPayLayout = (LinearLayout) rootView4.findViewById(R.id.wait_pay);
		waitDeliveryLayout = (LinearLayout) rootView4.findViewById(R.id.wait_delivery);
		waitReceiveLayout = (LinearLayout) rootView4.findViewById(R.id.wait_shouhuo);
		rebackMoneyLayout = (LinearLayout) rootView4.findViewById(R.id.reback_money);
		mySpaceLayout = (LinearLayout) rootView4.findViewById(R.id.my_space);
		settingsLayout = (LinearLayout) rootView4.findViewById(R.id.settings);
		suggestionLayout = (LinearLayout) rootView4.findViewById(R.id.suggestion_linear);

		payCountText = (TextView) rootView4.findViewById(R.id.pay_count);
		deliveryCountText = (TextView) rootView4.findViewById(R.id.fahuo_count);
		receiveCountText = (TextView) rootView4.findViewById(R.id.shouhuo_count);
		returnCountText = (TextView) rootView4.findViewById(R.id.tuikuan_count);

		newInvitationDot = (ImageView) rootView4.findViewById(R.id.circle_red);

		profileInfoText = (TextView) rootView4.findViewById(R.id.textView);
		return rootView4;
	}

	@Override
	public void initData() {
		// Each handler checks isLoggedIn at click time rather than at bind time, so a user who
		// logs in later can use these rows without rebinding. A failed check shows the login
		// dialog instead of navigating.
		changeInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), EditInformationActivity.class));
				}
			}
		});

		walletLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), MyBanlanceActivity.class));
				}
			}
		});

		invitationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), InviteFriendsActivity.class));
				}
			}
		});

		mySpaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), MySpaceActivity.class));
				}
			}
		});


		myOrderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), OrderListActivity.class));
				}
			}
		});


		waitPayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					Intent intent = new Intent(getContext(), OrderListActivity.class);
					// The ordertype extra selects a filtered order list: 1 to 4 for the pay,
					// delivery, receive and return rows. The plain order row passes no extra.
					intent.putExtra("ordertype", 1);
					startActivity(intent);
				}
			}
		});

		waitDeliveryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					Intent intent = new Intent(getContext(), OrderListActivity.class);
					intent.putExtra("ordertype", 2);
					startActivity(intent);
				}
			}
		});

		waitReceiveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					Intent intent = new Intent(getContext(), OrderListActivity.class);
					intent.putExtra("ordertype", 3);
					startActivity(intent);
				}
			}
		});

		rebackMoneyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					isLoggedIn();
					Intent intent = new Intent(getContext(), OrderListActivity.class);
					intent.putExtra("ordertype", 4);
					startActivity(intent);
				}
			}
		});

		settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), SettingsActivity.class));
				}
			}
		});

		suggestionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoggedIn()) {
					startActivity(new Intent(getContext(), SuggestionActivity.class));
				}
			}
		});
	}

	/**
	 * Builds the request on the calling thread, runs the network call on the io scheduler, and
	 * delivers the result on the main thread, which lets userInfoCallback touch views directly.
	 */
	private void loadUserInfo() {
		userInfoSubscription = ApiClient.getApiService()
				.getUserInfo(buildUserInfoRequest())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(userInfoCallback);
	}

	/**
	 * Reads myapplication.loginUser without a null check, so callers call it only after confirming
	 * a user is set. The JSON carries userId and appVersion and is passed through RequestEncoder
	 * before sending.
	 */
	private String buildUserInfoRequest() {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", myapplication.loginUser.getUser_id());
			object.put("appVersion", CommonUtils.getVersionName(getContext()));
		} catch (JSONException e) {
			// A JSONException is only printed, and the request is still encoded from whatever
			// fields were added.
			e.printStackTrace();
		}
		return RequestEncoder.encode(object.toString());
	}

	/**
	 * A single callback instance is passed to every subscribe call made by loadUserInfo.
	 */
	private BaseSubscriber<BaseBean<String>> userInfoCallback = new BaseSubscriber<BaseBean<String>>() {
		@Override
		public void onFinished() {
		}

		@Override
		public void onFailure(Throwable e) {
		}

		@Override
		public void onSuccess(BaseBean<String> bean) {
			String data = bean.getData();
			Gson gson = new Gson();
			// The payload arrives encoded and must be decoded before Gson can parse it into
			// UserInfoBean.
			data = RequestEncoder.decode(data);
			UserInfoBean userInfoBean = gson.fromJson(data, UserInfoBean.class);
			// A null parse result skips every view update, so the page keeps its previous
			// contents.
			if (userInfoBean != null) {
				LoginBean login = userInfoBean.getUser();
				if (login != null) {
					// Replaces the shared login user and persists it, so later isLoggedIn checks
					// and other readers see the refreshed profile.
					myapplication.loginUser = login;
					LoginInfoStore.saveLoginInfo(getContext(), login);
					Glide.with(getContext())
							.load(login.getUser_head_portrait())
							.asBitmap()
							.centerCrop()
							.into(headImage);
					// Any positive count of new invitees shows the dot, and zero hides it without
					// collapsing its space.
					if (userInfoBean.getNewJoinInvitationUserCount() > 0) {
						newInvitationDot.setVisibility(View.VISIBLE);
					} else {
						newInvitationDot.setVisibility(View.INVISIBLE);
					}
					// GONE removes the order row from layout entirely when the user has no orders.
					if (userInfoBean.getMyOrderCount() > 0) {
						myOrderLayout.setVisibility(View.VISIBLE);
					} else {
						myOrderLayout.setVisibility(View.GONE);
					}
					if (userInfoBean.getPendingPaymentCount() != 0) {
						payCountText.setVisibility(View.VISIBLE);
						// Concatenating with an empty string turns the int count into text for the
						// badge.
						payCountText.setText("" + userInfoBean.getPendingPaymentCount());
					} else {
						payCountText.setVisibility(View.GONE);
					}
					if (userInfoBean.getPendingDeliveryCount() != 0) {
						deliveryCountText.setVisibility(View.VISIBLE);
						deliveryCountText.setText("" + userInfoBean.getPendingDeliveryCount());
					} else {
						deliveryCountText.setVisibility(View.GONE);
					}
					if (userInfoBean.getGoodsToBeReceivedCount() != 0) {
						receiveCountText.setVisibility(View.VISIBLE);
						receiveCountText.setText("" + userInfoBean.getGoodsToBeReceivedCount());
					} else {
						receiveCountText.setVisibility(View.GONE);
					}
					if (userInfoBean.getInReturnCount() != 0) {
						returnCountText.setVisibility(View.VISIBLE);
						returnCountText.setText("" + userInfoBean.getInReturnCount());
					} else {
						returnCountText.setVisibility(View.GONE);
					}


					nameText.setText(login.getUser_name());
					// A non-empty WeChat key marks the account as verified, while null or an empty
					// string shows the placeholder.
					if (login.getWe_chat_key() != null && !login.getWe_chat_key().equals("")) {
						wechatBindText.setText("已认证");
					} else {
						wechatBindText.setText("未认证");
					}
					// Shows the phone number itself when present, and the placeholder when it is
					// null or empty.
					if (login.getUser_phone() != null && !login.getUser_phone().equals("")) {
						phoneText.setText(login.getUser_phone());
					} else {
						phoneText.setText("未认证");
					}
				}
				// The wallet is applied even when the user object is null. A null wallet leaves
				// the balance text unchanged, and a null balance shows "0".
				UserInfoBean.MyWallet wallet = userInfoBean.getMyWallet();
				if (wallet != null) {
					if (wallet.getBalance() != null) {
						moneyText.setText(CommonUtils.trimTrailingZeros(wallet.getBalance()));
					} else {
						moneyText.setText("0");
					}
				}
				// Written on every successful parse, regardless of whether user or wallet data was
				// present.
				inviteCountText.setText("" + userInfoBean.getInvitationUserCount());

				// Summary line: city, sex and birth year joined by "·"
				String profileText = "";
				// Joins the non-empty parts with "·", adding the separator only once something
				// precedes it. For example, an empty city, a sex value and a birthday give the
				// sex, then "·", then the birth year followed by "年生".
				if (login != null) {
				if (!CommonUtils.isEmpty(login.getCity())) {
					profileText += login.getCity();
				}
				if (!CommonUtils.isEmpty(login.getUser_sex())) {
					if (CommonUtils.isEmpty(profileText)) {
						profileText += login.getUser_sex();
					} else {
						profileText += "·" + login.getUser_sex();
					}
				}
				if (!CommonUtils.isEmpty(login.getMy_birthday())) {
					if (CommonUtils.isEmpty(profileText)) {
						// split("-")[0] keeps only the text before the first hyphen, so a birthday
						// in year-month-day form contributes just its year. Without a hyphen, the
						// whole value is used.
						profileText += login.getMy_birthday().split("-")[0] + "年生";
					} else {
						profileText += "·" + login.getMy_birthday().split("-")[0] + "年生";
					}
				}
				}
				// When the user object is null, the summary is cleared to an empty string.
				profileInfoText.setText(profileText);
			}

		}
	};

	@Override
	public void onDestroy() {
		// Cancels any in-flight user-info request before the fragment is torn down, so the
		// callback does not update views afterwards.
		unsubscribeSafely(userInfoSubscription);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Refreshes on every resume, so edits made in the screens opened from this page appear
		// when the user returns.
		if (myapplication.loginUser != null) {
			loadUserInfo();
		} else {
			showLoggedOutState();
		}

		super.onResume();
	}

	/**
	 * Returns false when no user is set, and in that case also shows the login dialog as a side
	 * effect. A caller therefore needs no prompt of its own.
	 */
	private boolean isLoggedIn() {
		boolean isLoggedIn = true;
		if (myapplication.loginUser == null) {
			isLoggedIn = false;
			ShareUtils.showLoginDialog(getContext());
		}
		return isLoggedIn;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Show and hide transactions do not trigger onResume, so the same refresh is repeated here
		// when the fragment becomes visible again.
		if (!hidden) {
			if (myapplication.loginUser != null) {
				loadUserInfo();
			} else {
				showLoggedOutState();
			}
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass and add no behaviour.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}
}
