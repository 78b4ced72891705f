/*
 * Shows one picture full-screen, from the "url" extra or, when that is absent, from the file in
 * the "imageFile" extra; a tap on it closes the screen.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import java.io.File;

/**
 * 查看大图 of one product picture: the web picture "url", or else the local poster "imageFile". A
 * tap closes the screen.
 */
public class ViewProductPictureActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.picture_image)
    private ImageView pictureImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product_picture);
        ViewUtils.inject(this);

        String url = getIntent().getStringExtra("url");
        // The URL wins; the file extra is read only when no URL was passed.
        if (url != null) {
            // This overload leaves the fit to the view, so the whole picture shows.
            ImageUtil.showImage(this, url, pictureImage, (ImageUtil.OnLoadPictureListener) null);
        } else {
            File imageFile = (File) getIntent().getSerializableExtra("imageFile");
            // The file is loaded by its absolute path.
            ImageUtil.showLocalImage(pictureImage, imageFile.getAbsolutePath(), 1);
        }
    }

    @OnClick(R.id.picture_image)
    @Override
    public void onClick(View view) {
        // Bound to the picture only, so a tap anywhere on it closes the screen.
        finish();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "查看大图";
    }
}
