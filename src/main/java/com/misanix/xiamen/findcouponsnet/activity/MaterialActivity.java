/*
 * Shows the material circle by adding a HaoQuanFragment to frame_layout and stopping its video
 * whenever the screen pauses.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.os.Bundle;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.fragment.HaoQuanFragment;

/**
 * 素材圈：hosts HaoQuanFragment with its three material-circle tabs.
 */
public class MaterialActivity extends BaseActivity {

    private HaoQuanFragment haoQuanFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        haoQuanFragment = HaoQuanFragment.newInstance();
        // onPause calls into this field, so it must be set before the screen can pause.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, haoQuanFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A playing video stops when the screen leaves the foreground.
        haoQuanFragment.stopVideo();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "素材圈";
    }
}
