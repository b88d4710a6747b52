/*
 * Provides timing and logging helpers that append text to files in external storage, and throttles
 * repeated clicks. All state is static, so the instance from getInstance and the static methods
 * share the same timestamps. For file timing, call setStartTime, then setEndTime, then printTime,
 * which writes the elapsed milliseconds and resets both marks.
 */
package com.fenvatia.cc.idcard.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCountUtil {

   private static long start;
    private static long end;
    private static long startTime;
    private static long endTime;
    private static boolean isPrintTime = true;
    /**
     * Both log files sit at the root of external storage and are opened in append mode, never
     * truncated.
     */
    private static String timePath = Environment.getExternalStorageDirectory().getPath()+"/cc_time.txt";
    private static String txtPath = Environment.getExternalStorageDirectory().getPath()+"/cc_text.txt";
    private static long lastClickTime;
    /** 两次点击间的设置最小间隔时间 */
    private static final int MIN_DELAY_TIME = 1000;

    private static TimeCountUtil instance;
    private TimeCountUtil(){
    }

    public static synchronized TimeCountUtil getInstance(){
        if(instance == null){
            instance = new TimeCountUtil();
        }
        return instance;
    }

    public void setStartTag(){
        start  = System.currentTimeMillis();
        // end is set equal to start, so a reading taken before setEndTag gives 0.
        end =start;

    }
    public void setEndTag(){
        end = System.currentTimeMillis();
    }

    public void setStartTime(){
        startTime  = System.currentTimeMillis();
        endTime = startTime;

    }
    public void setEndTime(){
        endTime = System.currentTimeMillis();
    }

    private long getTotalTimeCount(){
        return end - start;
    }

    public void print(String where){
    }

    public static void printTime(String where){
        // Nothing is written unless both marks are non-zero. Calling only setStartTime still
        // passes this test, since it sets endTime equal to startTime, and the line logs 0ms.
        if(isPrintTime && startTime != 0 && endTime != 0){
            long totalTimeCount = endTime - startTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            FileOutputStream out = null;
            try {
               File file = new File(timePath);
                if(!file.exists()){
                    file.createNewFile();
                }
                out = new FileOutputStream(file,true);
                // Example: with marks at 1000 and 1250 and where set to load:, this appends
                // load:250ms, three spaces, the current date-time and CRLF.
                String msg = where+totalTimeCount+"ms"+"   "+sdf.format(new Date())+"\r\n";
                out.write(msg.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The reset runs even if writing failed, so a second printTime without new marks
                // writes nothing.
                startTime = 0;
                endTime   = 0;
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }
    public static void printText(String msg){

        FileOutputStream out = null;
        try {
            File file = new File(txtPath);
            if(!file.exists()){
                file.createNewFile();
            }
            out = new FileOutputStream(file,true);
            // The text is appended as-is with no newline, encoded in the platform default charset.
            out.write((msg).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // lastClickTime moves only on an accepted click. With one accepted at 5000 ms, a call at
        // 5600 returns true and one at 6000 returns false; the first call ever is accepted because
        // lastClickTime starts at 0.
        if ((time - lastClickTime) >= MIN_DELAY_TIME) {
            lastClickTime = time;
            return false;
        } else {
            return true;
        }
    }
}
