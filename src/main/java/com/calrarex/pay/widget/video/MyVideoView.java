package com.calrarex.pay.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A VideoView that knows whether its player is prepared, can be reset to idle, works with the
 * SDK's own MediaController, and turns full screen by rotating its activity to landscape.
 */
public class MyVideoView extends VideoView {
    private boolean prepared;
    private MediaController mediaController;
    private OnScreenChangedListener screenChangedListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        prepared = false;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        prepared = false;
        super.stopPlayback();
    }

    /** Back to idle: the player is released and the path forgotten, so nothing reopens it. */
    public void reset() {
        stopPlayback();
        setVideoURI(null);
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public void setScreenChangedListener(OnScreenChangedListener listener) {
        screenChangedListener = listener;
    }

    /** Landscape (full screen) or portrait, by the requested orientation of the hosting activity. */
    public void setFullScreen(boolean fullScreen) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(fullScreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The controller's full-screen button: the listener is told first and rotates unless it returns true. */
    void changeScreen() {
        boolean fullScreen = !isFullScreen();
        if (screenChangedListener == null || !screenChangedListener.onScreenChanged(fullScreen)) {
            setFullScreen(fullScreen);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            mediaController.toggle();
        }
        return true;
    }

    public interface OnScreenChangedListener {
        /** @return true when the listener changed the screen itself */
        boolean onScreenChanged(boolean fullscreen);
    }
}
