/*
 * Draws a grey, full-size cover with two overlapping faces, a spinner face and a failure face, and
 * change switches between them by state. Every public method first checks whether it is on the
 * main looper. If not, it posts itself to mainHandler and returns, so callers on any thread get
 * the same effect, applied in call order. resetNow restores the failure face's default text and
 * both images and drops the listener. It runs once at construction and again on every reset.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrarex.pay.R;

/**
 * Covers a screen while it loads or after it failed. States: 1 loading, 2 done (hidden),
 * 9 no network, 10 failed or empty. The failed face has a reloading image (tap: onReloading) and
 * a second image with id setNetwork (tap: onEvent). Calls from worker threads run on the main thread.
 */
public class ForumLoadingView extends FrameLayout {
    /**
     * Shown for state 10 unless setFailedMsg replaced it. State 9 overwrites it, and only a reset
     * brings it back, so a 10 that follows a 9 still shows the network text.
     */
    private static final String DEFAULT_FAILED_MSG = "加载失败，再试试吧~";

    /** A class, so that subclasses may call super; both methods do nothing here. */
    public static class ForumLoadingStateListener {
        public void onReloading() {
        }

        public void onEvent(View v) {
        }
    }

    /**
     * Every cross-thread call goes through this one handler on one looper, and posts run first in,
     * first out. For example, setListener followed by change from a worker keeps that order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinearLayout loadingFace;
    private LinearLayout failedFace;
    private ImageView reloadingImg;
    private ImageView failedImg;
    private TextView failedMsg;
    /**
     * Read only by the two image click handlers, which check it for null. A reset clears it, so it
     * must be set again after every reset.
     */
    private ForumLoadingStateListener listener;

    public ForumLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        setBackgroundColor(0xFFF2F2F2);
        // Keeps taps from reaching the screen underneath.
        setClickable(true);

        // Both faces are added full-size to this FrameLayout and overlap, so visibility alone
        // decides which one shows.
        loadingFace = newFace(context);
        loadingFace.addView(new ProgressBar(context));
        TextView loadingMsg = new TextView(context);
        loadingMsg.setText("正在加载...");
        loadingFace.addView(loadingMsg);

        failedFace = newFace(context);
        reloadingImg = new ImageView(context);
        // Giving the image an id lets findViewById on this view find it.
        reloadingImg.setId(R.id.relodingimag);
        reloadingImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReloading();
                }
            }
        });
        failedMsg = new TextView(context);
        failedMsg.setTextColor(0xFF666666);
        failedMsg.setPadding(0, 20, 0, 20);
        failedImg = new ImageView(context);
        failedImg.setId(R.id.setNetwork);
        failedImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEvent(v);
                }
            }
        });
        failedFace.addView(reloadingImg);
        failedFace.addView(failedMsg);
        failedFace.addView(failedImg);
        // A new view starts on the loading face and shows the spinner until change is called.
        failedFace.setVisibility(View.GONE);
        // Called directly rather than through reset, so the defaults are in place before the
        // constructor returns. It must come after failedMsg and both images exist, because
        // resetNow uses them.
        resetNow();
    }

    private LinearLayout newFace(Context context) {
        LinearLayout face = new LinearLayout(context);
        face.setOrientation(LinearLayout.VERTICAL);
        face.setGravity(Gravity.CENTER);
        addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return face;
    }

    /** Off the main thread each call below queues itself there (in call order). */
    private boolean onMainThread() {
        // Compares the calling thread's looper with the main one. A worker thread without a looper
        // gets null here, so it counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Back to the default message and visible images, without a listener. */
    public void reset() {
        if (onMainThread()) {
            resetNow();
        } else {
            // Re-enters this method on the main thread, where the check passes and the real work
            // runs. The same pattern repeats in every setter below.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }

    private void resetNow() {
        listener = null;
        failedMsg.setText(DEFAULT_FAILED_MSG);
        reloadingImg.setVisibility(View.VISIBLE);
        failedImg.setVisibility(View.VISIBLE);
    }

    public void change(final int state) {
        if (!onMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    change(state);
                }
            });
            return;
        }
        // Unknown states are ignored. State 2 hides the whole view but leaves the faces as they
        // were, so a later state sets them again.
        switch (state) {
            case 1:
                setVisibility(View.VISIBLE);
                loadingFace.setVisibility(View.VISIBLE);
                failedFace.setVisibility(View.GONE);
                break;
            case 2:
                setVisibility(View.GONE);
                break;
            // State 9 also forces both images visible, undoing either visibility setter. State 10
            // keeps whatever text and image visibility were last set.
            case 9:
                failedMsg.setText("网络不可用，请检查网络设置~");
                reloadingImg.setVisibility(View.VISIBLE);
                failedImg.setVisibility(View.VISIBLE);
                showFailedFace();
                break;
            case 10:
                showFailedFace();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by states 9 and 10. It makes the view itself visible again in case state 2 hid it.
     */
    private void showFailedFace() {
        setVisibility(View.VISIBLE);
        loadingFace.setVisibility(View.GONE);
        failedFace.setVisibility(View.VISIBLE);
    }

    /**
     * Off the main thread the assignment is queued. A reset posted earlier runs first and does not
     * wipe it, but a reset posted later does.
     */
    public void setListener(final ForumLoadingStateListener listener) {
        if (onMainThread()) {
            this.listener = listener;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setListener(listener);
                }
            });
        }
    }

    public void setFailedMsg(final String msg) {
        if (onMainThread()) {
            failedMsg.setText(msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setFailedMsg(msg);
                }
            });
        }
    }

    /**
     * Both images start with no drawable, so the host supplies one for each through this setter
     * and setFailedImgRes.
     */
    public void setFailedReloadingRes(final int resId) {
        if (onMainThread()) {
            reloadingImg.setImageResource(resId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setFailedReloadingRes(resId);
                }
            });
        }
    }

    public void setFailedImgRes(final int resId) {
        if (onMainThread()) {
            failedImg.setImageResource(resId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setFailedImgRes(resId);
                }
            });
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE. resetNow and change(9) set both images
     * back to VISIBLE.
     */
    public void setReloadingVisibility(final int visibility) {
        if (onMainThread()) {
            reloadingImg.setVisibility(visibility);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setReloadingVisibility(visibility);
                }
            });
        }
    }

    public void setFailedImgVisibility(final int visibility) {
        if (onMainThread()) {
            failedImg.setVisibility(visibility);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setFailedImgVisibility(visibility);
                }
            });
        }
    }
}
