/*
 * Answers questions about the device's current connection by querying ConnectivityManager,
 * WifiManager and TelephonyManager through the caller's context. The APN checks share one pattern:
 * take the active network, require its type name to be MOBILE in any case, then compare its extra
 * info, which carries the APN name, exactly against one of the string constants. isSupportNetWork
 * combines the four WAP checks, queryNetWork wraps getNetworkConnectionStatus with a null-context
 * guard, and getNetWorkName reports wifi or the raw APN.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetWorkUtil {
    private static final String TAG = "NetWorkUtil";
    /**
     * Private so the class is used only through its static methods.
     */
    private NetWorkUtil(){
    }


    /**
     * 判断是否有网络连接
     */
    public static boolean getNetworkConnectionStatus(Context context) {
        // Three steps in order: no ConnectivityManager or no active network gives false, then an
        // enabled Wi-Fi radio gives true, then mobile data in DATA_CONNECTED gives true, and
        // anything else gives false.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // This tests only that Wi-Fi is switched on, not that it is the active network, so an
        // active mobile link with Wi-Fi enabled but not joined still returns true here.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            return true;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDataState reports mobile data only, so this branch covers a live cellular link while
        // Wi-Fi is off.
        if (telephonyManager != null
                && telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
            return true;
        }
        // An active network that matches neither branch above, for instance Ethernet with Wi-Fi
        // off and no mobile data, ends here as false.
        return false;
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnectionActive(Context ctx) {
        // Unlike getNetworkConnectionStatus, this has no null check on the ConnectivityManager,
        // and it requires the active network to report both connected and available.
        ConnectivityManager cm =
                (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }
    /**
     * 判断是否是3G
     */
    public static boolean isUmts(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // This compares constant values, so every type numbered at or above NETWORK_TYPE_UMTS
        // counts, including later types such as LTE, less the 2G types numbered above it.
        int type = manager.getNetworkType();
        if (type >= TelephonyManager.NETWORK_TYPE_UMTS && type != TelephonyManager.NETWORK_TYPE_CDMA
                && type != TelephonyManager.NETWORK_TYPE_1xRTT && type != TelephonyManager.NETWORK_TYPE_IDEN
                && type != TelephonyManager.NETWORK_TYPE_GSM) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是EDGE（2.75g）
     */
    public static boolean isEdge(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the exact EDGE constant matches, so GPRS or any 3G type returns false.
        if (manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
            return true;
        }
        return false;
    }

    /**
     * APN names used by the is...Net and is...Wap checks, compared with case-sensitive equals, so
     * an APN reported as CMNET would not match cmnet; CTC is the only uppercase one.
     */
    public static final String CMNET = "cmnet";
    public static final String CMWAP = "cmwap";

    public static final String CTNET = "ctnet";
    public static final String CTWAP = "ctwap";
    public static final String CTC = "CTC";


    public static final String UNINET = "uninet";
    public static final String UNIWAP = "uniwap";

    public static final String GWAP_3 = "3gwap";
    public static final String GNET_3 = "3gnet";

    /**
     * 是不是联通uninet网络
     */
    public static boolean isUNINet(Context context){
        // Stays false unless all of these hold: there is an active network, its type name equals
        // MOBILE ignoring case, and its extra info is non-null and exactly equal to uninet.
        boolean isUniNet = false;
        NetworkInfo  info =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(UNINET)) {
                        isUniNet = true;
                    }
                }
            }
        }
        return isUniNet;
    }


    /**
     * 是不是联通uniwap网络
     */
    public static boolean isUNIWap(Context context){
        boolean isUniWapNet = false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(UNIWAP)) {
                        isUniWapNet = true;
                    }
                }
            }
        }
        return isUniWapNet;
    }


    /**
     * 是不是CMWAP网络
     */
    public static boolean isCMWap(Context context){
        boolean isCmWapNet = false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(CMWAP)) {
                        isCmWapNet = true;
                    }
                }
            }
        }
        return isCmWapNet;
    }

    /**
     * 是不是3GWAP网络
     */
    public static boolean is3GWAP(Context context){
        boolean is3GWap = false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(GWAP_3)) {
                        is3GWap = true;
                    }
                }
            }
        }
        return is3GWap;
    }

    /**
     * 是不是3GNET网络
     */
    public static boolean is3GNet(Context context){
        boolean is3GNet = false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(GNET_3)) {
                        is3GNet = true;
                    }
                }
            }
        }
        return is3GNet;
    }

    /**
     * 是不是CMnet网络
     */
    public static boolean isCMNet(Context context){
        boolean isCMNet = false;
        NetworkInfo info =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(CMNET)) {
                        isCMNet = true;
                    }
                }
            }
        }
        return isCMNet;
    }


    /**
     * 是不是CTnet网络
     */
    public static boolean isCTNet(Context context){
        boolean isCTNet = false;
        NetworkInfo info =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    // Accepts two spellings, ctnet or CTC; this is the only APN check that matches
                    // more than one name.
                    if(apn.equals(CTNET) || apn.equals(CTC)) {
                        isCTNet = true;
                    }
                }
            }
        }
        return isCTNet;
    }


    /**
     * 是不是CTwap网络
     */
    public static boolean isCTWap(Context context){
        boolean isCTWapNet = false;
        NetworkInfo info =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    if(apn.equals(CTWAP)) {
                        isCTWapNet = true;
                    }
                }
            }
        }
        return isCTWapNet;
    }

    /**
     * 是否是Wifi网络
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            // Compares the type name, not the type constant, ignoring case; with no active network
            // the result is false.
            if (info.getTypeName().compareToIgnoreCase("WIFI") == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 查询是否有网络
     */
    public static boolean queryNetWork(Context context){
        // A null context is rejected with an explicit NullPointerException; otherwise the result
        // equals getNetworkConnectionStatus.
        if(context != null){
            boolean connectionStatus = getNetworkConnectionStatus(context);
            if(!connectionStatus){
                return false;
            }
            return true;
        }else{
            throw new NullPointerException("Context == null");
        }
    }

    /**
     * 判断网络是否支持
     * return true是支持
     */
    public static boolean isSupportNetWork(Context context){
        // Returns false only for the four WAP APNs (cmwap, 3gwap, ctwap, uniwap) or when a check
        // throws, as a null context does. Every other state gives true, including Wi-Fi, cmnet and
        // having no active network at all, since each check returns false then.
        boolean ret = false;
        try {
            boolean isCMWap = NetWorkUtil.isCMWap(context);
            boolean is3Wap = NetWorkUtil.is3GWAP(context);
            boolean isCTWap = NetWorkUtil.isCTWap(context);
            boolean isUniWap = NetWorkUtil.isUNIWap(context);
            if(is3Wap || isCMWap || isCTWap || isUniWap){
                ret = false;
            }else{
                ret = true;
            }
        }catch (Exception e){
            ret = false;
        }
        return ret;
    }


    /**
     * 获取当前网络名称
     */
    public static String getNetWorkName(Context context){
        // Gives null with no active network, wifi for a Wi-Fi type name, and otherwise the raw
        // extra info, which may itself be null.
        String ret = null;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.getTypeName().compareToIgnoreCase("WIFI") == 0) {
                ret =  "wifi";
            } else {
                ret = info.getExtraInfo();
            }
        }
        return ret;
    }
}
