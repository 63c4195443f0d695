/*
 * Builds a recharge panel that applies a red-packet switch and one coupon (a ticket or a code) to
 * a payment amount. Callers first supply data through setTotalPay(amount, unit, rate),
 * setRedMoney, setCouponTiketData or setCouponCodeData, and setCouponType. They then call
 * updateDisplayView, which refreshes the coupon labels and recomputes totalPay. The caller reads
 * getTotalPay and passes the formatted text back through setTotalPay(String). Turning the switch
 * updates isOpen, shows or hides the red-packet rows, recalculates the amount and notifies the
 * optional listener. The coupon chooser opens a ticket or code page for a result and sets
 * mCouponType at launch.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.ui.CouponDescriptFragment;
import cn.selrilor.common.ui.UseCouponCodeFragment;
import cn.selrilor.common.ui.UseCouponFragment;
import cn.selrilor.common.utils.RP;

import java.math.BigDecimal;

public class ChargeView extends LinearLayout {
    private TextView tvRedPackgeCount, tipView1, tipView2, totalView;
    private TextView discountView1, discountView2, mTvCouponItme, mTvCouponResultTitl, hucn_tv_expain;
    private SwitchButton sb;
    /**
     * True while the red-packet discount is applied. It is read by updateMoney and getRedPacket.
     */
    private boolean isOpen;

    private final String MONEY = "￥";
    /**
     * Multiplier for gift amounts shown with mPauUnit. It stays 1 until the three-argument
     * setTotalPay sets it.
     */
    private double rate = 1;
    private String moneyUnit;
    private double redpackCount;
    private double redpackDiscount;
    private double totalPay;
    private double totalMoney;
    private boolean isPortrait;

    /**
     * Forced to 0 by setCouponTiketData when the ticket count is 0, which makes the ticket count
     * as unusable.
     */
    private double mCouponTicketDiscount;
    private double mCouponTicketUnit;
    private double mCouponCodeUnit;
    private double mCouponCodeDiscount;
    private int mCouponTicketNum;
    /**
     * Unit suffix for gift labels. It is overwritten by whichever coupon setter ran last.
     */
    private String mPauUnit;
    private long couponId;

    /**
     * Chooses the ticket or code branch in updateCouponDisCount, updateCouponItem and updateMoney.
     * Any other value, including the default 0, applies no coupon.
     */
    private int mCouponType;
    private String mCouponCode;
    /**
     * Types 0 and 2 only change labels (a fixed value, or a percentage of totalMoney, each scaled
     * by rate). Types 1 and 3 subtract from totalPay (a fixed amount, or a percentage of
     * totalMoney).
     */
    private int mCouponCodeType;
    private onSBCheckChangeListener mSBCheckChangeListener;
    /**
     * A TYPE_ADD ticket only changes labels. A TYPE_SUB ticket is subtracted in updateMoney.
     */
    public static final int TYPE_ADD = 2;
    public static final int TYPE_SUB = 3;
    public static final int COUPON_TYPE_TICKET = 1;
    public static final int COUPON_TYPE_CODE = 2;
    private int mCouponTiketType;

    private Dialog mChooseCouponDialog;
    private TextView mTvCouponTicketCanUseNum;
    private View rlItemCoupon;
    private View mVCouponResult;
    /**
     * -1 means no ticket is selected. The index goes to the ticket page only while the current
     * ticket applies.
     */
    private int mCouponListIndex = -1;
    private boolean isHidePromo;

    public ChargeView(Context context) {
        super(context);
        init(context);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * The flag is read when the chooser dialog is built. If the dialog was built before this call,
     * the dialog is not changed.
     */
    public void hidePromo() {
        isHidePromo = true;
        mTvCouponResultTitl.setText("优惠券");
        hucn_tv_expain.setText("红包/优惠券说明");
    }

    public double getRedpackCount() {
        return redpackCount;
    }

    public double getCouponTiketUnit() {
        return mCouponTicketUnit;
    }

    public double getCouponCodeUnit() {
        return mCouponCodeUnit;
    }

    public double getCouponCodeDiscount() {
        return mCouponCodeDiscount;
    }

    public void setRedpackCount(double redpackCount) {
        this.redpackCount = redpackCount;
    }

    public int getCouponType() {
        return mCouponType;
    }

    public void setCouponType(int couponType) {
        this.mCouponType = couponType;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    private void hideHbDiscount() {
        tipView1.setVisibility(View.GONE);
        findViewById(RP.id(getContext(), "hucn_layout_redpacket_result")).setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        // Inflated with no parent, then attached to this layout by the addView at the end of init.
        View view = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_layout_coupons"), null);
        tvRedPackgeCount = (TextView) view.findViewById(RP.id(context, "hucn_tv_red_packge_num"));
        hucn_tv_expain = (TextView) view.findViewById(RP.id(context, "hucn_tv_expain"));
        rlItemCoupon = view.findViewById(RP.id(context, "hucn_rl_coupon_item"));
        mVCouponResult = view.findViewById(RP.id(getContext(), "hucn_layout_coupons_result"));
        LinearLayout ll_bar = (LinearLayout) view.findViewById(RP
                .id(context, "hucn_layout_switch_charge"));

        // The switch is created in code and added into the bar, aligned right.
        sb = new SwitchButton(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ll_bar.addView(sb, layoutParams);

        tvRedPackgeCount.setText(MONEY + 0);

        totalView = (TextView) view.findViewById(RP.id(context, "hucn_tv_recharge_total_pay"));
        tipView1 = (TextView) view.findViewById(RP.id(context, "hucn_recharge_coupons_tip"));
        tipView2 = (TextView) view.findViewById(RP.id(context, "hucn_tv_no_use"));
        discountView1 = (TextView) view.findViewById(RP.id(context, "hucn_tv_redpacket_discount"));
        discountView2 = (TextView) view.findViewById(RP.id(context, "hucn_tv_coupon_discount"));
        mTvCouponItme = (TextView) view.findViewById(RP.id(context, "hucn_tv_discount"));
        mTvCouponResultTitl = (TextView) view.findViewById(RP.id(context, "hucn_tv_result_coupon"));
        sb.setDrawable(RP.drawable(context, "hucn_switch_btn"), RP.drawable(context, "hucn_state_icon_charge"));
        hucn_tv_expain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The portrait flag is only put in the bundle when it is true, so a landscape
                // launch omits the key.
                if (isPortrait) {
                    bundle.putBoolean("portrait", isPortrait);
                }
                bundle.putBoolean("hidepromo", isHidePromo);
                PageManager.go2Activity(context, bundle, CouponDescriptFragment.TAG);
            }
        });


        rlItemCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                couponItemClick();
            }
        });

        sb.setOnCheckChangeListener(new SwitchButton.onSwitchCheckChangeListener() {
            @Override
            public void onCheckChange(boolean isCheck) {
                // isOpen is set before updateMoney runs, so the recalculation sees the new switch
                // state.
                isOpen = isCheck;
                if (isCheck) {
                    showHbDiscount();
                } else {
                    hideHbDiscount();
                }
                updateMoney();
                // The listener runs after totalPay has been recomputed, so it can read an
                // up-to-date getTotalPay.
                if (mSBCheckChangeListener != null)
                    mSBCheckChangeListener.onCheckChange(isCheck);
            }
        });

        addView(view);
    }

    /**
     * Greys a character range of the coupon text to mark which kind applies. Ticket uses 3 to 7
     * and code uses 0 to 4, so the string resource must be at least 7 characters long. The result
     * title changes only when a coupon qualifies, otherwise it keeps its earlier text.
     */
    private void updateCouponItem() {
        String item = getContext().getString(RP.string(getContext(), "hucn_coupons"));
        SpannableStringBuilder style = new SpannableStringBuilder(item);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#dedede"));
        switch (mCouponType) {
            case COUPON_TYPE_TICKET:
                if (mCouponTicketDiscount > 0 && totalMoney >= mCouponTicketUnit) {
                    style.setSpan(greySpan, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvCouponResultTitl.setText(getResources().getString(RP.string(getContext(), "hucn_coupon_ticket_label")));
                }
                break;
            case COUPON_TYPE_CODE:
                if (!TextUtils.isEmpty(mCouponCode) && totalMoney >= mCouponCodeUnit) {
                    style.setSpan(greySpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvCouponResultTitl.setText(getResources().getString(RP.string(getContext(), "hucn_coupon_code_lable")));
                }
                break;
        }
        if (isHidePromo) {
            mTvCouponItme.setText("优惠券");
        } else {
            mTvCouponItme.setText(style, TextView.BufferType.NORMAL);
        }
    }

    private void couponItemClick() {
        showChooseCouponDialog();

    }

    private void showChooseCouponDialog() {
        // Built once and reused. Its listeners and the hidePromo visibility are fixed at creation.
        // Only the usable-ticket count is refreshed on each show.
        if (mChooseCouponDialog == null) {
            mChooseCouponDialog = new Dialog(getContext(),
                    RP.style(getContext(), "hucn_dialog"));
            mChooseCouponDialog.setCanceledOnTouchOutside(true);
            mChooseCouponDialog.setContentView(RP.layout(getContext(), "hucn_dialog_choose_coupon"));
            mTvCouponTicketCanUseNum = ((TextView) mChooseCouponDialog.findViewById(RP.id(getContext(),
                    "hucn_tv_coupon_ticket_can_use")));

            if (isHidePromo) {
                mChooseCouponDialog.findViewById(RP.id(getContext(), "hucn_tv_coupon_code")).setVisibility(View.GONE);
                mChooseCouponDialog.findViewById(RP.id(getContext(), "hucn_dialog_split_line")).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mChooseCouponDialog.findViewById(RP.id(getContext(), "hucn_tv_coupon_code"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("chargeviewData", totalMoney);
                            if (isPortrait) {
                                bundle.putBoolean("portrait", isPortrait);
                            }
                            bundle.putString("chargeviewSelectId", mCouponCode);
                            // Needs the view's context to be an Activity, because the page is
                            // started for a result.
                            PageManager.go2ActivityForResult((Activity) getContext(),
                                    bundle, UseCouponCodeFragment.TAG, HUCNExtra.CHARGEVIEW_REQUESTCODE);
                            if (mChooseCouponDialog != null && mChooseCouponDialog.isShowing()) {
                                mChooseCouponDialog.dismiss();
                            }
                            // The coupon type switches at launch, before any result returns. A
                            // later updateDisplayView uses the new type even if the user picks
                            // nothing.
                            mCouponType = COUPON_TYPE_CODE;

                        }
                    });
            mChooseCouponDialog
                    .findViewById(RP.id(getContext(), "hucn_ll_coupon_ticket"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("chargeviewData", totalMoney);
                            if (isPortrait) {
                                bundle.putBoolean("portrait", isPortrait);
                            }
                            // The current index is passed only when the stored ticket qualifies: a
                            // positive discount, and totalMoney at or above its threshold.
                            if (mCouponTicketDiscount > 0 && totalMoney >= mCouponTicketUnit)
                                bundle.putInt("chargeviewSelectId", mCouponListIndex);
                            PageManager.go2ActivityForResult((Activity) getContext(),
                                    bundle, UseCouponFragment.TAG, HUCNExtra.CHARGEVIEW_REQUESTCODE);
                            if (mChooseCouponDialog != null && mChooseCouponDialog.isShowing()) {
                                mChooseCouponDialog.dismiss();
                            }
                            mCouponType = COUPON_TYPE_TICKET;

                        }
                    });
        }
        mTvCouponTicketCanUseNum.setText(mCouponTicketNum
                + getResources().getString(
                RP.string(getContext(), "hucn_coupons_count")));
        mChooseCouponDialog.show();


    }

    public onSBCheckChangeListener getSBCheckChangeListener() {
        return mSBCheckChangeListener;
    }

    public void setSBCheckChangeListener(
            onSBCheckChangeListener sBCheckChangeListener) {
        this.mSBCheckChangeListener = sBCheckChangeListener;
    }

    private void showHbDiscount() {
        tipView1.setVisibility(View.VISIBLE);
        findViewById(RP.id(getContext(), "hucn_layout_redpacket_result")).setVisibility(View.VISIBLE);
    }

    public long getCouponId() {
        return couponId;
    }

    public int getCouponTiketType() {
        return mCouponTiketType;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public int getCouponCodeType() {
        return mCouponCodeType;
    }

    /**
     * Returns 0 while the switch is off, whatever redpackDiscount holds.
     */
    public double getRedPacket() {
        return isOpen ? redpackDiscount : 0;
    }

    public double getTotalPay() {
        return totalPay;
    }

    /**
     * Sets isOpen directly as well as moving the switch.
     */
    public void openPayByRedpacket(boolean open) {
        isOpen = open;
        sb.setCheck(isOpen);
    }

    public void setCouponListIndex(int index) {
        this.mCouponListIndex = index;
    }

    /**
     * A count of 0 zeroes the stored discount. For example, count 0 with a discount of 10 stores
     * 0, so updateCouponTiket shows the unusable text and updateMoney subtracts nothing.
     */
    public void setCouponTiketData(long couponId, int couponCount,
                                   double couponUnit, double couponDiscount, int couponTiketype, String unit) {
        double mDiscount = couponCount == 0 ? 0 : couponDiscount;
        this.couponId = couponId;
        mCouponTiketType = couponTiketype;
        mCouponTicketDiscount = mDiscount;
        mCouponTicketUnit = couponUnit;
        mCouponTicketNum = couponCount;
        mPauUnit = unit;
    }

    /**
     * Only stores the values. Labels and totals change on the next updateDisplayView.
     */
    public void setCouponCodeData(double couponUnit, double couponCodeDiscount,
                                  int couponCodeType, String lastCouponCode, String unit) {
        mCouponCodeDiscount = couponCodeDiscount;
        mCouponCodeUnit = couponUnit;
        mCouponCode = lastCouponCode;
        mCouponCodeType = couponCodeType;
        mPauUnit = unit;
    }

    /**
     * A coupon is shown only when its threshold is positive and totalMoney reaches it. For
     * example, threshold 100 with totalMoney 50 shows the unusable text and hides the result row.
     */
    private void updateCouponDisCount() {
        // 根据前面的值判断改显示何种折扣类型
        switch (mCouponType) {
            case COUPON_TYPE_TICKET:
                if (mCouponTicketUnit > 0 && totalMoney >= mCouponTicketUnit) {
                    updateCouponTiket();
                } else {

                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_coupons_unuse")));
                    mVCouponResult.setVisibility(View.GONE);
                }
                break;
            case COUPON_TYPE_CODE:
                if (mCouponCodeUnit > 0 && totalMoney >= mCouponCodeUnit) {
                    updateCouponCode();
                } else {
                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_coupons_unuse")));
                    mVCouponResult.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Writes the tip text and the discount row in two matching switches over mCouponCodeType. A
     * code type outside 0 to 3 leaves both texts as they were, while the result row is still made
     * visible.
     */
    private void updateCouponCode() {
        if (mCouponCodeDiscount > 0) {
            mVCouponResult.setVisibility(View.VISIBLE);

            switch (mCouponCodeType) {
                case 0:
                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_zsong"))
                            + (int) (mCouponCodeDiscount * rate)
                            + mPauUnit);
                    break;
                case 1:
                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_discount"))
                            + mCouponCodeDiscount);
                    break;
                case 2:
                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_zsong"))
                            + (int) ((totalMoney * (mCouponCodeDiscount / 100)) * rate)
                            + mPauUnit);

                    break;
                case 3:
                    // Percentage off, rounded half-up to two places. For example, 199.99 at 15
                    // percent gives 29.9985, which shows 30.0.
                    double discount = totalMoney
                            * (mCouponCodeDiscount / 100);
                    BigDecimal bigDecimal = BigDecimal.valueOf(discount);
                    discount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    tipView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_discount"))
                            + discount);

                    break;
                default:
                    break;
            }

            switch (mCouponCodeType) {
                case 0:
                    discountView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_zsong"))
                            + (int) (mCouponCodeDiscount * rate)
                            + mPauUnit);
                    break;
                case 1:
                    // A fixed amount off, shown as the raw double, so 5 appears as 5.0.
                    discountView2.setText("-" + MONEY + mCouponCodeDiscount);
                    break;
                case 2:
                    discountView2.setText(getContext().getString(
                            RP.string(getContext(), "hucn_zsong"))
                            + (int) ((totalMoney * (mCouponCodeDiscount / 100)) * rate)
                            + mPauUnit);

                    break;
                case 3:
                    double discount = totalMoney
                            * (mCouponCodeDiscount / 100);
                    BigDecimal bigDecimal = BigDecimal.valueOf(discount);
                    discount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    discountView2.setText("-" + MONEY + discount);

                    break;
                default:
                    break;
            }
        } else {
            tipView2.setText(getContext().getString(
                    RP.string(getContext(), "hucn_coupons_unuse")));
            mVCouponResult.setVisibility(View.GONE);
        }
    }

    /**
     * TYPE_ADD shows a gift of discount times rate, truncated to int. Every other ticket type
     * shows a plain amount off, although updateMoney only subtracts for TYPE_SUB.
     */
    private void updateCouponTiket() {
        if (mCouponTicketDiscount > 0) {
            mVCouponResult.setVisibility(View.VISIBLE);
            if (mCouponTiketType == TYPE_ADD) {
                tipView2.setText(getContext().getString(
                        RP.string(getContext(), "hucn_zsong"))
                        + (int) (mCouponTicketDiscount * rate) + mPauUnit);
            } else {
                tipView2.setText(getContext().getString(
                        RP.string(getContext(), "hucn_discount"))
                        + mCouponTicketDiscount);
            }

            if (mCouponTiketType == TYPE_ADD) {
                discountView2.setText(getContext().getString(
                        RP.string(getContext(), "hucn_zsong"))
                        + (int) (mCouponTicketDiscount * rate) + mPauUnit);
            } else {
                discountView2.setText("-" + MONEY + mCouponTicketDiscount);
            }
        } else {
            tipView2.setText(getContext().getString(
                    RP.string(getContext(), "hucn_coupons_unuse")));
            mVCouponResult.setVisibility(View.GONE);
        }
    }

    /**
     * Labels are refreshed before the money, and updateMoney reads the same coupon fields the
     * labels just used.
     */
    public void updateDisplayView() {
        updateCouponDisCount();
        updateCouponItem();
        updateMoney();
    }

    public void setRedMoney(double money, double discount) {
        redpackCount = money;
        redpackDiscount = discount;
        // The count is shown as a plain double, without the currency sign that init put there.
        tvRedPackgeCount.setText(money + "");
        // Discount labels are rewritten even while the switch is off (they are hidden then), so
        // they are current when it is turned on.
        tipView1.setText(getContext().getString(
                RP.string(getContext(), "hucn_discount"))
                + discount);
        discountView1.setText("-" + MONEY + discount);
    }

    public interface onSBCheckChangeListener {
        void onCheckChange(boolean isCheck);
    }

    /**
     * Only stores the values. Nothing is redrawn or recomputed until updateDisplayView or
     * updateMoney runs.
     */
    public void setTotalPay(double amount, String unit, double rate) {
        this.rate = rate;
        totalMoney = amount;
        moneyUnit = unit;
    }

    /**
     * Starts from totalMoney and subtracts at most one coupon, then the red packet if the switch
     * is on. For example, totalMoney 100 with a type-3 code at 20 percent and threshold 50 gives
     * 80. With the red packet on at 5.5, that becomes 74.5.
     */
    public void updateMoney() {
        totalPay = totalMoney;
        // Code types 0 and 2, TYPE_ADD tickets and an unset type leave totalPay equal to
        // totalMoney before the red packet.
        switch (mCouponType) {
            case COUPON_TYPE_TICKET:
                if (totalMoney >= mCouponTicketUnit
                        && mCouponTiketType == TYPE_SUB) {
                    totalPay -= mCouponTicketDiscount;
                }
                break;
            case COUPON_TYPE_CODE:
                if (totalMoney >= mCouponCodeUnit) {
                    switch (mCouponCodeType) {

                        case 1:
                            totalPay -= mCouponCodeDiscount;
                            break;
                        case 3:
                            totalPay -= totalMoney
                                    * (mCouponCodeDiscount / 100);
                            break;
                    }
                }
                break;

        }
        if (isOpen) {
            totalPay -= redpackDiscount;
        }
        // Built from the double's decimal form, so a value like 9.995 rounds up to 10.0.
        BigDecimal bigDecimal = BigDecimal.valueOf(totalPay);
        totalPay = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Shows the caller's formatted amount with the unit stored by the three-argument setTotalPay,
     * so that overload must run first.
     */
    public void setTotalPay(String amount) {
        totalView.setText(amount + moneyUnit);
    }
}
