/*
 * Connects the common activity to the PPayCenter SDK. It initialises the SDK at creation, and
 * turns the login, center, pay, exit and role hooks into PPayCenter calls on the UI thread. Logins
 * are reported to Unity as "r=papa&uid=...&token=..." strings. Pay and Exit reuse the openUid from
 * a successful login or account change. callBackIp, taken from the tenth field of
 * UpdatePlayerInfo, forms the payment notify address, so login and UpdatePlayerInfo should both
 * come before Pay.
 */
package com.zalrilin.sstx.papa;

import android.os.Bundle;
import android.util.Log;

import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.dto.LogoutResult;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.sstx.CommonActivityWithJPush;
import com.lanbevex.sstx.MessageType;
import com.lanbevex.sstx.U3DInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends CommonActivityWithJPush {
	/**
	 * Host placed in the payment notify address; it is set only by UpdatePlayerInfo.
	 */
	private String callBackIp;
	private String gameName;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 PPayCenter.init(this);
    	 
    	 // Game name from the manifest meta-data key GameName, or null if that key is absent; sent
    	 // as APP_NAME with each payment.
    	 gameName = getManifestMeta(this,"GameName");
   
    }
  
    public void Init(){
    	super.Init();
    }

    public void Login(){
    	Print("啪啪.Login");
		 UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		 {
			  @Override
			  public void run()
			  {
				  // Only code 1001 counts as success: it stores openUid and sends ON_LOGIN. Codes
				  // 1002 and 1000 are only logged.
				  PPayCenter.login(MainActivity.this,new PPLoginCallBack() {
					
					public void onLoginFinish(LoginResult result) {
						switch (result.getCode()) {
						case 1001:
							openUid = result.getOpenUid();
							
							Print("登录result="+result.toString());
							// For example, uid 42 and token abc give "r=papa&uid=42&token=abc".
							String userInfo = "r=papa&uid="+result.getOpenUid()+"&token="+result.getToken();
							U3DInterface.SendMessage(MessageType.ON_LOGIN, userInfo);
							Print("r=papa&uid="+result.getOpenUid());
							break;
						case 1002:
							Print("登錄失敗="+result.getMessage());
							break;
						case 1000:
							Print("没找到appid");
							
							break;

						default:
							break;
						}
					}
				});
			  }
		 });
    }
    
    public void ShowCenter(){
    	super.ShowCenter();
    	Print("啪啪.ShowCenter");
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		 {
			  @Override
			  public void run()
			  {
				  PPayCenter.userCenter(MainActivity.this);
			  }
		 });
    }

 
    /**
     * Expects six space-separated fields: server id (an integer), user id, user name, product id,
     * amount and an extra value. For example, "3 u1 Bob p6 6 x" gives APP_SERVER 3 and
     * MONEY_AMOUNT "6". A non-numeric first field throws NumberFormatException before the SDK is
     * called.
     */
    public void Pay(String payInfo){ 
    	String[] arr = payInfo.split(" ");
		int serviceID = Integer.parseInt(arr[0]);
		// The order id is the current local time written as 17 digits, from the year down to the
		// millisecond.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time= timeFormat.format(new Date());
    	PaayArg arg = new PaayArg();
    	arg.APP_NAME = gameName;
    	arg.APP_ORDER_ID = time;
    	// The district is always 1; only the server comes from the input.
    	arg.APP_DISTRICT = 1;
    	arg.APP_SERVER = serviceID;
    	arg.APP_USER_ID = arr[1];
    	arg.APP_USER_NAME = arr[2];
    	arg.PRODUCT_ID = arr[3];
    	arg.PRODUCT_NAME = "元宝";
    	arg.MONEY_AMOUNT = arr[4];
    	arg.NOTIFY_URI ="http://"+callBackIp+"/hhsy/api/pay_callback.php?r=papa";
    	arg.PA_OPEN_UID =openUid;
    	arg.APP_EXT1 = arr[5];
    	PPayCenter.pay(arg, new PPayCallback() {
    		
    		// The status is only turned into a log message; nothing is sent to Unity.
    		public void onPayFinished(int payStatus) {
    			String resultText = "";
    			switch (payStatus) {
    			case 5000:
    				 resultText = "支付成功";
    				break;
    			case 5001:
    				 resultText = "支付失败";
    				break;
    			case 5003:
    				 resultText = "支付等待";
    				break;
    			case 5002:
    				 resultText = "支付取消";
    				break;
    			case 1004:
   				 resultText = "参数错误:游戏名称无效";
   				break;
    			case 1005:
    				 resultText = "参数错误:APP_APP_ORDER_ID无效";
    				break;
    			case 1006:
    				 resultText = "参数错误:APP_USER_ID无效";
    				break;
    			case 1007:
    				 resultText = "参数错误:APP_USER_NAME无效";
    				break;
    			case 1008:
    				 resultText = "参数错误:NOTIFY_URI无效";
    				break;
    			case 1009:
    				 resultText = "参数错误:OPEN_UID无效";
    				break;
    			case 1010:
    				 resultText = "参数错误:PRODUCT_ID无效";
    				break;
    			case 1011:
    				 resultText = "参数错误:PRODUCT_NAME无效";
    				break;
    			case 1001:
    				 resultText = "参数错误:回调函数未配置";
    				break;
    			case 1012:
    				 resultText = "参数错误:APP_KEY无效";
    				break;
    			case 1002:
    				 resultText = "参数错误:金额无效";
    				break;
				
    			default:
    				break;
    			}
    			
    			Print("啪啪.支付結果：status="+payStatus+"  "+resultText);
    		}
    	});
		
    	
    }
    /**
     * Open id from the last successful login or account change; it is 0 until one of those
     * succeeds.
     */
    private int openUid;

    /**
     * Replaces the base confirm dialog: the SDK logs out openUid, and only on code 1001 is the
     * activity finished and the process ended. Any other code leaves the game running.
     */
    public void Exit(){
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		 {
			  @Override
			  public void run()
			  {
				  PPayCenter.loginOut(MainActivity.this,openUid, new PpaLogoutCallback() {

						public void onLoginOut(LogoutResult logoutResult) {
							switch (logoutResult.getCode()) {
							case 1001://退出成功
								
								MainActivity.this.finish(); 
								System.exit(0); 
								break;

							default:
								break;
							}
							Print("是否是退出 "+logoutResult.getCode()+"  loggetMessage="+logoutResult.getMessage());
						}
					});
			  }
		 });
    }
    public void doChange(){
    	
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			  @Override
			  public void run()
			  {
				  Log.e("doChange","c1");
				  // Treats result codes the same way as Login, and also replaces openUid on
				  // success.
				  PPayCenter.changeAccount(new PPLoginCallBack() {
					
					public void onLoginFinish(LoginResult result) {
						switch (result.getCode()) {
						case 1001:
							openUid = result.getOpenUid();
							Log.e("doChange","c3");
							U3DInterface.SendMessage(MessageType.ON_LOGIN, "r=papa&uid="+result.getOpenUid()+"&token="+result.getToken());
							break;
						case 1002:
							result.getMessage();
							Log.e("doChange","c4");
							break;
						case 1000:
							Log.e("doChange","c2");
							break;

						default:
							break;
						}

					}
				});
			  }
		 });
    	
       
    }

    public void CreateRole(String roleData){
		super.CreateRole(roleData);
		// Role type 1 is reported for creation, against 2 in enterGame; zoneId must parse as an
		// int.
		PPayCenter.createRole(roleName, 1, Integer.parseInt(zoneId));
    }
    public void UpdatePlayerInfo(String info){
    	super.UpdatePlayerInfo(info);
    	String[] arr = info.split(" ");
    	// This tenth field comes after the nine the base class reads; if it is missing, an
    	// exception is thrown after the base fields are already set.
    	this.callBackIp = arr[9] ;
    	PPayCenter.enterGame(roleName, 2, Integer.parseInt(zoneId));
    }
    
    @Override
    protected void onDestroy() { 
    	// The SDK is released before the base onDestroy saves the login time.
    	PPayCenter.destroy();
    	super.onDestroy();
    }
}
