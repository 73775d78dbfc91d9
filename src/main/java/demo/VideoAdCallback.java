/*
 * Turns ad video events into JS messages: a show failure sends VIDEO_ERR, a skip sends VIDEO_CLOSE
 * and a reward sends VIDEO_SUCESS, while the other events do nothing.
 */
package demo;

import android.util.Log;

import com.meta.android.mpg.cm.api.IAdCallback;

class VideoAdCallback implements IAdCallback.IVideoIAdCallback {

    final MainActivity activity;

    VideoAdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdShowFailed(int code, String message) {
        Log.d("MetaAdApi", "onAdShowFailed： " + message);
        IMessage msg = new IMessage();
        msg.api = "VIDEO_ERR";
        JSBridge.sendMessageToJs(msg);
    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdClickSkip() {
        IMessage msg = new IMessage();
        msg.api = "VIDEO_CLOSE";
        JSBridge.sendMessageToJs(msg);
    }

    @Override
    public void onAdReward() {
        // Uses the same api name as MainActivity.playVideo1, so JS treats both paths as a
        // completed video.
        IMessage msg = new IMessage();
        msg.api = "VIDEO_SUCESS";
        JSBridge.sendMessageToJs(msg);
    }

    @Override
    public void onAdClose(Boolean aBoolean) {

    }

    @Override
    public void onAdClose() {

    }


}
