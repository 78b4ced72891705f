/*
 * Wraps each subclass layout in a shared header frame and tracks one pending runtime-permission
 * request. setContentView inflates the frame, places the subclass layout inside base_content and
 * then reads the abstract setIcon and setTitle to set up the header, so the header fields stay
 * null until a subclass calls it. getPermission either answers at once or stores a callback and
 * request code, which onRequestPermissionsResult takes, clears and passes with the grant results
 * to answerPermission.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Base of the screens with a header: the subclass layout goes under a header with a left icon,
 * the title and an optional right text or image. Also asks for runtime permissions.
 */
public abstract class BaseActivity extends BaseParentActivity {

    /** Storage permissions, for saving and sharing pictures. */
    public static final String[] P_Storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    protected View headLayout;
    protected View headLine;
    /**
     * The header views are filled by setContentView; setRightTextEvent and setRightImageEvent
     * throw a NullPointerException if called before it.
     */
    private TextView headTitle;
    private TextView headRightText;
    private ImageView headRightImage;

    /**
     * Holds only the latest pending request: a second getPermission before the first is answered
     * replaces the callback and code.
     */
    private IPermissionCallback permissionCallback;
    private int permissionRequestCode;

    /**
     * The header's left icon: 1 a back arrow that acts as the back key, 0 a close that leaves
     * the screen at once.
     */
    public abstract int setIcon();

    /**
     * The header title; setTitle(CharSequence) changes it later.
     */
    public abstract String setTitle();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        // attachToRoot true adds the subclass views straight into base_content, so the returned
        // view is not needed.
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        headLayout = findViewById(R.id.head_layout);
        headLine = findViewById(R.id.head_line);
        headTitle = (TextView) findViewById(R.id.head_title);
        headRightText = (TextView) findViewById(R.id.head_right_text);
        headRightImage = (ImageView) findViewById(R.id.head_right_image);
        TextView headBack = (TextView) findViewById(R.id.head_back);
        // Read once here; any value other than 1 gets the close behaviour.
        final boolean isBack = setIcon() == 1;
        headBack.setText(isBack ? "返回" : "关闭");
        headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBack) {
                    onBackPressed();
                } else {
                    finish();
                }
            }
        });
        // The abstract setTitle() is routed through setTitle(CharSequence), so the header text and
        // the window title match.
        setTitle(setTitle());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // This override can run before setContentView has found headTitle; the check then updates
        // only the window title.
        if (headTitle != null) {
            headTitle.setText(title);
        }
    }

    public void setRightTextEvent(String text, View.OnClickListener listener) {
        headRightText.setText(text);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setOnClickListener(listener);
    }

    public void setRightImageEvent(int drawableId, View.OnClickListener listener) {
        headRightImage.setImageResource(drawableId);
        headRightImage.setVisibility(View.VISIBLE);
        headRightImage.setOnClickListener(listener);
    }

    /**
     * Calls hasPermission at once when all permissions are granted; otherwise asks for them and
     * answers when the user has chosen.
     */
    public void getPermission(IPermissionCallback callback, int requestCode, String[] permissions) {
        // An empty permissions array also passes, since the loop finds nothing ungranted, and
        // hasPermission then runs synchronously inside getPermission.
        if (hasPermissions(this, permissions)) {
            callback.hasPermission(requestCode, permissions);
            return;
        }
        permissionCallback = callback;
        permissionRequestCode = requestCode;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed over, leaving the stored callback waiting.
        if (permissionCallback != null && requestCode == permissionRequestCode) {
            IPermissionCallback callback = permissionCallback;
            // Cleared before the callback runs, so a callback that calls getPermission again can
            // store its new request.
            permissionCallback = null;
            answerPermission(callback, requestCode, permissions, grantResults);
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * hasPermission when every permission was granted, else notPermission. An empty result
     * (the request was interrupted) counts as refused.
     */
    public static void answerPermission(IPermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        // Starting from false on an empty array makes an interrupted request count as refused;
        // results {GRANTED, DENIED} give true, then true AND false = false.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.hasPermission(requestCode, permissions);
        } else {
            callback.notPermission(requestCode, permissions);
        }
    }

    public interface IPermissionCallback {
        void hasPermission(int requestCode, String[] permissions);

        void notPermission(int requestCode, String[] permissions);
    }
}
