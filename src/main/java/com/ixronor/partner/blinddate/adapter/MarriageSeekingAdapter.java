/*
 * Feeds a ViewPager with one page per marriage-seeking entry, where each page is inflated up front
 * and then filled in each time the pager asks for it. buildPageViews picks a layout for every
 * entry from its send type, its mode, its photo count and its sex, and stores the views in
 * pageViews at the same index as the entry in seekings. instantiateItem then looks up that stored
 * view, finds its widgets, fills them from the entry, wires the click handlers (share, answer,
 * call, detail and photo thumbnails) and attaches the view to the pager. updateSeekings replaces
 * the data, rebuilds every page view and then notifies the pager. The currentPhoto field is shared
 * by every page, and each share popup receives the index recorded on its own page's view tag.
 */
package com.ixronor.partner.blinddate.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.AnswerSeekActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.blinddate.bean.BlinddateBean.MarriageSeekingUserPhoto;
import com.ixronor.partner.blinddate.bean.BlinddateBean.MateSelection;
import com.ixronor.partner.blinddate.bean.BlinddateBean.MyMarriageSeeking;
import com.ixronor.partner.view.CircleAllImageView;
import com.ixronor.partner.view.CircleTopImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that keeps its page views between calls, so destroyItem detaches a view and a
 * later instantiateItem for the same position fills in and re-attaches that same view object.
 */
public class MarriageSeekingAdapter extends PagerAdapter {

    /**
     * Entries shown by the pager, one page per entry. The list reference is kept as passed in, not
     * copied, so getCount always reflects its current size. It must stay in step with pageViews,
     * which buildPageViews rebuilds from it.
     */
    private ArrayList<BlinddateBean.MyMarriageSeeking> seekings = new ArrayList<>();
    /**
     * Holds one inflated view per entry in seekings, at the same index. It is replaced as a whole
     * at the end of buildPageViews and read by index in instantiateItem.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * There is one value for the whole adapter, not one per page. A thumbnail tap on any page sets
     * it (0 to 3). The tap also records the index on its page's view tag, which that page's share
     * button passes at click time.
     */
    private int currentPhoto = 0; // 当前的主照片
    /**
     * Used to inflate the page layouts, to start Glide loads, to start activities and to show
     * dialogs and toasts from the click handlers.
     */
    private Context context;


    /**
     * Builds all page views at once, so the list must be non-null and each entry must have a
     * non-null send type. Entries without photos also need a non-null sex.
     */
    public MarriageSeekingAdapter(Context context, ArrayList<BlinddateBean.MyMarriageSeeking> seekings) {
        this.context = context;
        this.seekings = seekings;
        buildPageViews();
    }

    /**
     * Chooses one layout per entry from a fixed decision table, then swaps the new list in. If
     * send type is "1", the user-posted layouts are used; any other value uses the layouts with
     * the official suffix. Within each group, a non-empty photo list with mode 1 gives
     * photo-and-text. Other modes give a one-photo layout for exactly one photo and a many-photo
     * layout for two or more. An empty or null photo list gives a no-photo layout chosen by sex.
     * Example: send type "1", mode 2 and three photos select item_blinddate_manyphoto.
     */
    private void buildPageViews() {
        ArrayList<View> newPageViews = new ArrayList<>();
        for (MyMarriageSeeking item : seekings) {
            // equals is called on the send type itself, so a null send type throws a
            // NullPointerException rather than falling through to the official layouts.
            if (item.getSend_type().equals("1")) {
                if (item.getMarriageSeekingUserPhoto() != null && item.getMarriageSeekingUserPhoto().size() != 0) {
                    // Mode 1 uses the photo-and-text layout whatever the photo count, as long as
                    // there is at least one photo.
                    if (item.getMarriage_seeking_mode() == 1) {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_photoandtext, null));
                    } else {
                        if (item.getMarriageSeekingUserPhoto().size() == 1) {
                            newPageViews.add(View.inflate(context, R.layout.item_blinddate_onephoto, null));
                        } else {
                            newPageViews.add(View.inflate(context, R.layout.item_blinddate_manyphoto, null));
                        }
                    }
                } else {
                    // Only the exact value "女" selects the female no-photo layout. Any other sex
                    // value, including an empty string, selects the male one, and a null sex
                    // throws.
                    if (item.getSex().equals("女")) {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_nophoto_female, null));
                    } else {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_nophoto_man, null));
                    }
                }
            } else {
                // This mirrors the user-posted table above, using the official-suffixed layouts
                // for every send type other than "1".
                if (item.getMarriageSeekingUserPhoto() != null && item.getMarriageSeekingUserPhoto().size() != 0) {
                    if (item.getMarriage_seeking_mode() == 1) {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_photoandtext_offcial, null));
                    } else {
                        if (item.getMarriageSeekingUserPhoto().size() == 1) {
                            newPageViews.add(View.inflate(context, R.layout.item_blinddate_onephoto_official, null));
                        } else {
                            newPageViews.add(View.inflate(context, R.layout.item_blinddate_manyphoto_offcial, null));
                        }
                    }
                } else {
                    if (item.getSex().equals("女")) {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_nophoto_female_offcial, null));
                    } else {
                        newPageViews.add(View.inflate(context, R.layout.item_blinddate_nophoto_man_offcial, null));
                    }
                }
            }
        }
        // Assigned only after the loop finishes, so pageViews is never seen half-built.
        pageViews = newPageViews;
    }

    /**
     * The views are rebuilt before notifyDataSetChanged, so that when the pager asks again,
     * getCount and the indexes into pageViews already agree with the new list. Every page gets a
     * fresh view, and any state set on the old views is dropped.
     */
    public void updateSeekings(ArrayList<BlinddateBean.MyMarriageSeeking> newSeekings) {
        this.seekings = newSeekings;
        buildPageViews();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // This is taken from seekings, not from pageViews. The two sizes match only because every
        // path through buildPageViews adds exactly one view per entry.
        return seekings.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return (view == o);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pageViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager. It stays in pageViews, so instantiateItem for
        // the same position attaches the same object again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view for this position is reused. Its earlier visibility changes and
        // listeners are still there, and the code below overwrites only what its branch touches.
        final View contentView = pageViews.get(position);
        // A fresh holder is made on every call and is not stored on the view. It only groups the
        // lookups for this binding pass.
        final ViewHolder holder = new ViewHolder();
        // Each layout holds only some of these ids. findViewById returns null for an id that is
        // missing, so the holder fields that a layout lacks stay null. Only share, answer and
        // cellphone are null-checked before use below.
        holder.singlePhoto = (CircleTopImageView) contentView.findViewById(R.id.blinddate_singlephoto);
        holder.share = (ImageView) contentView.findViewById(R.id.blinddate_share);
        holder.manyPhotos = (ImageView) contentView.findViewById(R.id.blinddate_manyphotos);
        holder.type = (TextView) contentView.findViewById(R.id.blinddate_type);
        holder.marriedStatus = (TextView) contentView.findViewById(R.id.blinddate_marraied);
        holder.car = (ImageView) contentView.findViewById(R.id.blinddate_car);
        holder.house = (ImageView) contentView.findViewById(R.id.blinddate_house);
        holder.birthday = (TextView) contentView.findViewById(R.id.blinddate_birthday);
        holder.measurements = (TextView) contentView.findViewById(R.id.blinddate_measurements);
        holder.description = (TextView) contentView.findViewById(R.id.blinddate_description);
        holder.education = (TextView) contentView.findViewById(R.id.blinddate_education);
        holder.profession = (TextView) contentView.findViewById(R.id.blinddate_professionnal);
        holder.monthlyIncome = (TextView) contentView.findViewById(R.id.blinddate_monthincome);
        holder.monthlyIncomeLayout = (LinearLayout) contentView.findViewById(R.id.blinddate_monthincome_linear);
        holder.familyMember = (TextView) contentView.findViewById(R.id.blinddate_family_member);
        holder.familyMemberLayout = (LinearLayout) contentView.findViewById(R.id.blinddate_family_member_linear);
        holder.requirement = (TextView) contentView.findViewById(R.id.blinddate_requstion);
        holder.name = (TextView) contentView.findViewById(R.id.blinddate_name_tv);
        holder.time = (TextView) contentView.findViewById(R.id.blinddate_time_tv);
        holder.answer = (TextView) contentView.findViewById(R.id.blinddate_answer);
        holder.cellphone = (ImageView) contentView.findViewById(R.id.blinddate_cellphone);
        holder.detail = (TextView) contentView.findViewById(R.id.blinddate_detail);
        holder.smallPhoto1 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_smallphoto1);
        holder.smallPhoto2 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_smallphoto2);
        holder.smallPhoto3 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_smallphoto3);
        holder.smallPhoto4 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_smallphoto4);
        holder.bigPhoto1 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_bigphoto1);
        holder.bigPhoto2 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_bigphoto2);
        holder.bigPhoto3 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_bigphoto3);
        holder.bigPhoto4 = (CircleAllImageView) contentView.findViewById(R.id.blinddate_bigphoto4);
        // The same index is used as for pageViews, so this entry is the one whose layout was
        // chosen for contentView.
        final MyMarriageSeeking seeking = seekings.get(position);


        // Not every layout has a share button. When it exists, the popup gets the entry, the
        // context and the photo index last recorded on this page's view (0 if none).
        if (holder.share != null) {
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.showSharePopup(holder.share, seeking, context, contentView.getTag() instanceof Integer ? (Integer) contentView.getTag() : 0);
                }
            });
        }


        // The branch matches buildPageViews, so "1" binds the user-posted layouts and other send
        // types bind the official ones. Inside each branch, mode 1 and the photo count then decide
        // which widgets get filled.
        if (seeking.getSend_type().equals("1")) {
            holder.name.setText(seeking.getUser_name());
            // The establish time is shown through DateUtils.formatRelativeTime. The name is shown
            // as given for user posts, and official posts show the send type instead.
            holder.time.setText(DateUtils.formatRelativeTime(seeking.getEstablish_time()));
            if (seeking.getMarriage_seeking_mode() == 1) {
                // Only the text before the first "·" is shown, so a type name "X·Y" displays as
                // "X". A name without "·" is shown whole.
                holder.type.setText(seeking.getMatchmaking_type_name().split("·")[0]);
                // The answer button exists only in some layouts, hence the null check before a
                // listener is attached.
                if (holder.answer != null) {
                    holder.answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This checks for a logged-in user at click time, not at bind time, so
                            // logging in after the page is shown enables the button without a
                            // rebind.
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                // The answer screen opens, keyed by the entry id under "marryid",
                                // only when the recruitment type is 1. Any other value shows the
                                // entry's recruitment message as a toast.
                                if(seeking.getRecruitmentType() == 1) {
                                    Intent intent = new Intent(context, AnswerSeekActivity.class);
                                    intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                                    context.startActivity(intent);
                                } else {
                                    CommonUtils.showToast(context, seeking.getRecruitmentMessage());
                                }
                            }
                        }
                    });
                }
                // The marital status is wrapped in parentheses, for example "(X)". A null status
                // shows as "(null)", because Java string concatenation turns null into "null".
                holder.marriedStatus.setText("(" + seeking.getMarital_status() + ")");
                // A value of 1 shows the have-car icon and 2 shows the no-car icon. Any other
                // value hides the icon, and this code never sets it visible again.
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
                // This uses the same 1, 2 and other mapping as the car icon, applied to the house
                // icon.
                switch (seeking.getWhether_have_room()) {
                    case 1:
                        holder.house.setImageResource(R.drawable.blinddate_havehouse);
                        break;
                    case 2:
                        holder.house.setImageResource(R.drawable.blinddate_nohouse);
                        break;
                    default:
                        holder.house.setVisibility(View.GONE);
                        break;
                }
                // The year is shown with the 年 suffix, for example 1990 becomes "1990年".
                holder.birthday.setText(seeking.getParticular_year() + "年");
                // Sex, height and weight are joined with "·" and units, for example sex S, stature
                // 170 and weight 60 become "S·170cm·60kg".
                holder.measurements.setText(seeking.getSex() + "·" + seeking.getStature() + "cm·" + seeking.getWeight() + "kg");
                // ASCII commas are swapped for full-width commas and a full stop is appended, so
                // "a,b" becomes "a，b。". A null advantage throws here.
                holder.description.setText(seeking.getAdvantage().replace(",", "，") + "。");
                // This decides between the text-heavy layout (no photos) and the photo layout,
                // matching the mode 1 choice made in buildPageViews.
                final List<MarriageSeekingUserPhoto> photos = seeking.getMarriageSeekingUserPhoto();
                if (photos == null || photos.size() == 0) { // 没有照片，一张都没有
                    // With a phone number, the call button replaces the answer button. Without
                    // one, the answer button shows and the call button hides. CommonUtils.isEmpty
                    // decides which case applies.
                    if (!CommonUtils.isEmpty(seeking.getPhone_number())) {
                        holder.cellphone.setVisibility(View.VISIBLE);
                        holder.answer.setVisibility(View.GONE);
                        holder.cellphone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call dialog gets the number, the entry id and the constant
                                // 1, which is passed through unchanged.
                                CallDialogUtils.showPhoneDialogWithRecord(context, seeking.getPhone_number(), seeking.getMy_marriage_seeking_id(), 1);
                            }
                        });
                    } else {
                        holder.cellphone.setVisibility(View.GONE);
                        holder.answer.setVisibility(View.VISIBLE);
                    }
                    // Builds one line from education and household registration. Education E with
                    // registration C gives "E·C户口". No education with registration C gives "C户口".
                    // With neither, the view is hidden.
                    String education = "";
                    if (seeking.getEducation() != null) {
                        education = seeking.getEducation();
                    }
                    if (!CommonUtils.isEmpty(seeking.getCensus_register())) {
                        if (!education.equals("")) {
                            education = education + "·" + seeking.getCensus_register() + "户口";
                        } else {
                            education = seeking.getCensus_register() + "户口";
                        }
                    }
                    // An empty line hides the view instead of showing blank text.
                    if(education.equals("")) {
                        holder.education.setVisibility(View.GONE);
                    } else {
                        holder.education.setText(education);
                    }

                    // The text is set only when an occupation exists. Otherwise the view keeps
                    // whatever text it already had, and its visibility is left unchanged.
                    if (!CommonUtils.isEmpty(seeking.getOccupation())) {
                        holder.profession.setText("职业：" + seeking.getOccupation());
                    }
                    // Income is shown only when it is non-empty and is neither "不公开" nor "0". In
                    // every other case the whole row is hidden, so the label never shows on its
                    // own.
                    if (!CommonUtils.isEmpty(seeking.getMonthly_income()) && !seeking.getMonthly_income().equals("不公开") && !seeking.getMonthly_income().equals("0")) {
                        holder.monthlyIncomeLayout.setVisibility(View.VISIBLE);
                        holder.monthlyIncome.setText("月入：" + seeking.getMonthly_income());
                    } else {
                        holder.monthlyIncomeLayout.setVisibility(View.GONE);
                    }
                    // The family row follows the same rule as income, without the "0" case. Its
                    // commas become full-width, so "a,b" displays as "家有：a，b".
                    if (!CommonUtils.isEmpty(seeking.getMember_of_family()) && !seeking.getMember_of_family().equals("不公开")) {
                        holder.familyMemberLayout.setVisibility(View.VISIBLE);
                        holder.familyMember.setText("家有：" + seeking.getMember_of_family().replace(",", "，"));
                    } else {
                        holder.familyMemberLayout.setVisibility(View.GONE);
                    }
                    // The requirement text is built from four fixed fields, with optional extra
                    // requirements appended. Year Y, education E, height H and registration R give
                    // "要求：出生年份Y，学历E，身高H，户籍R。". Extra text "x,y" then appends "x，y。". Without a
                    // mate selection the view keeps its existing text.
                    MateSelection mateSelection = seeking.getMateSelection();
                    if (mateSelection != null) {
                        String content = "要求：出生年份" + mateSelection.getParticular_year() + "，学历" + mateSelection.getEducation() + "，身高" + mateSelection.getStature() + "，户籍" + mateSelection.getCensus_register() + "。";
                        if (!CommonUtils.isEmpty(mateSelection.getOther_requirements())) {
                            String replaceComma = mateSelection.getOther_requirements().replace(",", "，");
                            content += replaceComma + "。";
                        }
                        holder.requirement.setText(content);
                    }
                } else { // 有照片
                    // The many-photos marker shows only when there is more than one photo. Only
                    // the first photo is loaded into the main image.
                    if (photos.size() == 1) {
                        holder.manyPhotos.setVisibility(View.GONE);
                    } else {
                        holder.manyPhotos.setVisibility(View.VISIBLE);
                    }
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
                    // One intent is built per binding and shared by the photo tap and the detail
                    // button, so both open the same detail screen for this entry's id.
                    final Intent intent = new Intent(context, BlinddateDetailActivity.class);
                    intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                    holder.singlePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                    holder.detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                // In this mode the full type name is shown, without the "·" split used for mode 1.
                holder.type.setText(seeking.getMatchmaking_type_name());
                if (holder.cellphone != null) {
                    // Unlike the no-photo path above, this branch tests only for null, so an empty
                    // phone number still shows the call button.
                    if (seeking.getPhone_number() == null) {
                        holder.cellphone.setVisibility(View.GONE);
                    } else {
                        holder.cellphone.setVisibility(View.VISIBLE);
                        holder.cellphone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallDialogUtils.showPhoneDialogWithRecord(context, seeking.getPhone_number(), seeking.getMy_marriage_seeking_id(), 1);
                            }
                        });
                    }
                }
                // A no-photo layout has nothing to load here, and a single photo is simply loaded
                // straight into the main image.
                List<MarriageSeekingUserPhoto> photos = seeking.getMarriageSeekingUserPhoto();
                if (photos == null || photos.size() == 0) {
                    // 没有照片
                } else if (photos.size() == 1) {
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
                } else {
                    // The array is sized to the photo count and filled in by the Glide callbacks
                    // as each photo arrives. The thumbnail click handlers read it later. Until an
                    // entry's load finishes, that slot stays null.
                    final Bitmap[] bitmaps = new Bitmap[photos.size()];
                    // The first photo goes into the main image through a SimpleTarget callback,
                    // not straight into the view. It is loaded again below for the first thumbnail
                    // slot.
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.singlePhoto.setImageBitmap(resource);
                        }
                    });
                    // This is always true here, because this code sits in the branch where mode is
                    // not 1, so thumbnails are always wired for multi-photo pages.
                    if (seeking.getMarriage_seeking_mode() != 1) {
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                bitmaps[0] = resource;
                                holder.smallPhoto1.setImageBitmap(resource);
                                holder.bigPhoto1.setImageBitmap(resource);
                            }
                        });
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(1).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.smallPhoto2.setImageBitmap(resource);
                                holder.bigPhoto2.setImageBitmap(resource);
                                bitmaps[1] = resource;
                            }
                        });
                        // The third and fourth thumbnails are made visible and loaded only when
                        // the entry has that many photos. Only the first four photos are ever
                        // shown.
                        if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                            holder.smallPhoto3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(2).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    holder.smallPhoto3.setImageBitmap(resource);
                                    holder.bigPhoto3.setImageBitmap(resource);
                                    bitmaps[2] = resource;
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
                                    bitmaps[3] = resource;
                                }
                            });
                        }

                        // Each thumbnail handler follows the same pattern. It records its index in
                        // currentPhoto and puts the cached bitmap into the main image. It hides
                        // its own small view and shows its big view, and resets the other slots to
                        // small. For example, tapping the second thumbnail sets currentPhoto to 1
                        // and shows bitmaps[1].
                        holder.smallPhoto1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentPhoto = 0;
                                contentView.setTag(0);
                                holder.singlePhoto.setImageBitmap(bitmaps[0]);
                                holder.smallPhoto1.setVisibility(View.GONE);
                                holder.bigPhoto1.setVisibility(View.VISIBLE);
                                holder.smallPhoto2.setVisibility(View.VISIBLE);
                                holder.bigPhoto2.setVisibility(View.GONE);
                                // Slots 3 and 4 are reset only if the entry has those photos, so
                                // their hidden default state stays untouched otherwise.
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
                                currentPhoto = 1;
                                contentView.setTag(1);
                                holder.singlePhoto.setImageBitmap(bitmaps[1]);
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
                                // The size check keeps taps on slot 3 from doing anything when the
                                // entry has fewer than three photos.
                                if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                                    currentPhoto = 2;
                                    contentView.setTag(2);
                                    holder.singlePhoto.setImageBitmap(bitmaps[2]);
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
                                    currentPhoto = 3;
                                    contentView.setTag(3);
                                    holder.singlePhoto.setImageBitmap(bitmaps[3]);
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
        } else {
            // Official entries show the send type between hash marks instead of a user name, so
            // send type "abc" displays as "#abc#".
            holder.name.setText("#" + seeking.getSend_type() + "#");
            holder.time.setText(DateUtils.formatRelativeTime(seeking.getEstablish_time()));
            // For official entries, the call button is decided before the mode branch. It is shown
            // whenever a phone number is non-null.
            if (holder.cellphone != null) {
                if (seeking.getPhone_number() == null) {
                    holder.cellphone.setVisibility(View.GONE);
                } else {
                    holder.cellphone.setVisibility(View.VISIBLE);
                    holder.cellphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallDialogUtils.showPhoneDialogWithRecord(context, seeking.getPhone_number(), seeking.getMy_marriage_seeking_id(), 1);
                        }
                    });
                }
            }
            // Mode 1 follows the same rules as the user-posted path, except that in the no-photo
            // case the call and answer buttons are not swapped here.
            if (seeking.getMarriage_seeking_mode() == 1) {
                holder.type.setText(seeking.getMatchmaking_type_name().split("·")[0]);
                if (holder.answer != null) {
                    holder.answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                if(seeking.getRecruitmentType() == 1) {
                                    Intent intent = new Intent(context, AnswerSeekActivity.class);
                                    intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                                    context.startActivity(intent);
                                } else {
                                    CommonUtils.showToast(context, seeking.getRecruitmentMessage());
                                }
                            }
                        }
                    });
                }
                holder.marriedStatus.setText("(" + seeking.getMarital_status() + ")");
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
                switch (seeking.getWhether_have_room()) {
                    case 1:
                        holder.house.setImageResource(R.drawable.blinddate_havehouse);
                        break;
                    case 2:
                        holder.house.setImageResource(R.drawable.blinddate_nohouse);
                        break;
                    default:
                        holder.house.setVisibility(View.GONE);
                        break;
                }
                holder.birthday.setText(seeking.getParticular_year() + "年");
                holder.measurements.setText(seeking.getSex() + "·" + seeking.getStature() + "cm·" + seeking.getWeight() + "kg");
                holder.description.setText(seeking.getAdvantage().replace(",", "，") + "。");
                final List<MarriageSeekingUserPhoto> photos = seeking.getMarriageSeekingUserPhoto();
                // No phone and answer visibility logic appears here, because the call button was
                // already set up above for every official mode.
                if (photos == null || photos.size() == 0) { // 没有照片，一张都没有
                    String education = "";
                    if (seeking.getEducation() != null) {
                        education = seeking.getEducation();
                    }
                    if (!CommonUtils.isEmpty(seeking.getCensus_register())) {
                        if (!education.equals("")) {
                            education = education + "·" + seeking.getCensus_register() + "户口";
                        } else {
                            education = seeking.getCensus_register() + "户口";
                        }
                    }
                    if(education.equals("")) {
                        holder.education.setVisibility(View.GONE);
                    } else {
                        holder.education.setText(education);
                    }

                    if (!CommonUtils.isEmpty(seeking.getOccupation())) {
                        holder.profession.setText("职业：" + seeking.getOccupation());
                    }
                    if (!CommonUtils.isEmpty(seeking.getMonthly_income()) && !seeking.getMonthly_income().equals("不公开") && !seeking.getMonthly_income().equals("0")) {
                        holder.monthlyIncomeLayout.setVisibility(View.VISIBLE);
                        holder.monthlyIncome.setText("月入：" + seeking.getMonthly_income());
                    } else {
                        holder.monthlyIncomeLayout.setVisibility(View.GONE);
                    }
                    if (!CommonUtils.isEmpty(seeking.getMember_of_family()) && !seeking.getMember_of_family().equals("不公开")) {
                        holder.familyMemberLayout.setVisibility(View.VISIBLE);
                        holder.familyMember.setText("家有：" + seeking.getMember_of_family().replace(",", "，"));
                    } else {
                        holder.familyMemberLayout.setVisibility(View.GONE);
                    }
                    MateSelection mateSelection = seeking.getMateSelection();
                    if (mateSelection != null) {
                        String content = "要求：出生年份" + mateSelection.getParticular_year() + "，学历" + mateSelection.getEducation() + "，身高" + mateSelection.getStature() + "，户籍" + mateSelection.getCensus_register() + "。";
                        if (!CommonUtils.isEmpty(mateSelection.getOther_requirements())) {
                            String replaceComma = mateSelection.getOther_requirements().replace(",", "，");
                            content += replaceComma + "。";
                        }
                        holder.requirement.setText(content);
                    }
                } else { // 有照片
                    if (photos.size() == 1) {
                        holder.manyPhotos.setVisibility(View.GONE);
                    } else {
                        holder.manyPhotos.setVisibility(View.VISIBLE);
                    }
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
                    final Intent intent = new Intent(context, BlinddateDetailActivity.class);
                    intent.putExtra("marryid", seeking.getMy_marriage_seeking_id());
                    holder.singlePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                    holder.detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myapplication.loginUser == null) {
                                ShareUtils.showLoginDialog(context);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                holder.type.setText(seeking.getMatchmaking_type_name());
                List<MarriageSeekingUserPhoto> photos = seeking.getMarriageSeekingUserPhoto();
                // This mirrors the user-posted many-photo path. The array here has a fixed size of
                // four.
                if (photos == null || photos.size() == 0) {
                    // 没有照片
                } else if (photos.size() == 1) {
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.singlePhoto);
                } else {
                    // A fixed size of four covers every slot the handlers read, which matches the
                    // at-most-four thumbnails shown.
                    final Bitmap[] bitmaps = new Bitmap[4];
                    Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.singlePhoto.setImageBitmap(resource);
                        }
                    });
                    // This is always true here for the same reason as on the user-posted path:
                    // this code is only reached when mode is not 1.
                    if (seeking.getMarriage_seeking_mode() != 1) {
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(0).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                bitmaps[0] = resource;
                                holder.smallPhoto1.setImageBitmap(resource);
                                holder.bigPhoto1.setImageBitmap(resource);
                            }
                        });
                        Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(1).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.smallPhoto2.setImageBitmap(resource);
                                holder.bigPhoto2.setImageBitmap(resource);
                                bitmaps[1] = resource;
                            }
                        });
                        if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                            holder.smallPhoto3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(seeking.getMarriageSeekingUserPhoto().get(2).getUser_compress_photo_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    holder.smallPhoto3.setImageBitmap(resource);
                                    holder.bigPhoto3.setImageBitmap(resource);
                                    bitmaps[2] = resource;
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
                                    bitmaps[3] = resource;
                                }
                            });
                        }
                        // The handler pattern is the same as before. It sets currentPhoto, shows
                        // the cached bitmap in the main image and swaps the small and big views of
                        // the tapped slot.
                        holder.smallPhoto1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentPhoto = 0;
                                contentView.setTag(0);
                                holder.singlePhoto.setImageBitmap(bitmaps[0]);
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
                                currentPhoto = 1;
                                contentView.setTag(1);
                                holder.singlePhoto.setImageBitmap(bitmaps[1]);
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
                                if (seeking.getMarriageSeekingUserPhoto().size() >= 3) {
                                    currentPhoto = 2;
                                    contentView.setTag(2);
                                    holder.singlePhoto.setImageBitmap(bitmaps[2]);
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
                                    currentPhoto = 3;
                                    contentView.setTag(3);
                                    holder.singlePhoto.setImageBitmap(bitmaps[3]);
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
        }

        // This runs after every branch, so it overrides any visibility set above. On the logged-in
        // user's own entries, the answer and call buttons are always hidden. User ids are compared
        // with ==.
        if (myapplication.loginUser != null) {
            if (seeking.getUser_id() == myapplication.loginUser.getUser_id()) {
                if (holder.answer != null) {
                    holder.answer.setVisibility(View.GONE);
                }
                if (holder.cellphone != null) {
                    holder.cellphone.setVisibility(View.GONE);
                }
            }
        }
        // The view is attached last, after it is fully bound, and is returned as the key that
        // isViewFromObject matches against.
        container.addView(contentView);
        return contentView;
    }

    /**
     * Lookups for every widget any page layout may contain. For a given page, the fields whose ids
     * are missing from its layout are null.
     */
    class ViewHolder {
        public CircleTopImageView singlePhoto;
        public ImageView share;
        public ImageView manyPhotos;
        public TextView type;
        public TextView marriedStatus;
        public ImageView car;
        public ImageView house;
        public TextView birthday;
        public TextView measurements;
        public TextView description;
        public TextView education;
        public TextView profession;
        public TextView monthlyIncome;
        public LinearLayout monthlyIncomeLayout;
        public TextView familyMember;
        public LinearLayout familyMemberLayout;
        public TextView requirement;
        public TextView name;
        public TextView time;
        public TextView answer;
        public ImageView cellphone;
        public TextView detail;
        public CircleAllImageView smallPhoto1;
        public CircleAllImageView smallPhoto2;
        public CircleAllImageView smallPhoto3;
        public CircleAllImageView smallPhoto4;
        public CircleAllImageView bigPhoto1;
        public CircleAllImageView bigPhoto2;
        public CircleAllImageView bigPhoto3;
        public CircleAllImageView bigPhoto4;
    }
}
