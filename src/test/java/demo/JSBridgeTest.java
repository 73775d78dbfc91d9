package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

	MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void runPosted() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toGame(String json) {
		return "window['layaTower'] ? window['layaTower'].onNativeMessage( \"" + json.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\" ) : console.log('no tower');   ";
	}

	static List<String> sentToGame() {
		return MainActivityTest.logs("ConchJNI");
	}

	@Test
	public void splashCallsChangeTheSplash() throws Exception {
		SplashDialog splash = MainActivity.mSplashDialog;
		JSBridge.setFontColor("#ff0000");
		JSBridge.setTips(new JSONArray("[\"tap to jump\",\"collect stars\"]"));
		JSBridge.bgColor("#0000ff");
		JSBridge.loading(99.9);
		JSBridge.showTextInfo(false);
		assertEquals("", splash.mPercentView.getText().toString());
		runPosted();

		assertEquals(Color.RED, splash.mTipsView.getCurrentTextColor());
		assertEquals(Color.RED, splash.mPercentView.getCurrentTextColor());
		assertEquals("tap to jump\ncollect stars", splash.mTipsView.getText().toString());
		assertEquals(Color.BLUE, ((ColorDrawable) splash.mLayout.getBackground()).getColor());
		assertEquals("99%", splash.mPercentView.getText().toString());
		assertEquals(View.INVISIBLE, splash.mTipsView.getVisibility());
		assertEquals(View.INVISIBLE, splash.mPercentView.getVisibility());
		JSBridge.setFontColor("not a colour");
		JSBridge.bgColor("");
		runPosted();
		assertEquals(Color.RED, splash.mTipsView.getCurrentTextColor());

		JSBridge.showTextInfo(true);
		JSBridge.hideSplash();
		runPosted();
		assertEquals(View.VISIBLE, splash.mPercentView.getVisibility());
		assertFalse(splash.isShowing());
	}

	@Test
	public void messagesFromTheGameAreDispatched() {
		assertEquals(0, JSBridge.onJsMessageLite("{\"api\":\"TEST_LOG\",\"args\":[\"hello\"]}"));
		assertEquals(0, JSBridge.onJsMessageLite("{\"api\":\"playVideo1\",\"args\":[\"\"]}"));
		assertEquals(0, JSBridge.onJsMessageLite("{\"api\":\"playVideo2\",\"args\":[\"\"]}"));
		assertEquals(0, JSBridge.onJsMessageLite("{\"api\":\"noSuchApi\",\"args\":[\"\"]}"));
		assertEquals(-1, JSBridge.onJsMessageLite("{\"api\":\"ExitApp\",\"args\":[]}"));
		assertEquals(-1, JSBridge.onJsMessageLite("not json"));
		assertTrue(sentToGame().isEmpty());
		runPosted();

		assertEquals("[" + toGame("{\"handler\":0,\"api\":\"TEST_LOG\",\"args\":false}")
				+ ", " + toGame("{\"handler\":0,\"api\":\"VIDEO_SUCESS\"}")
				+ ", " + toGame("{\"handler\":0,\"api\":\"VIDEO_ERR\"}") + "]", sentToGame().toString());
		assertFalse(activity.isFinishing());
		IMessage msg = new IMessage();
		msg.api = "say";
		msg.args = "it's\nfine";
		JSBridge.sendMessageToJs(msg);
		assertEquals(toGame("{\"handler\":0,\"api\":\"say\",\"args\":\"it's\\nfine\"}"), sentToGame().get(3));

		assertEquals(0, JSBridge.onJsMessageLite("{\"api\":\"ExitApp\",\"args\":[\"\"]}"));
		runPosted();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adEventsBecomeGameMessages() {
		VideoAdCallback callback = new VideoAdCallback(activity);
		callback.onAdShow();
		callback.onAdReward();
		callback.onAdClickSkip();
		callback.onAdShowFailed(3, "no fill");
		callback.onAdClose();

		assertEquals("[" + toGame("{\"handler\":0,\"api\":\"VIDEO_SUCESS\"}")
				+ ", " + toGame("{\"handler\":0,\"api\":\"VIDEO_CLOSE\"}")
				+ ", " + toGame("{\"handler\":0,\"api\":\"VIDEO_ERR\"}") + "]", sentToGame().toString());
	}

	@Test
	public void randomStaysBetweenMinAndMax() {
		int[][] ranges = {{3, 7}, {-2, 2}};
		for (int[] range : ranges) {
			boolean[] seen = new boolean[5];
			for (int i = 0; i < 500; i++) {
				int value = JSBridge.random(range[0], range[1]);
				assertTrue(value + " out of " + range[0] + ".." + range[1], value >= range[0] && value <= range[1]);
				seen[value - range[0]] = true;
			}
			assertTrue(seen[0] && seen[4]);
		}
	}
}
