/*
 * Maps numeric result codes to localized error text from the app's string resources, read through
 * the application-wide IMApplication.context, and falls back to a generic message for any code
 * without its own case.
 */
package com.fenvatia.cc.idcard.utils;

import com.fendetia.attendance.IMApplication;
import com.fendetia.attendance.R;

public class ErrorMsg {

    /**
     * 根据异常码返回对应内容
     *
     * @param err  异常码
     * @return 错误内容
     */
    public static String getErrMsg(int err) {


        // Codes are matched exactly, so the gaps matter: for example -19 returns err_email_null,
        // while -14 through -18 have no case and fall through to err_other. Zero yields
        // err_op_error and 1 yields err_op_success, and 1101 and 1002 are the only other positive
        // codes handled.
        switch (err) {
            case 0:
                // Every branch reads IMApplication.context, so this must be called only after that
                // static field is assigned; if it is null, the getString call throws a
                // NullPointerException.
                return IMApplication.context.getString(R.string.err_op_error);
            case 1:
                return IMApplication.context.getString(R.string.err_op_success);
            case -1:
                return IMApplication.context.getString(R.string.err_no_data);
            case -2:
                return IMApplication.context.getString(R.string.err_parameter_err);
            case -3:
                return IMApplication.context.getString(R.string.err_group_is_exist);
            case -4:
                return IMApplication.context.getString(R.string.err_member_is_exist);
            case -5:
                return IMApplication.context.getString(R.string.err_group_member_null);
            case -6:
                return IMApplication.context.getString(R.string.err_no_ios_device);
            case -7:
                return IMApplication.context.getString(R.string.err_account_format_error);
            case -8:
                return IMApplication.context.getString(R.string.err_pwd_format_error);
            case -9:
                return IMApplication.context.getString(R.string.err_aipim_account_bind_already);
            case -10:
                return IMApplication.context.getString(R.string.err_aipim_bind_error);
            case -11:
                return IMApplication.context.getString(R.string.err_aipim_no_bind);
            case -12:
                return IMApplication.context.getString(R.string.err_aipim_manager_no_bind);
            case -13:
                return IMApplication.context.getString(R.string.err_aipim_bind_different);
            case -19:
                return IMApplication.context.getString(R.string.err_email_null);
            case -20:
                return IMApplication.context.getString(R.string.err_manager_no_exist);
            case -21:
                return IMApplication.context.getString(R.string.err_account_err);
            case -23:
                return IMApplication.context.getString(R.string.err_no_permissions);
            case -24:
                return IMApplication.context.getString(R.string.err_email_send_fail);
            case -98:
                return IMApplication.context.getString(R.string.err_timeout_error);
            case -99:
                return IMApplication.context.getString(R.string.err_md5_error);
            case -100:
                return IMApplication.context.getString(R.string.err_account_pwd_error);
            case -101:
                return IMApplication.context.getString(R.string.err_user_is_exist);
            case -1106:
                return IMApplication.context.getString(R.string.err_parameter_null);
            case -1107:
                return IMApplication.context.getString(R.string.err_http_error);
            case -1108:
                return IMApplication.context.getString(R.string.err_sax_error);
            case -1109:
                return IMApplication.context.getString(R.string.err_aipim_account_no_exist);
            case 1101:
                return IMApplication.context.getString(R.string.err_group_no_data);
            case 1002:
                return IMApplication.context.getString(R.string.err_no_ent_account);
        }
        // Reached for every unlisted code, such as 2 or -22, so callers get a resource string
        // rather than null.
        return IMApplication.context.getString(R.string.err_other);

    }
}
