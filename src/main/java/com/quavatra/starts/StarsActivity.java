/*
 * Shows a ZlStarDetailView as the activity's whole content and closes the activity when the back
 * view is tapped.
 */
package com.quavatra.starts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quavatra.zl_stars.activity.ui.ZlStarDetailView;

public class StarsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZlStarDetailView view = new ZlStarDetailView(this);
        String key = "";
        if (!TextUtils.isEmpty(key)) {
            view.setKey(key);
        }
        setContentView(view);
        // iv_back is looked up in the view hierarchy set just above, so this must run after
        // setContentView.
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }
}
