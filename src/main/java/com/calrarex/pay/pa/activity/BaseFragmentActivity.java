/*
 * Gives fragment activities an optional full-screen mode driven by a SystemUiHider.
 * setSystemUiHide stores the flag and rebuilds the hider, onResume rebuilds it again, and onPause
 * detaches its listener and cancels any pending hide. In full-screen mode, the system UI is hidden
 * again three seconds after it appears, and focus changes hide or show it. The inner receiver
 * finishes the activity on any broadcast.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.calrarex.pay.wrapper.SystemUiHider.SystemUiHider;
import com.calrarex.pay.wrapper.Wrapper;

public class BaseFragmentActivity extends FragmentActivity
{

	private boolean fullScreenFlag = false;
	protected SystemUiHider uiHider;
	int fullScreenCfg = 0;

	private Handler hideHandler;
	private Runnable hideRunnable;
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateHider();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		clearHiderListener();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (uiHider != null)
		{
			if (hasFocus && fullScreenFlag)
				uiHider.hide();
			else
				uiHider.show();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Runs on pause so that no visibility callback or delayed hide reaches a paused activity.
	 */
	private void clearHiderListener()
	{
		if (uiHider != null)
			uiHider.setOnVisibilityChangeListener(null);

		if (hideHandler != null)
			hideHandler.removeCallbacks(hideRunnable);
	}

	private void updateHider()
	{
		if (fullScreenFlag)
		{
			// SystemUiHider flag set passed to getInstance
			fullScreenCfg = fullScreenFlag ? 6
					: Wrapper.SDK_INT < 11 ? 3 : 1;
		}
		else
		{
			fullScreenCfg = 0;
		}

		// Each call with a nonzero config creates a new handler, runnable and hider, replacing any
		// earlier ones.
		if (fullScreenCfg != 0)
		{
			hideHandler = new Handler();
			hideRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					uiHider.hide();
				}
			};

			uiHider = SystemUiHider.getInstance(this, findViewById(android.R.id.content), fullScreenCfg );
			uiHider.setup();
			uiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener()
			{
				@Override
				public void onVisibilityChange(boolean visible)
				{
					if (visible)
						hideUiDelayed();
				}
			});
		}

		// This also runs when fullScreenCfg is 0, so a hider kept from an earlier full-screen call
		// is still hidden here.
		if (uiHider != null && uiHider.isVisible())
			uiHider.hide();
	}

	public void setSystemUiHide(boolean hide)
	{
		fullScreenFlag = hide;
		updateHider();
		if (uiHider != null)
		{
			if (fullScreenFlag)
			{
				if (uiHider.isVisible())
					uiHider.hide();
			}
			else
			{
				uiHider.show();
			}
		}
	}

	protected void hideUiDelayed()
	{
		// hideHandler exists only after updateHider has run with a nonzero config; removing the
		// pending runnable first restarts the three-second timer.
		hideHandler.removeCallbacks(hideRunnable);
		if (fullScreenCfg != 0)
			hideHandler.postDelayed(hideRunnable, 3000);
	}


	class BroadcasExt extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BaseFragmentActivity.this.finish();
		}
	}

}
