/*
 * Shows the app label and version name on the about screen, and the back button closes it. The
 * version comes from PackageManager for the app's own package. A failed lookup, a null version
 * name or an empty one all fall back to the about_version_unknown string. Both values are inserted
 * into formatted string resources.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：显示应用名称和版本号，返回按钮关闭本界面。
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((IMApplication) getApplication()).addActivity(this);
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);

        PackageManager pm = getPackageManager();
        // 没有 label 时 loadLabel 返回包名
        String appName = getApplicationInfo().loadLabel(pm).toString();
        // Stays null if the lookup below throws, and the check after the catch turns that into the
        // fallback text.
        String version = null;
        try {
            version = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version == null || "".equals(version)) {
            version = getString(R.string.about_version_unknown);
        }
        ((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.about_app_name, appName));
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, version));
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
