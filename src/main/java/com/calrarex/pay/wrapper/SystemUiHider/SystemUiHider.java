package com.calrarex.pay.wrapper.SystemUiHider;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and shows the system bars of an activity through its anchor view and reports each change.
 * Flags: 1 lays the window out in the whole screen (only devices before API 11 need it; minSdk is
 * 14), 2 full screen (status bar hidden), 6 full screen and navigation bar hidden.
 */
public class SystemUiHider {
	private static final int FLAG_FULLSCREEN = 0x2;
	private static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	private final Activity activity;
	private final View anchorView;
	private final int flags;
	private int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private int testFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private boolean visible = true;
	private OnVisibilityChangeListener onVisibilityChangeListener;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.flags = flags;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			testFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	/** Follows the system bars: every change updates isVisible() and is reported to the listener. */
	public void setup() {
		anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int vis) {
				visible = (vis & testFlags) == 0;
				if ((flags & FLAG_FULLSCREEN) != 0) {
					if (visible) {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					} else {
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
				if (onVisibilityChangeListener != null) {
					onVisibilityChangeListener.onVisibilityChange(visible);
				}
			}
		});
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		anchorView.setSystemUiVisibility(hideFlags);
	}

	public void show() {
		anchorView.setSystemUiVisibility(showFlags);
	}

	/** A null listener stops the reports. */
	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		onVisibilityChangeListener = listener;
	}

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}
}
