/*
 * Lets the user pick one occupation from a three-column grid of toggle buttons, or type one, and
 * returns the text to the caller. The option labels and the current value arrive as the intent
 * extras "occupation" and "occupationString". initData builds one CheckBox per label and
 * pre-checks each one whose label appears in the current value. Checking a box makes the edit
 * field hold exactly that label, and commit returns whatever the field contains.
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

public class OccupationActivity extends BaseActivity {

    private GridLayout gridLayout;
    private EditText inputEdit;
    private TextView backText, commitText;

    /**
     * The box most recently checked. Checking another box unchecks only this one.
     */
    private CheckBox selectedCheckBox;
    /**
     * Text last written by a checkbox change; typing in the edit field does not update it.
     */
    private String occupationText = "";

    /**
     * Stays true while boxes are pre-checked in initData, so those setChecked calls do not rewrite
     * the edit field.
     */
    private boolean initializing = true;
    private View rootView;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(this,R.layout.activity_occupation,null);
        return rootView;
    }

    @Override
    protected void initViews() {
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        inputEdit= (EditText) findViewById(R.id.advantage_edit);
        backText = (TextView) findViewById(R.id.back_tv);
        commitText = (TextView) findViewById(R.id.commit);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initData() {
        final ArrayList<String> advantages = getIntent().getStringArrayListExtra("occupation");
        occupationText = getIntent().getStringExtra("occupationString");
        inputEdit.setText(occupationText);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Usable width is the screen width minus 24dp, split three ways. On a 1080px screen where
        // 24dp is 72px, each box is (1080 - 72) / 3 = 336px wide; height is a fixed 200px.
        int screenWidth = outMetrics.widthPixels - AppContextUtils.dpToPx(24);
        for(int i=0;i<advantages.size();i++){
            final CheckBox mCb = new CheckBox(this);
            mCb.setText(advantages.get(i));
            mCb.setTextColor(getResources().getColorStateList(R.drawable.checkbox_advantage_textcolor_selector));
            mCb.setGravity(Gravity.CENTER);
            mCb.setButtonDrawable(null);
            mCb.setBackgroundResource(R.drawable.checkbox_advantage_selector);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height=200;
            params.width = screenWidth/3;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            // Only the middle column (i = 1, 4, 7, ...) gets side margins, which puts the gaps
            // between the three columns.
            if(i%3==1){
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            }
            mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(!initializing) {
                        if (b) {
                            // Unchecking the previous box runs this listener for it first, which
                            // strips its label from occupationText. The line below then overwrites
                            // the text with the new label, so anything typed is replaced.
                            if (selectedCheckBox != null) {
                                selectedCheckBox.setChecked(false);
                            }
                            selectedCheckBox = mCb;
                            occupationText = mCb.getText().toString();
                        } else {
                            // Unchecking removes the label wherever it occurs in the text.
                            occupationText = occupationText.replace(mCb.getText().toString(),"");
                        }
                        inputEdit.setText(occupationText);
                        inputEdit.setSelection(occupationText.length());
                    }
                }
            });
            if(!CommonUtils.isEmpty(occupationText)){
                // This is a substring match: every option whose label appears in the text starts
                // checked, and selectedCheckBox ends up as the last of them.
                if(occupationText.contains(advantages.get(i))) {
                    mCb.setChecked(true);
                    selectedCheckBox = mCb;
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
                // An empty field sets no result, so the caller gets the default result with no
                // extra; the screen closes either way.
                if(!strAdvantage.equals("")){
                    Intent intent = new Intent();
                    intent.putExtra("occupation",strAdvantage);
                    // The caller receives the text under the "occupation" key with result code
                    // 123.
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
