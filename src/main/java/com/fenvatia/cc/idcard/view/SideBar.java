/*
 * Draws 28 index labels in equal slots down the view and maps touch height to a slot. The chosen
 * slot is kept in choose so onDraw can highlight it, and the listener and the optional text view
 * hear only about slot changes.
 */
package com.fenvatia.cc.idcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条："↑" 表示回到顶部，其余为 A-Z 和 #。
 * 手指按下或滑动到某个字母时回调该字母，并在中间的提示框显示它，抬起后隐藏提示框
 */
public class SideBar extends View {

    private static final String[] letters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into letters of the highlighted slot, or -1 when no finger is down.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public interface OnTouchingLetterChangedListener {

        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 设置显示当前字母的提示框
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each label gets an equal slice of the height; with height 560 every slot is 20 px.
        float singleHeight = (float) height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline is the slot's bottom edge, so "A" at index 1 is drawn at y 40 in a 560
            // px view.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Maps touch height to a slot: y 45 in a 560 px view gives 45/560*28 = 2.25, truncated to
        // 2, which is "B".
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            // Returning true keeps this view receiving the rest of the gesture. Because
            // dispatchTouchEvent is overridden without calling super, onTouchEvent and touch
            // listeners are never reached.
            return true;
        }
        // Out-of-range slots from drags past either end are ignored, and moving within one slot
        // fires no repeat callback.
        if (c != choose && c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        return true;
    }
}
