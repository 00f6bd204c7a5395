/*
 * Draws a draggable floating button that plays a looping frame animation and snaps to the nearer
 * side edge when released. After two seconds idle it shrinks into a small tab at that edge. One
 * FrameLayout.LayoutParams object holds the size and is pushed to FloatBallManager after each
 * change, while setX and setY move the view itself. A tap opens the portrait or landscape ball
 * activity. show, dockLeft and dockRight each restart the hide countdown, and starting a drag
 * brings a hidden ball back to full size.
 */
package com.talvemex.fqgamesdk.ball;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.talvemex.fqgamesdk.ball.overlay.FloatBallManager;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.account.AccountCursor;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.utils.DeviceUtils;
import com.talvemex.fqgamesdk.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ACFloatBall extends AppCompatImageView {

    private Activity activity;
    private FloatBallManager ballManager;
    private FrameLayout.LayoutParams layoutParams;
    private boolean clickable = true;
    /**
     * Records which edge the ball sits on; the hide timer reads it when it fires to choose
     * hideLeft or hideRight.
     */
    private boolean dockedLeft = true;
    /**
     * True while the ball is shrunk to its edge tab; the animation handler skips drawing while it
     * is set, so the tab image is not overwritten.
     */
    private boolean hidden = false;
    private Timer hideTimer;
    /**
     * Drawable resource names played in order. With the single entry here every tick redraws the
     * same image, and an empty array ends the animation loop.
     */
    private String[] frameNames = {"ball"};
    private int frameIndex = 0;

    /**
     * Each message draws one frame. The index is wrapped by the array length before use, so with
     * three names it runs 0, 1, 2, 0.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (frameNames.length > 0) {
                if (!hidden) {
                    frameIndex = frameIndex % frameNames.length;
                    ACFloatBall.this.setImageDrawable(ContextCompat.getDrawable(AppUtils.getContext(),
                            AppUtils.getResourceId(frameNames[frameIndex], "drawable")));
                    frameIndex++;
                }
            } else {
                // With no frames to show, the self-reposting runnable is removed so the loop
                // stops.
                animHandler.removeCallbacks(animRunnable);
            }
        }
    };

    /**
     * 开启帧动画
     */
    public void startFrameAnimation() {
        animHandler.post(animRunnable);
    }

    /**
     * 关闭帧动画
     */
    public void stopFrameAnimation() {
        animHandler.removeCallbacks(animRunnable);
    }

    /**
     * 处理帧动画
     */
    private Runnable animRunnable = new Runnable() {
        // Reposts itself 150 ms ahead before asking the handler to draw. A single post therefore
        // keeps frames coming about every 150 ms until stopFrameAnimation removes it.
        @Override
        public void run() {
            animHandler.postDelayed(animRunnable, 150);
            animHandler.sendEmptyMessage(0);
        }
    };

    /**
     * The view is sized from dimension resources, placed at (0, 150) and added to the manager
     * before show runs, because show pushes layoutParams to the manager and starts the hide timer.
     */
    public ACFloatBall(Activity activity) {
        super(activity);
        this.activity = activity;
        ballManager = FloatBallManager.getInstance();
        layoutParams = new FrameLayout.LayoutParams(0, 0);
        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_width", "dimen"));
        layoutParams.height = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_height", "dimen"));
        resetLayout();
        ballManager.addBall(this, layoutParams);
        show();
    }

    /**
     * Puts the ball back at the left edge at full size, whether or not it was hidden, and starts a
     * new two-second hide countdown.
     */
    public void show() {
        dockedLeft = true;
        hidden = false;
        setVisibility(VISIBLE);
        resetLayout();
        startFrameAnimation();
        ballManager.setLayoutParams(layoutParams);
        scheduleHide();
    }

    private void resetLayout() {
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_width", "dimen"));
        layoutParams.height = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_height", "dimen"));
        setX(0);
        setY(150);
    }

    /**
     * The flag drops taps for 1000 ms after one is handled, so a quick double tap opens the
     * activity only once.
     */
    public void onClick() {
        if (clickable) {
            clickable = false;
            launchActivity();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable = true;
                }
            }, 1000);
        }
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. The
     * landscape activity is chosen only when EnvironmentUrls.orientation is exactly "LANDSCAPE".
     */
    private void launchActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (EnvironmentUrls.orientation.equals("LANDSCAPE")) {
            intent.setComponent(new ComponentName(AppUtils.getContext().getPackageName(), FloatBallLandscapeActivity.class.getName()));
        } else {
            intent.setComponent(new ComponentName(AppUtils.getContext().getPackageName(), FloatBallActivity.class.getName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }

    /**
     * 获取当前账号信息
     */
    private AccountInfo getAccountInfo() {
        // The lookup by SdkConfig.accountId only decides whether anything is returned; the record
        // returned is the first row of queryAllAccounts. Null is returned when the lookup gives no
        // cursor or no rows.
        Cursor accountCursor = AccountDao.queryAccount(SdkConfig.accountId);
        if (accountCursor != null && accountCursor.getCount() > 0) {
            // 如果游标有信息，查询全部
            AccountCursor wrapper = new AccountCursor(AccountDao.queryAllAccounts());
            // 获取第一行
            wrapper.moveToFirst();

            AccountInfo accountInfo = wrapper.readAccount();
            wrapper.close();
            return accountInfo;
        }
        return null;
    }

    /**
     * These are raw screen coordinates of the last down, move and up events, not positions
     * relative to the view.
     */
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private int upX;
    private int upY;
    boolean dragging = false;
    /**
     * Consumes every event. If the finger moves less than the scaled touch slop in both axes
     * between down and up, it counts as a tap; beyond that the ball follows the finger and then
     * docks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hidden = false;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getRawX();
                upY = (int) event.getRawY();
                // With a slop of 8 px, a release 5 px right and 3 px down from the press calls
                // onClick, while 10 px in either direction docks instead.
                if (Math.abs(upX - downX) < ViewConfiguration.get(AppUtils.getContext()).getScaledTouchSlop() && Math.abs(upY - downY) < ViewConfiguration.get(AppUtils.getContext()).getScaledTouchSlop()) {
                    onClick();
                } else {
                    // The side is chosen by the ball's center. On a 1080 px wide screen, a 100 px
                    // ball at x 600 has its center at 650, past 540, so it docks right.
                    int centerX = (int) (getX() + layoutParams.width / 2);
                    if (centerX > DeviceUtils.getScreenWidth() / 2) {
                        dockRight();
                    } else {
                        dockLeft();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                moveY = (int) event.getRawY();
                if (Math.abs(moveX - downX) > ViewConfiguration.get(AppUtils.getContext()).getScaledTouchSlop() || Math.abs(moveY - downY) > ViewConfiguration.get(AppUtils.getContext()).getScaledTouchSlop()) {
                    // The first move past the slop only switches into dragging. It restarts the
                    // animation, restores full size in case the ball was hidden, and cancels the
                    // pending hide so it cannot fire mid-drag; the ball follows the finger from
                    // the next move on.
                    if (!dragging) {
                        dragging = true;
                        startFrameAnimation();
                        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_width", "dimen"));
                        layoutParams.height = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_normal_height", "dimen"));
                        ballManager.setLayoutParams(layoutParams);
                        hideTimer.cancel();
                    } else {
                        // Centers the ball under the finger using raw screen coordinates.
                        setX(moveX - layoutParams.width / 2);
                        setY(moveY - layoutParams.height / 2);
                        ballManager.setLayoutParams(layoutParams);
                    }
                    bringToFront();
                }
                break;
        }
        return true;
    }

    /**
     * Timer tasks run on a background thread, so post() moves the hide onto the UI thread. The
     * side comes from dockedLeft at the moment it fires. A hide still pending is replaced.
     */
    public void scheduleHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        // A cancelled Timer cannot schedule tasks again, so each call creates a new one.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ACFloatBall.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dockedLeft) {
                            hideLeft();
                        } else {
                            hideRight();
                        }
                    }
                });
            }
        }, 2 * 1000);
    }

    private void dockLeft() {
        dockedLeft = true;
        setX(0);
        clampY();
        ballManager.setLayoutParams(layoutParams);
        scheduleHide();
        bringToFront();
    }

    private void dockRight() {
        dockedLeft = false;
        ballManager.setLayoutParams(layoutParams);
        // With a 1080 px screen and a 100 px ball, x becomes 981, one pixel past the right edge.
        setX(DeviceUtils.getScreenWidth() - layoutParams.width + 1);
        clampY();
        scheduleHide();
        bringToFront();
    }

    /**
     * Stops the animation before swapping in the tab image and shrinks the view to the hide
     * dimensions. x is then set to -1, so the tab sits one pixel past the left edge.
     */
    private void hideLeft() {
        hidden = true;
        stopFrameAnimation();
        this.setImageDrawable(ContextCompat.getDrawable(AppUtils.getContext(),
                AppUtils.getResourceId("fq_iv_hide_left", "drawable")));
        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_hide_width", "dimen"));
        layoutParams.height = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_hide_height", "dimen"));
        ballManager.setLayoutParams(layoutParams);
        setX(-1);
        bringToFront();
    }

    /**
     * Keeps the top within 0 to screenHeight minus height. With a 1920 px screen and a 100 px
     * ball, y -20 becomes 0 and y 1900 becomes 1820.
     */
    public void clampY() {
        super.setY(Math.min(Math.max(getY(), 0), DeviceUtils.getScreenHeight() - layoutParams.height));
    }

    private void hideRight() {
        hidden = true;
        stopFrameAnimation();
        this.setImageDrawable(ContextCompat.getDrawable(AppUtils.getContext(),
                AppUtils.getResourceId("fq_iv_hide_right", "drawable")));
        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_hide_width", "dimen"));
        layoutParams.height = (int) AppUtils.getDimension(AppUtils.getResourceId("fq_float_ball_hide_height", "dimen"));
        ballManager.setLayoutParams(layoutParams);
        // The width was already set to the hide size, so x uses the tab width and the whole tab
        // stays on screen.
        setX(DeviceUtils.getScreenWidth() - layoutParams.width);
        bringToFront();
    }

    public void release() {
        // After this the manager is null, so show, dock and hide must not be called on this
        // instance again: the pending hide and the frame animation are stopped.
        hideTimer.cancel();
        stopFrameAnimation();
        ballManager.remove();
        ballManager = null;
        activity = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Since && binds before ||, the ball moves to the right edge when it is past the screen
        // width or lies between the two edge bands. With a 1080 px screen and a 100 px ball, x 500
        // moves to 980, while x 0 and x 1000 stay put.
        if (getX() > DeviceUtils.getScreenWidth() || getX() > layoutParams.width && getX() < DeviceUtils.getScreenWidth() - layoutParams.width) {
            setX(DeviceUtils.getScreenWidth() - layoutParams.width);
        }
        // A y beyond the new screen height is pulled back so the ball's bottom meets the bottom
        // edge.
        if (getY() > DeviceUtils.getScreenHeight()) {
            setY(DeviceUtils.getScreenHeight() - layoutParams.height);
        }
        super.onConfigurationChanged(newConfig);
    }
}
