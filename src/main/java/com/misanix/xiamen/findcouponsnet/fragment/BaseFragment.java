/*
 * Gives every fragment a fixed start-up order: onCreateView calls initView, and onViewCreated then
 * calls initData, so initData can use the views. BaseApi reports each request through onSuccess or
 * onFailure, and both are funnelled into onApiResult, which is the only callback a subclass
 * overrides. Page jumps go through BaseParentActivity.openPage, and its target reaches
 * onOpenActivity. Permission requests keep one pending callback and request code in fields until
 * the system answers.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.activity.BaseActivity;
import com.misanix.xiamen.findcouponsnet.activity.BaseParentActivity;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;

import cn.jzvd.JZVideoPlayer;

/**
 * Base of every fragment: its view comes from initView, then initData runs; request results
 * arrive as onApiResult; page jumps and permissions work as in the activities.
 */
public abstract class BaseFragment extends Fragment implements BaseApi.ApiCallback {

    /** Storage permissions, for saving and sharing pictures. */
    public static final String[] P_Storage = BaseActivity.P_Storage;

    /**
     * Only one request can wait at a time. A second getPermission before the answer replaces this
     * callback and code, so the first is never answered.
     */
    private IPermissionCallback permissionCallback;
    private int permissionRequestCode;

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Runs once the view from initView is created.
     */
    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass must return a view; with null, onViewCreated is not called and initData never
        // runs.
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so getView() already returns the view inside initData.
        initData();
    }

    /**
     * The cast holds because BaseApi parses every reply into a ReturnBean type. An empty reply
     * gives null, which becomes success false with a null returnBean, since instanceof fails.
     */
    @Override
    public void onSuccess(ApiEnum api, Object result, int requestFlag) {
        // A reply that isn't a success still goes on, so showApiAlert can use its message.
        onApiResult(BaseApi.isSuccessResult(result), api, (ReturnBean<?>) result, requestFlag);
    }

    @Override
    public void onFailure(ApiEnum api, String errMsg, int requestFlag) {
        // The error message is dropped; subclasses learn only that the request failed, with a null
        // returnBean.
        onApiResult(false, api, null, requestFlag);
    }

    /**
     * Every request result of this fragment. returnBean is non-null on success and may be null
     * on failure; requestFlag is the one given to the request.
     */
    public void onApiResult(boolean success, ApiEnum api, ReturnBean<?> returnBean, int requestFlag) {
    }

    /**
     * Opens the page that page data names, as BaseParentActivity.startJump does.
     */
    public void startJump(String pageData, boolean checkLogin) {
        // The PageOpener passes whatever target openPage picks on to onOpenActivity, which
        // subclasses may override. The default ignores tabIndex and name.
        BaseParentActivity.openPage(pageData, checkLogin, new BaseParentActivity.PageOpener() {
            @Override
            public void open(Class cls, boolean needLogin, int tabIndex, Bundle bundle, String name) {
                onOpenActivity(cls, needLogin, tabIndex, bundle, name);
            }
        });
    }

    protected void onOpenActivity(Class cls, boolean needLogin, int tabIndex, Bundle bundle, String name) {
        // Pages that need login go through App.checkUserLogin with the same class and bundle; the
        // rest open directly.
        if (needLogin) {
            App.checkUserLogin(getActivity(), cls, bundle);
        } else {
            IntentUtil.getInstance().jumpDetail(getActivity(), cls, bundle, false);
        }
    }

    /**
     * Makes the host activity hand its back presses to the given fragment first.
     */
    protected void listenBackEvent(BaseFragment fragment) {
        ((BaseParentActivity) getActivity()).setBackEventFragment(fragment);
    }

    /**
     * A back press handed over by the host; true keeps it. A video player in full screen leaves
     * full screen.
     */
    public boolean onBackPressed() {
        return JZVideoPlayer.backPress();
    }

    /**
     * Calls hasPermission at once when all permissions are granted; otherwise asks for them and
     * answers when the user has chosen.
     */
    public void getPermission(IPermissionCallback callback, int requestCode, String[] permissions) {
        // If all are already granted, the answer comes synchronously and nothing is stored, so
        // onRequestPermissionsResult does not fire for this call.
        if (BaseActivity.hasPermissions(getContext(), permissions)) {
            callback.hasPermission(requestCode, permissions);
            return;
        }
        // Stored before asking, since the answer arrives later in onRequestPermissionsResult.
        permissionCallback = callback;
        permissionRequestCode = requestCode;
        // Uses the fragment's own requestPermissions, so the result is delivered to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes are ignored and leave the stored callback waiting.
        if (permissionCallback != null && requestCode == permissionRequestCode) {
            // Cleared before answering, so a callback that starts a new getPermission from inside
            // its answer is not wiped out afterwards.
            IPermissionCallback callback = permissionCallback;
            permissionCallback = null;
            BaseActivity.answerPermission(callback, requestCode, permissions, grantResults);
        }
    }

    /**
     * Any such callback also fits BaseActivity.answerPermission, which the fragment reuses to
     * answer.
     */
    public interface IPermissionCallback extends BaseActivity.IPermissionCallback {
    }
}
