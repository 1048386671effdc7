/*
 * Shows the pregnancy-preparation tips as a scrolling column of bold pink titles, each followed by
 * its body text. The titles come from R.array.yima_pregnant_titles and the texts from
 * R.array.yima_pregnant_texts, and they are paired by index.
 */
package com.dramevik.xiaoshuang.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/**
 * 科学备孕页(MoreItemActivity 类型 3):备孕要点,每条一个标题和一段说明
 */
public class PregnantView extends ScrollView {

	public PregnantView(Context context) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(16);
		content.setPadding(padding, padding, padding, padding);
		String[] titles = getResources().getStringArray(R.array.yima_pregnant_titles);
		String[] texts = getResources().getStringArray(R.array.yima_pregnant_texts);
		// The loop goes by the titles array, so the texts array needs at least as many entries as
		// there are titles.
		for (int i = 0; i < titles.length; i++) {
			TextView title = new TextView(context);
			title.setText(titles[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setTextColor(getResources().getColor(R.color.text_pink));
			// The first title gets no top padding, so the content's 16dp padding is not doubled;
			// later titles get 16dp to set them apart from the text above.
			title.setPadding(0, i == 0 ? 0 : dp(16), 0, dp(6));
			content.addView(title);
			TextView text = new TextView(context);
			text.setText(texts[i]);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextColor(getResources().getColor(R.color.text_black));
			text.setLineSpacing(dp(4), 1f);
			content.addView(text);
		}
		addView(content);
	}

	private int dp(int value) {
		// Adding 0.5 rounds to the nearest pixel: 16dp at density 1.5 gives 24.5, which becomes
		// 24.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
