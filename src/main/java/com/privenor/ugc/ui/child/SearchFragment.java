/*
 * Keyword search over the entries of one column. A keyword typed, picked from the hot-key grid or
 * picked from history is posted to a main-thread handler as MSG_SEARCH. The handler starts a
 * background lookup through UserInfoManager and shows a loading dialog; the lookup posts
 * MSG_RESULT back, and the handler fills the result list and hides the hot-key and history area.
 * Keywords sent through the search text, grid or history also move to the front of a per-column
 * history, which is loaded from shared preferences in onCreate and written back in onDestroyView.
 * Tapping a result opens one of two detail screens chosen by the template type.
 */
package com.privenor.ugc.ui.child;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.util.SharedPreUtils;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.activity.UserInfoManager;
import com.privenor.ugc.beans.AllEventBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.TempDetailActivity1;
import com.privenor.ugc.ui.TempDetailForPicActivity1;
import com.privenor.ugc.ui.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FragmentChildSearch";

    /**
     * Handler message codes: MSG_SEARCH carries the keyword String, and MSG_RESULT carries the
     * list of UserBean returned by the background search.
     */
    private static final int MSG_SEARCH = 1;
    private static final int MSG_RESULT = 2;

    private LinearLayout rootView = null;
    /**
     * Static, so all instances share this one field, which holds the edit box of whichever
     * fragment created its view last.
     */
    public static EditText searchEdit;
    private ImageView clearButton;
    private ImageView soundButton;
    private ImageView clearAllButton;
    private TextView searchText;
    private LinearLayout parentLayout;
    private LinearLayout mainLayout;
    private ListView resultList;
    private GridView hotGrid;
    private ListView historyList;
    private SearchAdapter resultAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Owned by resultAdapter; the handler replaces its contents in place so the adapter keeps the
     * same list reference.
     */
    private ArrayList<UserBean> results = new ArrayList<UserBean>();
    /**
     * Filled once from the template's comma-separated keys in loadHotKeys and read directly by
     * hotAdapter.
     */
    private List<String> hotKeys = new ArrayList<String>();

    //每个Column对应的历史记录保存一个map
    private HashMap<String, ArrayList<String>> historyMap;
    /**
     * The very list stored in historyMap for this column, not a copy, so edits made here change
     * what saveHistory writes.
     */
    private ArrayList<String> history = null;
    private int columnId;
    private String columnType;
    private UGCTempBean tempBean;
    private ColumnBean columnBean;
    private UGCTempUiBean tempUiBean;
    private AllEventBean.ListBean listBean; // 从所有活动过来的活动实体

    /**
     * columnBean is needed later for its mouldId in search, and tempBean for hot keys and result
     * clicks.
     */
    public SearchFragment(ColumnBean bean, AllEventBean.ListBean listBean, int columnId, String columnType, UGCTempBean tempBean, UGCTempUiBean tempUiBean) {
        this.columnId = columnId;
        this.columnType = columnType;
        this.tempBean = tempBean;
        this.columnBean = bean;
        this.tempUiBean = tempUiBean;
        this.listBean = listBean;

    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The history of every column is stored as one JSON string under ugc_his_search; when
        // nothing has been saved yet, the map starts empty.
        String result = SharedPreUtils.getConfigItem(getActivity(), "ugc_his_search", null);

        if (TextUtils.isEmpty(result)) {
            historyMap = new HashMap<String, ArrayList<String>>();
        } else {
            Gson gson = new Gson();
            historyMap = gson.fromJson(result, HashMap.class);
        }
        // The key is the column id as a decimal string, so column 42 uses key 42. A new column
        // gets an empty list registered in the map, so keywords added later are saved with it.
        if (historyMap.containsKey(columnId + "")) {
            //用columnID作为key去获取到相应的搜索历史
            history = historyMap.get(columnId + "");
        } else {
            history = new ArrayList<String>();
            historyMap.put(columnId + "", history);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up and wired only on the first call; later calls return the cached root
        // with its state unchanged.
        if (rootView == null) {
            rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_temp_search, null);
            resultList = (ListView) rootView.findViewById(R.id.child_search_history_list);
            searchEdit = (EditText) rootView.findViewById(R.id.search_include_edit);
            clearButton = (ImageView) rootView.findViewById(R.id.search_include_image);
            soundButton = (ImageView) rootView.findViewById(R.id.search_sound);
            clearAllButton = (ImageView) rootView.findViewById(R.id.search_clear_image);
            searchText = (TextView) rootView.findViewById(R.id.search_include_text);
            parentLayout = (LinearLayout) rootView.findViewById(R.id.parentlayout);
            mainLayout = (LinearLayout) rootView.findViewById(R.id.llt_search_main);
            hotGrid = (GridView) rootView.findViewById(R.id.search_hot_grid);
            historyList = (ListView) rootView.findViewById(R.id.search_history_list);
            // setupSearch also attaches the hot grid and history adapters; setupResultList then
            // loads hotKeys, which the hot grid adapter reads when it lays out.
            setupSearch();
            setupResultList();
            initEmpty();
        }
        return rootView;
    }

    private void initEmpty() {

    }

    private void setupSearch() {
        // One dialog is created per view and reused by the handler for every search.
        loadingDialog = LoadingDialog.create(getActivity(),
                "", true, true, R.drawable.ysj_highlight_spinner, null);
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            //背景颜色设置为透明
            loadingDialog.setContentBackgroundColor(Color.argb(0, 0, 0, 0));
            //设置loading dialog 显示的消息内容
            loadingDialog.setMessage(getActivity().getResources().getString(R.string.ysj_search_result_loading));
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or a hardware Enter key-down triggers a search;
                // returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = searchEdit.getText().toString().trim();
                    // A blank keyword only shows a toast. A non-blank one is posted as MSG_SEARCH
                    // directly, so this path does not add the keyword to history.
                    if (keyword.length() == 0) {
                        ToastUtils.getInstance().show(getString(R.string.ysj_search_result_null_media), true);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_SEARCH;
                        msg.obj = keyword;
                        handler.sendMessage(msg);
                    }
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(this);
        searchText.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon shows only while the trimmed text is non-empty; INVISIBLE keeps
                // its layout space, so the field does not shift.
                if (searchEdit.getText().toString().trim().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.requestFocus();
        setupHotGrid();
        setupHistoryList();
    }

    private void setupHistoryList() {
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Fills the box and reuses the search-text click path, so the entry is searched
                // again and moved to the front of history.
                String keyword = history.get(position);
                searchEdit.setText(keyword);
                onClick(searchText);
            }
        });
    }

    private void setupHotGrid() {
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Follows the same path as history: the hot key is searched and placed at the
                // front of history.
                String keyword = hotKeys.get(position);
                searchEdit.setText(keyword);
                onClick(searchText);
            }
        });
    }

    /**
     * Runs the lookup on a new thread so the UI thread is not blocked, then posts the list back
     * through handler. columnBean must be non-null for mouldId, and the returned list is logged
     * with toString.
     */
    private void search(final String keyword) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                List<UserBean> list = UserInfoManager.searchUserBeanByMould(keyword, columnId, columnType, columnBean.mouldId);
                Log.i(TAG, "list : " + list.toString());
                // Message.obtain takes a pooled message; handler receives it on its own looper
                // thread, where views can be updated.
                Message msg = Message.obtain();
                msg.what = MSG_RESULT;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private void setupResultList() {
        loadHotKeys();
        initEmptyTwo();
        // The activity bean is given to the adapter only when the template UI bean exists;
        // otherwise the adapter receives null.
        if (null != tempUiBean) {
            resultAdapter = new SearchAdapter(getActivity(), results, columnType, tempUiBean.getActivity(), tempBean);
        } else {
            resultAdapter = new SearchAdapter(getActivity(), results, columnType, null, tempBean);
        }
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The size check ignores a position that no longer exists in results.
                if (null != results && results.size() > position) {

                    // Type 1 opens TempDetailActivity1 and any other value opens the picture
                    // detail screen; both receive the same extras.
                    if (tempBean.getType() == 1) {
                        UserBean bean = results.get(position);
                        Intent intent = new Intent(getActivity(), TempDetailActivity1.class);
                        intent.putExtra("user_bean", bean);
                        intent.putExtra("columnID", columnId);
                        intent.putExtra("columnType", columnType);
                        intent.putExtra("mTempUiBean", tempUiBean);
                        intent.putExtra("mTempBean", tempBean);
                        intent.putExtra("ColumnBean", columnBean);
                        startActivity(intent);
                    } else {
                        UserBean bean = results.get(position);
                        Intent intent = new Intent(getActivity(), TempDetailForPicActivity1.class);
                        intent.putExtra("user_bean", bean);
                        intent.putExtra("columnID", columnId);
                        intent.putExtra("columnType", columnType);
                        intent.putExtra("mTempUiBean", tempUiBean);
                        intent.putExtra("mTempBean", tempBean);
                        intent.putExtra("ColumnBean", columnBean);
                        startActivity(intent);
                    }
                }
            }

        });
    }

    private void initEmptyTwo() {

    }

    private void loadHotKeys() {
        if (null != tempBean) {
            String keys = tempBean.getKeys();
            if (!TextUtils.isEmpty(keys)) {
                // Split on commas without trimming: for example a,,b gives three keys, the middle
                // one empty, while trailing empty strings are dropped by split and spaces are
                // kept.
                String[] strings = keys.split(",");
                for (int i = 0; i < strings.length; i++) {
                    hotKeys.add(strings[i]);
                }
            }
        }
    }

    /**
     * getItem and getItemId return placeholders, so click listeners look up the keyword by
     * position in hotKeys instead.
     */
    private BaseAdapter hotAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotHolder holder = null;
            // View-holder recycling: a cell is inflated only when no view is offered for reuse,
            // and its holder travels in the view's tag.
            if (convertView == null) {
                holder = new HotHolder();
                convertView = View
                        .inflate(getActivity(), R.layout.ysj_search_search_grid_item1, null);
                holder.label = (TextView) convertView.findViewById(R.id.search_hot_grid_text);
                holder.label.setTextSize(12);
                convertView.setTag(holder);
            } else {
                holder = (HotHolder) convertView.getTag();
            }
            if (null != hotKeys && position < hotKeys.size()) {
                holder.label.setText(hotKeys.get(position));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return null == hotKeys ? 0 : hotKeys.size();
        }

    };
    /**
     * Works like hotAdapter but over history; after any change to history, notifyDataSetChanged
     * must be called for the list to redraw.
     */
    private BaseAdapter historyAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryHolder holder = null;
            if (convertView == null) {
                holder = new HistoryHolder();
                convertView = View.inflate(getActivity(), R.layout.ysj_search_history_listview_tiem1, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv);
                holder.label.setTextSize(12);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }
            if (null != history && position < history.size()) {
                holder.label.setText(history.get(position));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return null == history ? 0 : history.size();
        }

    };

    /**
     * Caches the label view of one hot-key cell.
     */
    public class HotHolder {
        TextView label = null;

        public HotHolder() {
        }
    }

    /**
     * Caches the label view of one history row.
     */
    public class HistoryHolder {
        TextView label = null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        /**
         * Subclasses must implement this to receive messages.
         */
        @Override
        public void handleMessage(Message msg) {
            int val = msg.what;
            switch (val) {
                case MSG_SEARCH:// 触发搜索
                    String keyword = (String) msg.obj;
                    search(keyword);
                    // Shown after the thread starts; the isShowing check stops a second search
                    // from showing the dialog again.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case MSG_RESULT:// 搜索结果
                    @SuppressWarnings("unchecked")
                    ArrayList<UserBean> userList = (ArrayList<UserBean>) msg.obj;
                    // A null or empty result keeps the previous results and layout and only shows
                    // a toast; in both cases the dialog is dismissed afterwards.
                    if (userList != null && userList.size() != 0) {
                        results.clear();
                        results.addAll(userList);
                        resultAdapter.notifyDataSetChanged();
                        // Results replace the hot-key and history area until the clear icon brings
                        // that area back.
                        resultList.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtils.getInstance().show("没有相关信息", true);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_include_image) {
            // Clearing also switches from the results back to the main area, but the old results
            // stay in the adapter.
            searchEdit.setText("");
            resultList.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.search_sound) {
        } else if (id == R.id.search_clear_image) {
            // Empties this column's list inside historyMap; the change reaches preferences only
            // when saveHistory runs.
            history.clear();
            historyAdapter.notifyDataSetChanged();
        } else if (id == R.id.search_include_text) {
            if (searchEdit.getText().toString().trim().length() != 0) {
                Message msg = new Message();
                msg.what = MSG_SEARCH;
                String keyword = searchEdit.getText().toString().trim();
                msg.obj = keyword;
                handler.sendMessage(msg);
                // A keyword that already exists moves to the front instead of appearing twice;
                // entries are never trimmed here, so history keeps growing.
                if (history.contains(keyword)) {
                    history.remove(keyword);
                    history.add(0, keyword);
                    historyAdapter.notifyDataSetChanged();
                } else {
                    history.add(0, keyword);
                    historyAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.getInstance().show(getString(R.string.ysj_search_result_null_media), true);
                searchEdit.setText("");
            }
        }

    }

    /**
     * Serializes the whole map, with every column's history, back under the same key that onCreate
     * reads.
     */
    public void saveHistory() {
        if (historyMap != null) {
            Gson gson = new Gson();
            String str = gson.toJson(historyMap);
            SharedPreUtils.saveConfigItem(getActivity(), "ugc_his_search", str);
        }
    }

    @Override
    public void onDestroyView() {

        // Saving before the superclass call keeps the history when the view is destroyed, whether
        // it is recreated or the fragment is removed.
        saveHistory();

        super.onDestroyView();
    }
}
