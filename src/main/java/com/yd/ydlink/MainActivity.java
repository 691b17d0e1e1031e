package com.yd.ydlink;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.clj.fastble.BleManager;
import com.yd.ydlink.ui.home.HomeFragment;
import com.yd.ydlink.utils.Environments;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Environments.setContext(getApplicationContext());
        Environments.setActivity(this);
        BleManager.getInstance().init(getApplication());
        setContentView(R.layout.activity_main);
        selectTab(0);
    }

    /**
     * Shows the tab in id_content with the back stack cleared; tab 0, Home, is the only one. Runs
     * on the UI thread, whichever thread calls it.
     */
    public void selectTab(int index) {
        runOnUiThread(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.id_content, HomeFragment.newInstance()).commit();
        });
    }
}
