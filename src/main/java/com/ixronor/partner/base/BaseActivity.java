/*
 * Base for the app's activities: onCreate registers the instance in shared static state, wraps the
 * subclass view in a common container with a loading overlay, then calls the four abstract hooks
 * in a fixed order. It also hides the keyboard on touches and on finish, forwards resume and pause
 * to MobclickAgent, releases one stored subscription on destroy, and applies a user font scale
 * kept in the "fontsize" preferences. setFontSize writes that scale, setTheme re-applies it, and a
 * focus check rebuilds the activity when the live configuration differs from it.
 */
package com.ixronor.partner.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;

public abstract class BaseActivity extends AppCompatActivity {

    private String className;
    protected final String tag = this.getClass().getSimpleName();
    private InputMethodManager inputMethodManager;
    public Subscription subscription;
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig.currentActivity points to the most recently created BaseActivity;
        // BaseSubscriber uses it to hide the loading overlay.
        AppConfig.currentActivity = this;

        className = this.getClass().getSimpleName();
        // The map is keyed by simple class name, so a second instance of the same class replaces
        // the first entry.
        myapplication.activityMap.put(className, this);
        myapplication.windowManager = getWindowManager();
        // Window features must be requested before setContentView, which would otherwise throw, so
        // these calls stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.base_container_activity);
        touchInputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        setupTouchToHideKeyboard();
        LinearLayout container = (LinearLayout) findViewById(R.id.base_container);
        // The subclass view is added before the hooks run, so initViews can look up its child
        // views; the hooks then run as initViews, initListeners, initData.
        container.addView(createContentView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingmore);
        initViews();
        initListeners();
        initData();
    }

    /**
     * Calls handleMessage directly rather than posting a message, so the overlay changes
     * synchronously on the calling thread; what 1 shows it and 2 hides it.
     */
    public void showLoading() {
        try {
            Message msg = new Message();
            msg.what = 1;
            loadingHandler.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            Message msg = new Message();
            msg.what = 2;
            loadingHandler.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Handler loadingHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingLayout.getVisibility() == View.GONE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;
            }// end switch
        }
    };

    /**
     * Set in onCreate and used only by the touch listener; inputMethodManager is the separate,
     * lazily fetched manager used by the public keyboard helpers.
     */
    private InputMethodManager touchInputManager;

    private void setupTouchToHideKeyboard() {
        // Set up touch listener for non-text box views to hide keyboard.
        findViewById(R.id.base_container).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press closes the keyboard; returning false leaves the event
                // unconsumed, so normal touch handling continues.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        touchInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With exactly one fragment back-stack entry, Back finishes the activity instead of
        // popping that last entry.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract View createContentView();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    public void unsubscribeSafely(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    public void hideSoftInput() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        // Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or no view
        // has focus, since there is then no token to pass.
        if ((this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) && getWindow().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideKeyboard(View view) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void finish() {
        hideSoftInput();
        super.finish();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the single public subscription field is released here; any other subscription a
        // subclass holds must be released by that subclass.
        unsubscribeSafely(subscription);
        // The identity check keeps a destroyed older instance from removing the entry of a newer
        // instance of the same class.
        if (myapplication.activityMap.get(className) == this) {
            myapplication.activityMap.remove(className);
        }
        super.onDestroy();
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        // Applies the stored scale each time a theme is set, so the chosen font size reaches this
        // activity's resources.
        applyFontScale();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Configuration newConfig = getResources().getConfiguration();
            // Compares the live configuration with the stored value; for example, a stored 1.2
            // against a live 1.0 recreates the activity.
            if (newConfig.fontScale != getFontSize()) {
               recreate();
            }
        }
    }

    public void applyFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) getFontSize();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity drives sp text sizing, so it is recomputed from the new scale: a density
        // of 2.0 with a scale of 1.2 gives 2.4.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    public void setFontSize(double fontscale) {
        SharedPreferences prefs = getSharedPreferences("fontsize", 0);
        // commit writes synchronously, so the value is stored before recreate leads back to
        // getFontSize.
        prefs.edit().putFloat("size", (float) fontscale).commit();
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) fontscale;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        recreate();
    }

    public double getFontSize() {
        SharedPreferences prefs = getSharedPreferences("fontsize", 0);
        return prefs.getFloat("size", 1.0f);
    }
}
