/*
 * Feeds a ViewPager with one page per marriage-seeking record, choosing each page's layout up
 * front and filling it with text, icons and Glide-loaded photos when the pager asks for that
 * position. buildPageViews inflates one view per record in list order, so pageViews and seekings
 * share indexes and must be rebuilt together; setSeekings does this before notifying the pager.
 * instantiateItem looks up widgets by id in the prebuilt view, binds the record and wires taps to
 * the edit, answer-list and detail screens. On multi-photo pages, thumbnail taps swap the main
 * image and store the chosen index in the page view's tag, which setPrimaryItem copies into
 * currentPosition.
 */
package com.ixronor.partner.blinddate.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.blinddate.activity.MyAnswerActivity;
import com.ixronor.partner.blinddate.activity.UpdateFirstActivity;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.view.CircleAllImageView;
import com.ixronor.partner.view.CircleTopImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的征婚使用的Adapter
 *
 * @Title: MarriageSeekingPagerAdapter.java
 * @Description: 我的征婚使用的Adapter
 */
public class MarriageSeekingPagerAdapter extends PagerAdapter {
    /**
     * Used to inflate layouts, start activities and scope every Glide load.
     */
    private Context context;

    /**
     * Records shown, one per page; the empty initial list is replaced in the constructor and again
     * by setSeekings.
     */
    private ArrayList<BlinddateBean.MyMarriageSeeking> seekings = new ArrayList<>();
    /**
     * Index-aligned with seekings: entry i is the page for record i. Views are built once per data
     * set and reused each time the pager instantiates that position.
     */
    private ArrayList<View> pageViews = new ArrayList<>();


    /**
     * 点击多张图片显示大图时候显示的position
     */
    private int currentPosition = 0;

    /**
     * The list is kept by reference, not copied, and all pages are inflated immediately, so the
     * context must be able to inflate layouts at construction.
     */
    public MarriageSeekingPagerAdapter(Context context, ArrayList<BlinddateBean.MyMarriageSeeking> seekings) {
        this.context = context;
        this.seekings = seekings;

        buildPageViews();
    }

    /**
     * Picks one of five layouts per record: no photos gives one of two placeholder layouts, split
     * on whether sex equals a fixed string, and any other value goes to the second; with photos,
     * mode 1 gives the photo-and-text layout, otherwise one photo gives the single-photo layout
     * and two or more the many-photo layout. Example: mode 2 with 3 photos inflates the many-photo
     * layout.
     */
    private void buildPageViews() {
        // Built in a local list so the field is swapped only after every record has a view.
        ArrayList<View> pageViews = new ArrayList<>();
        for (BlinddateBean.MyMarriageSeeking marriageSeeking : seekings) {
            View view = null;

            // A null photo list is handled like an empty one; sex must be non-null here, since
            // equals is called on it.
            if (marriageSeeking.getMarriageSeekingUserPhoto() == null || marriageSeeking.getMarriageSeekingUserPhoto().size() == 0) {
                if (marriageSeeking.getSex().equals("\u5973")) {
                    //没上传照片女的图片
                    view = View.inflate(context, R.layout.item_my_blinddate_nophoto_female, null);
                } else {
                    //没上传照片男的图片
                    view = View.inflate(context, R.layout.item_my_blinddate_nophoto_man, null);
                }
            } else {
                //上传了照片的
                if (marriageSeeking.getMarriage_seeking_mode() == 1) {
                    view = View.inflate(context, R.layout.item_my_blinddate_photoandtext, null);
                } else {
                    if (marriageSeeking.getMarriageSeekingUserPhoto().size() == 1) {
                        //只有一张图片
                        view = View.inflate(context, R.layout.item_my_blinddate_onephoto, null);
                    } else {
                        //有多张图片
                        view = View.inflate(context, R.layout.item_my_blinddate_manyphoto, null);
                    }
                }
            }
            pageViews.add(view);
        }
        this.pageViews = pageViews;
    }

    /**
     * Index of the photo last chosen on the current page's thumbnails, as set by setPrimaryItem or
     * a thumbnail tap; 0 when the page carries no integer tag.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Rebuilds every page view before notifyDataSetChanged so the pager never asks for a position
     * without a view. Old views are discarded, so photo choices held in their tags are dropped.
     */
    public void setSeekings(ArrayList<BlinddateBean.MyMarriageSeeking> seekings) {
        this.seekings = seekings;
        buildPageViews();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Must equal pageViews.size(), which holds because buildPageViews makes one view per
        // record.
        return seekings.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Restores the photo index a thumbnail tap stored in the page's tag; pages never tapped,
        // or without thumbnails, give 0. Example: tapping the third thumbnail on a page stores tag
        // 2, so returning to that page sets currentPosition back to 2.
        currentPosition = object != null && ((View) object).getTag() instanceof Integer ? (Integer) ((View) object).getTag() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view from the container only; it stays in pageViews and is added again when
        // this position is instantiated again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the prebuilt view rather than inflating. Because the layout was chosen per
        // record, findViewById gives null for ids the chosen layout lacks; the edit button, answer
        // frame, status and count views are used on every page.
        final View view = pageViews.get(position);

        // A fresh holder on each call; it is not stored on the view, so the lookups repeat every
        // time the position is instantiated.
        final ViewHolder holder = new ViewHolder();
        holder.singlePhoto = ((CircleTopImageView) view.findViewById(R.id.blinddate_singlephoto));
        holder.isGoing = ((TextView) view.findViewById(R.id.blinddate_isgoging));
        holder.manyPhotos = ((ImageView) view.findViewById(R.id.blinddate_manyphotos));
        holder.type = ((TextView) view.findViewById(R.id.blinddate_type));
        holder.married = ((TextView) view.findViewById(R.id.blinddate_marraied));
        holder.car = ((ImageView) view.findViewById(R.id.blinddate_car));
        holder.house = ((ImageView) view.findViewById(R.id.blinddate_house));
        holder.birthday = ((TextView) view.findViewById(R.id.blinddate_birthday));
        holder.measurements = ((TextView) view.findViewById(R.id.blinddate_measurements));
        holder.description = ((TextView) view.findViewById(R.id.blinddate_description));
        holder.education = ((TextView) view.findViewById(R.id.blinddate_education));
        holder.profession = ((TextView) view.findViewById(R.id.blinddate_professionnal));
        holder.monthIncome = ((TextView) view.findViewById(R.id.blinddate_monthincome));
        holder.monthIncomeLayout = ((LinearLayout) view.findViewById(R.id.blinddate_monthincome_linear));
        holder.familyMember = ((TextView) view.findViewById(R.id.blinddate_family_member));
        holder.familyMemberLayout = ((LinearLayout) view.findViewById(R.id.blinddate_family_member_linear));
        holder.requirement = ((TextView) view.findViewById(R.id.blinddate_requstion));
        holder.seeCount = ((TextView) view.findViewById(R.id.blinddate_seecount));
        holder.yingzheng = ((FrameLayout) view.findViewById(R.id.yingzheng));
        holder.yingzhengCount = ((TextView) view.findViewById(R.id.yingzheng_count));
        holder.updateView = ((ImageView) view.findViewById(R.id.blinddate_update_tv));
        holder.answer = (TextView) view.findViewById(R.id.blinddate_answer);
        holder.smallPhoto1 = ((CircleAllImageView) view.findViewById(R.id.blinddate_smallphoto1));
        holder.smallPhoto2 = ((CircleAllImageView) view.findViewById(R.id.blinddate_smallphoto2));
        holder.smallPhoto3 = ((CircleAllImageView) view.findViewById(R.id.blinddate_smallphoto3));
        holder.smallPhoto4 = ((CircleAllImageView) view.findViewById(R.id.blinddate_smallphoto4));
        holder.bigPhoto1 = ((CircleAllImageView) view.findViewById(R.id.blinddate_bigphoto1));
        holder.bigPhoto2 = ((CircleAllImageView) view.findViewById(R.id.blinddate_bigphoto2));
        holder.bigPhoto3 = ((CircleAllImageView) view.findViewById(R.id.blinddate_bigphoto3));
        holder.bigPhoto4 = ((CircleAllImageView) view.findViewById(R.id.blinddate_bigphoto4));

        // Record captured by the listeners below; it matches the view because seekings and
        // pageViews share indexes.
        final BlinddateBean.MyMarriageSeeking seeking = seekings.get(position);

        // Serialises the whole record with Gson at tap time and passes it with the seeking status,
        // so the edit screen gets a snapshot of the record as it is then.
        holder.updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateFirstActivity.class);
                Gson gson = new Gson();
                String detailString = gson.toJson(seeking);
                intent.putExtra("publishtype", seeking.getSeeking_status());
                intent.putExtra("detail", detailString);
                context.startActivity(intent);
            }
        });
        // Opens the answer list for this record, keyed by its id.
        holder.yingzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAnswerActivity.class);
                intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                context.startActivity(intent);
            }
        });
        // Status 1 shows one fixed label; every other value, including unknown codes, shows the
        // other.
        if (seeking.getSeeking_status() == 1) {
            holder.isGoing.setText("\u5f81\u5a5a\u4e2d");
        } else {
            holder.isGoing.setText("\u5df2\u5173\u95ed");
        }


        // The answer badge is hidden at zero and otherwise shows the count with a plus sign, e.g.
        // 5 becomes +5.
        holder.seeCount.setText(seeking.getRecruitmentSeeCount() + "\u4eba\u770b");
        if (seeking.getRecruitmentCount() == 0) {
            holder.yingzhengCount.setVisibility(View.GONE);
        } else {
            holder.yingzhengCount.setVisibility(View.VISIBLE);
            holder.yingzhengCount.setText("+" + seeking.getRecruitmentCount());
        }
        // Only mode 1 fills type, marital status, car, house and the personal details; other modes
        // go straight to the photo handling below.
        if (seeking.getMarriage_seeking_mode() == 1) {
            // Keeps the text before the first separator character of the type name; a name without
            // the separator is shown whole.
            String type = seeking.getMatchmaking_type_name().split("\u00b7")[0];
            holder.type.setText(type);
            holder.married.setText("(" + seeking.getMarital_status() + ")");
            //	1有车，2没车，其他不显示
            switch (seeking.getWhether_have_car()) {
                case 1:
                    holder.car.setImageResource(R.drawable.blinddate_havecar);
                    break;
                case 2:
                    holder.car.setImageResource(R.drawable.blinddate_nocar);
                    break;
                default:
                    holder.car.setVisibility(View.GONE);
                    break;
            }
            //	1有房，2没房，3不显示
            switch (seeking.getWhether_have_room()) {
                case 1:
                    holder.house.setImageResource(R.drawable.blinddate_havehouse);
                    break;
                case 2:
                    holder.house.setImageResource(R.drawable.blinddate_nohouse);
                    break;
                case 3:
                    holder.house.setVisibility(View.GONE);
                    break;
                default:
            }

            holder.birthday.setText(seeking.getParticular_year() + "\u5e74");
            // Joins sex, height in cm and weight in kg with a separator character, e.g. height 170
            // and weight 55 give sex, 170cm and 55kg in that order.
            holder.measurements.setText(seeking.getSex() + "\u00b7" + seeking.getStature() + "cm\u00b7" + seeking.getWeight() + "kg");
            // ASCII commas are replaced by a fixed punctuation character and a closing mark is
            // appended; the strengths text must be non-null.
            holder.description.setText
                    (seeking.getAdvantage().replace(",", "\uff0c") + "\u3002");

            // With no photos the page shows the text details; with photos the first photo becomes
            // a cover that opens the detail screen.
            List<BlinddateBean.MarriageSeekingUserPhoto> photos = seeking.getMarriageSeekingUserPhoto();
            if (photos == null || photos.size() == 0) {
                // Builds the education line from education, then, if a census register value is
                // set, a separator (only when education is non-empty) plus that value and a fixed
                // suffix. Example: empty education with a register value gives the value and
                // suffix with no leading separator; both empty hides the line.
                String cha = "";
                String highstr = "";
                if (seeking.getEducation() != null) {
                    cha = seeking.getEducation();
                }
                if (!CommonUtils.isEmpty(seeking.getCensus_register())) {
                    if (!cha.equals("")) {
                        highstr = "\u00b7";
                    }
                    highstr = highstr + seeking.getCensus_register() + "\u6237\u53e3";
                }
                cha = cha + highstr;
                if (cha.equals("")) {
                    holder.education.setVisibility(View.GONE);
                } else {
                    holder.education.setText(cha);
                }
                //设置职业
                if (!CommonUtils.isEmpty(seeking.getOccupation())) {
                    // Set only when an occupation exists; otherwise the layout's default text
                    // stays.
                    holder.profession.setText("\u804c\u4e1a\uff1a" + seeking.getOccupation());
                }
                //设置月收入
                if (!CommonUtils.isEmpty(seeking.getMonthly_income())
                        && !seeking.getMonthly_income().equals("\u4e0d\u516c\u5f00") && !seeking.getMonthly_income().equals("0")) {

                    // Reached only when income is non-empty and equals neither a fixed excluded
                    // label nor "0"; any of those hides the whole income row.
                    holder.monthIncomeLayout.setVisibility(View.VISIBLE);
                    holder.monthIncome.setText("\u6708\u5165\uff1a" + seeking.getMonthly_income());
                } else {
                    holder.monthIncomeLayout.setVisibility(View.GONE);
                }

                //设置家庭成员
                if (!CommonUtils.isEmpty(seeking.getMember_of_family()) && !seeking.getMember_of_family().equals("\u4e0d\u516c\u5f00")) {
                    // Family members show only when non-empty and not equal to the same fixed
                    // excluded label; commas are replaced for display.
                    holder.familyMemberLayout.setVisibility(View.VISIBLE);
                    String fammem = "\u5bb6\u6709\uff1a" + seeking.getMember_of_family().replace(",", "\uff0c");
                    holder.familyMember.setText(fammem);
                } else {
                    holder.familyMemberLayout.setVisibility(View.GONE);
                }

                //设置择偶要求,把其他要求加到text上去
                BlinddateBean.MateSelection requstion = seeking.getMateSelection();
                // A null selection leaves the requirement text as the layout defines it. Otherwise
                // year, education, height and census values are placed between fixed labels, and
                // other requirements are appended only when non-empty.
                if (requstion != null) {
                    String requirement = "\u8981\u6c42\uff1a" + requstion.getParticular_year() + "\uff0c\u5b66\u5386" + requstion.getEducation() + "\uff0c\u8eab\u9ad8"
                            + requstion.getStature() + "\uff0c\u6237\u7c4d" + requstion.getCensus_register() + "\u3002";
                    if (!CommonUtils.isEmpty(requstion.getOther_requirements())) {
                        requirement = requirement + requstion.getOther_requirements().replace(",", "\uff0c") + "\u3002";
                    }
                    holder.requirement.setText(requirement);
                }
            } else {
                // The cover uses only the first photo's compressed URL, centre-cropped. The detail
                // intent is built once, carrying the record id and type 1, and reused by every
                // tap.
                Glide.with(context).load(photos.get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
                final Intent intent = new Intent(context, BlinddateDetailActivity.class);
                intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                intent.putExtra("type", 1);
                holder.singlePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no logged-in user the tap shows a login dialog instead of opening
                        // the detail screen.
                        if (myapplication.loginUser == null) {
                            ShareUtils.showLoginDialog(context);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
                // The multi-photo marker shows only when there is more than one photo.
                if (photos.size() == 1) {
                    holder.manyPhotos.setVisibility(View.GONE);
                } else {
                    holder.manyPhotos.setVisibility(View.VISIBLE);
                }
            }
        } else if (seeking.getMarriageSeekingUserPhoto() != null && seeking.getMarriageSeekingUserPhoto().size() > 0) {
            if (seeking.getMarriageSeekingUserPhoto().size() == 1) {
                Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
            } else {
                // Decoded bitmaps by photo index, so thumbnail taps can show them in the main
                // image; each slot fills when its load finishes and is null until then.
                final Bitmap[] bitmap = new Bitmap[4];
                // A SimpleTarget receives the bitmap and sets it by hand rather than letting Glide
                // bind the view.
                Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.singlePhoto.setImageBitmap(resource);
                    }
                });
                //设置小图片和大图片
                if (seeking.getMarriage_seeking_mode() != 1) {
                    // Photos 1 and 2 always exist on this path, since there are two or more
                    // photos, so they load without a size check; each fills its small view, its
                    // big view and its bitmap slot.
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmap[0] = resource;
                            holder.smallPhoto1.setImageBitmap(resource);
                            holder.bigPhoto1.setImageBitmap(resource);
                        }
                    });
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(1).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.smallPhoto2.setImageBitmap(resource);
                            holder.bigPhoto2.setImageBitmap(resource);
                            bitmap[1] = resource;
                        }
                    });
                    //如果第三张存在，显示第三张
                    if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                        // Third and fourth thumbnails are made visible only when those photos
                        // exist; otherwise they keep the visibility the layout gives them.
                        holder.smallPhoto3.setVisibility(View.VISIBLE);
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(2).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.smallPhoto3.setImageBitmap(resource);
                                holder.bigPhoto3.setImageBitmap(resource);
                                bitmap[2] = resource;

                            }
                        });
                    }

                    if (seeking.getMarriageSeekingUserPhoto().size() >= 4) {
                        holder.smallPhoto4.setVisibility(View.VISIBLE);
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(3).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.smallPhoto4.setImageBitmap(resource);
                                holder.bigPhoto4.setImageBitmap(resource);
                                bitmap[3] = resource;
                            }
                        });
                    }

                    // Each thumbnail tap stores its index in currentPosition and the page tag so
                    // setPrimaryItem can restore it, shows that bitmap in the main image, and
                    // shows the big form of the tapped slot while every other existing slot shows
                    // its small form. Example: with 3 photos, tapping the second hides small2,
                    // shows big2, and shows small1 and small3 with their big forms hidden.
                    holder.smallPhoto1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPosition = 0;
                            view.setTag(0);
                            holder.singlePhoto.setImageBitmap(bitmap[0]);
                            holder.smallPhoto1.setVisibility(View.GONE);
                            holder.bigPhoto1.setVisibility(View.VISIBLE);
                            holder.smallPhoto2.setVisibility(View.VISIBLE);
                            holder.bigPhoto2.setVisibility(View.GONE);
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                                holder.smallPhoto3.setVisibility(View.VISIBLE);
                                holder.bigPhoto3.setVisibility(View.GONE);
                            }
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 4) {
                                holder.smallPhoto4.setVisibility(View.VISIBLE);
                                holder.bigPhoto4.setVisibility(View.GONE);
                            }
                        }
                    });
                    holder.smallPhoto2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPosition = 1;
                            view.setTag(1);
                            holder.singlePhoto.setImageBitmap(bitmap[1]);
                            holder.smallPhoto1.setVisibility(View.VISIBLE);
                            holder.bigPhoto1.setVisibility(View.GONE);
                            holder.smallPhoto2.setVisibility(View.GONE);
                            holder.bigPhoto2.setVisibility(View.VISIBLE);
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                                holder.smallPhoto3.setVisibility(View.VISIBLE);
                                holder.bigPhoto3.setVisibility(View.GONE);
                            }
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 4) {
                                holder.smallPhoto4.setVisibility(View.VISIBLE);
                                holder.bigPhoto4.setVisibility(View.GONE);
                            }
                        }
                    });
                    holder.smallPhoto3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeats the size check so a tap on a slot with no photo changes
                            // nothing.
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                                currentPosition = 2;
                                view.setTag(2);
                                holder.singlePhoto.setImageBitmap(bitmap[2]);
                                holder.smallPhoto1.setVisibility(View.VISIBLE);
                                holder.bigPhoto1.setVisibility(View.GONE);
                                holder.smallPhoto2.setVisibility(View.VISIBLE);
                                holder.bigPhoto2.setVisibility(View.GONE);
                                holder.smallPhoto3.setVisibility(View.GONE);
                                holder.bigPhoto3.setVisibility(View.VISIBLE);
                                if (seeking.getMarriageSeekingUserPhoto().size() >= 4) {
                                    holder.smallPhoto4.setVisibility(View.VISIBLE);
                                    holder.bigPhoto4.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    holder.smallPhoto4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (seeking.getMarriageSeekingUserPhoto().size() >= 4) {
                                currentPosition = 3;
                                view.setTag(3);
                                holder.singlePhoto.setImageBitmap(bitmap[3]);
                                holder.smallPhoto1.setVisibility(View.VISIBLE);
                                holder.bigPhoto1.setVisibility(View.GONE);
                                holder.smallPhoto2.setVisibility(View.VISIBLE);
                                holder.bigPhoto2.setVisibility(View.GONE);
                                holder.smallPhoto3.setVisibility(View.VISIBLE);
                                holder.bigPhoto3.setVisibility(View.GONE);
                                holder.smallPhoto4.setVisibility(View.GONE);
                                holder.bigPhoto4.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }


        // The view that is added is the one returned, which isViewFromObject matches by identity.
        container.addView(view);

        return pageViews.get(position);
    }

    /**
     * Widget references for one binding pass; a field is null when the chosen layout lacks its id.
     */
    class ViewHolder {
        public CircleTopImageView singlePhoto;
        public ImageView manyPhotos;
        public TextView isGoing;
        public TextView type;
        public TextView married;
        public ImageView car;
        public ImageView house;
        public TextView birthday;
        public TextView measurements;
        public TextView description;
        public TextView education;
        public TextView profession;//职业
        public TextView monthIncome;//月收入
        public LinearLayout monthIncomeLayout;
        public TextView familyMember;//家庭成员
        public LinearLayout familyMemberLayout;
        public TextView requirement;//择偶要求
        public TextView seeCount;
        public FrameLayout yingzheng;
        public TextView yingzhengCount;
        public ImageView updateView;
        public TextView answer;
        public CircleAllImageView smallPhoto1;               //第一张图片的小图    和对应的大图只显示一张
        public CircleAllImageView smallPhoto2;               //第二张图片的小图    和对应的大图只显示一张
        public CircleAllImageView smallPhoto3;               //有三张图片时    第三张图片的小图    和对应的大图只显示一张
        public CircleAllImageView smallPhoto4;               //有四张图片时    第四张图片的小图    和对应的大图只显示一张

        public CircleAllImageView bigPhoto1;
        public CircleAllImageView bigPhoto2;
        public CircleAllImageView bigPhoto3;
        public CircleAllImageView bigPhoto4;

    }

}
