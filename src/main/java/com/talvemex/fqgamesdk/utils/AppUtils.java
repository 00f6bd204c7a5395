/*
 * Static helpers that share one stored application context: resource lookups by name, input checks
 * for phone numbers, passwords and configured strings, and launchers for the dialer and URLs. init
 * must run before the context-based helpers. getContext then throws a clear error when init was
 * skipped, but the name-lookup methods read the field directly. exitApp finds this app's processes
 * through ActivityManager, kills them, and then calls System.exit. Two checks compare the current
 * time with the install time kept in PreferenceStore to tell whether the app is in its second or
 * its seventh day.
 */
package com.talvemex.fqgamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Holds the application context rather than the Context passed in, so keeping it in a static
     * field does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static String sdkVersion = "2.0.2_1.2";

    public static void init(@NonNull Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new NullPointerException("please invoke the init method first");
        }
        return appContext;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static String getFormattedString(@StringRes int id, Object... args) {
        return getContext().getString(id, args);
    }

    public static int getInteger(@IntegerRes int id) {
        return getContext().getResources().getInteger(id);
    }

    public static float getDimension(@DimenRes int id) {
        return getContext().getResources().getDimension(id);
    }

    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(AppUtils.getContext(), colorResId);
    }

    /**
     * getIdentifier returns 0 when the app package has no resource with that name and type.
     * Passing 0 on to a getString call then makes Resources throw NotFoundException.
     */
    public static int getResourceId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    // 验证手机号是否有效
    public static boolean isValidPhone(@NonNull String phoneNumber) {
        // Matches exactly 11 digits starting with 1. For example, "12345678901" passes, while
        // "2345678901" (10 digits) and "+12345678901" fail.
        final String pattern = "^(1)\\d{10}$";
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        return phoneNumber.matches(pattern);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. NEW_TASK is
     * required because the activity is started from the application context, not from an activity.
     */
    public static void dialPhone(String phoneNumber) {
        // 创建拨号意图
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // 设置拨号的数据
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // 设置 Intent 的 Flags
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动拨号界面
        getContext().startActivity(intent);
    }

    /**
     * The check counts only the process named exactly after the package, so other processes of the
     * app whose names add a suffix do not count. A null or empty list returns false.
     */
    public static boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        String packageName = getContext().getPackageName();
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(packageName) && (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesRegex(String input) {
        // The pattern comes from the string resource named "regex" and is compiled again on each
        // call. matches() requires the whole input to fit, not just a part of it.
        String regexStr = AppUtils.getString(AppUtils.getResourceId("regex", "string"));
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public static boolean isStrongPassword(String password){
        // Requires at least one letter, one digit and one of the listed symbols, and at least 8
        // characters of any kind. For example, "abc12345" fails because it has no symbol, while
        // "abc1234!" passes.
        String regx = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[~!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]).{8,}$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    public static int getLayoutId(String layoutName){
        return appContext.getResources().getIdentifier(layoutName, "layout", appContext.getPackageName());
    }

    public static int getViewId(String idStr){
        return appContext.getResources().getIdentifier(idStr, "id", appContext.getPackageName());
    }

    public static int getStringId(String idStr){
        return appContext.getResources().getIdentifier(idStr, "string", appContext.getPackageName());
    }

    public static String getStringByName(String nameStr){
        return getString(getStringId(nameStr));
    }

    /**
     * Rejects null, the empty string and the literal text "null". Whitespace-only input such as "
     * " is accepted. The result is a boxed Boolean, which unboxes when used in a condition.
     */
    public static Boolean isValidString(String inputStr){
        if (TextUtils.isEmpty(inputStr)){
            return false;
        }

        if (inputStr.equals("null")){
            return false;
        }

        return true;
    }

    /**
     * 退出
     * @param context 上下文
     */
    public static void exitApp(Context context) {
        // The process IDs are collected before the activity is finished. If the current process is
        // among them, killProcess ends it right there, and System.exit(0) covers the case where it
        // is not. Any exception is only printed, and the method then returns.
        try {
            List<Integer> pids = getProcessIds(context);
            if (context instanceof Activity) {
                //退出的时候释放activity
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            for (int pid : pids) {
                if (0 != pid) {
                    android.os.Process.killProcess(pid);
                }
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取进程id列表
     * @param context 上下文
     * @return 进程id列表
     */
    private static List<Integer> getProcessIds(Context context) {
        // Keeps only processes whose name equals the package name exactly, and returns an empty
        // list when none match or none are reported.
        List<Integer> pids = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> pInfo = getRunningProcesses(context);
        if (null != pInfo) {
            String appPackageName = context.getPackageName();
            while (pInfo.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = pInfo.next();
                if (processInfo.processName.equals(appPackageName)) {
                    pids.add(processInfo.pid);
                }
            }
        }
        return pids;
    }

    /**
     * 获取运行中的进程列表
     * @param context 上下文
     * @return 获取运行中的进程列表
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        // Returns null, not an empty iterator, when the system reports no processes, so callers
        // must check for null.
        Iterator<ActivityManager.RunningAppProcessInfo> itr = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessesList = activityManager
                .getRunningAppProcesses();
        if (null != runningProcessesList && !runningProcessesList.isEmpty()) {
            itr = runningProcessesList.iterator();
        }
        return itr;
    }

    /**
     * No check is made that an app can open the URI. Android throws ActivityNotFoundException when
     * nothing handles it.
     */
    public static void openUrl(Activity activity, String url) {
        // 使用 Uri.parse() 解析 URL 字符串
        Uri uri = Uri.parse(url);
        // 创建一个新的 Intent，并设置 Action 为 ACTION_VIEW
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 添加 FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动 Activity
        activity.startActivity(intent);
    }

    /**
     * 距安装时间是否在 1 天到 2 天之间
     * @return true 处于该区间
     */
    public static boolean isSecondDay()  {
        // 86400000 ms is 24 hours and 172800000 ms is 48 hours, and both ends are inclusive. For
        // example, an install 30 hours ago gives 108000000 ms, so the method returns true.
        long installTimeMillis = PreferenceStore.getInstance().getInstallTime();
        Date now = new Date();
        // 计算时间差
        long diffInMillis = now.getTime() - installTimeMillis;
        return diffInMillis >= 86400000L && diffInMillis <= 172800000L;
    }


    /**
     * 距安装时间是否在 6 天到 7 天之间
     * @return true 处于该区间
     */
    public static boolean isSeventhDay()  {
        // 518400000 ms is 144 hours (6 days) and 604800000 ms is 168 hours (7 days), with both
        // ends inclusive. For example, an install 150 hours ago gives 540000000 ms, so the method
        // returns true.
        long installTimeMillis = PreferenceStore.getInstance().getInstallTime();
        Date now = new Date();
        // 计算时间差
        long diffInMillis = now.getTime() - installTimeMillis;
        return diffInMillis >= 518400000L && diffInMillis <= 604800000L;
    }
}
