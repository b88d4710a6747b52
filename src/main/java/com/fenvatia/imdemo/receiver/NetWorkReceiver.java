/*
 * Forwards connectivity-change broadcasts to a listener: on a CONNECTIVITY_ACTION intent it reads
 * the current network state from NetUtil and passes it to the NetEvevt taken from BaseActivity,
 * doing nothing if none is set.
 */
package com.fenvatia.imdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;

public class NetWorkReceiver extends BroadcastReceiver {

	public static interface NetEvevt {

		public void onNetChange(int netState);
	}

	/**
	 * Copied from BaseActivity.evevt when this receiver is constructed, so a listener assigned
	 * there afterwards is not seen by this instance.
	 */
	public NetEvevt evevt = BaseActivity.evevt;

	@Override
	public void onReceive(Context context, Intent intent) {
		FenvatiaLog.d("NetWorkReceiver", "onReceive");
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			int state = NetUtil.getNetWorkState(context);
			if (evevt != null) {
				evevt.onNetChange(state);
			}
		}
	}

}
