/*
 * Shows one commodity's detail page. It reads the commodity id, an optional share bitmap and a
 * share link from the launching Intent, fetches the detail through ApiClient, and fills in the
 * title, price, sales count and a vertical list of image, video and text blocks. The buy button
 * opens an order popup where the user picks a type and a quantity. Confirming posts a purchase
 * check, whose answer opens ConfirmOrderActivity, first routes through AddressManagerActivity, or
 * shows a message. Two more popups share the page or change the body text size, which is stored in
 * the "fontnewssize" preferences. The zhezhao view is shown while a popup is open and hidden by
 * each popup's dismiss listener.
 */
package com.ixronor.partner.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.healthcare.bean.CommodityDetailBean;
import com.ixronor.partner.healthcare.bean.PurchaseBean;
import com.ixronor.partner.order.activity.AddressManagerActivity;
import com.ixronor.partner.order.activity.ConfirmOrderActivity;
import com.ixronor.partner.order.bean.AddressBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most state is shared between the network callbacks and the popups. commodityDetail must be
 * loaded before the order popup can fill itself, and purchaseBean must hold a purchase check
 * result before goToConfirmOrder or onActivityResult runs.
 */
public class HealthBodyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once, in showFragments, to the text of the first fragment; guarded by first.
     */
    private String shareDescription;
    /**
     * Starts as the Intent's "qqurl" extra, which may be null. In that case showFragments fills it
     * with the first image URL or the first video cover it meets. It is passed to the QQ share
     * call.
     */
    private String shareUrl;
    private View contentView;
    private Button buy_btn;
    private ImageView back_tv;
    private TextView titleView;
    private PopupWindow orderWindow;
    private PopupWindow shareWindow;
    private PopupWindow fontSizeWindow;
    private ImageView backTvImg;

    /**
     * Is -1 when the Intent carries no "commodity_id" extra.
     */
    private int commodityId;
    /**
     * Last progress reported by the font seek bar (0 to 200). It is read when the user lets go of
     * the bar.
     */
    private int seekProgress;
    /**
     * Null until detailObserver succeeds; the order popup and goToConfirmOrder read it.
     */
    private CommodityDetailBean commodityDetail;

    private PurchaseBean purchaseBean;

    private ArrayList<RadioButton> radioButtons = new ArrayList<>();

    private TextView priceTv;
    private TextView countTv;
    private ImageView fontsetTv;
    /**
     * Stock of the selected type. When it is 0, the quantity controls pin the field to "0" and the
     * OK button refuses to order.
     */
    private int stock = 1;
    private RadioGroup radioGroup;
    /**
     * selectedTypeId and selectedPrice are both sent in the purchase check request. They are reset
     * to the first type each time the order popup is built.
     */
    private int selectedTypeId = 1;
    private String selectedPrice;
    /**
     * Reset to 1 whenever the order popup opens and updated by the quantity field's watcher.
     * goToConfirmOrder sends this field, not the argument given to checkPurchaseState.
     */
    private int buyNumber = 1;
    private String commodityName;
    private CommodityDetailBean.CommodityType selectedType;
    private ImageView keyboardTv;
    private LinearLayout contentView2;
    private TextView zhezhao;
    /**
     * Collects every fragment text view so that applyFontSize can resize them all later.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Decoded from the Intent's "bitmap" byte array, if present, and passed to both Wechat share
     * calls.
     */
    private Bitmap shareBitmap = null;
    /**
     * Guards shareDescription so that only the first fragment's text is used.
     */
    private boolean first = true;
    /**
     * Index in radioButtons of the currently checked type. The buttons sit in separate inflated
     * rows, not directly in the RadioGroup, so the group cannot uncheck them. The click handler
     * unchecks the previous one through this index.
     */
    private int lastIndex = 0;
    private ImageView coverImg;
    private LinearLayout buttomView;

    @Override
    protected View createContentView() {
        // Sets the status bar icon style before the layout is inflated and returned to the base
        // class.
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        contentView = View.inflate(getApplicationContext(), R.layout.activity_healthbody_details, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        // buy_btn is looked up through contentView; the other views are found through the
        // activity.
        buy_btn = contentView.findViewById(R.id.buy_btn);
        back_tv = findViewById(R.id.back_tv);

        priceTv = findViewById(R.id.price_tv);
        countTv = findViewById(R.id.count_tv);
        fontsetTv = findViewById(R.id.fontset);
        titleView = findViewById(R.id.news_title);
        backTvImg = findViewById(R.id.share_img);
        keyboardTv = findViewById(R.id.keyborad_tv);
        contentView2 = findViewById(R.id.content);
        zhezhao = findViewById(R.id.cover);
        coverImg = findViewById(R.id.cover_image);
        buttomView = findViewById(R.id.bottom_view);
    }

    @Override
    protected void initListeners() {
        // Buying needs a logged-in user. Without one, only the login dialog is shown and no order
        // popup is created.
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myapplication.loginUser != null) {
                    // Every popup is anchored to the bottom bar, and the zhezhao view is made
                    // visible alongside it.
                    showOrderPop(buttomView);
                    zhezhao.setVisibility(View.VISIBLE);
                } else {
                    ShareUtils.showLoginDialog(HealthBodyDetailActivity.this);
                }
            }
        });
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fontsetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontSizePop(buttomView);
                zhezhao.setVisibility(View.VISIBLE);
            }
        });

        backTvImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePop(buttomView);
                zhezhao.setVisibility(View.VISIBLE);

            }
        });

        keyboardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallDialogUtils.showServiceDialog(HealthBodyDetailActivity.this);
            }
        });

    }

    @Override
    protected void initData() {

        // A missing extra gives -1, which is still sent as the commodityId in the detail request.
        commodityId = getIntent().getIntExtra("commodity_id", -1);
        byte[] bis = getIntent().getByteArrayExtra("bitmap");
        // The bitmap is decoded only when the extra was supplied; otherwise shareBitmap stays
        // null.
        if (bis != null) {
            shareBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        }
        shareUrl = getIntent().getStringExtra("qqurl");
        // Must run after shareUrl is read, because showFragments only fills shareUrl when it is
        // still null.
        loadCommodityDetail();
    }

    @Override
    public void onClick(View view) {
    }

    private void loadCommodityDetail() {
        // The encoded body is sent on the io scheduler, and the result is delivered to
        // detailObserver on the main thread, where the views can be touched.
        String encode = buildDetailRequestBody();
        ApiClient.getApiService()
                .getCommodityDetail(encode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailObserver);
    }

    /**
     * Builds {"commodityId": id} and passes it through RequestEncoder.encode. A JSONException is
     * only printed, and the body is still encoded.
     */
    private String buildDetailRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commodityId", commodityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        return encode;
    }

    /**
     * Kept as a field so that loadCommodityDetail can subscribe it. All of its view updates run on
     * the main thread.
     */
    private BaseSubscriber<BaseBean<CommodityDetailBean>> detailObserver = new BaseSubscriber<BaseBean<CommodityDetailBean>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable e) {
            // A failed load is only logged, so the page stays without title, price or content.
            Log.i("Photonewsdetail", String.valueOf(e.getMessage()));
        }

        @Override
        public void onSuccess(BaseBean<CommodityDetailBean> photoNewsDetialsBeanBaseBean) {
            commodityDetail = photoNewsDetialsBeanBaseBean.getData();
            if (commodityDetail != null) {
                titleView.setText(commodityDetail.getCommodity_name());
                commodityName = commodityDetail.getCommodity_name();

                // The top cover image is made visible only when the first cover entry has a
                // non-null URL.
                if (commodityDetail.getCommodityCover().size() > 0) {
                    if (commodityDetail.getCommodityCover().get(0).getCommodity_cover_url() != null) {
                        coverImg.setVisibility(View.VISIBLE);
                        Glide.with(HealthBodyDetailActivity.this)
                                .load(commodityDetail.getCommodityCover().get(0).getCommodity_cover_url()).asBitmap().centerCrop()
                                .into(coverImg);
                    }

                }


                // Title size is 23 plus the stored step (0, 2 or 4). The default step 2 gives 25.
                titleView.setTextSize(23 + getFontSize3());
                // Prices are compared as parsed doubles, so "10" and "10.00" count as equal and
                // show a single price. Different values show as "min-max", each passed through
                // CommonUtils.trimTrailingZeros.
                if (Double.parseDouble(commodityDetail.getMinCommodityTypePrice()) == Double.parseDouble(commodityDetail.getMaxCommodityTypePrice())) {
                    priceTv.setText("" + CommonUtils.trimTrailingZeros(commodityDetail.getMinCommodityTypePrice()));
                } else {
                    priceTv.setText(CommonUtils.trimTrailingZeros(commodityDetail.getMinCommodityTypePrice()) + "-" + CommonUtils.trimTrailingZeros(commodityDetail.getMaxCommodityTypePrice()));
                }
                // A null sales volume is shown as 0 buyers rather than as "null".
                if (commodityDetail.getSumSalesVolume() == null) {
                    countTv.setText("0人购买");
                } else {
                    countTv.setText(commodityDetail.getSumSalesVolume() + "人购买");
                }

                // Content blocks are built only after the detail arrives, using the root's width
                // at that moment.
                showFragments(contentView2, commodityDetail.getCommodityFragment());
            }
        }
    };

    /**
     * Checks on the server whether the chosen type, price and quantity can still be bought. The
     * reply tells it whether to proceed to the order, ask for an address, or show a message.
     */
    private void checkPurchaseState(final int buyNumber) {
        String encode = buildPurchaseRequestBody(buyNumber);
        ApiClient.getApiService()
                .checkPurchase(encode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(HealthBodyDetailActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {

                        // The reply data is passed through RequestEncoder.decode and then parsed
                        // by Gson into purchaseBean. Later steps, including onActivityResult, read
                        // that field.
                        String decode = RequestEncoder.decode(stringBaseBean.getData());

                        Gson gson = new Gson();
                        purchaseBean = gson.fromJson(decode, PurchaseBean.class);
                        if (purchaseBean != null) {
                            // State 0 proceeds. States 1, 2 and 3 each show a message about the
                            // item being removed, low stock or a changed price. Any other value
                            // does nothing.
                            switch (purchaseBean.getPurchaseState()) {
                                case 0:
                                    // For address type 1, the returned collect address is marked
                                    // with type 2 and the order confirmation opens at once. For
                                    // type 2, the address manager opens in select mode with
                                    // request code 1234, and onActivityResult continues the flow.
                                    if (purchaseBean.getAddressType() == 1) {
                                        purchaseBean.getCollectGoodsAddress().setAdddresstype(2);
                                        goToConfirmOrder();
                                    } else if (purchaseBean.getAddressType() == 2) {
                                        Intent intent = new Intent(new Intent(HealthBodyDetailActivity.this, AddressManagerActivity.class));
                                        intent.putExtra("orderselect", true);
                                        startActivityForResult(intent, 1234);
                                    }
                                    break;
                                case 1:
                                    CommonUtils.showToast(HealthBodyDetailActivity.this, "商品已下架");
                                    break;
                                case 2:
                                    CommonUtils.showToast(HealthBodyDetailActivity.this, "商品库存不足");
                                    break;
                                case 3:
                                    CommonUtils.showToast(HealthBodyDetailActivity.this, "商品价格出现变动");
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Needs purchaseBean, selectedType, commodityDetail and orderWindow to be set. It is reached
     * only after a successful purchase check, while the order popup is open.
     */
    private void goToConfirmOrder() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("purchasebean", purchaseBean);
        intent.putExtra("commodityType", selectedType);
        // The cover image extra is added only when a cover exists; ConfirmOrderActivity may
        // receive no "headimg".
        if (!commodityDetail.getCommodityCover().isEmpty()) {
            intent.putExtra("headimg", commodityDetail.getCommodityCover().get(0).getCommodity_cover_url());
        }
        intent.putExtra("goodsname", commodityDetail.getCommodity_name());
        intent.putExtra("businessid", commodityDetail.getBusiness_id());
        intent.putExtra("commodityId", commodityId);
        intent.putExtra("buyNumber", buyNumber);
        // Closes the order popup, whose dismiss listener hides zhezhao, before the next screen
        // opens.
        orderWindow.dismiss();
        startActivity(intent);
    }

    /**
     * Reads myapplication.loginUser without a null check. The buy button opens this flow only when
     * a user is logged in.
     */
    private String buildPurchaseRequestBody(int buyNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("commodityId", commodityId);
            jsonObject.put("commodityTypeId", selectedTypeId);
            // The price goes in as the trimmed string shown in the popup, not as a number.
            jsonObject.put("commodityTypePrice", selectedPrice);
            jsonObject.put("orderCount", buyNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        return encode;
    }


    /**
     * Makes sure shareUrl comes from the first media file only, and only when the Intent did not
     * supply one.
     */
    private boolean firstfile = true;

    /**
     * For each fragment, this adds its media files in order, then one text view, so text always
     * follows its media. Media height is the root width scaled by the file's high-to-wide ratio.
     * For example, a file 1200 high and 600 wide in a root 540 wide gets a view 1080 tall.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showFragments(LinearLayout root, List<CommodityDetailBean.CommodityFragment> fragmentList) {
        // Uses the root's current laid-out width; the media views do not resize later.
        int width = root.getWidth();
        for (int index = 0; index < fragmentList.size(); index++) {
            CommodityDetailBean.CommodityFragment commodityFragment = fragmentList.get(index);
            // A fragment without files still gets its text view below.
            if (commodityFragment.getCommodityFragmentFile() != null) {
                for (CommodityDetailBean.CommodityFragmentFile fragmentFile : commodityFragment.getCommodityFragmentFile()) {
                    // Type 1 is handled as an image and type 2 as a video; any other file type
                    // adds nothing.
                    if (fragmentFile.getFragment_type() == 1) {
                        double ratio = fragmentFile.getFragment_url_high() / fragmentFile.getFragment_url_wide();

                        ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ratio * width));
                        layoutParams.setMargins(0, 30, 0, 0);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // A URL containing ".gif" is loaded as an animated GIF with source disk
                        // caching; any other URL is loaded as a center-cropped bitmap.
                        if (fragmentFile.getFragment_url().contains(".gif")) {
                            Glide.with(HealthBodyDetailActivity.this).load(fragmentFile.getFragment_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                        } else {
                            Glide.with(HealthBodyDetailActivity.this).load(fragmentFile.getFragment_url()).asBitmap().centerCrop().into(imageView);
                        }
                        if (firstfile && shareUrl == null) {
                            shareUrl = fragmentFile.getFragment_url();
                            firstfile = false;
                        }
                        root.addView(imageView);
                    } else if (fragmentFile.getFragment_type() == 2) {
                        double ratio = fragmentFile.getFragment_url_high() / fragmentFile.getFragment_url_wide();
                        JCVideoPlayerStandard _jcVideoPlayerStandard = new JCVideoPlayerStandard(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ratio * width));
                        layoutParams.setMargins(0, 30, 0, 0);
                        _jcVideoPlayerStandard.setLayoutParams(layoutParams);

                        // The player is set up with the file URL, and its thumbnail is then loaded
                        // from the file's first cover entry.
                        _jcVideoPlayerStandard.setUp(fragmentFile.getFragment_url(), 0, "");
                        if (fragmentFile.getFragment_url() != null) {
                            //设置视频封面
                            Glide.with(this).load(fragmentFile.getCommodityFragmentFileCover().get(0)).asBitmap().centerCrop().into(_jcVideoPlayerStandard.thumbImageView);
                        }
                        if (firstfile && shareUrl == null) {
                            // For a video, the share link uses its first cover entry instead of
                            // the video URL.
                            shareUrl = fragmentFile.getCommodityFragmentFileCover().get(0);
                            firstfile = false;
                        }
                        root.addView(_jcVideoPlayerStandard);
                    }
                }
            }

            // Each fragment gets exactly one text view, even when its description is empty.
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(20, 30, 20, 0);
            // Only the last text view gets the larger bottom margin of 100.
            if (index == fragmentList.size() - 1) {
                layoutParams1.setMargins(20, 30, 20, 100);
            }
            // Registered in textViews before use, so that later font size changes reach it.
            textViews.add(textView);
            textView.setLayoutParams(layoutParams1);
            // Body size is 18 plus the stored step. The default step 2 gives 20.
            textView.setTextSize(18 + getFontSize3());
            textView.setLineSpacing(1.2f, 1.2f);
            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= 21) {
                textView.setLetterSpacing(0.08f);
            }
            textView.setText(commodityFragment.getFragment_text_describe());
            root.addView(textView);

            // The first fragment's text becomes the share description, even if it is empty.
            if (first) {
                shareDescription = commodityFragment.getFragment_text_describe();
                first = false;
            }
        }
    }


    /**
     * A new order popup is built on every open, unlike the share and font popups, which are
     * cached. This lets the type list and quantity start fresh each time.
     */
    private void showOrderPop(View obj) {
        buyNumber = 1;
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_order, null);

        orderWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The white background, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        orderWindow.setBackgroundDrawable(dw);
        //点击外部关闭。
        orderWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        orderWindow.setFocusable(true);
        orderWindow.setOutsideTouchable(true);
        // Without loaded details, the popup shows its bare layout with no types or listeners.
        if (commodityDetail != null) {
            setupOrderPopup(commodityDetail.getCommodityType(), view);
        }
        orderWindow.showAtLocation(obj, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Hides zhezhao again however the popup is closed.
        orderWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Rebuilds the type chooser and quantity controls from the commodity's type list. The first
     * type is pre-selected. radioButtons and lastIndex are reset because the popup is new each
     * time.
     */
    private void setupOrderPopup(final List<CommodityDetailBean.CommodityType> list, View parent) {
        radioButtons = new ArrayList<>();
        lastIndex = 0;
        radioGroup = parent.findViewById(R.id.radiogroup);
        ImageView image = parent.findViewById(R.id.goods_image);
        TextView info = parent.findViewById(R.id.goods_description);
        final TextView price_tv = parent.findViewById(R.id.price_tv);
        final TextView kucunTv = parent.findViewById(R.id.kucun_tv);
        final Button releseBtn = parent.findViewById(R.id.relese_btn);
        final Button addBtn = parent.findViewById(R.id.add_btn);
        final EditText buynum = parent.findViewById(R.id.buy_number);
        Button cancelBtn = parent.findViewById(R.id.cancel_btn);
        // Puts the cursor at the end of the quantity text.
        buynum.setSelection(buynum.getText().toString().length());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderWindow.dismiss();
            }
        });
        if (commodityDetail.getCommodityCover() != null && !commodityDetail.getCommodityCover().isEmpty()) {
            Glide.with(this).load(commodityDetail.getCommodityCover().get(0).getCommodity_cover_url()).asBitmap().centerCrop().into(image);
        }
        info.setText(commodityDetail.getCommodity_name());
        // The first type's price, id and stock become the current selection before any button is
        // touched.
        selectedType = list.get(0);
        selectedPrice = CommonUtils.trimTrailingZeros(list.get(0).getCommodity_type_price());
        price_tv.setText("¥" + selectedPrice);
        selectedTypeId = list.get(0).getCommodity_type_id();
        stock = list.get(0).getCommodity_type_stock();
        kucunTv.setText("库存" + stock);

        // With zero stock, the field shows 0 and the watcher below does nothing.
        if (stock == 0) {
            buynum.setText("0");
        }

        // Keeps the typed quantity between 1 and stock and mirrors it into buyNumber. With stock
        // 5, typing 9 becomes 5 and typing 0 becomes 1. The setText calls re-enter this watcher,
        // and the second pass leaves the now in-range value unchanged. Empty text sets buyNumber
        // to 0.
        buynum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (stock != 0) {
                    if (!buynum.getText().toString().equals("")) {
                        int temp = Integer.parseInt(buynum.getText().toString());
                        if (temp <= 0) {
                            buynum.setText("1");
                        } else if (temp > stock) {
                            buynum.setText("" + stock);
                        }
                        buynum.setSelection(buynum.getText().toString().length());
                        buyNumber = Integer.parseInt(buynum.getText().toString());
                    } else {
                        buyNumber = 0;
                    }

                }
            }
        });

        // The minus button turns an empty field or 0 into 1, and otherwise subtracts one. Going
        // from 1 to 0 is raised back to 1 by the watcher.
        releseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (stock == 0) {
                    buynum.setText("0");
                } else {
                    String num = buynum.getText().toString().trim();
                    if (num.equals("")) {
                        buynum.setText("1");
                    } else {
                        if (Integer.parseInt(num) == 0) {
                            buynum.setText("1");
                        } else {
                            buynum.setText("" + (Integer.parseInt(num) - 1));
                        }
                    }

                }

            }
        });
        // The plus button writes "0" into an empty field, which the watcher turns into 1.
        // Otherwise it adds one, and the watcher caps the result at stock.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (stock == 0) {
                    buynum.setText("0");
                } else {
                    String num = buynum.getText().toString().trim();
                    if (num.equals("")) {
                        buynum.setText("0");
                    } else {
                        buynum.setText("" + (Integer.parseInt(num) + 1));
                    }
                }
            }
        });
        if (list != null && list.size() > 0) {
            // each item row holds two commodity types
            for (int i = 0; i < list.size(); i = i + 2) {
                View viewitem = View.inflate(this, R.layout.item_ordertypeview, null);
                viewitem.setPadding(0, 20, 0, 20);
                RadioButton radioButton = viewitem.findViewById(R.id.radio1);
                RadioButton radioButton2 = viewitem.findViewById(R.id.radio2);
                radioButtons.add(radioButton);
                radioButton.setText(list.get(i).getCommodity_type_name());
                // This empty listener is replaced by the selection listener set in the loop below.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                if ((i + 1) == list.size()) {
                    radioButton2.setVisibility(View.INVISIBLE);
                } else {
                    radioButton2.setText(list.get(i + 1).getCommodity_type_name());
                    radioButtons.add(radioButton2);

                }
                radioGroup.addView(viewitem);
            }
        }

        if (radioButtons.size() > 0) {
            for (int i = 0; i < radioButtons.size(); i++) {
                final int finalI = i;
                // Each click copies that type's price, stock, id and object into the shared
                // selection and updates the price and stock labels.
                radioButtons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPrice = CommonUtils.trimTrailingZeros(list.get(finalI).getCommodity_type_price());
                        price_tv.setText("¥" + selectedPrice);
                        stock = list.get(finalI).getCommodity_type_stock();
                        selectedTypeId = list.get(finalI).getCommodity_type_id();
                        selectedType = list.get(finalI);
                        kucunTv.setText("库存" + stock);
                        // Unchecks the previously chosen button by hand, because buttons in
                        // different rows are not managed by one group.
                        if (lastIndex != finalI) {
                            radioButtons.get(lastIndex).setChecked(false);
                        }
                        lastIndex = finalI;
                    }
                });
            }
        }
        // Checks the first button so the display matches the first type chosen above.
        radioButtons.get(0).setChecked(true);

        Button okBtn = parent.findViewById(R.id.ok_btn);

        // OK refuses zero stock and an empty or zero quantity. Otherwise it starts the purchase
        // check with the typed value.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stock == 0) {
                    Toast.makeText(HealthBodyDetailActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                String num = buynum.getText().toString();
                if (num.equals("")) {
                    Toast.makeText(HealthBodyDetailActivity.this, "请输入正确的购买数", Toast.LENGTH_SHORT).show();
                } else {
                    int buyNumber = Integer.parseInt(num);
                    if (buyNumber == 0) {
                        Toast.makeText(HealthBodyDetailActivity.this, "请输入正确的购买数", Toast.LENGTH_SHORT).show();
                    } else {
                        checkPurchaseState(buyNumber);
                    }
                }
            }
        });

    }


    /**
     * The popup and its share buttons are created only on the first call and reused after that.
     * The view inflated on later calls is not used.
     */
    private void showSharePop(View parent) {
        View view = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);


        if (shareWindow == null) {
            shareWindow = new PopupWindow(view,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            shareWindow.setBackgroundDrawable(dw);
            //点击外部关闭。
            shareWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            shareWindow.setFocusable(true);
            shareWindow.setOutsideTouchable(true);
            setupShareButtons(view);
        }

        shareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Cached like the share popup. The seek bar position is set from preferences only on the first
     * open.
     */
    private void showFontSizePop(View parent) {
        View view2 = View.inflate(myapplication.getAppContext(), R.layout.fontsize_set, null);

        if (fontSizeWindow == null) {
            fontSizeWindow = new PopupWindow(view2,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            fontSizeWindow.setBackgroundDrawable(dw);
            //点击外部关闭。
            fontSizeWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            fontSizeWindow.setFocusable(true);
            fontSizeWindow.setOutsideTouchable(true);
            setupFontSizeControls(view2);
        }

        fontSizeWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        fontSizeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Both Wechat buttons send the same data and differ only in the boolean argument. Every target
     * gets a "?commodityId=" query built from the current id.
     */
    private void setupShareButtons(View view) {
        view.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses commodityName and shareDescription as they are when tapped, so they are
                // null if the detail has not loaded.
                ShareUtils2.shareWebpageToWechat(HealthBodyDetailActivity.this, null, 2, true, "?commodityId=" + commodityId, commodityName, shareDescription, shareBitmap);
            }
        });
        view.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShareUtils2.shareWebpageToWechat(HealthBodyDetailActivity.this, null, 2, false, "?commodityId=" + commodityId, commodityName, shareDescription, shareBitmap);
            }
        });
        view.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils2.shareLinkToQq(HealthBodyDetailActivity.this, AppConfig.tencentApi, null, 2, "?commodityId=" + commodityId, commodityName, shareDescription, shareUrl);
            }
        });
    }

    /**
     * Maps the stored step 0, 2 or 4 to seek progress 0, 100 or 200. Any other stored value leaves
     * the bar at its default.
     */
    private void setupFontSizeControls(View view) {
        final SeekBar seekBar = view.findViewById(R.id.seekbar);
        int size = getFontSize3();
        switch (size) {
            case 0:
                seekBar.setProgress(0);
                break;
            case 2:
                seekBar.setProgress(100);
                break;
            case 4:
                seekBar.setProgress(200);
                break;
        }

        view.findViewById(R.id.small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setProgress(0);
                applyFontSize(0);
            }
        });
        view.findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setProgress(100);
                applyFontSize(2);
            }
        });
        view.findViewById(R.id.big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setProgress(200);
                applyFontSize(4);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only records the value; the size is applied when the user lets go of the bar.
                seekProgress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // snap to the nearest of the three font size steps
                if (seekProgress < 50) {
                    // Releasing at 120 snaps to 100 with step 2. Releasing at 150 or above snaps
                    // to 200 with step 4.
                    seekBar.setProgress(0);
                    applyFontSize(0);
                } else if (seekProgress < 150) {
                    seekBar.setProgress(100);
                    applyFontSize(2);
                } else {
                    seekBar.setProgress(200);
                    applyFontSize(4);
                }
            }
        });
    }

    /**
     * Applies a size step only when it differs from the stored one. Body text becomes 18 plus the
     * step and the title 23 plus the step. The step is then saved with commit, so the write
     * finishes before the method returns.
     */
    private void applyFontSize(int with) {
        SharedPreferences sp = getSharedPreferences("fontnewssize", Context.MODE_PRIVATE);
        int size = sp.getInt("size", 2);
        if (size != with) {
            for (TextView tx : textViews) {
                tx.setTextSize(18 + with);
                titleView.setTextSize(23 + with);
            }
            sp.edit().putInt("size", with).commit();
        }
    }


    /**
     * Returns the stored step, which is 2 when nothing has been saved yet.
     */
    private int getFontSize3() {
        SharedPreferences sp = getSharedPreferences("fontnewssize", Context.MODE_PRIVATE);
        int size = sp.getInt("size", 2);
        return size;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any video players created in showFragments when the page closes.
        JCVideoPlayer.releaseAllVideos();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1234 continues the order. The chosen "address"
        // replaces the address in purchaseBean before the confirmation screen opens.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1234) {
                AddressBean select_addressBean = (AddressBean) data.getSerializableExtra("address");
                purchaseBean.setCollectGoodsAddress(select_addressBean);
                goToConfirmOrder();
            }

        }
    }

}
