/*
 * Lazily created singleton that hands out the shared EnterpriseController and logs out by
 * replacing the application's current-user record with an empty one.
 */
package com.fenvatia.im.model.Enterprise;

import com.fendetia.attendance.IMApplication;

public class IMManager {

	private static IMManager imManager;

	public static synchronized IMManager getImManager() {
		if (imManager == null) {
			imManager = new IMManager();
		}
		return imManager;
	}

	private IMManager() {

	}

	public EnterpriseController getEnterpriseController() {
		return EnterpriseController.getInstance();
	}

	/**
	 * 退出登录：当前用户回到未登录时的空信息
	 */
	public void loginOut() {
		IMApplication.mySelf = new EnterpriseStaff();
	}
}
