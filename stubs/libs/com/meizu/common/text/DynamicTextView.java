// Stand-in for com.meizu.common.text.DynamicTextView of the Flyme UI library (outside code, not
// served): a TextView that types the text given to addText one character at a time, the newest
// character in the dynamic colour, and tells its TyperAnimController's callback.
package com.meizu.common.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

    /**
     * Paces the typing and holds the callback.
     */
    public class TyperAnimController {
        private TypingStateCallback callback;

        public void setOnTypingStateCallback(TypingStateCallback callback) {
            this.callback = callback;
        }

        private final Runnable typeNext = new Runnable() {
            @Override
            public void run() {
                if (typed >= pending.length()) {
                    return;
                }
                char c = pending.charAt(typed++);
                showTyped();
                if (callback != null) {
                    callback.onTyping();
                    if (c == '\n' && !callback.onLineFeed(pending.toString(), typed - 1)) {
                        return;
                    }
                }
                if (typed < pending.length()) {
                    postDelayed(this, 1000L / Math.max(1, speed));
                } else if (callback != null) {
                    callback.onTyperFinish(pending.toString());
                }
            }
        };
    }

    private final TyperAnimController typerAnimController = new TyperAnimController();
    private final StringBuilder pending = new StringBuilder();
    private int typed;
    private int dynamicColor;
    /**
     * Characters per second.
     */
    private int speed = 30;

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dynamicColor = getCurrentTextColor();
    }

    public TyperAnimController getTyperAnimController() {
        return typerAnimController;
    }

    public void setDynamicColor(int color) {
        dynamicColor = color;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Queues text after what is still to be typed, and starts typing if it had stopped.
     */
    public void addText(String text) {
        boolean idle = typed >= pending.length();
        pending.append(text);
        if (idle) {
            removeCallbacks(typerAnimController.typeNext);
            post(typerAnimController.typeNext);
        }
    }

    /**
     * Stops typing and forgets the queued text; the text shown stays.
     */
    public void release() {
        removeCallbacks(typerAnimController.typeNext);
        pending.setLength(0);
        typed = 0;
    }

    private void showTyped() {
        SpannableString shown = new SpannableString(pending.subSequence(0, typed));
        shown.setSpan(new ForegroundColorSpan(dynamicColor), typed - 1, typed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(shown);
    }
}
