/*
 * Supplies the behaviour every screen shares: registration with AppManager from onCreate to
 * onDestroy, request callbacks funnelled into one overridable onApiResult, a one-time clipboard
 * search prompt on resume, and back-key routing through an optional fragment before
 * onCustomBackPressed. openPage turns page data into a target class, login flag, tab and bundle
 * and hands them to a PageOpener. startJump pairs it with onOpenActivity, which subclasses
 * override to change how the target opens; being static, openPage serves fragments as well.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.fragment.BaseFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.utils.AppManager;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogClipText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of every screen: request results as onApiResult, the clipboard search prompt, page jumps
 * from page data, and the back key through onCustomBackPressed.
 */
public class BaseParentActivity extends AppCompatActivity implements BaseApi.ApiCallback {

    private static final String TAG = "BaseParentActivity";

    /** On by default; screens that must not prompt turn it off in onCreate. */
    private boolean isListenClipText = true;
    /**
     * At most one fragment sees back presses first; setting another replaces it, and null restores
     * plain handling.
     */
    private BaseFragment backEventFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        AppManager.getAppMAnager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted, so a subclass that sets the listening state after super.onResume is heard.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                checkClipText();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppMAnager().removeActivity(this);
    }

    @Override
    public void onSuccess(ApiEnum api, Object result, int requestFlag) {
        // A reply that isn't a success still goes on, so showApiAlert can use its message.
        onApiResult(BaseApi.isSuccessResult(result), api, (ReturnBean<?>) result, requestFlag);
    }

    @Override
    public void onFailure(ApiEnum api, String errMsg, int requestFlag) {
        // errMsg is not passed on: subclasses see success false and a null bean, so showApiAlert
        // shows its fallback text.
        onApiResult(false, api, null, requestFlag);
    }

    /**
     * Every request result of this screen. returnBean is non-null on success and may be null on
     * failure; requestFlag is the one given to the request.
     */
    public void onApiResult(boolean success, ApiEnum api, ReturnBean<?> returnBean, int requestFlag) {
    }

    /**
     * Lets the content reach under a transparent status bar.
     */
    public void setTransparentStatusBar() {
        // From Lollipop the layout extends under the bar and the bar is painted transparent;
        // before that only the translucent-status flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * While listening, text newly found on the clipboard when the screen resumes is offered as a
     * Pinduoduo or Taobao search.
     */
    public void setListenClipText(boolean listen) {
        isListenClipText = listen;
    }

    private void checkClipText() {
        // The check is posted, so it may run after finish was called; a finishing screen shows no
        // dialog.
        if (!isListenClipText || isFinishing()) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Clips without text, such as a copied URI or intent, give null text and are ignored.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        final String text = clip.getItemAt(0).getText().toString().trim();
        // Each text is offered once, wherever it is seen first.
        if (StringUtil.isEmpty(text) || text.equals(App.handledClipText)) {
            return;
        }
        // Marked before the dialog shows, so closing it without searching still keeps the same
        // text from being offered again.
        App.handledClipText = text;
        DialogClipText dialog = new DialogClipText(this, text);
        dialog.setWindowListener(new DialogClipText.OnWindowAlertListener() {
            @Override
            public void onSearchPinduoduo() {
                // dataType 2 picks the second source and 1 the first, the same codes as
                // CategoryActivity's dataType.
                search(text, 2);
            }

            @Override
            public void onSrarchTaobao() {
                search(text, 1);
            }
        });
        dialog.show();
    }

    private void search(String keyword, int dataType) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putInt("dataType", dataType);
        IntentUtil.getInstance().jumpDetail(this, SearchResultActivity.class, bundle, false);
    }

    /**
     * Back presses go to the given fragment first (see BaseFragment.listenBackEvent).
     */
    public void setBackEventFragment(BaseFragment fragment) {
        backEventFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the press; false falls through to the
        // screen's own handling.
        if (backEventFragment != null && backEventFragment.onBackPressed()) {
            return;
        }
        onCustomBackPressed();
    }

    /**
     * What the back key does on this screen; by default it leaves the screen.
     */
    protected void onCustomBackPressed() {
        // super here is AppCompatActivity's onBackPressed, not this class's, so the fragment check
        // does not run a second time.
        super.onBackPressed();
    }

    /**
     * Opens the page that page data from a banner, button or web page names.
     *
     * @param pageData   a http(s) URL, or {"page":"SimpleActivityName","login":bool,"tab":int,"extras":{...}}
     * @param checkLogin false ignores the page's "login" flag
     */
    public void startJump(String pageData, boolean checkLogin) {
        // Delegating to onOpenActivity lets subclasses change the outcome by overriding it,
        // leaving the parsing in openPage untouched.
        openPage(pageData, checkLogin, new PageOpener() {
            @Override
            public void open(Class cls, boolean needLogin, int tabIndex, Bundle bundle, String name) {
                onOpenActivity(cls, needLogin, tabIndex, bundle, name);
            }
        });
    }

    /**
     * Starts the page startJump resolved; name is the activity's simple name and tabIndex the
     * page's "tab".
     */
    protected void onOpenActivity(Class cls, boolean needLogin, int tabIndex, Bundle bundle, String name) {
        if (needLogin) {
            App.checkUserLogin(this, cls, bundle);
        } else {
            IntentUtil.getInstance().jumpDetail(this, cls, bundle, false);
        }
    }

    /**
     * Receives a page resolved by openPage.
     */
    public interface PageOpener {
        void open(Class cls, boolean needLogin, int tabIndex, Bundle bundle, String name);
    }

    /**
     * Resolves page data for startJump of activities and fragments: a http(s) URL becomes
     * WebActivity with "url"; the JSON form names an activity of this package, whose "extras"
     * go into the bundle as strings and "tab" as the int "index" (MainActivity's first tab).
     * Empty or unreadable data opens nothing.
     */
    public static void openPage(String pageData, boolean checkLogin, PageOpener opener) {
        if (StringUtil.isEmpty(pageData)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (pageData.startsWith("http://") || pageData.startsWith("https://")) {
            bundle.putString("url", pageData);
            opener.open(WebActivity.class, false, 0, bundle, WebActivity.class.getSimpleName());
            return;
        }
        try {
            JSONObject json = new JSONObject(pageData);
            String name = json.getString("page");
            // Only classes in this activity package are found: "page":"WebActivity" loads that
            // package's WebActivity, and a name not there throws ClassNotFoundException, which is
            // logged below.
            Class cls = Class.forName(BaseParentActivity.class.getPackage().getName() + "." + name);
            JSONObject extras = json.optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every extra is stored as a string, since getString converts numbers and
                    // booleans, so receivers must read them with getString.
                    bundle.putString(key, extras.getString(key));
                }
            }
            // A missing "tab" gives 0 both here and in tabIndex below.
            bundle.putInt("index", json.optInt("tab"));
            // Login is required only when the caller asks for the check and the data sets "login"
            // true; {"page":"X","login":true} with checkLogin false opens X directly.
            opener.open(cls, checkLogin && json.optBoolean("login"), json.optInt("tab"), bundle, name);
        } catch (JSONException | ClassNotFoundException e) {
            Log.e(TAG, "unknown page data: " + pageData);
        }
    }
}
