/*
 * Help menu that sends clicks on to other help screens. onCreate inflates activity_help_list,
 * registers with IMApplication, and makes the activity the click listener for three views. onClick
 * switches on the clicked view's id: tv_message_not_receive starts HelpBatchActivity,
 * tv_use_explain starts HelpUseActivity, and chatting_back_btn finishes this screen.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HelpListActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HelpListActivity";
    private TextView tvMessageNotReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
        ((IMApplication) getApplication()).addActivity(this);
        tvMessageNotReceive = (TextView) this.findViewById(R.id.tv_message_not_receive);
        tvMessageNotReceive.setOnClickListener(this);
        findViewById (R.id.chatting_back_btn).setOnClickListener(this);
        
        findViewById (R.id.tv_use_explain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_message_not_receive:
        	Intent helpBatchIntent = new Intent(this, HelpBatchActivity.class);
        	startActivity(helpBatchIntent);
            break;

        case R.id.chatting_back_btn:
        	finish();
        	break;
        case R.id.tv_use_explain:
        	// No extras are added here, so HelpUseActivity reads its flag extra as 0 and hides
        	// tv_tiaoguo.
        	Intent intent = new Intent(this, HelpUseActivity.class);
        	startActivity(intent);
        	break;
        default:
            break;
        }
    }
}
