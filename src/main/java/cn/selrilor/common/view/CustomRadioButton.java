/*
 * Shows a radio-button label built from a fixed start string, a highlighted middle value and a
 * fixed end string. setHintText stores the two fixed parts and redraws with an empty middle. Every
 * setButtonText overload passes into the three-argument form, which colours the middle and can
 * also resize it.
 */
package cn.selrilor.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton {

    /**
     * start and end stay set across calls, so each later setButtonText reuses the last pair given
     * to setHintText.
     */
    private String start = "";
    private String end = "";

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context) {
        super(context);
    }

    /**
     * 设置首尾文本
     */
    public void setHintText(String start, String end) {
        this.start = start;
        this.end = end;
        setButtonText(null);
    }

    /**
     * 设置内容为指定颜色
     */
    public void setButtonText(CharSequence text, int color) {
        setButtonText(text, color, 0);
    }

    /**
     * 设置内容
     */
    public void setButtonText(CharSequence text, float textSize) {
        // Uses the default highlight colour; textSize is read as dip, and 0 or less leaves the
        // size unchanged.
        setButtonText(text, Color.parseColor("#ff6100"), textSize);
    }

    /**
     * 设置内容
     */
    public void setButtonText(CharSequence text) {
        setButtonText(text, Color.parseColor("#ff6100"), 0);
    }

    /**
     * 设置内容为指定颜色和文字大小
     */
    public void setButtonText(CharSequence text, int color, float textSizeDip) {
        // Start and end begin as "", and a null passed to setHintText is replaced with "" here
        // by the call it makes, so the non-empty branch never adds "null" to the label.
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(start)) {
                start = "";
            }
            if (TextUtils.isEmpty(end)) {
                end = "";
            }
            setText(start + end);
        } else {
            // The span bounds cover only the middle value: with start "Total: " (7 chars), text
            // "12" and end " items", the span runs over [7, 9) of a 15-char string.
            CharSequence sequence = start + text + end;
            SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            builder.setSpan(colorSpan, start.length(), sequence.length() - end.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSizeDip > 0) {
                // The true flag reads the size as dip; the cast truncates, so 14.7 becomes 14.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) textSizeDip, true);
                builder.setSpan(sizeSpan, start.length(), sequence.length() - end.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(builder, BufferType.NORMAL);
        }
    }
}
