/*
 * Renders an activity's visible view tree as plain text for test output. The public dump labels
 * the text with the activity's simple class name and walks depth-first from the window's decor
 * view. It appends one line for each visible field, button or non-empty text view, in layout
 * order.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/** Test helper: lists what a screen shows, one visible text, field or button a line. */
public class Screen {

    public static String dump(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        dump(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        // A hidden or gone view ends the walk for its whole subtree, so children of an invisible
        // parent never appear even if they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button both extend TextView, so they must be tested before the plain
        // TextView branch or they would lose their markers.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            // A field shows its typed text, or its hint while empty.
            sb.append("[输入框] ").append(e.getText().length() > 0 ? e.getText() : e.getHint()).append('\n');
        } else if (v instanceof Button) {
            sb.append("[按钮] ").append(((Button) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb);
            }
        }
    }
}
