/*
 * Game activity that bridges the Cocos2d-x game layer to the PlatformSDK wrapper. onCreate
 * publishes the activity through static_BaseKot and JniHelper.Static_SDKHandler, initialises the
 * SDK, registers a home-key receiver and reads the Wi-Fi MAC, and onDestroy unregisters that
 * receiver. Lifecycle callbacks, back presses, focus changes and activity results are forwarded to
 * PlatformSDK, except onRestart, which goes to WGPlatform. Entry points for login, payment,
 * sharing and exit post their PlatformSDK call to the UI thread, while the level-up, nickname,
 * exit-alert and getter calls run on the caller's thread.
 */
package com.tencent.tmgp.ttsg;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.msdk.api.WGPlatform;
import com.youai.qile.BaseKot;
import com.youai.qile.JniHelper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KingOfTower extends BaseKot {	
	
	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells a home press ("homekey")
	 * apart from the recent-apps key ("recentapps"). It is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                
                // TextUtils.equals accepts a missing reason extra, which then matches neither
                // branch.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	Toast toast = Toast.makeText(getApplicationContext(), "home", Toast.LENGTH_LONG); 
                	toast.show();     
                	
                	// The result is ignored; the call only logs the running tasks.
                	isTopActivity();
                	
                	// On a home press, the current open id, token and timestamp are passed to
                	// JniHelper.saveLoginInfo on the GL thread, so they are read when the runnable
                	// runs. This step is skipped if no activity has been published yet.
                	if(static_BaseKot != null){
	        			static_BaseKot.runOnGLThread(new Runnable() {
	    	    	        @Override
	    	    	        public void run() {
	    	    	        	System.out.println(" KingOfTower:clickHome ---------------");
	    	    	        	JniHelper.saveLoginInfo(PlatformSDK.getInstance().getSDKOpen_id(),
					    				PlatformSDK.getInstance().getSDKToken(),
					    				PlatformSDK.getInstance().getSDKTimeStamp(),
					    				false);
	    	    	        }
	    	    	    });
                	}
                	
		    		
                	Log.i("kot_coco_java_kot", " ---------------- mHomeKeyEventReceiver.1 -------------------");
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                	Log.i("kot_coco_java_kot", " ---------------- mHomeKeyEventReceiver.2 -------------------");
                }
            }
        }
    };
	
	
	/**
	 * Stores the Wi-Fi MAC in static_mac, leaving it unchanged when the manager or the connection
	 * info is null, then keeps the screen on. If anything throws, a dialog is shown whose button
	 * finishes the activity and ends the process with System.exit(0).
	 */
	public void getMAC(){
		try{
			WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);

			WifiInfo wifiInfo = null;
			if(wifiMgr != null){
				wifiInfo = wifiMgr.getConnectionInfo();
			}
			if(wifiInfo != null){
				static_mac = wifiInfo.getMacAddress();
			}
			
			Log.i("kot_coco_java_kot","mac:" + static_mac);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch(Exception ex){
			Log.i("kot_coco_java_kot"," ---------------------------------------- onCreate Exception and out");
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.kingoftower_dialogTitle1))
			.setMessage(getResources().getString(R.string.kingoftower_dialogMessage1))
			.setIcon(R.drawable.icon)
			.setPositiveButton(getResources().getString(R.string.kingoftower_dialogButton1),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					setResult(RESULT_OK);

					finish();
					System.exit(0);
				}
			})
			.show();
		}
	}
	
	
	@Override
	public void platformExit() {
		PlatformSDK.getInstance().SDKExit();
	}

	//添加activity的回调接口
	@Override protected void onRestart() {
		super.onRestart();
		// The restart is forwarded to WGPlatform directly, not through PlatformSDK.
		WGPlatform.onRestart();
	}
	
	@Override protected void onStart() {
		super.onStart();
		PlatformSDK.getInstance().SDKonStart();
	}
	
	@Override protected void onStop() {
		super.onStop();
		PlatformSDK.getInstance().SDKonStop();
	}

	@Override protected void onPause() {
		
		super.onPause();
		Log.i("kingoftower", "========kingoftower  onPause===============");
		PlatformSDK.getInstance().SDKonPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		Log.i("kingoftower", "========kingoftower  onResume===============");
		PlatformSDK.getInstance().SDKonResume();
	}

	@Override
	public void onBackPressed() {
		// The SDK sees the back press before super, which by default finishes the activity.
		PlatformSDK.getInstance().SDKonBackPressed();
		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy()
	{
		// The SDK is torn down and the receiver from onCreate is unregistered before
		// super.onDestroy. unregisterReceiver throws IllegalArgumentException for a receiver that
		// was never registered, so this needs onCreate to have reached registerReceiver.
		PlatformSDK.getInstance().SDKonDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        PlatformSDK.getInstance().SDKonWindowFocusChanged(hasFocus);
    }
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) 
    {  
		super.onConfigurationChanged(newConfig);
	    Log.i("kot_coco_java_kot", " ----------- onConfigurationChanged : " +  getRequestedOrientation());
	}
	
	@Override
	public String getToken(){
		// These getters read PlatformSDK synchronously on the caller's thread.
		return PlatformSDK.getInstance().getSDKToken();
	}
	@Override
	public String getTimeStamp(){
		return PlatformSDK.getInstance().getSDKTimeStamp();
	}
	@Override
	public String getOpenID(){
		return PlatformSDK.getInstance().getSDKOpen_id();
	}
	@Override
	public boolean userSDK(){
		return  PlatformSDK.userSDK();
	}
	
    @Override 
	public void clearPlatformLoginInfo(){
    	// runOnUiThread runs the call at once when already on the UI thread and otherwise queues
    	// it, so this method can return before the SDK has done anything.
    	static_BaseKot.runOnUiThread(new Runnable() {
	 		  @Override
	 		  public void run() {
	 			  PlatformSDK.getInstance().clearPlatformLoginInfo();
	 		  }
	 	     });	
	}
	
    @Override 
	public void changeAccount()
	{
		Log.i("kot_coco_java_kot"," ------------------- loginPlatform begin ------------------- ");
	 	
	 	 static_BaseKot.runOnUiThread(new Runnable() {
	 		  @Override
	 		  public void run() {
	 			  PlatformSDK.getInstance().changeAccount();
	 		  }
	 	     });	
		
		Log.i("kot_coco_java_kot"," ------------------- loginPlatform end ------------------- ");
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.i("kot_coco_java_kot"," ---------------------------------------- KingOfTower onCreate");    	
        super.onCreate(savedInstanceState);
        // The activity is published before SDKinit, because the other entry points call
        // static_BaseKot.runOnUiThread and would dereference null without it.
        static_BaseKot = this;
        
        m_group = (ViewGroup) getWindow().getDecorView();
        
		PlatformSDK.getInstance().SDKinit();
        JniHelper.Static_SDKHandler = this;
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Log.i("kot_coco_java_kot", "KingOfTower class = " + getClass().getName());
        Log.i("kot_coco_java_kot"," ---------------------------------------- KingOfTower SDKinit ok");

		// Runs last, so its failure dialog can only appear after SDK init and receiver
		// registration have finished.
		getMAC();
    }
    

	@Override
	public void PlatformLogin(final boolean autoLogin) {
		Log.i("kot_coco_java_kot"," ------------------- loginPlatform begin ------------------- ");
		 
		 // The begin and end logs may both print before the login UI opens, since the SDK call is
		 // only queued here.
		 static_BaseKot.runOnUiThread(new Runnable() {
	 		  @Override
	 		  public void run() {
	 			 PlatformSDK.getInstance().SDKShowLogin(autoLogin);
	 		  }
	 	     });	
		
		Log.i("kot_coco_java_kot"," ------------------- loginPlatform end ------------------- ");
	}
	
	@Override
	public boolean showExitGameAlert(){
		Log.i("kot_coco_java_kot"," ------------------- KingOfTower:showExitGameAlert()");
		// Runs on the caller's thread because its boolean result must be returned directly.
		return PlatformSDK.getInstance().showExitGameAlert();
	}
	
	
	@Override
	public void rechargeFixedGem(final String allParamsStr){
			Log.i("kot_coco_java_kot"," ------------------ rechargeFixedGem -> " + allParamsStr);
		
			 runOnUiThread(new Runnable() {
		 		  @Override
		 		  public void run() {
		 			  PlatformSDK.getInstance().rechargeFixedGem(allParamsStr);
		 		  }
		 	     });
		
			 Log.i("kot_coco_java_kot"," ------------------- rechargeFixedGem end ------------------- ");
	}
	
	
	@Override
	public void updateVersion(String url){
		// The runnable reads static_apkUrl when it runs, not the argument, so a second call made
		// before then leaves both runnables using the later URL.
		static_apkUrl = url;
		
		runOnUiThread(new Runnable() {
 		  @Override
 		  public void run() {
 			  Log.i("kot_coco_java_kot"," ------------------- updateVersion begin ------------------- ");
 			  Log.i("kot_coco_java_kot",static_apkUrl);
 			  
 	        UpdateManger upMgr = new UpdateManger (static_BaseKot,Cocos2dxActivity.getContext());
 	        upMgr.checkUpdateInfo(static_apkUrl);
 	        
 	       Log.i("kot_coco_java_kot"," ------------------- updateVersion end ------------------- ");
 		  }
 	     });
	}
	
	/**  游戏退出:点击关闭,
	 *   弹出退出框（例：可选择游戏对应的退出类型进行处理嗯，如百度.91捆绑，QQ.腾讯SDK的处理）
	 *   
	 */
	@Override
	public void PlatformExitGame(){
	 Log.i("kot_coco_java_kot"," ------------------- PlatformExitGame begin ------------------- ");
	 
	 static_BaseKot.runOnUiThread(new Runnable() {
		 public void run() {
			// Reaches PlatformSDK.SDKExit through platformExit on the UI thread.
			KingOfTower.this.platformExit();
		 }
	 });
	 
	 Log.i("kot_coco_java_kot"," ------------------- PlatformExitGame end ------------------- ");
	}
	
	/** 游戏登录:收到游戏服务器的openid和token后，
	 * 再次向平台（百度，QQ，91)发送登录请求的 处理
	 * @param allParamsStr
	 */
	@Override
	public void PlatformLoginServer(final String allParamsStr){
		Log.i("kot_coco_java_kot"," ------------------- PlatformLoginServer begin ------------------- ");
			 
		 static_BaseKot.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  PlatformSDK.getInstance().SDKLoginServer(allParamsStr);
			  }
		     });	
		 
		Log.i("kot_coco_java_kot"," ------------------- PlatformLoginServer end ------------------- ");
	}
	/** 游戏升级:根据不同平台升级处理
	 * @param level
	 */
	@Override
	public void PlatformLevelUp(int level){
		Log.i("kot_coco_java_kot"," ------------------- PlatformLevelUp begin ------------------- ");
		// Level and nickname updates call PlatformSDK directly on the caller's thread without
		// posting.
		PlatformSDK.getInstance().SDKUpdateLevel(level);
		Log.i("kot_coco_java_kot"," ------------------- PlatformLevelUp end ------------------- ");
		
	}
	
	/**游戏改名:修改角色名，报告相关平台（例：角色名,通告QQ.腾讯平台)
	 * @param pid
	 * @param nickName
	 */
	@Override
	public void PlatformUpdateNickName(int pid, String nickName){
		Log.i("kot_coco_java_kot"," ------------------- PlatformUpdateNickName begin ------------------- ");
		PlatformSDK.getInstance().SDKUpdateNickName(pid,nickName);
		Log.i("kot_coco_java_kot"," ------------------- PlatformUpdateNickName end ------------------- ");
	}
	
	/**收到游戏服务器的宝石充值结果后,根据结果处理后续平台充值通知（例：如支付失败的区分处理，如繁忙打开web去处理，如余额不足拉起充值中心，这里要区分平台SDK的拉起） 处理
	 * @param result
	 * @param msg
	 */
	@Override
	public void PlatformRechargeResult(final boolean result ,final String msg){
		Log.i("kot_coco_java_kot"," ------------------- PlatformRechargeResult begin ------------------- ");
		 
		 static_BaseKot.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  // result and msg are final so the queued runnable can capture them.
				  PlatformSDK.getInstance().SDKRechargeReceive(result, msg);
			  }
		     });		
		 
		
		Log.i("kot_coco_java_kot"," ------------------- PlatformRechargeResult end ------------------- ");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("kot_coco_java_kot", "------------ kot  onActivityResult ");
		// Every activity result is handed to PlatformSDK along with its request code.
		PlatformSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void shareGame(final String title, final String explain, final String description, final String apkUrl, final String iconUrl) {
		// Does nothing when no activity has been published in static_BaseKot.
		if (static_BaseKot != null) {
			static_BaseKot.runOnUiThread(new Runnable() {												
				@Override
				public void run() {
					PlatformSDK.getInstance().shareGame(title, explain, description, apkUrl,iconUrl);
				}
			});
		}
		
		
	}
	
	//获取栈顶 activity
	private boolean isTopActivity() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // The maximum task count asked for is the number of running app processes, and the top
            // activity of each returned task is logged. The method returns false both after
            // logging and after a caught exception.
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(am.getRunningAppProcesses().size());
            for(int i = 0; i < tasksInfo.size(); i++) {
                Log.d("kot_coco_java_kot", "tasksInfo " + i);
                ComponentName cn = tasksInfo.get(i).topActivity;
                Log.d("kot_coco_java_kot", "pkg:" + cn.getPackageName());
                Log.d("kot_coco_java_kot", "cls:" + cn.getClassName());
            }
            if (tasksInfo.size() > 0) {
                Log.i("kot_coco_java_kot","isTopActivity : tasksInfo.get(0).topActivity.getPackageName() = " +
                        tasksInfo.get(0).topActivity.getPackageName());
            }
            
            return false;
        } catch (Exception e) {
        	Log.e("kot_coco_java_kot", "isTopActivity error =  " + e.getMessage());
        	Log.e("kot_coco_java_kot", "isTopActivity error =  " + e.getLocalizedMessage());
        }
        return false;
    }

}
