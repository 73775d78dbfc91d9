/*
 * Hosts the game. onCreate goes fullscreen, registers itself with JSBridge, shows the splash and
 * starts the network and update check. Only a result of 1 from that check leads initEngine to
 * build the engine and set its view. Without a network, a dialog sends the user to system
 * settings, and onActivityResult reruns the check on return. isLoad guards every engine lifecycle
 * call, because mPlugin stays null until initEngine ends. The ad SDK is initialised alongside, and
 * its outcome is only logged.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.prilara.sdk.PrilaraLayaBridge;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.InitCallback;

import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

public class MainActivity extends Activity{

	/**
	 * Request code for the settings screen; onActivityResult matches it to rerun the update check.
	 */
	public static final int AR_CHECK_UPDATE = 1;

	static String TAG = "MainActivity_log";//定位项目当前Acticty
	private IPlugin mPlugin = null;
	private IPluginRuntimeProxy mProxy = null;
	public static SplashDialog mSplashDialog;
	boolean isLoad = false;
	boolean isExit = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        // requestFeature must run before any content view is set, which happens later in
        // initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		JSBridge.mMainActivity = this;

		// Static so JSBridge can reach it; created before the check so the splash covers the wait.
		mSplashDialog = new SplashDialog(this);
		mSplashDialog.showSplash();
		checkApkUpdate(this);

		PrilaraLayaBridge.mContext = this;
		MetaAdApi.get().init(this.getApplication(), "YOUR_META_APP_ID", new InitCallback() {
			@Override
			public void onInitSuccess() {
				// 初始化成功
				Log.d(MainActivity.TAG, "onInitSuccess");
			}

			@Override
			public void onInitFailed(int code, String msg) {
				Log.d(MainActivity.TAG, String.format("onInitFailed: code: %1d,  msg: %2s", code,msg));
			}
		});
     
    }

	public void initEngine( ){
		mProxy = new RuntimeProxy(this);
		// Proxy and options are set before game_plugin_init, and the view is fetched only after
		// it.
		mPlugin = new GameEngine(this);

		mPlugin.game_plugin_set_runtime_proxy(mProxy);
		mPlugin.game_plugin_set_option("localize", "true");
		mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.js");
		mPlugin.game_plugin_init(3);
		setContentView(mPlugin.game_plugin_get_view());
	    isLoad = true;
	}
	public boolean isOpenNetwork(Context context) {
		// With the config flag off, the check always passes and the update step runs even offline.
		if(!config.GetInstance().m_bCheckNetwork)
			return true;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online only when active network info exists and is both available and connected.
		if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public void  settingNetwork( final Context context ,final int requestCode ) {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
		alt_bld.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Intent intent = null;
					// Build.VERSION.SDK is a string; above GINGERBREAD_MR1 (10) the wireless
					// settings action is used, else the component is named.
					if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					((Activity)context).startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		alt_bld.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining closes the dialog and finishes the activity.
				dialog.cancel();
				((Activity)context).finish();

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();	
	}
	public void checkApkUpdate(final Context context,final ValueCallback<Integer> callback){
		// When offline, the callback is never invoked here; the retry arrives through
		// onActivityResult instead.
		if(!this.isOpenNetwork( context )){
			settingNetwork( context ,  AR_CHECK_UPDATE );

		}else{
			
			// A missing key defaults to 0, meaning no self-managed update and an immediate result
			// of 1.
			String autoUpdate =  config.GetInstance().getProperty( "IsHandleUpdateAPK", "0" );
			if( !"0".equals( autoUpdate )){
						//检测更新自己管理
						Log.e("0","==============Java流程 checkApkUpdate");
						new AutoUpdateAPK(context ,new ValueCallback<Integer>(){
							@Override
							public void onReceiveValue(Integer ret){
								Log.e("",">>>>>>>>>>>>>>>>>>");
								callback.onReceiveValue( ret );
							}
						});	
		   }else{
		   	Log.e("0","==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(1);//不需要自己管理
		   }
		}

	}
	public void checkApkUpdate(final Context context  ){
            // Config is reloaded on each call, including retries, and must be initialised before
            // isOpenNetwork reads m_bCheckNetwork.
            InputStream is = this.getClass().getResourceAsStream("/assets/config.ini");
            config.GetInstance().init( is );
	 
		checkApkUpdate(context ,new ValueCallback<Integer>(){
			@Override
			public void onReceiveValue(Integer ret){
				
				// Any result other than 1 closes the activity.
				if( ret == 1){
					initEngine();
				}else{
					finish();//界面close 
				}

			}
		});
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so the check reruns whatever the user did in settings.
		switch(requestCode){
			case AR_CHECK_UPDATE:{	
					checkApkUpdate(this);
				}break;
		}   


	}

	@Override
	protected void onPause() {
		super.onPause();
		// The bridge is notified even before the engine exists; only the engine call is gated.
		PrilaraLayaBridge.processAppHide();
		if (isLoad)
		{
			mPlugin.game_plugin_onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PrilaraLayaBridge.processAppShow();
		if (isLoad){
			mPlugin.game_plugin_onResume();	
		} 
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();	 
		if (isLoad){
			mPlugin.game_plugin_onDestory();
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ) {
		return super.onKeyDown(keyCode, event);
	}
		
	public void playVideo1() {
		IMessage msg = new IMessage();
		// Reports success to JS at once, without showing an ad.
		msg.api = "VIDEO_SUCESS";
		JSBridge.sendMessageToJs(msg);
	}

	public void playVideo2() {
		// The outcome reaches JS through VideoAdCallback's messages.
		MetaAdApi.get().showVideoAd(999000001, new VideoAdCallback(this));
	}

}
