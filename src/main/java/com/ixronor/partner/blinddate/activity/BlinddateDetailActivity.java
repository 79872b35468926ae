/*
 * Shows the details of one marriage-seeking post. Each time the screen resumes, the id from the
 * "marryid" extra and the logged-in user's id go to the detail endpoint. The decoded response
 * fills the profile text views, a photo pager with radio-button indicators, and the answer
 * button's label. A Handler runs a carousel that advances the pager every 3 seconds while there is
 * more than one photo; it is cancelled before each reload and on destroy. The answer and share
 * buttons act on the post from the latest response and do nothing until one has arrived. photoUrls
 * is shared between the response handler and the pager's full-screen image browser.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.blinddate.bean.BlinddateDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 相亲列表详情界面
 */
public class BlinddateDetailActivity extends BaseActivity {

    /**
     * 我的求偶id
     */
    private int marryId;
    /**
     * Whole decoded response. When the post has no phone number, its recruitment type (1 or 2)
     * decides what the answer button does.
     */
    private BlinddateDetailBean detailBean;
    /**
     * Post taken from detailBean. It stays null until the first successful load, and both click
     * handlers check for that.
     */
    private BlinddateBean.MyMarriageSeeking mySeeking;

    private View rootView;

    private ImageView cancelView;

    private RadioGroup indicatorGroup;
    /**
     * One button per photo, rebuilt on every load. The page listener and the carousel index into
     * it by page position, so its length must match the adapter's count.
     */
    private RadioButton[] indicators;

    private ViewPager photoPager;

    public ImageView shareView;

    public TextView typeView;

    public TextView marriedView;

    public ImageView carIcon;

    public ImageView houseIcon;

    public TextView birthdayView;

    public TextView measurementsView;

    public TextView educationView;

    public TextView professionView;

    public TextView monthIncomeView;

    public LinearLayout monthIncomeLayout;

    public TextView familyMemberView;

    public LinearLayout familyMemberLayout;

    public TextView descriptionView;

    public TextView nameView;

    public TextView timeView;

    public TextView requirementView;

    public TextView answerView;

    /**
     * Taken from the "type" extra. A value of 1 hides the answer button at start-up; any other
     * value, including the default 0, shows it.
     */
    private int type;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(this, R.layout.activity_blinddate_detail, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        cancelView = (ImageView) findViewById(R.id.cancel_img);
        indicatorGroup = (RadioGroup) findViewById(R.id.radiogroup);
        photoPager = (ViewPager) findViewById(R.id.photo_viewpager);
        shareView = (ImageView) findViewById(R.id.blinddate_share);
        typeView = (TextView) findViewById(R.id.blinddate_type);
        marriedView = (TextView) findViewById(R.id.blinddate_marraied);
        carIcon = (ImageView) findViewById(R.id.blinddate_car);
        houseIcon = (ImageView) findViewById(R.id.blinddate_house);
        birthdayView = (TextView) findViewById(R.id.blinddate_birthday);
        measurementsView = (TextView) findViewById(R.id.blinddate_measurements);
        descriptionView = (TextView) findViewById(R.id.blinddate_description);
        educationView = (TextView) findViewById(R.id.blinddate_education);
        professionView = (TextView) findViewById(R.id.blinddate_professionnal);
        monthIncomeView = (TextView) findViewById(R.id.blinddate_monthincome);
        monthIncomeLayout = (LinearLayout) findViewById(R.id.blinddate_monthincome_linear);
        familyMemberView = (TextView) findViewById(R.id.blinddate_family_member);
        familyMemberLayout = (LinearLayout) findViewById(R.id.blinddate_family_member_linear);
        requirementView = (TextView) findViewById(R.id.blinddate_requstion);
        nameView = (TextView) findViewById(R.id.blinddate_name_tv);
        timeView = (TextView) findViewById(R.id.blinddate_time_tv);
        answerView = (TextView) findViewById(R.id.blinddate_answer);
    }

    @Override
    protected void initData() {
        // A missing extra yields 0 as the post id.
        marryId = getIntent().getIntExtra("marryid", 0);
        type = getIntent().getIntExtra("type",0);
        // answerView must already have been found by initViews before this runs.
        if(type ==1){
            answerView.setVisibility(View.GONE);
        }else {
            answerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The post is fetched here rather than in initData so that it is loaded again whenever the
        // user comes back, for example from AnswerSeekActivity.
        loadSeekingDetail();
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator and currentPage in step with the pager, both for swipes and
                // for the carousel's setCurrentItem calls. currentPage is the index the image
                // browser opens at.
                indicators[position].setChecked(true);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches mirror the labels set in onSuccess. Send type "1" with a phone
                // number, or any other send type, opens the call dialog (联系). Send type "1"
                // without a phone number opens AnswerSeekActivity when the recruitment type is 1
                // (应征), or shows an already-answered toast when it is 2 (已应征).
                if (mySeeking == null) return;
                if (mySeeking.getSend_type().equals("1")) {
                    if (!CommonUtils.isEmpty(mySeeking.getPhone_number())) {
                        CallDialogUtils.showPhoneDialogWithRecord(BlinddateDetailActivity.this, mySeeking.getPhone_number(), mySeeking.getMy_marriage_seeking_id(), 1);
                    } else {
                        if (detailBean.getRecruitmentType() == 1) {
                            Intent intent = new Intent(BlinddateDetailActivity.this, AnswerSeekActivity.class);
                            // Passes the same post id on under the same extra key this screen was
                            // started with.
                            intent.putExtra("marryid", marryId);
                            startActivity(intent);
                        } else if (detailBean.getRecruitmentType() == 2) {
                            CommonUtils.showToast(BlinddateDetailActivity.this, "你已应征");
                        }
                    }
                } else {
                    CallDialogUtils.showPhoneDialogWithRecord(BlinddateDetailActivity.this, mySeeking.getPhone_number(), mySeeking.getMy_marriage_seeking_id(), 1);
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mySeeking == null) return;
                // Opens the share popup over the root view for the post from the latest response.
                ShareUtils.showSharePopup(rootView,mySeeking,BlinddateDetailActivity.this,0);
            }
        });
    }


    /**
     * 获取求偶详情
     */
    private void loadSeekingDetail() {
        // The request body holds the post id and the logged-in user's id and is encoded by
        // RequestEncoder before sending. A JSONException is only printed, so the request still
        // goes out with whichever keys were added.
        final JSONObject object = new JSONObject();
        try {
            object.put("myMarriageSeekingId", marryId);
            object.put("myUserId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The call runs on the io scheduler and the callbacks on the main thread, so onSuccess can
        // touch views directly. Failures are ignored, and the screen keeps its last content.
        ApiClient.getApiService().getBlinddateDetail(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> o) {
                        // The generic body is serialised back to JSON, then parsed with Gson into
                        // the typed detail bean.
                        String jsonString = CommonUtils.toJsonString(o);

                        Gson gson = new Gson();
                        detailBean = gson.fromJson(jsonString, BlinddateDetailBean.class);
                        mySeeking = detailBean.getMyMarriageSeeking();

                        // Indicators are built before the adapter is set, so that indicators has
                        // an entry for every page the pager can select.
                        buildIndicators();
                        photoPager.setAdapter(new PhotoPagerAdapter(BlinddateDetailActivity.this, mySeeking.getMarriageSeekingUserPhoto()));

                        // A pending carousel message is removed before a new one may be sent. This
                        // keeps a single 3-second loop even though this code runs on every resume.
                        slideHandler.removeMessages(1);
                        if (mySeeking.getMarriageSeekingUserPhoto().size() > 1)
                            slideHandler.sendEmptyMessageDelayed(1, 3000);

                        // photoUrls is refilled in page order, so index currentPage in the image
                        // browser matches the photo that was tapped.
                        photoUrls.clear();
                        for (int i = 0; i < mySeeking.getMarriageSeekingUserPhoto().size(); i++) {
                            photoUrls.add(mySeeking.getMarriageSeekingUserPhoto().get(i).getUser_compress_photo_url());
                        }

                        // Only the text before the first middle dot is shown; if there is no dot,
                        // the whole name is shown.
                        String[] arr = mySeeking.getMatchmaking_type_name().split("·");
                        typeView.setText(arr[0]);
                        timeView.setText(DateUtils.formatShortMonthDay(mySeeking.getEstablish_time()));
                        marriedView.setText("(" + mySeeking.getMarital_status() + ")");
                        // Codes 1 and 2 pick the has-car or no-car icon, and 3 hides the icon; any
                        // other value leaves it as it was.
                        switch (mySeeking.getWhether_have_car()) {
                            case 1:
                                carIcon.setImageResource(R.drawable.blinddate_havecar);
                                break;
                            case 2:
                                carIcon.setImageResource(R.drawable.blinddate_nocar);
                                break;
                            case 3:
                                carIcon.setVisibility(View.GONE);
                                break;
                        }

                        // Same 1/2/3 coding as the car field, applied to the house icon.
                        switch (mySeeking.getWhether_have_room()) {
                            case 1:
                                houseIcon.setImageResource(R.drawable.blinddate_havehouse);
                                break;
                            case 2:
                                houseIcon.setImageResource(R.drawable.blinddate_nohouse);
                                break;
                            case 3:
                                houseIcon.setVisibility(View.GONE);
                                break;
                        }
                        birthdayView.setText(mySeeking.getParticular_year() + "年");
                        // Example: sex 女, stature 165 and weight 50 give 女·165cm·50kg.
                        measurementsView.setText(mySeeking.getSex() + "·" + mySeeking.getStature() + "cm·" + mySeeking.getWeight() + "kg");
                        // ASCII commas become full-width commas and a full stop is appended, so
                        // a,b becomes a，b。.
                        descriptionView.setText(mySeeking.getAdvantage().replace(",", "，") + "。");


                        // Education and registered residence are combined. With both present the
                        // result is education·residence户口; with only the residence it is the
                        // residence alone; with only education it is education alone; with neither
                        // the view is hidden.
                        String educationStr = "";
                        if (mySeeking.getEducation() != null)
                            educationStr = mySeeking.getEducation();

                        if (!CommonUtils.isEmpty(mySeeking.getCensus_register())) {
                            if (!educationStr.equals(""))
                                educationStr += "·" + mySeeking.getCensus_register() + "户口";
                            else
                                educationStr = mySeeking.getCensus_register();
                        }
                        if (educationStr.equals(""))
                            educationView.setVisibility(View.GONE);
                        else
                            educationView.setText(educationStr);

                        // An empty occupation leaves the view's text unchanged.
                        if (!CommonUtils.isEmpty(mySeeking.getOccupation())) {
                            String occuStr = "职业：" + mySeeking.getOccupation();
                            professionView.setText(occuStr);
                        }

                        // The income row is hidden when income is empty, is the 不公开 (not public)
                        // marker, or is "0".
                        if (!CommonUtils.isEmpty(mySeeking.getMonthly_income()) && !mySeeking.getMonthly_income().equals("不公开") && !mySeeking.getMonthly_income().equals("0")) {
                            monthIncomeLayout.setVisibility(View.VISIBLE);
                            String incomeStr = "月入：" + mySeeking.getMonthly_income();
                            monthIncomeView.setText(incomeStr);
                        } else
                            monthIncomeLayout.setVisibility(View.GONE);

                        // The family row follows the same rule without the "0" case, and its
                        // commas are made full-width.
                        if(!CommonUtils.isEmpty(mySeeking.getMember_of_family())&&!mySeeking.getMember_of_family().equals("不公开")){
                            familyMemberLayout.setVisibility(View.VISIBLE);
                            String memberStr = "家有：" + mySeeking.getMember_of_family().replace(",", "，");
                            familyMemberView.setText(memberStr);
                        }else
                            familyMemberLayout.setVisibility(View.GONE);

                        // The requirements sentence is built only when the post carries
                        // mate-selection data. Its fields are joined as they come, and any other
                        // requirements are appended as a second sentence.
                        BlinddateBean.MateSelection match = mySeeking.getMateSelection();
                        if (match != null) {
                            String matchStr = "要求：出生年份" + match.getParticular_year()
                                    + "，学历" + match.getEducation()
                                    + "，身高" + match.getStature() + "，户籍" + match.getCensus_register() + "。";
                            if (!CommonUtils.isEmpty(match.getOther_requirements())) {
                                matchStr += match.getOther_requirements().replace(",", "，") + "。";
                            }
                            requirementView.setText(matchStr);
                        }

                        // Hides the answer button when the logged-in user is the post's author,
                        // whatever the type extra said.
                        if(myapplication.loginUser.getUser_id() == mySeeking.getUser_id()){
                            answerView.setVisibility(View.GONE);
                        }

                        // Send type "1" shows the user name. Any other value shows the send type
                        // wrapped in # marks, and the label reads 联系.
                        if (mySeeking.getSend_type().equals("1")) {
                            nameView.setText(mySeeking.getUser_name());
                            if (!CommonUtils.isEmpty(mySeeking.getPhone_number())) {
                                answerView.setText("联系");
                            } else {
                                if (detailBean.getRecruitmentType() == 1) {
                                    answerView.setText("应征");
                                } else if (detailBean.getRecruitmentType() == 2) {
                                    answerView.setText("已应征");
                                }
                            }
                        } else {
                            nameView.setText("#" + mySeeking.getSend_type() + "#");
                            answerView.setText("联系");
                        }

                    }
                });

    }


    /**
     * Page last reported by onPageSelected. It starts at 0 and is the start index passed to the
     * image browser.
     */
    private int currentPage = 0;

    /**
     * 构建指示器
     */
    private void buildIndicators() {
        // Old buttons are removed first because this runs on every reload.
        indicatorGroup.removeAllViews();
        indicators = new RadioButton[mySeeking.getMarriageSeekingUserPhoto().size()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new RadioButton(this);
            // Size and margins are raw pixel values: 40 by 8, with 10 on each side.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(40, 8);
            params.setMargins(10, 0, 10, 0);
            indicators[i].setLayoutParams(params);
            // The transparent button drawable leaves only the selector background, so the checked
            // state shows through that background.
            indicators[i].setButtonDrawable(android.R.color.transparent);
            indicators[i].setBackgroundResource(R.drawable.selector_radiobtn);
            // Copy of the loop index captured by the click listener, which jumps the pager to this
            // photo.
            final int a = i;
            indicators[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPager.setCurrentItem(a);
                }
            });
            indicatorGroup.addView(indicators[i]);
        }

        // The first dot is checked to match the pager's initial page; with no photos, nothing is
        // checked.
        if (indicators.length > 0)
            indicators[0].setChecked(true);
    }


    /**
     * Pre-inflates one card view per photo and returns the same view for a position each time it
     * is instantiated. It reads the activity's currentPage and photoUrls when a photo is tapped.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<>();
        private ArrayList<BlinddateBean.MarriageSeekingUserPhoto> photos;
        private Context context;

        public PhotoPagerAdapter(Context context, ArrayList<BlinddateBean.MarriageSeekingUserPhoto> photos) {
            this.context = context;
            this.photos = photos;
            // The loop runs photos.size() times, so views holds one entry per photo, indexed from
            // 0 in instantiateItem.
            for (int i = 1; i <= photos.size(); i++) {
                views.add(View.inflate(context, R.layout.marrydetail_card_item, null));
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view from the container but keeps it in views, so the same view
            // can be added again later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            ImageView rootView = (ImageView) view.findViewById(R.id.rootview);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens at currentPage rather than at this item's position; the two match once
                    // the tapped page has been selected.
                    new ImageBrowser(BlinddateDetailActivity.this, photoUrls, currentPage).show();
                }
            });
            // The photo is loaded as a bitmap and centre-cropped to fill the card.
            Glide.with(context).load(photos.get(position).getUser_compress_photo_url()).asBitmap().centerCrop().into(rootView);
            container.addView(view);
            return view;
        }
    }

    /**
     * Carousel step: message 1 moves to the next page and wraps around. With 3 photos, page 2 goes
     * to (2 + 1) % 3 = 0. The message then reschedules itself 3 seconds later, so the loop runs
     * until message 1 is removed.
     */
    private Handler slideHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /**进行轮播**/
                    int current = photoPager.getCurrentItem();
                    photoPager.setCurrentItem((current + 1) % indicators.length);
                    // The indicator is also checked here; onPageSelected checks the same one when
                    // the page changes.
                    indicators[(current + 1) % indicators.length].setChecked(true);
                    slideHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
            // Default dispatch still runs afterwards, so posted Runnables and handleMessage are
            // handled as usual.
            super.dispatchMessage(msg);
        }
    };

    /**
     * Compressed photo URLs in page order. onSuccess fills it, and the image browser reads it.
     */
    private List<String> photoUrls = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the self-rescheduling message so the carousel stops once the screen is gone.
        slideHandler.removeMessages(1);
    }
}
