/*
 * Shows two full-width buttons in a themed dialog. A click dismisses the dialog and reports that
 * button's fixed index, 1 or 2, to the listener.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 退出菜单：1 注销登录，2 后台挂起
 */
public class ExitMenuDialog extends Dialog {

    private MyMenuDialogListener mListener;

    /**
     * listener must not be null, since each click calls it directly; theme is passed straight to
     * Dialog.
     */
    public ExitMenuDialog(Context context, MyMenuDialogListener listener, int theme) {
        super(context, theme);
        mListener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createButton(context, "注销登录", 1), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(createButton(context, "后台挂起", 2), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The anonymous click handler captures index as a final value, which is how each button keeps
     * its own number.
     */
    private Button createButton(Context context, String text, final int index) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.processResult(index);
            }
        });
        return button;
    }
}
