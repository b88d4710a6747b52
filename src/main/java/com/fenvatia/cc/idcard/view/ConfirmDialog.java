/*
 * Builds a vertical dialog with up to three centered text lines and a row of confirm and cancel
 * buttons. Each button forwards its click to whichever ClickListenerInterface was set most
 * recently.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.cc.idcard.utils.DensityUtil;

/**
 * 确认对话框：最多三行提示文字，确定和取消两个按钮。文字为空的行和按钮不显示；
 * 点击按钮只回调，由调用方关闭对话框
 */
public class ConfirmDialog extends Dialog {

    /**
     * May stay null; clicks are then ignored, and the dialog stays open.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    public ConfirmDialog(Context context, String content, String content2, String content3,
                         String confirmButtonText, String cancelButtonText) {
        super(context);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        addLine(context, layout, content);
        addLine(context, layout, content2);
        addLine(context, layout, content3);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // addButton always creates and returns a button, even a hidden one, so wiring its listener
        // never meets null.
        Button btnConfirm = addButton(context, buttons, confirmButtonText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
        Button btnCancel = addButton(context, buttons, cancelButtonText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            }
        });
        // The button row spans the dialog width, so the buttons' weights divide the full width.
        layout.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Can be called before or after show, because the click handlers read this field at click
     * time.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Null or empty text adds no view, so passing "" for content2 and content3 shows a single
     * line.
     */
    private void addLine(Context context, LinearLayout layout, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        layout.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(Context context, LinearLayout buttons, String text) {
        Button button = new Button(context);
        button.setText(text);
        // Hidden with GONE rather than skipped. Both buttons have zero width and weight 1, so two
        // visible buttons split the row evenly, and a lone visible one spans all of it.
        if (text == null || text.length() == 0) {
            button.setVisibility(View.GONE);
        }
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
