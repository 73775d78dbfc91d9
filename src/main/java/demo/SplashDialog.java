/*
 * Builds its view in code: a full-screen layout with the tips above the percentage, both centred
 * at the bottom, white on black by default. The setters change only those two views and the
 * layout's background.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen splash, shown from MainActivity.onCreate until the game's script hides it through
 * JSBridge: the game's tips, one a line, above the loading percentage.
 */
public class SplashDialog extends Dialog {
	LinearLayout mLayout;
	TextView mTipsView;
	TextView mPercentView;

	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		// The back key does not close it; only dismissSplash does.
		setCancelable(false);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// 64 pixels of bottom padding lift the text off the screen's edge.
		mLayout.setPadding(0, 0, 0, 64);
		mTipsView = new TextView(context);
		mTipsView.setGravity(Gravity.CENTER_HORIZONTAL);
		mPercentView = new TextView(context);
		mLayout.addView(mTipsView);
		mLayout.addView(mPercentView);
		// Called only after both views exist, because these setters reach into them.
		setBackgroundColor(Color.BLACK);
		setFontColor(Color.WHITE);
		setContentView(mLayout);
	}

	public void showSplash() {
		show();
	}

	public void dismissSplash() {
		dismiss();
	}

	public void setFontColor(int color) {
		mTipsView.setTextColor(color);
		mPercentView.setTextColor(color);
	}

	public void setTips(String[] tips) {
		// Each array element becomes its own line, so two tips show as two lines.
		mTipsView.setText(TextUtils.join("\n", tips));
	}

	public void setBackgroundColor(int color) {
		mLayout.setBackgroundColor(color);
	}

	public void setPercent(int percent) {
		mPercentView.setText(percent + "%");
	}

	public void showTextInfo(boolean show) {
		// INVISIBLE rather than GONE, so hidden text keeps its space and the layout does not
		// shift.
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		mTipsView.setVisibility(visibility);
		mPercentView.setVisibility(visibility);
	}
}
