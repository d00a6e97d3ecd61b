/*
 * Keeps one process-wide emoji table that pairs each drawable id with a bracketed phrase by index.
 * It turns text into a SpannableString in which every occurrence of a phrase is drawn as its 20 dp
 * image. getInstance creates the table lazily and stores only the application context.
 */
package com.needs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zzzedu.app.R;

import java.util.HashMap;

/**
 * The emoji set: drawable ids and their text phrases ("[微笑]"), and text with the phrases shown
 * as images.
 */
public class Emoparser {

	private static Emoparser instance;

	private final Context context;
	/**
	 * resIds and phrases are matched by index, so both must keep the same length and order.
	 */
	private final int[] resIds = { R.drawable.emo_1, R.drawable.emo_2, R.drawable.emo_3,
			R.drawable.emo_4, R.drawable.emo_5, R.drawable.emo_6 };
	private final String[] phrases = { "[微笑]", "[大笑]", "[流泪]", "[生气]", "[惊讶]", "[再见]" };
	private final HashMap<Integer, String> idPhraseMap = new HashMap<Integer, String>();

	private Emoparser(Context context) {
		// The application context is kept, so an activity passed in is not retained.
		this.context = context.getApplicationContext();
		for (int i = 0; i < resIds.length; i++) {
			idPhraseMap.put(resIds[i], phrases[i]);
		}
	}

	/**
	 * Synchronized, so two first calls cannot build two instances; later calls ignore their
	 * context argument.
	 */
	public static synchronized Emoparser getInstance(Context context) {
		if (instance == null) {
			instance = new Emoparser(context);
		}
		return instance;
	}

	/**
	 * Returns the internal array itself, so callers that change it change the table.
	 */
	public int[] getResIdList() {
		return resIds;
	}

	/** drawable id → phrase */
	public HashMap<Integer, String> getIdPhraseMap() {
		return idPhraseMap;
	}

	/** text in which every known phrase is drawn as its emoji */
	public CharSequence emoCharsequence(String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < phrases.length; i++) {
			// Every occurrence gets its own span, and the search resumes after each match:
			// "[微笑][微笑]" gets spans at 0 and 4.
			int start = text.indexOf(phrases[i]);
			while (start >= 0) {
				// A fresh Drawable per span with explicit bounds; without bounds the ImageSpan
				// would draw at zero size.
				Drawable drawable = context.getResources().getDrawable(resIds[i]);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), start, start + phrases[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(phrases[i], start + phrases[i].length());
			}
		}
		return spannable;
	}
}
