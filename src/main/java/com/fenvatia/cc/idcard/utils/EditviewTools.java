/*
 * Singleton that attaches TextWatchers stripping unwanted characters from EditText input, one for
 * whitespace and one for anything outside printable ASCII. Each call adds another watcher, so
 * calling it twice on one field filters twice.
 */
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
    public void filterWhitespace(EditText editText) {
        filter(editText, "\\s");
    }

    /**
     * 密码输入框：只保留可见的英文字符、数字和符号（去掉空格、汉字等）
     */
    public void filterPasswordChars(EditText editText) {
        // \x21 to \x7E runs from '!' to '~', so spaces and all non-ASCII characters are removed.
        filter(editText, "[^\\x21-\\x7E]");
    }

    /**
     * 输入后去掉与 regex 匹配的字符；只有内容被过滤掉时才重新设置，光标放到末尾
     */
    private void filter(final EditText editText, final String regex) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside afterTextChanged fires this watcher again; the second pass finds
                // nothing to strip and stops, which is why the equals check must stay. E.g. typing
                // "a b" gives "ab", and the cursor jumps to the end even after an edit in the
                // middle.
                String filtered = s.toString().replaceAll(regex, "");
                if (!filtered.equals(s.toString())) {
                    editText.setText(filtered);
                    editText.setSelection(filtered.length());
                }
            }
        });
    }
}
