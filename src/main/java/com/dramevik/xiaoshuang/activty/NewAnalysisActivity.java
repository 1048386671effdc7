/*
 * Hosts a single AnalysisFragment, added into the R.id.layout container of a layout that holds
 * nothing else.
 */
package com.dramevik.xiaoshuang.activty;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.fragment.AnalysisFragment;

public class NewAnalysisActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added on every onCreate call, including a recreation that restores a
        // saved state.
        fragmentTransaction.add(R.id.layout, new AnalysisFragment());
        fragmentTransaction.commit();
    }

}
