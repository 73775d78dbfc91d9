/*
 * Connects game JavaScript with Android. The splash-setting methods post updates to the main
 * thread. onJsMessageLite parses a JSON request and dispatches it on the main thread.
 * sendMessageToJs serializes an IMessage and runs it as JS. All methods are static and depend on
 * MainActivity having set mSplashDialog and mMainActivity first.
 */
package demo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {//如果是字段要把属性声明为static ,方法则建议声明为static
	static String TAG = "JSBridge";
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
	 * the caller is on.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * Assigned in MainActivity.onCreate; the video and ExitApp branches of onJsMessageLite
	 * dereference it.
	 */
	public static MainActivity  mMainActivity;

	public JSBridge(){

	}

	public static void hideSplash(){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity.mSplashDialog.dismissSplash();
			}
		});
	}
	public static void setFontColor(String  _hex ){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					// Color.parseColor takes forms such as #RRGGBB; a malformed string throws, is
					// logged, and leaves the splash colour unchanged.
					MainActivity.mSplashDialog.setFontColor( Color.parseColor(_hex) );
				}catch(Exception e){
					Log.w(TAG, "setFontColor: " , e );
				}
			}
		});
	}
	public static void setTips(JSONArray  array ){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					String[] tips = new String[array.length()];
					for(int i = 0; i < array.length(); i++){
						tips[i] = array.getString(i);
					}
					MainActivity.mSplashDialog.setTips(tips);
				}catch(JSONException e){
					 e.printStackTrace();
				}
			}
		});

	}
	public static void bgColor(String  _hex ){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					MainActivity.mSplashDialog.setBackgroundColor(  Color.parseColor(_hex) );
				}catch(Exception e){
					Log.w(TAG, "bgColor: " , e );
				}
			}
		});
	}
	public static void loading(final double  _per ){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
			// The cast truncates, so 45.9 shows as 45.
			MainActivity.mSplashDialog.setPercent((int)_per);
			}
		});
	}
	public static void showTextInfo(final boolean  show ){
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity.mSplashDialog.showTextInfo(show);
			}
		});
	}

	/**
	 * Yields e.g. {"handler":0,"api":"TEST_LOG","args":false}; if building the object fails, the
	 * literal string null is returned instead.
	 */
	static String toJSON(IMessage msg){
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("handler", msg.handler);
			jsobj.put("api", msg.api);
			jsobj.put("args", msg.args);
			return jsobj.toString();
		}catch (Exception e){
		}
		return "null";
	}
 
	public static void sendMessageToJs(IMessage msg){
 
        String str = toJSON(msg); 
		// The JSON sits inside a quoted, escaped string literal, so JS receives it as a string;
		// without window.layaTower only a log runs.
		String cmd = "window['layaTower'] ? window['layaTower'].onNativeMessage( " +JSONObject.quote(str)+" ) : console.log('no tower');   ";
		ConchJNI.RunJS(cmd);
	}

	public static int random(int min,int max){
		// The bound is max-min+1 so both ends are included: min 1 and max 6 give nextInt(6) in
		// 0..5, shifted to 1..6.
		return new Random().nextInt(max-min+1) + min;
    }

	public static void playOppoVideo(String  _hex ){
		Log.w("Bridge","播放视频1");
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});

	}


	public static void playVideo2(String args1){
		Log.w("Bridge","播放视频2");
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	// Parses {api, args} sent from JS and dispatches the call on the main thread
	public static int onJsMessageLite(String _obj){
		try{
            JSONObject jsobj = new JSONObject(_obj);
			String funcName = jsobj.getString("api");
			JSONArray args = jsobj.getJSONArray("args");
			// Throws when args is empty, so a request needs at least one argument or it returns -1
			// and nothing is posted.
			args.getString(0);
            Log.w("onJsMessageLite",funcName);
            Log.w("onJsMessageLite",args.get(0).toString());
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					switch (funcName){ 
						case "TEST_LOG":
							Log.d(TAG, "onJsMessageLite: android成功接收消息,开始回发消息");
							IMessage msg = new IMessage();
							msg.api = "TEST_LOG";
							msg.args = Boolean.FALSE;
                            sendMessageToJs(msg);
							break;
						case "playVideo1":
							mMainActivity.playVideo1();
							break;
						case "playVideo2":
							mMainActivity.playVideo2();
							break;
						case "ExitApp":
							mMainActivity.finish();
							break;
						default:
							break;
					}
				}

			});
			// 0 means only that the request parsed and was queued; unknown api names are dropped
			// later by the default branch.
			return  0;
		}catch (Exception e){
			Log.w(TAG, "onJsMessageLite: " , e );
		}
		return  -1;
	}
}
