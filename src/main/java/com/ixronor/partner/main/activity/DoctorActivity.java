/*
 * Hosts a WebView whose page is chosen by the "type" extra. Type 1, the default, asks the server
 * for a URL for the logged-in user and loads it. Type 2 loads a fixed page. initViews configures
 * the WebView before initData loads anything, and the back key walks the web history before
 * closing the screen.
 */
package com.ixronor.partner.main.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类说明：问医生
 *
 */
public class DoctorActivity extends BaseActivity {

	private WebView webView;
	private TextView titleView;

	@Override
	protected View createContentView() {
		return View.inflate(this, R.layout.activity_doctor, null);
	}

	@Override
	protected void initViews() {
		this.webView = (WebView) findViewById(R.id.webview);
		this.titleView = (TextView) findViewById(R.id.title_tv);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are enabled, and caching is off so every page is fetched
		// fresh.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading any URL containing "yindao". All
				// other links load inside the view.
				return url.contains("yindao");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
	}

	@Override
	protected void initData() {
		// A missing extra counts as 1. Values other than 1 and 2 leave the title unset and the
		// page blank.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			titleView.setText("问医生");
			MobclickAgent.onEvent(myapplication.getAppContext(), "ask");
			JSONObject requestObject = new JSONObject();
			try {
				// myapplication.loginUser must be set before this screen opens with type 1.
				requestObject.put("userId", myapplication.loginUser.getUser_id());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiClient.getApiService().getDoctorUrl(RequestEncoder.encode(requestObject.toString())).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {

				@Override
				public void onSuccess(BaseBean<Object> t) {
					// The whole response bean is serialised back to JSON and "chunyuRequestUrl" is
					// read from its top level. If that key is missing, a JSONException is logged
					// and nothing loads.
					String jsonString = CommonUtils.toJsonString(t);
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						String url = jsonObject.getString("chunyuRequestUrl");
						webView.loadUrl(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Completion and failure are ignored, so a failed request just leaves the page
				// blank.
				@Override
				public void onFinished() {

				}

				@Override
				public void onFailure(Throwable e) {


				}
			});

		} else if (type == 2) {
			MobclickAgent.onEvent(myapplication.getAppContext(), "viewDay");
			titleView.setText("老黄历");
			webView.loadUrl("http://m.huangli.com/");
		}

	}

	@Override
	protected void initListeners() {
		findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

}
