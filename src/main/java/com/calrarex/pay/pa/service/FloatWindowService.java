/*
 * Keeps a draggable overlay icon on screen while the app is in the foreground, and opens a row of
 * shortcut buttons beside it that start MGMainActivity on a chosen tab. onCreate builds the icon,
 * starts a watcher thread that runs once a second, and registers a receiver for show, hide and
 * change broadcasts. The watcher and AnimMonitor threads post numbered messages to mHandler so
 * that view changes run on the main thread. The fields status, lastTouchTime, isMenuShowing and
 * isMoved link the touch and click code to AnimMonitor, which docks the icon to the nearer screen
 * edge after a pause and closes an open menu after a delay. Each shortcut starts the activity,
 * removes both overlay windows and stops the service.
 */
package com.calrarex.pay.pa.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DensityUtil;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.SystemInfoUtils;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;

import java.lang.reflect.Field;
import java.util.List;

public class FloatWindowService extends Service {

    /**
     * Intent extra key read by onStartCommand with a default of OPERATION_SHOW, so an intent
     * without it leaves the service running; only OPERATION_HIDE stops it.
     */
    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    String TAG = FloatWindowService.class.getName();
    Context context;
    
    WindowManager wmHome;

    FloatServiceReceiver floatServiceReceiver;
    
    LinearLayout menuBG;
    ImageView activityPapa, giftPapa, accountPapa, strategy_papa, community_papa;
    private ImageView floatViewHome;
    WindowManager.LayoutParams paramsHome;
    WindowManager.LayoutParams paramsMenu;
    /**
     * status1StartTime and status2StartTime are set as AnimMonitor enters states 1 and 2, and
     * status3StartTime when the menu opens (state 4); each is the clock for the next timed step.
     */
    long status1StartTime;
    long status2StartTime;
    long status3StartTime;
    /**
     * Set on creation, on touch-up and on menu close; AnimMonitor docks the icon once more than
     * 2000 ms have passed since it.
     */
    long lastTouchTime;
    /**
     * Read once in onCreate and not refreshed; used for the left/right test and as the docked x on
     * the right edge.
     */
    private int screenWith, screenHeight;

    private IBinder binder = new LocalBinder();
    
    /**
     * Reloaded each time the menu is built; list order decides which button shows which tab.
     */
    List<IntentUtil.MainTabBean> sdkMainBeens;
    
    /**
     * Size of sdkMainBeens, or 0 when it is null; a value above 3 selects the five-button layout
     * and its tab-to-button mapping.
     */
    int menuCount;
    
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind; the service is driven by start intents and
        // broadcasts.
        return null;
    }

    @Override
	public void onCreate() {
        super.onCreate();

        Log.d(TAG, "method onCreate() called.");
        context = this;
        screenWith = SystemInfoUtils.getScreenWidth(context);
        screenHeight = SystemInfoUtils.getScreenHeight(context);

        // Must run before the watcher thread below starts, because that thread reads
        // floatViewHome's visibility on every tick.
        createHomeFloatView();
    	
        // Checks once a second whether the app has gone to the background. It hides the icon when
        // the app leaves the foreground and shows it again on return, unless the game's hide
        // broadcast hid it (hiddenByBroadcast). Changes go through mHandler
        // because views may only be touched on the main thread. The loop has no exit, so the
        // thread runs for the life of the process.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    while (true) {
                        Thread.sleep(1000);

                      // This thread only reads visibility to choose a message: 1 (hide) when the
                      // app is in the background and the icon is visible, 2 (show) otherwise.
                      if (SystemInfoUtils.isBackground(context)) {
                          if (floatViewHome.getVisibility() == View.VISIBLE)
                              mHandler.sendEmptyMessage(1);
                      }else{
                    	  if(floatViewHome.getVisibility()!=View.VISIBLE && !hiddenByBroadcast){
                    		  mHandler.sendEmptyMessage(2);
                    	  }
                      }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Show and hide toggle visibility; change resets images, as the receiver class describes.
        floatServiceReceiver = new FloatServiceReceiver();
        IntentFilter filter = new IntentFilter("com.calrarex.android.sdk.showFloat");
        filter.addAction("com.calrarex.android.sdk.hideFloat");
        filter.addAction("com.calrarex.android.sdk.change");
        // API 33 adds the flag parameter; RECEIVER_EXPORTED lets broadcasts from other packages
        // reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(floatServiceReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(floatServiceReceiver, filter);
        }
    }


    @Override
    public void onDestroy() {
        // Unregistering first stops broadcasts from touching views while they are being removed.
        unregisterReceiver(floatServiceReceiver);
        try {
            // removeView throws when the view is not attached, for example after a shortcut
            // already removed it or addView failed, so each removal is caught on its own.
            if (menuView != null)
            	wmHome.removeView(menuView);
        } catch (Exception e) {
        }
        try {
        	wmHome.removeView(floatViewHome);
        } catch (Exception e) {
            // ignore.
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and lands in the outer catch, so the method still reaches
            // the base call below.
            int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);

            switch (operation) {
                case OPERATION_HIDE:
                    try {
                        stopSelf();
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base implementation returns START_STICKY on current targets, so the system may
        // recreate the service after a kill and pass a null intent.
        return super.onStartCommand(intent, flags, startId);
    }


    private void createHomeFloatView() {
        // The icon is a fixed 50 dp square, converted to pixels by DensityUtil.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(
                context, 50), DensityUtil.dip2px(context, 50));
        
        floatViewHome = new ImageView(this);
        floatViewHome.setLayoutParams(layoutParams);
        floatViewHome.setScaleType(ScaleType.FIT_XY);
        // The red-dot image is chosen from PALoginActivity.showMsgPoint; message 5 and the change
        // broadcast pick the image again later.
        if (PALoginActivity.showMsgPoint) {
        	floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home_papa_red));
		}else{
			floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home_papa));
		}
        

        floatViewHome.setOnTouchListener(homeListener);

        floatViewHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "home icon onclick called.");
                // A click that ends a drag is ignored; isMoved is set by the touch listener during
                // ACTION_MOVE.
                if (!isMoved) {
                    // Touch-down resets status to 0, so a click normally finds 0 here; 4 means the
                    // menu is open, and the click then closes it.
                    if (status == 0 || status == 4) {
                        if (!isMenuShowing) {
                            isMenuShowing = true;
                            boolean showAtRight = false;
                            // The menu is inflated again on each open, so the tab list and red dot
                            // are read fresh.
                            menuView = createLeftMenuView();
                            menuView.setOnTouchListener(homeListener);
                            paramsMenu = new WindowManager.LayoutParams();
                            paramsMenu.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            paramsMenu.format = PixelFormat.RGBA_8888;
                            paramsMenu.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

                            paramsMenu.width = LayoutParams.WRAP_CONTENT;
                            paramsMenu.height = LayoutParams.WRAP_CONTENT;
                            paramsMenu.gravity = Gravity.TOP | Gravity.LEFT;
                            // The menu side follows the icon centre. Example: screen 1080, icon
                            // 150 wide at x 900: 900 + 75 = 975 > 540, so the menu opens to the
                            // icon's left.
                            if (paramsHome.x + floatViewHome.getWidth()/2 > screenWith / 2) {
                                showAtRight = true;
                                // The menu is measured before it is attached because its width is
                                // needed to place it left of the icon.
                                int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                                int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                                if (menuCount > 3) {
									menuBG.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.float_bg3_papa));
								}else {
                                	menuBG.setBackgroundDrawable(getResources()
                                			.getDrawable(
                                					R.drawable.float_bg3_papa));
								}
                                menuView.measure(width, height);
                                // Covers an icon docked at x = screenWith. Example: screen 1080,
                                // icon 150, x 1080: 1080 - 1080 = 0 <= 150, so menu x = 1080 - w -
                                // 150 = 930 - w, and the menu ends at 930, where the icon shows.
                                if (screenWith - paramsHome.x <= floatViewHome.getWidth()) {
                                	paramsMenu.x = paramsHome.x - menuView.getMeasuredWidth() - (floatViewHome.getWidth() - screenWith + paramsHome.x);
								}else {
									paramsMenu.x = paramsHome.x - menuView.getMeasuredWidth();
								}
                                paramsMenu.y = paramsHome.y;
                            } else {
                                if (menuCount > 3) {
									menuBG.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.float_left_bg3_papa));
								}else {
                                	menuBG.setBackgroundDrawable(getResources()
                                			.getDrawable(
                                					R.drawable.float_left_bg3_papa));
								}
                                // On the left side the menu starts at the icon's right edge and is
                                // kept at least one icon width from the screen edge. Example: x 0,
                                // icon 150 gives 150.
                                paramsMenu.x = paramsHome.x + floatViewHome.getWidth();
                                if (paramsMenu.x < floatViewHome.getWidth())
                                    paramsMenu.x = floatViewHome.getWidth();
                                paramsMenu.y = paramsHome.y;
                            }

                            wmHome.addView(menuView, paramsMenu);

                            if (showAtRight) {
                                // The slide direction matches the side, so the menu appears to
                                // come out of the icon.
                                menuBG.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_left_papa));
                            } else {
                                menuBG.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right_papa));
                            }

                            // State 4 makes AnimMonitor send message 8 once more than 3000 ms have
                            // passed since status3StartTime, which closes the menu.
                            status = 4;
                            status3StartTime = System.currentTimeMillis();
                        } else {
                            // Closing sets status 0 and a fresh lastTouchTime, so docking starts
                            // again 2000 ms later.
                            if (menuView != null)
                                wmHome.removeView(menuView);

                            isMenuShowing = false;
                            status = 0;
                            lastTouchTime = System.currentTimeMillis();
                        }

                        // animMonitor is non-null here because createHomeFloatView already called
                        // showFloatWindow; cancel only stops the old thread at its next loop
                        // check.
                        animMonitor.cancel();
                        animMonitor = new AnimMonitor();
                        animMonitor.start();
                    }
                }
            }
        });

        wmHome = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);// 窗体的管理者
        paramsHome = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older levels use
        // TYPE_SYSTEM_ALERT.
        paramsHome.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型,重要
        paramsHome.format = PixelFormat.RGBA_8888;// 支持透明
        // Not focusable, so keys go to the app below; not touch-modal, so touches outside the icon
        // pass through; watch-outside delivers ACTION_OUTSIDE.
        paramsHome.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;


        paramsHome.width = LayoutParams.WRAP_CONTENT;
        paramsHome.height = LayoutParams.WRAP_CONTENT;
        paramsHome.gravity = Gravity.TOP | Gravity.LEFT;
        paramsHome.x = 0;
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
       floatViewHome.measure(width, height);
        // Centres the icon in the space below the status bar. Example: height 1920, bar 72, icon
        // 150: 1848 / 2 - 75 = 849.
        paramsHome.y = (screenHeight - getStatusBarHeight()) / 2
                - (floatViewHome.getMeasuredHeight() / 2);
        try {
            wmHome.addView(floatViewHome, paramsHome);
        } catch (WindowManager.BadTokenException e) {
            // Without the overlay permission there is no icon; a later start tries again.
            stopSelf();
        }
        lastTouchTime = System.currentTimeMillis();
        
        // Starts the first AnimMonitor, which the later click and receiver code relies on being
        // non-null.
        showFloatWindow();
    }

    /**
     * Moves the icon window by the finger's raw screen deltas and restarts the docking countdown
     * on release.
     */
    class FloatViewOnTouchListener implements OnTouchListener {
        int lastX;
        int lastY;

        @Override
        public boolean onTouch(View onTouchView, MotionEvent event) {
            // While the menu is open, dragging is off and false is returned so the click can still
            // close the menu.
            if (!isMenuShowing) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	if (animMonitor != null) {
                            animMonitor.cancel();
                        }
                        // Touching a docked icon returns it to state 0, and message 5 restores the
                        // normal image on the main thread; its x stays at the docked edge until
                        // dragged.
                        if (status != 0) {
                            status = 0;

                            mHandler.sendEmptyMessage(5);
                        }

                        // Raw screen coordinates are used because the window moves under the
                        // finger, which would shift view-relative coordinates.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        paramX = lastX;
                        paramY = lastY;

                        isMoved = false;

                        Log.v(TAG, "paramsHome.x=" + paramsHome.x + ";paramsHome.y=" + paramsHome.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (animMonitor != null) {
                            animMonitor.cancel();
                        }
                        int nRawX = (int) event.getRawX();
                        int nRawY = (int) event.getRawY();
                        int dx = nRawX - lastX;
                        int dy = nRawY - lastY;
                        Log.v(TAG, "dx="+dx+";dy="+dy+";nRawX="+nRawX+";nRawY="+nRawY);
                        lastX = nRawX;
                        lastY = nRawY;
                        // Each move adds only the step since the last event. Example: the finger
                        // moves from 300 to 320, so x grows by 20.
                        paramsHome.x += dx;

                        paramsHome.y += dy;
                        Log.v(TAG, "paramsHome.x=" + paramsHome.x + ";paramsHome.y=" + paramsHome.y);

                        updatePosition();

                        // Only a step of more than 5 px counts as a move. Returning
                        // isMoved from onTouch consumes the event so the click listener does not
                        // fire after a drag.
                        if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                            isMoved = true;
                        }
                        break;
                    // Restarts AnimMonitor with a fresh lastTouchTime, so the icon docks about 2
                    // to 2.5 s after release.
                    case MotionEvent.ACTION_UP:
                    	lastTouchTime = System.currentTimeMillis();
                        if (animMonitor != null) {
                            animMonitor.cancel();
                        }

                        animMonitor = new AnimMonitor();
                        animMonitor.start();

                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // Acts only when the event comes from the menu window, matched by view id.
                        if (menuView != null && onTouchView.getId() == menuView.getId()) {
                            if (menuView.getVisibility() == View.VISIBLE) {
                            	menuView.setVisibility(View.GONE);
                            }
                        }

                        break;
                    default:
                        break;
                }

                return isMoved;
            }

            return false;
        }

    }

    /**
     * Consumes every event and hides the menu when a touch lands outside it.
     */
    class MenuViewOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    Log.v(TAG, "menuView.getVisibility() = " + menuView.getVisibility());
                    if (menuView.getVisibility() == View.VISIBLE) {
                    	menuView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Reloads the tabs, inflates the menu and wires its buttons; if any step throws, the exception
     * is logged and the current menuView value, which may be null or the last menu, is returned.
     */
    private View createLeftMenuView() {
    	try {
			sdkMainBeens = IntentUtil.getInstance(FloatWindowService.this).getMainTabs();
			
	    	// Inflated with no parent, so the window's size and position come from paramsMenu when
	    	// it is added.
	    	menuView = LayoutInflater.from(context).inflate(R.layout.float_window_papa, null);
	    	initFunction(menuView);	
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	

        return menuView;
    }

    /**
     * Null until the menu first opens; it keeps pointing at the last menu after that menu is
     * removed.
     */
    View menuView;

    private void initFunction(final View functionContainerView) {
    	menuCount = sdkMainBeens == null?0:sdkMainBeens.size();
    	
    	menuBG = (LinearLayout) functionContainerView.findViewById(R.id.menuBG);
    	activityPapa = (ImageView) functionContainerView.findViewById(R.id.activityPapa);
    	giftPapa = (ImageView) functionContainerView.findViewById(R.id.giftPapa);
    	accountPapa = (ImageView) functionContainerView.findViewById(R.id.accountPapa);
    	strategy_papa = (ImageView) functionContainerView.findViewById(R.id.strategy_papa);
    	community_papa = (ImageView) functionContainerView.findViewById(R.id.community_papa);
    	
    	// The five-button branch reads tab indexes 0 to 4, so it expects at least five tabs.
    	// menuBG gets half the width left beside the icon. Example: (1080 - 150) / 2 = 465.
    	if (menuCount > 3) {
    		menuBG.setLayoutParams(new LinearLayout.LayoutParams((screenWith - floatViewHome.getWidth())/2, LayoutParams.WRAP_CONTENT));
    		activityPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(0).getMainShortcutIcon().getShortcutSelector()));
    		giftPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(1).getMainShortcutIcon().getShortcutSelector()));
    		accountPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(2).getMainShortcutIcon().getShortcutSelector()));
    		strategy_papa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(3).getMainShortcutIcon().getShortcutSelector()));
        	community_papa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(4).getMainShortcutIcon().getShortcutSelector()));
		}else {
			accountPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(1).getMainShortcutIcon().getShortcutSelector()));
			activityPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(0).getMainShortcutIcon().getShortcutSelector()));
			giftPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(2).getMainShortcutIcon().getShortcutSelector()));
		}
    	
    	// The red-dot image replaces whatever tab icon accountPapa was given above.
    	if (PALoginActivity.showMsgPoint) {
    		accountPapa.setImageDrawable(getResources().getDrawable(R.drawable.account_normal_papa_red));
		}
    	if (sdkMainBeens != null) {
        	// Buttons are revealed in layout order, one per tab: three tabs show activity, gift
        	// and account; entries past the fifth change nothing.
        	for (int i = 1; i <= sdkMainBeens.size(); i++) {
        		switch (i) {
					case 1:
						setTabShow(activityPapa, true);
						break;
					case 2:
						setTabShow(giftPapa, true);
						break;
					case 3:
						setTabShow(accountPapa, true);
						break;
					case 4:
						setTabShow(strategy_papa, true);
						break;
					case 5:
						setTabShow(community_papa, true);
						break;
					default:
						break;
				}
        		
			}
		}

        // 活动
        activityPapa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the pressed image (index 1 of the icon array), starts MGMainActivity with
				// key set to the tab index, removes both windows and stops the service.
				activityPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(0).getMainShortcutIcon().getShortIconsSelector()[1]));
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key", "0");
				startActivity(intent);
				// With the icon removed here, onDestroy's own removeView throws and is ignored.
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			}
		});
        
        // 礼包
        giftPapa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab index follows the swapped mapping in initFunction. Example: with three
				// tabs this button shows tab 2 and sends key "2".
				if (menuCount > 3) {
					giftPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(1).getMainShortcutIcon().getShortIconsSelector()[1]));
				}else {
					giftPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(2).getMainShortcutIcon().getShortIconsSelector()[1]));
				}
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (menuCount > 3) {
					intent.putExtra("key", "1");
				}else {
					intent.putExtra("key", "2");
				}
				
				startActivity(intent);
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			}
		});
        
        // 账号
        accountPapa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the gift mapping: tab 2 with five buttons, tab 1 with three.
				if (menuCount > 3) {
					accountPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(2).getMainShortcutIcon().getShortIconsSelector()[1]));
				}else {
					accountPapa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(1).getMainShortcutIcon().getShortIconsSelector()[1]));
				}
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (menuCount > 3) {
					intent.putExtra("key", "2");
				}else {
					intent.putExtra("key", "1");
				}
				
				startActivity(intent);
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			}
		});
        
        // 攻略
        strategy_papa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strategy_papa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(3).getMainShortcutIcon().getShortIconsSelector()[1]));
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key", "3");
				startActivity(intent);
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			}
		});

        // 社区
        community_papa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				community_papa.setImageDrawable(context.getResources().getDrawable(sdkMainBeens.get(4).getMainShortcutIcon().getShortIconsSelector()[1]));
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key", "4");
				startActivity(intent);
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			}
		});
        
    }
    
    /**
     * Toggles between VISIBLE and GONE, so a hidden button takes no space in the row.
     */
    void setTabShow(View view, boolean isShow) {
		if (isShow) {
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.GONE);
		}
	}

    /**
     * Gives the service instance to in-process callers.
     */
    public class LocalBinder extends Binder {
        FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    private FloatViewOnTouchListener homeListener = new FloatViewOnTouchListener();
    private MenuViewOnTouchListener menuViewOnTouchListener = new MenuViewOnTouchListener();

    int statusBarHeight;
    int paramX;
    int paramY;
    /**
     * Looks up the internal status_bar_height resource id by reflection and caches the pixel size;
     * if the lookup fails it stays 0 and is tried again on the next call.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                // field.get takes an instance, though a static field ignores it.
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * Shared by the listeners, the handler and the background threads; isMoved controls whether a
     * touch counts as a click.
     */
    boolean isMoved = false;
    boolean isShowing = false;
    boolean isMenuShowing = false;

    /**
     * Built without a Looper argument, so it runs on the thread that created the service, the main
     * thread. Codes: 1 hide, 2 show, 3 snap, 4 middle image, 5 normal image, 6 snap with edge
     * image, 7 open tab 0, 8 close menu.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hideFloatWindow();
            } else if (msg.what == 2) {
                showFloatWindow();
            } else if (msg.what == 3) {
                try {
                    // Snaps to the nearer edge. Example: screen 1080, icon 150 at x 500: 575 >
                    // 540, so x becomes 1080.
                    if (paramsHome.x + floatViewHome.getWidth()/2 > screenWith / 2) {
                        paramsHome.x = screenWith;
                    } else {
                        paramsHome.x = 0;
                    }
                    // getParent is null when the icon is not attached, and updateViewLayout would
                    // throw then.
                    if (floatViewHome != null && floatViewHome.getParent() != null)
                        wmHome.updateViewLayout(floatViewHome, paramsHome);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home2_papa));
            } else if (msg.what == 5) {
                isShowing = true;
                if (PALoginActivity.showMsgPoint) {
                	floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home_papa_red));
				}else {
					floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home_papa));
				}
                
            } else if (msg.what == 6) {
                try {
                    if (paramsHome.x + floatViewHome.getWidth()/2 > screenWith / 2) {
                        paramsHome.x = screenWith;
                    } else {
                        paramsHome.x = 0;
                    }
                    if (floatViewHome != null && floatViewHome.getParent() != null)
                        wmHome.updateViewLayout(floatViewHome, paramsHome);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The half-icon image faces the edge it is docked on.
                if (paramsHome.x + floatViewHome.getWidth()/2 > screenWith / 2) {
                    floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home3_left_papa));
                } else {
                    floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home3_papa));
                }
                // Docking is the end of the sequence: the monitor stops in state 3 until the next
                // touch-up starts a new one.
                if (animMonitor != null) {
                    animMonitor.cancel();
                }
            } else if (msg.what == 7) {
				// Same teardown as the first shortcut: open tab 0, remove both windows, stop the
				// service.
				Intent intent = new Intent(context, MGMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key", "0");
				startActivity(intent);
				wmHome.removeView(floatViewHome);
				if (menuView != null) {
					wmHome.removeView(menuView);
				}
				stopSelf();
			} else if (msg.what == 8) {
                try {
                    // Message 8 arrives on each 500 ms tick until status leaves 4; the parent
                    // check makes repeats harmless, and status 0 restarts the 2000 ms docking
                    // wait.
                    if (menuView != null && menuView.getParent() != null)
                    	wmHome.removeView(menuView);
                    isMenuShowing = false;
                    status = 0;
                    lastTouchTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Clears hiddenByBroadcast so the watcher thread may show the icon again, restores the menu
     * too, and restarts docking.
     */
    void showFloatWindowForReceiver() {
        hiddenByBroadcast = false;
        isShowing = true;
        floatViewHome.setVisibility(View.VISIBLE);

        if (menuView != null)
            menuView.setVisibility(View.VISIBLE);

        animMonitor.cancel();

        animMonitor = new AnimMonitor();
        animMonitor.start();
    }

    /**
     * Used at creation and by the watcher; unlike the receiver path it leaves the menu hidden.
     */
    void showFloatWindow() {
        floatViewHome.setVisibility(View.VISIBLE);
        isShowing = true;
        if (animMonitor != null) {
            animMonitor.cancel();
        }
        
        animMonitor = new AnimMonitor();
        animMonitor.start();
    }

    /**
     * A new thread replaces the old one each time, because a Thread can only be started once.
     */
    AnimMonitor animMonitor;
    /**
     * 0 idle after a touch, 1 snapped, 2 middle image, 3 docked, 4 menu open.
     */
    int status = 0;
    /** Set by the hide broadcast until the show broadcast: the foreground watcher leaves the icon hidden. */
    volatile boolean hiddenByBroadcast;

    /**
     * Pushes paramsHome to the window; an open menu is kept just right of the icon.
     */
    void updatePosition() {
        try {
            wmHome.updateViewLayout(floatViewHome, paramsHome);

            if (isMenuShowing) {
                paramsMenu.x = paramsHome.x + floatViewHome.getWidth();
                paramsMenu.y = paramsHome.y;

                wmHome.updateViewLayout(menuView, paramsMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * GONE keeps both windows attached, so showing only flips visibility back; the running
     * AnimMonitor is left alone.
     */
    void hideFloatWindow() {
        Log.d(TAG, "method hideFloatWindow()  called.");
        floatViewHome.setVisibility(View.GONE);

        if (menuView != null)
        	menuView.setVisibility(View.GONE);

        isShowing = false;
    }

    // Status 0 -> snap to edge (1) -> change icon (2) -> edge icon (3); status 4 closes the open menu after a delay.
    public class AnimMonitor extends Thread {
        /**
         * Checked after each sleep, so a thread cancelled during its sleep still runs one more
         * state check.
         */
        boolean animMonitorRun = true;

        @Override
        public void run() {
            super.run();
            while (animMonitorRun) {
                try {
                    // With a 500 ms tick, each wait ends up to 500 ms late. Example: docking comes
                    // 2000 to 2500 ms after the last touch.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (status == 0) {
                    long now = System.currentTimeMillis();
                    if ((now - lastTouchTime) > 2000) {
                        mHandler.sendEmptyMessage(3);
                        status1StartTime = System.currentTimeMillis();
                        status = 1;
                    }
                } else if (status == 1) {
                    long now = System.currentTimeMillis();
                    if ((now - status1StartTime) > 1000) {
                        mHandler.sendEmptyMessage(4);
                        status2StartTime = System.currentTimeMillis();
                        status = 2;
                    }
                } else if (status == 2) {
                    long now = System.currentTimeMillis();
                    if ((now - status2StartTime) > 1000) {
                        mHandler.sendEmptyMessage(6);
                        status = 3;
                    }
                } else if (status == 4) {
                    long now = System.currentTimeMillis();

                    if ((now - status3StartTime) > 3000) {
                        mHandler.sendEmptyMessage(8);
                    }
                }
            }
        }

        public void cancel() {
            animMonitorRun = false;
        }
    }

    /**
     * Show restores the icon and menu and restarts docking. Hide only hides them, until a show. Change resets
     * the icon and account images to their normal, no red-dot, versions.
     */
    class FloatServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions in the IntentFilter are delivered here.
            if (intent.getAction().equals("com.calrarex.android.sdk.showFloat")) {
                // show float only.
                showFloatWindowForReceiver();
            } else if (intent.getAction().equals("com.calrarex.android.sdk.hideFloat")) {
                // The flag is set before hiding so the watcher thread does not show the icon again
                // on its next tick.
                hiddenByBroadcast = true;
                hideFloatWindow();
            } else if (intent.getAction().equals("com.calrarex.android.sdk.change")) {
            	floatViewHome.setImageDrawable(getResources().getDrawable(R.drawable.home_papa));
            	// accountPapa exists once the menu has been opened; a menu opened later is built without the dot
            	if (accountPapa != null) {
            		accountPapa.setImageDrawable(getResources().getDrawable(R.drawable.account_normal_papa));
            	}
            }
        }
    }
}
