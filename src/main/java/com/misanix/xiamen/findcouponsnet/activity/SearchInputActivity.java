/*
 * Lets the user type a keyword, pick a past search, or tap a category for one of two data sources,
 * then opens SearchResultActivity or CategoryActivity with the chosen source as dataType. Search
 * history is a SearchBean list stored as JSON through SPUtil under "search"/"history". It is
 * loaded in initData, shown by historyAdapter in the flow layout and written again on each
 * addition or clear. dataType is shared by the category grid, the source label, the popup window
 * and every outgoing bundle; onSourceTypeClick switches it together with the label and grid.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.mcxtzhang.commonadapter.viewgroup.adapter.base.IViewGroupAdapter;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.mcxtzhang.commonadapter.viewgroup.widget.FlowViewGroup;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.ButtonAdapter;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.bean.SearchBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.JsonUtil;
import com.misanix.xiamen.findcouponsnet.utils.SPUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.SearchInputWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchInputActivity extends BaseActivity implements View.OnClickListener, ButtonAdapter.OnButtonClickListener, SearchInputWindow.OnWindowClickListener {

    @ViewInject(R.id.search_text)
    private EditText searchText;

    @ViewInject(R.id.sou_quan_button_rv)
    private RecyclerView buttonRecyclerView;

    @ViewInject(R.id.search_button)
    private TextView searchButton;

    @ViewInject(R.id.flow_layout)
    private FlowViewGroup flowView;

    @ViewInject(R.id.clear_button)
    private ImageView clearButton;

    @ViewInject(R.id.clear_history)
    private ImageView clearHistory;

    @ViewInject(R.id.source_type)
    private LinearLayout sourceType;

    @ViewInject(R.id.source_text)
    private TextView dataSourceText;

    @ViewInject(R.id.source_arrow)
    private ImageView sourceArrow;

    @ViewInject(R.id.source_border)
    private TextView sourceBorder;

    private VGUtil mVGUtil;

    private IViewGroupAdapter historyAdapter;

    private ButtonAdapter buttonAdapter;

    @ViewInject(R.id.input_layout)
    private LinearLayout inputLayout;
    private SearchInputWindow window;

    private List<SearchBean> listHistory;
    private List<SearchBean> listRecommend;

    private Context context;

    private final String TAG = SearchInputActivity.class.getSimpleName();

    /**
     * 数据类型：1：淘宝 2：拼多多
     */
    private int dataType = 2;

    private UserBean user;
    /**
     * Keyword passed in by the caller; when present, a search opens at once.
     */
    private String apiCode;

    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "搜索商品";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_net);

        ViewUtils.inject(this);

        context = this;

        user = App.getUser(context);

        // 0 means the caller named no source, which leaves dataType at its default.
        int type = 0;
        // 判断是否有传参
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            apiCode = bundle.getString("apiCode");
            if (!StringUtil.isEmpty(apiCode)) {
                // startSearch puts dataType in the bundle, and dataType still holds its default 2
                // here because the passed dataType is only read below.
                startSearch(apiCode);
                // finish() only marks the activity to close, so the rest of onCreate still runs
                // and sets up views and history.
                finish();
            }
            type = bundle.getInt("dataType", 0);
        }

        initData();

        initView();

        initWindow();

        // With no signed-in user, the source selector stays visible.
        if (user != null) {
            setTaobaoDataAvailable(user.isOpenTB());
        } else {
            setTaobaoDataAvailable(true);
        }

        // historyAdapter must already exist from initView; addSearchHistory and clear_history
        // rebind through mVGUtil afterwards.
        mVGUtil = new VGUtil(flowView, historyAdapter).bind();

        // A source passed in by the caller overrides the one setTaobaoDataAvailable left, and it
        // is applied to both the window and the grid.
        if (type > 0) {
            dataType = type;
            refreshDataType();
        }
    }

    private ArrayList<CategoryBean> pddList = new ArrayList<>();
    private ArrayList<CategoryBean> taobaoList = new ArrayList<>();

    private void initData() {

        String strHistory = SPUtil.getString(context, "search", "history");
        // Missing or unreadable history is covered by the null check below, so listHistory is
        // never null afterwards.
        listHistory = JsonUtil.toList(strHistory, SearchBean.class);
        listRecommend = new ArrayList<>();

        if (listHistory == null) {
            listHistory = new ArrayList<>();
        }

        String[] tbCategoryName = getResources().getStringArray(R.array.tb_category_name);
        int[] tbCategoryId = getResources().getIntArray(R.array.tb_category_id);
        // Both loops start at 1, so the first entry of each name/id array is never offered as a
        // category; ids are read by the same index, so each id array needs at least as many
        // entries as its name array.
        for (int i = 1; i < tbCategoryName.length; i++) {
            // Icon numbering differs between the sources: the source-1 entry at index 1 looks up
            // icon_date_type_tb_2, while the source-2 entry at index 1 looks up
            // icon_date_type_pdd_1; getIdentifier gives 0 when no such mipmap exists.
            int id = getResources().getIdentifier(String.format(Locale.CHINA, "icon_date_type_tb_%d", i + 1), "mipmap", context.getPackageName());
            taobaoList.add(new CategoryBean(tbCategoryName[i], tbCategoryId[i], id));
        }

        String[] pddCategoryName = getResources().getStringArray(R.array.pdd_category_name);
        int[] pddCategoryId = getResources().getIntArray(R.array.pdd_category_id);
        for (int i = 1; i < pddCategoryName.length; i++) {
            int id = getResources().getIdentifier(String.format(Locale.CHINA, "icon_date_type_pdd_%d", i), "mipmap", context.getPackageName());
            pddList.add(new CategoryBean(pddCategoryName[i], pddCategoryId[i], id));
        }
    }

    private void initView() {
        // Clicking a history chip fills the box and searches; the name is already in listHistory,
        // so addSearchHistory stops at its duplicate check without saving.
        historyAdapter = new SingleAdapter<SearchBean>(this, listHistory, R.layout.adapter_search) {

            @Override
            public void onBindViewHolder(ViewGroup parent, ViewHolder holder, SearchBean data, int position) {
                TextView textView = (TextView) holder.getView(R.id.search_name);
                textView.setText(data.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchText.setText(data.getName());
                        startSearch(data.getName());
                        addSearchHistory(data);
                    }
                });
            }

        };

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    prepare();
                }
                // Returning false still lets the default editor-action handling run.
                return false;
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        buttonRecyclerView.setLayoutManager(gridLayoutManager);

        buttonAdapter = new ButtonAdapter(context);

        // dataType is still the default 2 here, so the grid starts with source-2 categories until
        // setTaobaoDataAvailable settles the choice.
        switch (dataType) {
            case 1:
                dataSourceText.setText("淘宝");
                buttonAdapter.refreshData(taobaoList);
                break;
            case 2:
                dataSourceText.setText("拼多多");
                buttonAdapter.refreshData(pddList);
                break;
        }

        buttonAdapter.setAdapterClickListener(this);

        buttonRecyclerView.setAdapter(buttonAdapter);
    }

    private void initWindow() {
        window = new SearchInputWindow(context);
        window.setWindowListener(this);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow however the popup closes, undoing the up arrow set when
                // source_type opened it.
                sourceArrow.setImageResource(R.mipmap.icon_arrow_bottom_solid);
            }
        });
    }

    private void startSearch(String key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyword", key);
        bundle.putInt("dataType", dataType);
        IntentUtil.getInstance().jumpDetail(this, SearchResultActivity.class, bundle, false);
    }

    private void addSearchHistory(SearchBean searchBean) {
        // Duplicates are matched by exact, case-sensitive name; a new entry is appended at the
        // end.
        for (SearchBean item : listHistory) {
            if (item.getName().equals(searchBean.getName())) {
                return;
            }
        }
        listHistory.add(searchBean);
        // Rebinds the flow layout so the new chip shows, then saves the whole list again as JSON.
        mVGUtil.bind();
        String saveHistory = JsonUtil.toJson(listHistory);
        SPUtil.save(context, "search", "history", saveHistory);
    }

    private void setTaobaoDataAvailable(boolean available) {
        // Trace with available true and dataType 2: label and grid first switch to source 1, then
        // refreshDataType calls onSourceTypeClick(2) and switches them back, so the shown source
        // ends up matching dataType.
        if (available) {
            sourceType.setVisibility(View.VISIBLE);
            sourceBorder.setVisibility(View.VISIBLE);
            dataSourceText.setText("淘宝");
            buttonAdapter.refreshData(taobaoList);
        } else {
            sourceType.setVisibility(View.GONE);
            sourceBorder.setVisibility(View.GONE);
            // Without source 1, the selector is hidden and the screen is forced to source 2.
            dataType = 2;
            dataSourceText.setText("拼多多");
            buttonAdapter.refreshData(pddList);
        }
        refreshDataType();
    }

    private void refreshDataType() {
        // Keeps the popup's selection and this screen's label and grid in step with dataType.
        window.setDataType(dataType);
        onSourceTypeClick(dataType);
    }

    @Override
    @OnClick({
            R.id.clear_button,
            R.id.search_button,
            R.id.clear_history,
            R.id.source_type
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_button:
                searchText.setText("");
                break;
            case R.id.clear_history:
                listHistory.clear();
                mVGUtil.bind();

                // Saves an empty string in place of the JSON list; initData's null check covers
                // the case where it parses to nothing.
                SPUtil.save(context, "search", "history", "");
                break;
            case R.id.search_button:
                prepare();
                break;
            case R.id.source_type:
                // The arrow points up while the popup is open, and the dismiss listener from
                // initWindow turns it back.
                sourceArrow.setImageResource(R.mipmap.icon_arrow_top_solid);
                window.showPopupWindow(inputLayout);
                break;
        }
    }

    @Override
    public void onSourceTypeClick(int dataSourceId) {
        // Ids other than 1 and 2 are still stored, but they leave the label and grid as they were.
        dataType = dataSourceId;
        switch (dataType) {
            case 1:
                dataSourceText.setText("淘宝");
                buttonAdapter.refreshData(taobaoList);
                break;
            case 2:
                dataSourceText.setText("拼多多");
                buttonAdapter.refreshData(pddList);
                break;
        }
    }

    @Override
    public void onButtonItemClick(int index, CategoryBean categoryBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryBean", categoryBean);
        // The category screen gets whichever source is in effect at tap time.
        bundle.putInt("dataType", dataType);
        IntentUtil.getInstance().jumpDetail(context, CategoryActivity.class, bundle, false);
    }

    private void prepare() {
        // Surrounding spaces are dropped, so input made only of spaces counts as empty and shows
        // the toast.
        String keyword = searchText.getText().toString().trim();
        if (keyword.length() <= 0) {
            Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result screen opens first; then the keyword is added to history and the
        // "search2_search" event is logged.
        startSearch(keyword);
        addSearchHistory(new SearchBean(keyword));
        EventUtil.addEvent(context, "search2_search");
    }
}
