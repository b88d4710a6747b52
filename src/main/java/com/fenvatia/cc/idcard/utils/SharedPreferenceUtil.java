/*
 * Stores and reads app settings in Android SharedPreferences through static helpers. The generic
 * save/get methods all use one preferences file named by sharepreference (account) and write with
 * commit. Each feature switch uses a file named after its own key, and the bizcard, orientation
 * and track ID values share the bizcard_remote file. Key names are exposed as string constants for
 * callers to pass in.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    //网络请求相关的SharedPreference
    public static String KEY_ENT_ACCOUNT="account";
    public static String KEY_ENTID="entid";
    public static String KEY_PASSWORD="password";
    public static String KEY_SERVER="server";
    public static String KEY_ENT_MEMBERID="entmemberId";
    public static String KEY_BATCH_NUMBER="BATCH_NUMBER";
    /**
     * Private key read only by getFtOrient, inside the bizcard_remote file.
     */
    private static final String FT_ORIENT = "ftOrient";
    public static final String ACTIVITY_CHANGE = "activity_change";

    //用户相关SharedPreference
    /**人员关联账号**/
    public static String KEY_AIPIM_ACCOUNT="aipim_account";
    /**人员关联密码**/
    public static String KEY_AIPIM_PASSWORD="aipim_pwd";
    /**是否需要自动登录 **/
    public static String KEY_NEED_AUTO_CONNECTION="need_connection";
    /**
     * 是否需要提示绑定人员信息SP
    */
    public static String KEY_BIND_AIPIM_REMIND="bind_remind";
    /**
     * 是否在回话界面查看拍照
    */
    public static String KEY_OPEN_CAMERA="open_camera";
    /**
     *加入聊天室
    */
    public static String KEY_JOIN_CHAT_ROOM="join_chat_room";
    /**
     *企业名片是否保存入库
     */
    public static String KEY_BIZCARD_REMOTE = "bizcard_remote";


    /**
     *位置纬度
     */
    public static String KEY_LOCATION_LATITUDE="location_latitude";
    /**
     *位置经度
     */
    public static String KEY_LOCATION_LONGITUDE="location_longitude";
    /**
     *签到-上午
     */
    public static String KEY_ATTENDANCE_TYPE_MORNING="attendance_morning";
    /**
     *签到-下午
     */
    public static String KEY_ATTENDANCE_TYPE_AFTERNOON="attendance_afternoon";
    /**
     *签到-外出开始
     */
    public static String KEY_ATTENDANCE_TYPE_OUT_START="attendance_out_start";
    /**
     *签到-外出结束
     */
    public static String KEY_ATTENDANCE_TYPE_OUT_END="attendance_out_end";
    /**
     *签到-外出未返回签退
     */
    public static String KEY_ATTENDANCE_TYPE_OUT_NOT_BACK_END="attendance_out_not_back_end";
    /**
     * 判断是否为下属
     */
    public static String KEY_SUBORDINATENUM = "subordinatenum";

    /**
     * 用于判断是人工登出还是强制登出
     */
    public static String KEY_FLAG_LOGINOUT = "loginout";

    //用户名昵称
    public static String KEY_ENT_NICKNAME="nickname";
    //用户名
    public static String KEY_USERNAME="username";

    // 消息过滤设置
    public static final String MESSAGE_SETTING = "message_setting" ;
    // 语音识别设置
    public static final String REGNIZE_SETTING = "regnize_setting" ;
    // 免提播报设置
    public static final String SPEAKER_SETTING = "speaker_setting" ;
    // 我的特权
    public static final String MY_PRIVILEGES = "my_privileges" ;

    /**
     * Private key for the value written by setTrackId and read by getTrackId.
     */
    private static final String TRACK_ID = "trackID";


    /**
     * Name of the single file used by every generic save/get method below, whatever share argument
     * they receive.
     */
    private static String sharepreference="account";

    private static SharedPreferences spf;

    /**
     * The share argument is not read, so the value goes into the account file; commit blocks until
     * the disk write finishes and returns a success flag, which is ignored here.
     */
    public static void saveStringValue(Context context, String key,
                                       String value,String share) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getStringValue(Context context, String key,String share) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        // A missing key yields the empty string, so callers cannot tell an unset value from a
        // saved empty one.
        return preferences.getString(key, "");
    }

    public static void saveLongValue(Context context, String key, long value,String share) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static long getLongValue(Context context, String key,String share) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        // Missing keys read as 0.
        return preferences.getLong(key, 0);
    }

    /**
     * value is a boxed Boolean, so passing null fails with a NullPointerException when putBoolean
     * unboxes it.
     */
    public static void saveBooleanValue(Context context, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static Boolean getBooleanValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                sharepreference, Context.MODE_PRIVATE);
        // Missing keys read as false.
        return preferences.getBoolean(key, false);
    }

    /**
     * 保存短信过滤开关
     * 
     * @param state
     *            ,true 为打开短信提醒，false为关闭短信提醒
     */
    public static void saveMesFilterState(Context context, Boolean state) {
        // Each feature switch lives in its own file whose name equals its key, for example
        // message_setting inside message_setting, so the switches never mix with the account file.
        SharedPreferences prefs = context.getSharedPreferences(MESSAGE_SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MESSAGE_SETTING, state);
        editor.commit();
    }

    public static boolean getMesFilterState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MESSAGE_SETTING, context.MODE_PRIVATE);
        // Defaults to false, so an unsaved switch reads as off.
        return prefs.getBoolean(MESSAGE_SETTING, false);
    }

    /**
     * 保存语音识别开关
     * 
     * @param state
     *            ,true 为打开语音识别，false为关闭语音识别
     */
    public static void saveSpeechRegnizeState(Context context, Boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(REGNIZE_SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REGNIZE_SETTING, state);
        editor.commit();
    }

    public static boolean getSpeechRegnizeState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(REGNIZE_SETTING, context.MODE_PRIVATE);
        return prefs.getBoolean(REGNIZE_SETTING, false);
    }

    public static void saveSpeakerState(Context context, Boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(SPEAKER_SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SPEAKER_SETTING, state);
        editor.commit();
    }

    public static boolean getSpeakerState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SPEAKER_SETTING, context.MODE_PRIVATE);
        return prefs.getBoolean(SPEAKER_SETTING, false);
    }

    public static void saveBizcardSaveState(Context context, Boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_BIZCARD_REMOTE, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is stored under the key SPEAKER_SETTING but inside the bizcard_remote file, so
        // it stays separate from getSpeakerState, which reads the speaker_setting file.
        editor.putBoolean(SPEAKER_SETTING, state);
        editor.commit();
    }

    public static boolean getBizcardSaveState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_BIZCARD_REMOTE, context.MODE_PRIVATE);
        // Unlike the other switches, this defaults to true when nothing has been saved.
        return prefs.getBoolean(SPEAKER_SETTING, true);
    }

    public static int getFtOrient(Context context) {
        // A null context yields the default 5 without touching preferences, and the same 5 is
        // returned when the bizcard_remote file holds no ftOrient.
        if (context == null) {
            return 5;
        }
        SharedPreferences prefs = context.getSharedPreferences(KEY_BIZCARD_REMOTE, context.MODE_PRIVATE);
        int ftOrient = prefs.getInt(FT_ORIENT,5);
        return  ftOrient;
    }

    public static int getTrackId(Context context) {
        if (context == null) {
            // A null context gives 0, the same value as an unset trackID.
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(KEY_BIZCARD_REMOTE, context.MODE_PRIVATE);
        int trackId = prefs.getInt(TRACK_ID,0);
        return  trackId;
    }

    public static void setTrackId(Context context, int trackId) {
        if (context == null) {
            // A null context makes this a no-op.
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(KEY_BIZCARD_REMOTE, Context.MODE_PRIVATE);
        // apply updates the in-memory value at once, so getTrackId sees it immediately, but it
        // writes to disk asynchronously and reports no failure.
        preferences.edit().putInt(TRACK_ID, trackId).apply();
    }

}
