/*
 * Lets the user pick up to eight advantage tags from a three-column grid of check boxes while
 * keeping a free-text field in step with the choices. initData builds one check box per entry of
 * the "advantage" list extra and pre-checks each box whose label appears in the "advantageString"
 * extra. Each box gets a listener that adds or removes its label in the edit text, and all
 * listeners share firstLoad, checkedCount and lastChecked. The commit button hands the edited text
 * back to the caller as the activity result.
 */
package com.ixronor.partner.blinddate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.base.BaseActivity;

import java.util.ArrayList;

public class AdvantageActivity extends BaseActivity {

    private TextView backTv, commitTv;
    private GridLayout gridLayout;
    private EditText advantageEdit;
    /**
     * Mirrors the edit text; each listener reads the edit text back into it before changing it, so
     * text the user typed by hand is kept.
     */
    private String advantageText = "";
    /**
     * Number of boxes counted as checked; new selections are capped at eight.
     */
    private int checkedCount = 0;
    /**
     * Most recently checked box, which is the one swapped out when a box is checked at the cap.
     */
    private CheckBox lastChecked;

    /**
     * True while initData pre-checks boxes, so those setChecked calls skip the listener's text
     * editing.
     */
    private boolean firstLoad = true;
    private View contentView;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        contentView = View.inflate(this, R.layout.activity_advantage, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        advantageEdit = (EditText) findViewById(R.id.advantage_edit);
        backTv = (TextView) findViewById(R.id.back_tv);
        commitTv = (TextView) findViewById(R.id.commit);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initData() {
        ArrayList<String> advantageList = getIntent().getStringArrayListExtra("advantage");
        advantageText = getIntent().getStringExtra("advantageString");
        // Commas become spaces and the full stop is dropped, so labels sit space-separated; the
        // leading space lets the first label also match the space-plus-label pattern that
        // unchecking removes, e.g. "A,B" becomes " A B".
        advantageText = " " + advantageText.replace(",", " ").replace("。", "");
        advantageEdit.setText(advantageText);

        WindowManager wm = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Usable width is the screen width less 24dp, split evenly into three columns below.
        int width = displayMetrics.widthPixels - AppContextUtils.dpToPx(24);
        for(int i = 0; i < advantageList.size(); i ++){
            final CheckBox cb = new CheckBox(this);
            cb.setText(advantageList.get(i));
            cb.setTextColor(getResources().getColorStateList(R.drawable.checkbox_advantage_textcolor_selector));
            cb.setGravity(Gravity.CENTER);
            cb.setButtonDrawable(null);
            cb.setBackgroundResource(R.drawable.checkbox_advantage_selector);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = 200;
            params.width = width / 3;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            // Only the middle column gets left and right margins, leaving a gap on each side of
            // it.
            if(i % 3 == 1){
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!firstLoad) {
                        advantageText = advantageEdit.getText().toString();
                        if (isChecked) {//选中
                            // Below the cap the label is appended unless the text already contains
                            // it; this is a substring check, so a label inside a longer word
                            // counts as present.
                            if (checkedCount < 8) {
                                checkedCount++;
                                if (!advantageText.contains(cb.getText().toString())) {
                                    advantageText += " " + cb.getText().toString();
                                }
                                lastChecked = cb;
                            } else {
                                // At the cap the last checked label is swapped in place for this
                                // one. Unchecking lastChecked reruns this listener for that box,
                                // which decrements the count and rewrites the text, and the
                                // increment here restores it, so the count goes 8, 7, 8.
                                if (lastChecked != null) {
                                    advantageText = advantageText.replace(lastChecked.getText().toString(), cb.getText().toString());
                                    advantageEdit.setText(advantageText);
                                    lastChecked.setChecked(false);
                                    lastChecked = cb;
                                    checkedCount++;
                                }
                            }

                        } else {//未选中
                            // Removes the label together with its leading space; a label typed
                            // without a leading space stays in the text.
                            checkedCount--;
                            advantageText = advantageText.replace(" " + cb.getText().toString(), "");
                        }
                        advantageEdit.setText(advantageText);
                        // Keeps the cursor at the end of the rewritten text.
                        advantageEdit.setSelection(advantageText.length());
                    }
                }
            });

            // firstLoad is still true here, so this setChecked does not run the listener's text
            // editing.
            if(!CommonUtils.isEmpty(advantageText) && advantageText.contains(advantageList.get(i))){
                checkedCount++;
                cb.setChecked(true);
                lastChecked = cb;
            }
            gridLayout.addView(cb, params);
        }
        firstLoad = false;
    }

    @Override
    protected void initListeners() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String advantageStr = advantageEdit.getText().toString();
                // An empty field leaves the result unset, so the caller receives no data.
                if(!advantageStr.equals("")){
                    Intent intent = new Intent();
                    intent.putExtra("advantage", advantageStr);
                    setResult(123, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
