/*
 * Fetches one HTML document from the server and shows it in a WebView. initData sends a JSON body
 * with umeditorTableType set to 1, encoded by RequestEncoder, on an IO thread and handles the
 * reply on the main thread. A null body leaves the page blank, and failures are ignored.
 */
package com.ixronor.partner.main.activity;

import android.view.View;
import android.webkit.WebView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProtocolActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_protocol, null);
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.potocol);
    }

    @Override
    protected void initData() {
        JSONObject object = new JSONObject();
        try {
            object.put("umeditorTableType", 1);
        } catch (JSONException e) {
        }

        ApiClient.getApiService().getProtocol(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {
                        if (stringBaseBean.getData()!=null){
                            // A null encoding makes loadData treat the string as plain markup
                            // rather than base64. The charset given in the MIME type decides how
                            // its non-ASCII text is read.
                            webView.loadData(stringBaseBean.getData(), "text/html; charset=UTF-8", null);
                        }
                    }
                });
    }

    @Override
    protected void initListeners() {

    }
}
