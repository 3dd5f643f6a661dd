// Stand-in for the Flyme common library's com.meizu.common.widget.NewMessageView (outside code, not served):
// a red dot that marks something new, hidden with setHide.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NewMessageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setHide(boolean hide) {
        setVisibility(hide ? GONE : VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
