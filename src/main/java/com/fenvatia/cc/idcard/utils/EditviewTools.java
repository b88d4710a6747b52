package com.fenvatia.cc.idcard.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框内容过滤工具
 */
public class EditviewTools {

    private static EditviewTools mEditviewTools;

    private EditviewTools() {
    }

    public static synchronized EditviewTools getInstance() {
        if (mEditviewTools == null) {
            mEditviewTools = new EditviewTools();
        }
        return mEditviewTools;
    }

    /**
     * 手机号、姓名输入框：去掉输入的空白字符
     */
    public void TextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                replace(editText, s, s.toString().replaceAll("\\s", ""));
            }
        });
    }

    /**
     * 密码输入框：只保留可见的英文字符、数字和符号（去掉空格、汉字等）
     */
    public void TextChangedListener2(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                replace(editText, s, s.toString().replaceAll("[^\\x21-\\x7E]", ""));
            }
        });
    }

    private void replace(EditText editText, Editable s, String filtered) {
        // 只有内容被过滤掉时才重新设置，光标放到末尾
        if (!filtered.equals(s.toString())) {
            editText.setText(filtered);
            editText.setSelection(filtered.length());
        }
    }
}
