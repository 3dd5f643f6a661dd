/*
 * Displays a single digit of the clock's time text. setText routes every update to processText,
 * which accepts only five-character text containing a colon. It strips the colon and shows the
 * character at digitPosition; any other text clears the view.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 单数字文本时钟控件，允许显示时间某一位数字。
 */
@RemoteViews.RemoteView
public class SingleDigitTextClock extends android.widget.TextClock {

    /**
     * Index into the colon-free digits; 0 is the first hour digit.
     */
    public int digitPosition = 0;

    public SingleDigitTextClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDigitTextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置显示哪一位数字（0-3）。
     */
    @android.view.RemotableViewMethod
    public void setDigitPosition(int position) {
        Log.i("SingleDigitTextClock", "setDigitPosition() position = " + position);
        // Out-of-range values are ignored and the previous position is kept.
        if (position >= 0 && position <= 3) {
            this.digitPosition = position;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The incoming buffer type is dropped; processText always sets a NORMAL buffer.
        String fullTime = text != null ? text.toString() : "";
        processText(fullTime);
    }

    /**
     * 提取目标数字显示。
     */
    public final void processText(String fullTime) {
        Log.i("SingleDigitTextClock", "processText() fullTime = " + fullTime);
        String singleDigit = "";
        if (fullTime.length() == 5 && fullTime.contains(":")) {
            // For "09:41" the digits are "0941", so position 2 shows "4".
            String digitsOnly = fullTime.replace(":", "");
            if (digitPosition >= 0 && digitPosition < digitsOnly.length()) {
                singleDigit = String.valueOf(digitsOnly.charAt(digitPosition));
            }
            Log.i("SingleDigitTextClock", "processText() digitPosition = " + digitPosition
                    + ", singleDigit = " + singleDigit);
        }
        super.setText(singleDigit, BufferType.NORMAL);
    }
}
