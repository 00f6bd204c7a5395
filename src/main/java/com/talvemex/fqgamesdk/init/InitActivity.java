/*
 * Runs the SDK's start-up screen. It covers the window with a splash animation, asks for
 * permissions, records device identifiers, and sends the init request once an advertising-ID
 * lookup ends. The server reply chooses between a shutdown, a forced or optional update, switching
 * to the H5 web game, and storing the game settings. Each path ends in the game's init success or
 * fail callback, some only after a dialog button is tapped, and a first network error is retried.
 * The activity finishes only when both the callback has been sent and the splash has ended. A
 * listener registered on the application shows or hides the float ball and the floating ad on each
 * activity that resumes.
 */
package com.talvemex.fqgamesdk.init;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talvemex.fqgamesdk.ball.FloatBallActivity;
import com.talvemex.fqgamesdk.ball.FloatBallLandscapeActivity;
import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultInitBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.DeviceUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 */
public class InitActivity extends BaseActivity {

    /**
     * Set after the game has been told of success or failure; together with animationDone it
     * decides when finishIfReady may close the screen.
     */
    private boolean initCallbackSent = false;
    public static boolean sdkReady = false;
    /**
     * Set when the splash animation ends; whichever of this flag and initCallbackSent is set last
     * triggers finish.
     */
    private boolean animationDone = false;

    /**
     * Names of the activities declared in the host app's manifest, filled by loadActivityList. It
     * runs in the same onCreate right after the listener is registered, both on the main thread,
     * so no resume can reach the loops while this list is still null.
     */
    private List<String> manifestActivities;
    /**
     * Activities on which the float ball is hidden even when they are declared in the manifest.
     */
    private List<String> excludedActivities;
    /**
     * Created here, unlike the other two lists, and filled only in loadActivityList.
     */
    private List<String> adExcludedActivities = new ArrayList<>();
    /**
     * Once registered, this listener sees every activity of the app: resume and pause are passed
     * on to AdjustUtils, resume decides whether the float ball and the ad are visible, and stop
     * hides the ball when the app leaves the foreground.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            AdjustUtils.onResume();
            // The ball is shown first and may be hidden again by the two checks below, so the
            // later checks win. For example, resuming LoginActivity shows the ball and then hides
            // it.
            FacebookSdkHelper.showFloatBall();
            String className = activity.getClass().getName();
            // The floating ad is attached to a resumed activity only when its class is not in
            // adExcludedActivities and AdUtils reports that the ad is available.
            if (!InitActivity.this.adExcludedActivities.contains(className)) {
                if (AdUtils.isAdmobAvailable()) {
                    FloatingAdView.get().attach(activity);
                    FloatingAdView.get().add();
                }
            }
            boolean include = false;
            for (String activityName : manifestActivities) {
                if (className.equals(activityName)) {
                    include = true;
                    break;
                }
            }
            if (!include) {
                FacebookSdkHelper.hideFloatBall();
            }

            for (String exclude : excludedActivities) {
                if (className.equals(exclude)) {
                    FacebookSdkHelper.hideFloatBall();
                    break;
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AdjustUtils.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Hides the ball only when this stop leaves the app out of the foreground, for example
            // when the user switches to another app; moving between the app's own screens keeps
            // it.
            if (!AppUtils.isAppForeground()) {
                FacebookSdkHelper.hideFloatBall();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_init", "layout"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0权限申请
            requestPermissions();
        }
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        loadActivityList();

        // A null or empty device ID becomes "" rather than null. fetchAdvertisingId may later
        // replace it with the advertising ID before the init request is built.
        String deviceId = DeviceUtils.getDeviceId();
        SdkConfig.deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
        SdkConfig.androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // requestInit is not called here. fetchAdvertisingId starts it once the lookup ends, so
        // the request sees the final deviceId.
        fetchAdvertisingId();
        showSplash();
        LogUtils.info("FQSDK_LOG", "onCreate: ");
    }

    // 异步获取 Advertising ID，完成后再调用 requestInit
    private void fetchAdvertisingId() {
        // The lookup runs on its own thread and then posts requestInit to the UI thread, on
        // success or failure alike, so this method starts the init request exactly once. A null or
        // empty advertising ID keeps the device ID set in onCreate, and any exception, including a
        // null result, still leads to the request.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info =
                        AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if (info.getId() != null && !info.getId().isEmpty()) {
                    SdkConfig.deviceId = info.getId();
                }
                runOnUiThread(this::requestInit);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(this::requestInit);
            }
        }).start();
    }

    //Android 6.0权限申请
    private void requestPermissions() {
        // The request is posted one second later on a Handler tied to the main thread. The answer
        // to request code 3201 only reaches the default super call in onRequestPermissionsResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //震动，网络，浮窗权限
                String[] permissionArrays = new String[]{
                        Manifest.permission.VIBRATE, Manifest.permission.INTERNET,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.CHANGE_NETWORK_STATE
                };
                ActivityCompat.requestPermissions(InitActivity.this, permissionArrays, 3201);
            }
        }, 1000);
    }

    /**
     * Builds the three name lists that the lifecycle listener reads. If the package lookup throws
     * NameNotFoundException, manifestActivities stays empty and the ball is hidden on every
     * resumed activity.
     */
    private void loadActivityList() {
        manifestActivities = new ArrayList<>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppUtils.getContext().getPackageManager().getPackageInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo info : activities) {
                manifestActivities.add(info.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        excludedActivities = new ArrayList<>();
        excludedActivities.add(FloatBallActivity.class.getName());
        excludedActivities.add(FloatBallLandscapeActivity.class.getName());
        excludedActivities.add(LoginActivity.class.getName()); // 登陆界面不显示

        // These are full class names compared with equals against activity.getClass().getName(),
        // so a subclass of a listed class is not matched.
        adExcludedActivities.add("com.ironsource.sdk.controller.ControllerActivity");
        adExcludedActivities.add("com.ironsource.sdk.controller.InterstitialActivity");
        adExcludedActivities.add("com.ironsource.sdk.controller.OpenUrlActivity");
        adExcludedActivities.add("com.google.android.gms.ads.AdActivity");
        adExcludedActivities.add("com.facebook.FacebookActivity");
        adExcludedActivities.add("com.facebook.CustomTabActivity");
        adExcludedActivities.add("com.facebook.ads.AudienceNetworkActivity");
    }

    // Splash 页面
    private void showSplash() {
        // Splash动画
        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        // Inflated with decorView as the parent only for its layout params (attach false), then
        // added on top of the whole window so that it covers the activity's own layout.
        final View splashView = LayoutInflater.from(this).inflate(AppUtils.getResourceId("anim_splash", "layout"), decorView, false);
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// 防止splash过程中的点击
            }
        });
        decorView.addView(splashView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Animator animator = AnimatorInflater.loadAnimator(this, AppUtils.getResourceId("splash", "animator"));
        animator.setTarget(splashView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the overlay and records that the animation is done. The activity
                // finishes here only if the init callback has already been sent; otherwise the
                // later notify call finishes it.
                decorView.removeView(splashView);
                animationDone = true;
                finishIfReady();
            }
        });
        animator.start();
    }

    /**
     * Back is ignored, so the user cannot leave this screen before the init callback has been sent
     * and the splash has ended.
     */
    @Override
    public void onBackPressed() {
        // Do nothing because this is a splash screen
    }

    /**
     * Called from the animation end and from both notify methods; isFinishing keeps a second call
     * from finishing again.
     */
    private void finishIfReady() {
        if (!isFinishing() && initCallbackSent && animationDone) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the init request that ApiRequests builds through RetrofitUtils, with the answer
     * delivered to the observer below. It is called once after the advertising-ID lookup and at
     * most once more from retryInit.
     */
    private void requestInit() {
        RetrofitUtils.getInstance().init(ApiRequests.getInstance().buildInitRequest(), new Observer<ResultContent<ResultInitBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultInitBody> o) {
                handleResponse(o);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The first network error is retried once; the game hears of a failure only when
                // the retry fails too.
                if (retryScheduled) {
                    notifyInitFail();
                }
                retryInit();
                LogUtils.error("FQSDK_LOG", "onError: 回调初始化失败 = " + e);
            }

            @Override
            public void onComplete() {

            }

            /**
             * 根据服务器返回码做不同处理
             */
            void handleResponse(ResultContent<ResultInitBody> info) {
                // A success code goes on to handleInitResult, and the banned code shows a toast
                // first. Every other code is reported as a failure at once, without the retry used
                // for network errors.
                switch (info.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS://成功
                        handleInitResult(info.getBody());
                        // Runs after handleInitResult, so it sees the td IDs that storeGameParams
                        // has just stored. When the shutdown, forced-update or H5 branch runs,
                        // storeGameParams is skipped and it sees the earlier values.
                        setPaymentInfo(InitActivity.this);
                        break;
                    case ResponseCodeConstant.Init.PLAYER_IS_BANNED://玩家被封禁
                        ToastUtils.show(AppUtils.getResourceId("player_is_banned", "string"));
                        notifyInitFail();
                        break;
                    default:
                        notifyInitFail();
                        break;
                }
            }
        });
        LogUtils.info("FQSDK_LOG", "init: 发送了Https请求");
    }

    /**
     * Becomes true only when the delayed retry actually fires, not when it is scheduled; onError
     * reads it to decide whether this failure is the final one.
     */
    private boolean retryScheduled = false;
    /**
     * For example, a first error sends no callback and queues this task; one second later the flag
     * is set and the request is sent again. A second error then calls notifyInitFail, and this
     * method returns at once.
     */
    private void retryInit() {
        if (retryScheduled) return;
        LogUtils.error("FQSDK_LOG", "retryInit");

        new Handler().postDelayed(() -> {
            retryScheduled = true;
            runOnUiThread(this::requestInit);
        }, 1000);
    }

    // 处理初始化结果
    private void handleInitResult(ResultInitBody body) {
        if ("1".equals(body.getCloseState())) {
            // 关服
            openUrlInBrowser(body.getCloseUrl());
            notifyInitFail();
        } else if ("2".equals(body.getUpdateState())) {
            // 强制更新
            showUpdateDialog(body.getUpdateUrl());
        } else if ("1".equals(body.getUpdateState())) {
            // 可选更新
            showOptionalUpdateDialog(body.getUpdateUrl());
            // The settings are stored while the dialog is still open, so they are in place when
            // either button later sends success. The H5 branch is never reached on this path.
            storeGameParams(body);
        } else if (body.getServerStatus().equals("1") && body.getH5GameUrl() != null
                && body.getH5GameUrl().startsWith("http")) {
            // 进入H5游戏
            SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("sH5GameUrl", body.getH5GameUrl());
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // activity started next already reads the new URL.
            editor.apply();
            startActivity(new Intent(InitActivity.this, WebGameActivity.class));
            // The game gets a fail callback even though the H5 game is starting.
            notifyInitFail();
        } else {
            storeGameParams(body);
            notifyInitSuccess();
        }
    }

    /**
     * Copies the init settings into static SdkConfig fields, including the H5 URL and server
     * status that WebGameActivity reads.
     */
    private void storeGameParams(ResultInitBody initBody) {
        if ("1".equals(initBody.getIsFloatDisable())) {
            SdkConfig.isFloatBallDisabled = true;
        } else {
            SdkConfig.isFloatBallDisabled = false;
        }
        SdkConfig.customerServiceQq = initBody.getLinkQq();
        SdkConfig.customerServicePhone = initBody.getLinkTel();
        SdkConfig.h5GameUrl = initBody.getH5GameUrl();// 储存H5游戏地址
        SdkConfig.serverStatus = initBody.getServerStatus();// 判断是否显示H5游戏

        // gameParams is parsed as "&"-separated key=value pairs only when it is longer than 50
        // characters; a shorter value leaves signature and clientId unchanged. Keys must equal
        // "signture" or "clientId" exactly, and "a=1&clientId=42" sets clientId to "42". A
        // matching key with no "=" throws at index 1; the catch swallows the error, and the
        // remaining pairs go unread.
        if (initBody.getGameParams() != null && initBody.getGameParams().length() > 50) {
            try {
                String[] gameParamPairs = initBody.getGameParams().split("&");
                for (int i = 0; i < gameParamPairs.length; i++) {
                    if (gameParamPairs[i].split("=")[0].equals("signture")) {
                        SdkConfig.signature = gameParamPairs[i].split("=")[1];
                    }
                    if (gameParamPairs[i].split("=")[0].equals("clientId")) {
                        SdkConfig.clientId = gameParamPairs[i].split("=")[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parsed the same way as above, but for td_app_id and td_game_id and with a 20-character
        // threshold; a parse error here also shows a toast.
        if ((!initBody.getAdPrams().equals("")) && initBody.getAdPrams().length() > 20) {
            try {
                String[] adParamPairs = initBody.getAdPrams().split("&");
                for (int i = 0; i < adParamPairs.length; i++) {
                    if (adParamPairs[i].split("=")[0].equals("td_app_id")) {
                        SdkConfig.tdAppId = adParamPairs[i].split("=")[1];
                    }
                    if (adParamPairs[i].split("=")[0].equals("td_game_id")) {
                        SdkConfig.tdGameId = adParamPairs[i].split("=")[1];
                    }
                }
            } catch (Exception e) {
                ToastUtils.showError("ID配置错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the two td IDs as "appId&gameId" and sets the result on a new PaymentInfo. For
     * example, "a1" and "g2" give "a1&g2", and unset IDs give "null&null".
     */
    private void setPaymentInfo(Context context) {
        PaymentInfo paymentInfo = new PaymentInfo();
        String tdAppId = SdkConfig.tdAppId + "&" + SdkConfig.tdGameId;
        paymentInfo.setTdAppId(tdAppId);
    }

    // 打开浏览器
    private void openUrlInBrowser(String url) {
        //启动系统browser打开url
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Naming this component sends the intent to that one activity only. A device without it
        // throws ActivityNotFoundException, which the catch below handles.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No stock browser on this device: any app that views the URL opens it.
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    // 强制更新
    private void showUpdateDialog(final String url) {
        // The dialog cannot be cancelled and has only one button, so the game gets no callback
        // until the button is tapped. The tap opens the URL and reports failure, and the activity
        // then finishes once the splash has ended.
        new AlertDialog.Builder(this).setTitle(AppUtils.getResourceId("update_title", "string"))
                .setCancelable(false)
                .setPositiveButton(AppUtils.getResourceId("update", "string"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openUrlInBrowser(url);
                                notifyInitFail();
                            }
                        }).create().show();
    }

    // 可选更新
    private void showOptionalUpdateDialog(final String url) {
        // The dialog cannot be cancelled, so one of the two buttons must be tapped, and both
        // report success; the update button opens the URL first.
        new AlertDialog.Builder(this).setTitle(AppUtils.getResourceId("update_title", "string"))
                .setCancelable(false)
                .setPositiveButton(AppUtils.getResourceId("update", "string"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openUrlInBrowser(url);
                                notifyInitSuccess();
                            }
                        })
                .setNegativeButton(AppUtils.getResourceId("cancel", "string"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notifyInitSuccess();
                            }
                        }).create().show();
    }

    /**
     * 初始化结束，进入登录或者结束
     */
    private void notifyInitSuccess() {
        // FacebookSdkHelper.initCallback must be non-null when this runs. The flag is set only
        // after the callback returns, and then finishIfReady checks whether the splash has also
        // ended.
        FacebookSdkHelper.initCallback.onSuccess(AppUtils.getString(AppUtils.getResourceId("init_success", "string")));
        initCallbackSent = true;
        finishIfReady();
    }

    /**
     * 初始化失败，退出游戏
     */
    private void notifyInitFail() {
        // Every failure path calls this one, from a server refusal or shutdown to the H5 switch, a
        // forced update or the final network error.
        FacebookSdkHelper.initCallback.onFail(AppUtils.getString(AppUtils.getResourceId("init_fail", "string")));
        initCallbackSent = true;
        finishIfReady();
    }
}
