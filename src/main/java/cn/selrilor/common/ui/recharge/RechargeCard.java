/*
 * Card-number recharge screen: the user picks a denomination from a grid, types a card number and
 * password, confirms the amount, and submits the card through the base recharge request. The
 * `select` field is shared by the grid adapter, which highlights the chosen cell, and by the
 * submit listener, which reads the amount from the same `HucnString.MoneyArrays` index. `isVerify`
 * must run before `showSureDialog` and `recharge`, because it fills `cardNo`, `cardKey` and the
 * displayed `cardType` that those methods use. A successful `PayResult` opens a non-cancelable
 * dialog that either returns to the game or clears the fields for another card.
 */
package cn.selrilor.common.ui.recharge;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.Fpr;
import cn.selrilor.common.utils.HucnTextWatcher;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnDialog;
import cn.selrilor.ui.HucnActivity;

public class RechargeCard extends BaseRecharge {
	public static final String TAG = RechargeCard.class.getName();
  private String cardType, cardNo, cardKey;
  private EditText editText1, editText2;
  /**
   * Index into HucnString.MoneyArrays of the highlighted denomination; it starts at 4 and stays
   * there unless the bundle's amount matches an entry or the user taps a cell.
   */
  private int select = 4;



  /**
   * Builds the view in a fixed order: the layout must be inflated before initViewAndValue looks up
   * its child views.
   */
  @Override
  protected View initView() {
    setTitle();
    initLayout();
    initViewAndValue();
    return containerView;
  }

  @Override
  protected void initLayout() {
    super.initLayout();
    // Clears the base details container and fills it with the card-recharge layout, so only this
    // form shows in it.
    LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_recharge_details_layout"));
    layout.removeAllViews();
    ScrollView contentLayout = (ScrollView) inflater.inflate(RP.layout(context, "hucn_recharge_by_card"), null);
    layout.addView(contentLayout);
  }

  @Override
  protected void initViewAndValue() {
    editText1 = (EditText) containerView.findViewById(RP.id(context, "hucn_recharge_card_ed"));
    editText2 = (EditText) containerView.findViewById(RP.id(context, "hucn_recharge_pass_ed"));
    editText1.addTextChangedListener(new HucnTextWatcher(editText1));
    editText2.addTextChangedListener(new HucnTextWatcher(editText2));
    containerView.findViewById(RP.id(context, "hucn_recharg_center_submit")).setOnClickListener(submitListener);
    TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_pay_tv"));
    tv.setText(mBundle.getString("payname") == null ? "" : mBundle.getString("payname"));
    // Leaves the screen to change the payment method: hides the keyboard first, then finishes the
    // activity with a fade instead of the default transition.
    containerView.findViewById(RP.id(context, "hucn_recharge_pay_change_btn")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppHelper.hideSoftInput(context);
        HucnActivity activity = (HucnActivity) context;
        activity.defaultFinish();
        //为finish设置渐出效果
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    });

    final String[] array = HucnString.MoneyArrays;
    // Preselects the grid cell whose entry, minus its last character, equals the passed amount.
    // For example, an amount of "50" matches an entry of "50" followed by one unit character. If
    // nothing matches, select keeps its default.
    if (!TextUtils.isEmpty(mBundle.getString("amount"))) {
      String s = mBundle.getString("amount");
      for (int i = 0; i < array.length; i++) {
        if (s.equals(array[i].substring(0, array[i].length() - 1))) {
          select = i;
          break;
        }
      }
    }
    final CardAdapter adapter = new CardAdapter(array);
    GridView gridView = (GridView) containerView.findViewById(RP.id(context, "hucn_recharg_card_gv"));
    gridView.setAdapter(adapter);
    // A tap only moves the highlight; notifyDataSetChanged makes every visible cell redraw its
    // background against the new select.
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select = position;
        adapter.notifyDataSetChanged();
      }
    });

  }
  private class CardAdapter extends BaseAdapter {
    private String[] array;

    public CardAdapter(String[] array) {
      this.array = array;
    }

    @Override
    public int getCount() {
      return array.length;
    }

    @Override
    public Object getItem(int position) {
      return array[position];
    }

    @Override
    public long getItemId(int position) {
      // Every item reports id 0; the grid relies on positions, not ids.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses recycled cells through the ViewHolder tag, and always resets the background because
      // a recycled cell may still carry another cell's highlight.
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(RP.layout(context, "hucn_recharge_card_item"), null);
        holder.layout = convertView;
        holder.tv = (TextView) convertView.findViewById(RP.id(context, "hucn_recharge_card_select_tv"));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      if(select == position) {
        holder.layout.setBackgroundResource(RP.drawable(context, "hucn_btn_selector"));
      }else {
        holder.layout.setBackgroundResource(RP.drawable(context, "hucn_btn_white1"));
      }
      holder.tv.setText(array[position] + "");
      return convertView;
    }

    class ViewHolder {
      TextView tv;
      View layout;
    }
  }
  private View.OnClickListener submitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // isVerify both validates and stores cardNo, cardKey and cardType; an unrecognised card type
      // shows the hint toast instead of continuing.
      if (isVerify()) {
        String tem = HucnString.MoneyArrays[select];
        // Drops the entry's last character to get the numeric amount, for example "100" from a
        // four-character entry ending in a unit; checkMoney in the base class then decides whether
        // to go on.
        tem = tem.substring(0, tem.length() - 1);
        if (checkMoney(tem)) {
          showSureDialog(tem);
        }
      } else {
        ToastUtil.showMessage(context, getString(RP.string(context, "hucn_recharge_card_hint")));
      }

    }
  };

  private void recharge(String money) {
    // Sends the amount with the YEEPAY channel and the verified card number and password; only a
    // PayResult reply opens the success dialog, with its order id.
    initRechargeForm(money, SDK_PayApi.YEEPAY.longValue(), cardNo, cardKey, new AjaxCallBack() {
      @Override
      public <T> void updateView(T t) {
        super.updateView(t);
        if (t instanceof PayResult) {
          PayResult result = (PayResult) t;
          String orderId = result.getOrderId();
          showSuccessDialog(orderId);
        }
      }
    });
  }

  private void showSuccessDialog(String orderId) {
    String btnText = getString(RP.string(context, "hucn_back_to_pay_continu"));
    // With the bundle's "once" flag set, the continue button's label is passed as null, so the
    // user only gets the back-to-game choice.
    if (mBundle != null && mBundle.getBoolean("once")) {
      btnText = null;
    }
    View dView = inflater.inflate(RP.layout(context, "hucn_recharge_center_card_dialog_success"), null);
    ((TextView) dView.findViewById(RP.id(context, "hucn_card_denomination"))).setText(orderId + "");
    HucnDialog dialog = new HucnDialog.Builder(getActivity())
        .setTitle(getString(RP.string(context, "hucn_card_classes_name")))
        .setTitleView(dView)
        .setNegativeButton(getString(RP.string(context, "hucn_back_to_game")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              // Hands "finish" = "true" back to the caller through the base class's setResult.
              setResult("finish", "true");
            }
          })
        .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Clears both inputs so another card can be entered on the same screen.
              editText1.setText("");
              editText2.setText("");
              dialog.dismiss();
            }
          }).create();
    // Not cancelable, so the dialog only closes through one of its two buttons.
    dialog.setCancelable(false);
    dialog.show();
  }




  private void showSureDialog(final String money) {
    // The bundle's "rate" multiplies the amount shown as the credited value, and it defaults to 1.
    // For example, money "50" with rate "10" shows 500. Both money and rate must parse as
    // integers.
    int rate = mBundle.getString("rate") == null ? 1 : Integer.parseInt(mBundle.getString("rate"));
    String unit = mBundle.getString("unit");
    View dView = inflater.inflate(RP.layout(context, "hucn_recharge_center_card_dialog"), null);
    ((TextView) dView.findViewById(RP.id(context, "hucn_card_classes_name"))).setText(cardType);
    ((TextView) dView.findViewById(RP.id(context, "hucn_card_denomination"))).setText(money + getString(RP.string(context, "hucn_recharge_amount_ution")));
    ((TextView) dView.findViewById(RP.id(context, "hucn_card_recharge_denomination"))).setText(String.valueOf(Integer.valueOf(money) * rate));
    // The unit label keeps its layout default unless the bundle supplies a "unit".
    if(unit != null){
      ((TextView) dView.findViewById(RP.id(context, "hucn_recharge_denomination"))).setText(unit);
    }
    HucnDialog dialog = new HucnDialog.Builder(context)
        .setTitle("确认退出?")
        .setTitleView(dView)
        .setNegativeButton(getString(RP.string(context, "hucn_cancle")),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setPositiveButton(getString(RP.string(context, "hucn_confirm")), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The request starts only from the confirm button; the cancel button just dismisses
            // the dialog.
            recharge(money);
          }
        }).create();
    dialog.show();
  }

  private boolean isVerify() {
    // Tab characters are stripped from both inputs before the card check, so pasted values with
    // tabs still pass.
    this.cardNo = editText1.getText().toString().replaceAll("\t", "");
    this.cardKey = editText2.getText().toString().replaceAll("\t", "");
    this.cardType = Fpr.getFpr(cardNo,cardKey);
    // Only the three types returned by Fpr.getFpr that are listed here are accepted; each is
    // replaced with its localized name for the confirm dialog.
    if (cardType.equals("SZX")) {
      cardType = getString(RP.string(context, "hucn_card_szx"));
    } else if (cardType.equals("TELECOM")) {
      this.cardType = getString(RP.string(context, "hucn_card_dxk"));
    } else if (cardType.equals("UNICOM")) {
      this.cardType = getString(RP.string(context, "hucn_card_ltk"));
    } else {
      return false;
    }
    return true;
  }

  class CardItem {}
}
