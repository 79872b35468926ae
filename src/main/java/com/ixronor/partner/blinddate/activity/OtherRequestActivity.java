/*
 * Lets the user pick up to eight requirement tags from a three-column grid, or edit them as free
 * text, and returns the text to the caller. The labels arrive as the extra "otherrequest" and the
 * current comma-separated value as "otherrequestString". initData turns the commas into spaces,
 * builds one CheckBox per label and pre-checks those already in the text. Each later toggle
 * re-reads the edit field and adds or removes " label", keeping selectedCount and lastCheckBox in
 * step. Commit returns the field's contents.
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

public class OtherRequestActivity extends BaseActivity {
    private GridLayout gridLayout;
    private EditText inputEdit;
    private TextView backText,commitText;

    /**
     * Space-separated selection with each label preceded by one space, for example " a b".
     */
    private String requestText = "";
    /**
     * Most recently checked box; it is the one swapped out when a box is checked at the limit.
     */
    private CheckBox lastCheckBox;

    /**
     * Number of boxes counted as checked. Pre-checked boxes count too, and setup does not cap the
     * count at 8.
     */
    private int selectedCount = 0;
    private boolean initializing = true;
    private View rootView;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(this.getWindow());
        rootView = View.inflate(this, R.layout.activity_other_request, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        inputEdit=(EditText)findViewById(R.id.advantage_edit);
        backText = (TextView) findViewById(R.id.back_tv);
        commitText = (TextView) findViewById(R.id.commit);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initData() {
        final ArrayList<String> requests = getIntent().getStringArrayListExtra("otherrequest");
        requestText = getIntent().getStringExtra("otherrequestString");
        // Turns "a,b" into " a b" so every label, the first included, has the leading space that
        // the uncheck branch removes.
        requestText = " "+requestText.replace(","," ");
        inputEdit.setText(requestText);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels - AppContextUtils.dpToPx(24);
        for(int i=0;i<requests.size();i++){
            final CheckBox mCb = new CheckBox(this);
            mCb.setText(requests.get(i));
            mCb.setTextColor(getResources().getColorStateList(R.drawable.checkbox_advantage_textcolor_selector));
            mCb.setGravity(Gravity.CENTER);
            mCb.setButtonDrawable(null);
            mCb.setBackgroundResource(R.drawable.checkbox_advantage_selector);

            // Same grid layout as the occupation screen: each box is (screen width - 24dp) / 3
            // wide and a fixed 200px tall, and only the middle column gets side margins.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height=200;
            params.width = screenWidth/3;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            if(i%3==1){
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            }

            mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(!initializing) {
                        // Re-reading the field keeps any text the user typed since the last
                        // toggle.
                        requestText = inputEdit.getText().toString();
                        if (b) {
                            // Below the limit the label is appended once; a label already in the
                            // text, whether typed or pre-filled, is not added again.
                            if (selectedCount < 8) {
                                selectedCount++;
                                if (!requestText.contains(mCb.getText().toString()))
                                            requestText += " " + mCb.getText().toString();
                                lastCheckBox = mCb;
                            } else {
                                // at the limit: the new choice replaces the last one
                                if (lastCheckBox != null) {
                                    // With 8 counted, the new label takes the last box's place in
                                    // the text. Unchecking lastCheckBox then runs this listener
                                    // for that box, which drops selectedCount to 7, and the
                                    // increment below brings it back to 8.
                                    requestText = requestText.replace(lastCheckBox.getText().toString(), mCb.getText().toString());
                                    inputEdit.setText(requestText);
                                    lastCheckBox.setChecked(false);
                                    lastCheckBox = mCb;
                                    selectedCount++;
                                }
                            }

                        } else {
                            selectedCount--;
                            // Only " label" with its leading space is removed, which leaves the
                            // separators of the other labels in place.
                            requestText = requestText.replace(" "+mCb.getText().toString(),"");
                        }
                        inputEdit.setText(requestText);
                        inputEdit.setSelection(requestText.length());
                    }
                }
            });
            if(!CommonUtils.isEmpty(requestText)){
                if(requestText.contains(requests.get(i))){
                    // selectedCount is raised here by hand because initializing suppresses the
                    // listener that would otherwise count this box.
                    selectedCount++;
                    mCb.setChecked(true);
                    lastCheckBox = mCb;
                }
            }
            gridLayout.addView(mCb,params);
        }
        initializing = false;
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAdvantage = inputEdit.getText().toString();
                // An empty field sets no result. Otherwise the space-separated text goes back
                // under "otherrequest" with result code 123, and the screen closes in both cases.
                if(!strAdvantage.equals("")){
                    Intent intent = new Intent();
                    intent.putExtra("otherrequest",strAdvantage);
                    setResult(123,intent);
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
