/*
 * Builds a vertical list of TextView rows from the PLATFORMS table and ends it with a cancel row.
 * A platform row looks up the share SDK platform by name, gives it the configured id and key,
 * shares and closes the popup. Completion shows a toast on the activity.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbezo.needs.app.bean.ShareConfig;
import com.zalbezo.needs.app.utils.UIHelper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Bottom popup with one row per share platform enabled in ShareConfig and a cancel row. A row
 * shares the title, link and picture through the share SDK with that platform's keys.
 */
public class ShareViewPopWindow extends PopupWindow {

	/**
	 * Each entry holds the share SDK platform name, the row label, the enable flag, the app id and
	 * the app key or secret; indexes 0 to 4 are read in that order below.
	 */
	private static final String[][] PLATFORMS = {
			{ "QQ", "QQ", ShareConfig.ENABLE_QQFRIEND, ShareConfig.APPID_QQFRIEND, ShareConfig.APPKEY_QQFRIEND },
			{ "QZone", "QQ空间", ShareConfig.ENABLE_QZONE, ShareConfig.APPID_QZONE, ShareConfig.APPKEY_QZONE },
			{ "Wechat", "微信", ShareConfig.ENABLE_WXFRIEND, ShareConfig.APPID_WXFRIEND, ShareConfig.APPSECRET_WXFRIEND },
			{ "WechatMoments", "朋友圈", ShareConfig.ENABLE_CIRCLE_FRIEND, ShareConfig.APPID_CIRCLE_FRIEND,
					ShareConfig.APPSECRET_CIRCLE_FRIEND } };

	public ShareViewPopWindow(final String title, final String shareUrl, final String imageUrl, final Activity activity) {
		super(activity);
		int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final String[] platform : PLATFORMS) {
			// Compared as text, so only a flag exactly equal to "true" shows the row.
			if (!"true".equals(platform[2])) {
				continue;
			}
			addRow(layout, platform[1], pad).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Platform p = ShareSDK.getPlatform(platform[0]);
					p.setAppInfo(platform[3], platform[4]);
					p.setListener(new Platform.Listener() {
						@Override
						public void onComplete(Platform p, int action, HashMap<String, Object> result) {
							UIHelper.ToastMessage(activity, "分享成功");
						}
					});
					p.share(title, title, shareUrl, imageUrl);
					// The popup closes right after the request, before the platform answers; the
					// success toast comes later from the listener.
					dismiss();
				}
			});
		}
		addRow(layout, "取消", pad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable and outside-touchable together let a tap outside or the back key close the
		// popup, and the background drawable set above is what PopupWindow needs for that on older
		// platforms.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private static TextView addRow(LinearLayout layout, String text, int pad) {
		TextView row = new TextView(layout.getContext());
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, pad, 0, pad);
		layout.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return row;
	}
}
