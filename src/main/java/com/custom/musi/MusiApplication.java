/*
 * Sets up process-wide state when the application starts. It records whether external storage can
 * be written and registers activity lifecycle callbacks that add and remove BaseActivity instances
 * in the app's own activity manager. It then opens the shared preferences store, saves the
 * accepted device names as JSON, and starts logging, a locale-change receiver and crash reporting.
 * The constants give storage paths and preference keys used elsewhere. exit finishes all tracked
 * activities and then ends the process, and the locale receiver calls it whenever the system
 * language changes.
 */
package com.custom.musi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.custom.musi.base.BaseActivity;
import com.custom.musi.util.FileUtils;
import com.custom.musi.util.SharedPreferencesUtils;
import com.custom.musi.util.log.ReleaseReportingTree;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MusiApplication extends Application {
    /**
     * Preference key under which onCreate stores the accepted device name list as a JSON array.
     */
    public final static String ACCEPTABLE_DEVICES_KEY = "acceptable_devices.key";
    /**
     * app的跟目录
     */
    public final static String APP_ROOT_DIR = "/breo";
    /**
     * sd卡是否拥有写入的权限
     */
    public static boolean SD_WRITE_PERMISSION = false;
    /**
     * log目录
     */
    public final static String LOG_DIRECTORY_PATH = APP_ROOT_DIR + "/log";
    /**
     * crash目录
     */
    public static final String CRASH_ROOT_DIR = APP_ROOT_DIR + "/crash";
    /**
     * sharedPreference中对象用到的key
     */
    public final static String USER_UP_BEAN_KEY = "userUpBean.key";
    public final static String UI_CONFIG_BEAN_KEY = "uiConfigBean.key";
    public final static String PHONE_NUMBER_KEY = "phoneNumber.key";
    public final static String DEVICE_SET_KEY = "deviceSet.key";
    public final static String SEEM_DEFAULT_MODE_KEY = "seemDefaultMode.key";
    public final static String SEEM_CUSTOM_MODE1_KEY = "seemCustomMode1.key";
    public final static String SEEM_CUSTOM_MODE2_KEY = "seemCustomMode2.key";
    public final static String SEEM_CUSTOM_MODE3_KEY = "seemCustomMode3.key";
    public final static String UESEEM_CUSTOM_MODE1_KEY = "ueseemCustomMode1.key";
    public final static String UESEEM_CUSTOM_MODE2_KEY = "ueseemCustomMode2.key";
    public final static String UESEEM_CUSTOM_MODE3_KEY = "ueseemCustomMode3.key";

    public final static String ISEE4M_CUSTOM_MODE1_KEY = "isee4mCustomMode1.key";
    public final static String ISEE4M_CUSTOM_MODE2_KEY = "isee4mCustomMode2.key";
    public final static String ISEE4M_CUSTOM_MODE3_KEY = "isee4mCustomMode3.key";
    public final static String UEISEE4M_CUSTOM_MODE1_KEY = "ueisee4mCustomMode1.key";
    public final static String UEISEE4M_CUSTOM_MODE2_KEY = "ueisee4mCustomMode2.key";
    public final static String UEISEE4M_CUSTOM_MODE3_KEY = "ueisee4mCustomMode3.key";

    /**
     * Static flag shared across the process, written and read only through the static accessors
     * below.
     */
    private static boolean isFromBleDeviceActivity = false;
    private static String isee4mTitle = "iSee4M";
    /**
     * 重新打开蓝牙，并做相应的操作
     */
    public final static int REQUEST_CODE_BLUETOOTH_ON = 0x0B;
    /**
     * RongCloud 的连接状态
     */
    private boolean isRongCloudConnect = false;
    /**
     * Created in onCreate, so getSharedPreferencesUtils returns null if called before the
     * application has been created.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;

    private String mainActivityTag;
    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        // The activity manager is reset and prepared before the lifecycle callbacks are
        // registered, so no activity is added to it ahead of these calls.
        com.custom.musi.base.ActivityManager.getInstance().clear();
        com.custom.musi.base.ActivityManager.getInstance().startWaitFor();

        // Runtime permissions exist from API 23, so the grant is checked only there. On API 22 or
        // lower the manifest grant is taken as given and the flag is set to true.
        if (Build.VERSION.SDK_INT > 22) {
            int isCheckedRequestPermission = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SD_WRITE_PERMISSION = PackageManager.PERMISSION_GRANTED == isCheckedRequestPermission;
        } else {
            SD_WRITE_PERMISSION = true;
        }
        // Drops any callbacks this instance registered earlier so that each activity event is
        // recorded once.
        if (mActivityLifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        mActivityLifecycleCallbacks = createActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        sharedPreferencesUtils = new SharedPreferencesUtils(this, "breo.shared");

        List<String> acceptableDeviceList = acceptableDeviceList();
        // With the list built below, this stores the string ["IDREAM"] under
        // ACCEPTABLE_DEVICES_KEY, overwriting any earlier value on every start.
        sharedPreferencesUtils.setValue(ACCEPTABLE_DEVICES_KEY, JSON.toJSONString(acceptableDeviceList));

        if (SD_WRITE_PERMISSION) {
        }
        Timber.plant(new ReleaseReportingTree());
        setLocaleChangeReceiver();
        //启动bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public SharedPreferencesUtils getSharedPreferencesUtils() {
        return sharedPreferencesUtils;
    }

    public String getMainActivityTag() {
        return mainActivityTag;
    }

    /**
     * 退出整个应用程序
     */
    public void exit() {
        // Activities are finished first, then System.exit(0) ends the whole process, so nothing
        // after this call runs.
        com.custom.musi.base.ActivityManager.getInstance().finishAll();
        System.exit(0);
    }

    /**
     * 清理app的所有缓存 dataDirectory目录不敢清除
     */
    public void clearCache() {
        // The internal cache directory is emptied first, then the external one, which the platform
        // may report as null when external storage is unavailable.
        File cache = this.getCacheDir();
        FileUtils.deleteFilesByDirectory(cache);
        File externalCacheDir = this.getExternalCacheDir();
        FileUtils.deleteFilesByDirectory(externalCacheDir);
    }

    public boolean isRongCloudConnect() {
        return isRongCloudConnect;
    }

    public void setRongCloudConnect(boolean rongCloudConnect) {
        isRongCloudConnect = rongCloudConnect;
    }

    /**
     * 记录 BaseActivity 的创建与销毁
     */
    public ActivityLifecycleCallbacks createActivityLifecycleCallbacks() {
        return new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only BaseActivity subclasses are tracked, and other activities pass through
                // these callbacks untouched.
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    com.custom.musi.base.ActivityManager.getInstance().addActivity(baseActivity, true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    // Removal goes by the activity's tag rather than by the instance that was
                    // passed to addActivity at creation.
                    com.custom.musi.base.ActivityManager.getInstance().remove(baseActivity.getActivityTag());
                }
            }
        };
    }

    /**
     * 注册全局设置改变监听
     */
    private BroadcastReceiver localeChangeReceiver;

    private void setLocaleChangeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        localeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only ACTION_LOCALE_CHANGED. On that action the app finishes
                // its tracked activities and ends the process through exit.
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    Timber.d("语言环境改变");
                    //语言环境改变
                    MusiApplication.this.exit();
                }
            }
        };
        // Registered on the application context, so the receiver stays active for the life of the
        // process.
        registerReceiver(localeChangeReceiver, filter);
    }

    /**
     * Builds a fresh one-element list on each call, and its JSON form is what onCreate stores.
     */
    private List<String> acceptableDeviceList() {
        List<String> list = new ArrayList<>();
        list.add("IDREAM");
        return list;
    }

    public static boolean isFromBleDeviceActivity() {
        return isFromBleDeviceActivity;
    }

    public static void setFromBleDeviceActivity(boolean fromBleDeviceActivity) {
        isFromBleDeviceActivity = fromBleDeviceActivity;
    }

    /**
     * 获取Application处于哪个进程
     */
    public static String getCurProcessName(Context context) {

        // Finds this process's name by matching its pid against the running app processes the
        // system reports, and returns null when no entry carries that pid.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }
}
