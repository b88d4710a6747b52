/*
 * Shows the activity_help_batch layout, registers itself with the IMApplication instance through
 * addActivity, and closes when chatting_back_btn is clicked; any other click falls through to the
 * empty default.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HelpBatchActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HelpListActivity";
    private TextView tvMessageNotReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_batch);
        ((IMApplication) getApplication()).addActivity(this);
        // The activity is its own click listener, so onClick tells clicks apart by view id.
        findViewById (R.id.chatting_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        case R.id.chatting_back_btn:
        	finish();
        	break;


        default:
            break;
        }
    }
}
