/*
 * Stand-in for the star-sign detail view of com.quavatra.zl_stars, which no registry here serves:
 * a plain view with the back button (id iv_back) its host looks up, and the key it is given.
 */
package com.quavatra.zl_stars.activity.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.zl_stars.R;

public class ZlStarDetailView extends LinearLayout {
    private final TextView keyView;

    public ZlStarDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView back = new TextView(context);
        back.setId(R.id.iv_back);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setBackgroundColor(Color.parseColor("#FF6F91"));
        back.setGravity(Gravity.CENTER);
        addView(back, new LayoutParams(LayoutParams.MATCH_PARENT, 120));
        keyView = new TextView(context);
        keyView.setText("星座");
        keyView.setGravity(Gravity.CENTER);
        addView(keyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setKey(String key) {
        keyView.setText(key);
    }
}
