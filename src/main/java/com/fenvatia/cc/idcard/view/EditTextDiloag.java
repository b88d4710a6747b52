/*
 * Collects one line of text. The constructor builds the field and the button row in code, and the
 * final listener captured by both click handlers receives either the trimmed text or a cancel.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvatia.cc.idcard.utils.DensityUtil;

/**
 * 输入对话框：标题、一个输入框（带初始内容）、确定和取消按钮。点击按钮先关闭对话框再回调
 */
public class EditTextDiloag extends Dialog {

    public interface EditTextDialogListener {

        void onConfirm(String text);

        void onCancel();
    }

    /**
     * listener must not be null, since every button click calls it without a check.
     */
    public EditTextDiloag(Context context, String title, String text, final EditTextDialogListener listener) {
        super(context);
        setTitle(title);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(text);
        // Places the cursor after the prefilled text, so typing appends to it.
        editText.setSelection(editText.getText().length());
        layout.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btnConfirm = new Button(context);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is already closing even if the
                // listener throws.
                dismiss();
                // Trimmed, so "  Tom " arrives as "Tom" and input of only spaces arrives as an
                // empty string.
                listener.onConfirm(editText.getText().toString().trim());
            }
        });
        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only this button calls onCancel; closing the dialog with the back key triggers
                // neither callback.
                listener.onCancel();
            }
        });
        // Zero width with equal weight splits the row in half between the two buttons.
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
