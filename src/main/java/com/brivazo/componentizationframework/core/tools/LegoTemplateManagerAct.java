/*
 * Debug screen for choosing mock template URLs per business domain, all kept in the
 * LegoTemplateDataKeeper singleton. onCreate builds the views in code: a tip naming the current
 * domain, a scan button, a row for the current domain's mock URL, and a list where each domain's
 * URL can be edited and its mock switched on or off. A scan result returns through
 * onActivityResult. JSON carrying mockUrl and bizDomain is applied directly; any other text opens
 * a dialog where a domain is picked. The debug toolbar is hidden while the screen is open and
 * restored in finish if it was visible.
 */
package com.brivazo.componentizationframework.core.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bellano.debug.MessageHandler;
import com.brivazo.componentizationframework.core.debug.LegoEngineAspect;
import com.brivazo.componentizationframework.core.debug.LogViewManager;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

public class LegoTemplateManagerAct extends Activity {
    /**
     * Records whether the log toolbar was visible on entry, so finish only shows it again when it
     * was showing before.
     */
    private boolean mIsShowToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 隐藏debugBtn，在finish的时候再显示它
        mIsShowToolbar = LogViewManager.getInstance().isToolbarShown();
        // The visibility is read just before this call, so it reflects the state before this
        // screen.
        LogViewManager.getInstance().hideToolbar();

        // Copied once at creation; later changes to the aspect's static field are not seen by this
        // screen.
        mCurrentBizDomain = LegoEngineAspect.sCurrentBizDomain;

        // 提示模版页下拉刷新可以切换BizDomain
        {
            TextView tipsTv = new TextView(this);
            tipsTv.setTextSize(16);
            int padding = ScreenUtils.getInstance().dpToPx(8);
            tipsTv.setPadding(padding, padding, padding, padding);
            tipsTv.setText("当前业务域：" + mCurrentBizDomain + "\n（模版页面下拉刷新可以切换BizDomain）");
            root.addView(tipsTv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 支持扫mock链接的二维码
        Button scanBtn = new Button(this);
        scanBtn.setText("扫描mock链接二维码");
        scanBtn.setOnClickListener(new ScanClickListener(this));
        root.addView(scanBtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These colors are only used by the scan dialog's rows; they are set here so they are
        // ready before any scan result arrives.
        mSelectColor = Color.parseColor("#EC407A");
        mUnselectColor = Color.parseColor("#FFFFFF");

        // 设置当前页面的url
        {
            ListItemView currentPageItemView = new ListItemView(this);
            String pageName = "当前业务域：" + mCurrentBizDomain;
            currentPageItemView.title.setText(pageName);
            // Shows the mock URL stored for the current domain; the field is disabled, so this row
            // is display-only.
            String url = LegoTemplateDataKeeper.getInstance().getMockUrl(mCurrentBizDomain);
            currentPageItemView.url.setText(url);
            currentPageItemView.url.setEnabled(false);
            // The state is set before the listener below is attached, so restoring it never
            // triggers cancelMock.
            currentPageItemView.checkbox.setChecked(LegoTemplateDataKeeper.getInstance().isUseMock(mCurrentBizDomain));
            // Only unchecking acts here, cancelling the current domain's mock; checking the box
            // does nothing in this listener.
            currentPageItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        LegoTemplateDataKeeper.getInstance().cancelMock(mCurrentBizDomain);
                        MessageHandler.makeText(LegoTemplateManagerAct.this, "取消 mock url 成功", Toast.LENGTH_SHORT)
                                      .show();
                    }
                }
            });
            root.addView(currentPageItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 设置List
        {
            mListView = new RecyclerView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mListView.setLayoutParams(params);
            // ListItemAdapter reads the keeper at bind time, so the list shows whatever the keeper
            // holds when refreshLayout notifies it.
            mListView.setAdapter(new ListItemAdapter(this));
            mListView.setLayoutManager(new LinearLayoutManager(this));
            root.addView(mListView);
        }

        setContentView(root);

        LegoTemplateDataKeeper.getInstance().requestData();
        // refreshLayout uses mListView, so it has to follow the list setup above.
        refreshLayout();
    }

    /**
     * Main list adapter, with one editable row per keeper entry. Each row's URL field writes
     * straight back into its entry, and the checkbox turns that entry's mock on or off.
     */
    private static class ListItemAdapter extends RecyclerView.Adapter<ListItemHolder> {

        private final Context mContext;

        public ListItemAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListItemView content = new ListItemView(mContext);
            return new ListItemHolder(content);
        }

        @Override
        public void onBindViewHolder(final ListItemHolder holder, final int position) {
            holder.content.title.setText(LegoTemplateDataKeeper.getInstance()
                                                               .get(position).bizDomain);
            // The hint is a default URL built from the domain name; when the field is emptied, the
            // watcher stores this hint as the entry's url.
            holder.content.url.setHint("http://mockserver.example/mock/comp_mock_" +
                                       LegoTemplateDataKeeper.getInstance().get(position).bizDomain);
            // A recycled holder still carries its previous watcher. The watcher must be removed
            // first, or setText below would fire it and write into the keeper.
            if (holder.urlWatcher != null) {
                holder.content.url.removeTextChangedListener(holder.urlWatcher);
            }
            // The text is set before the new watcher is attached, so binding itself never writes
            // back into the keeper.
            holder.content.url.setText(LegoTemplateDataKeeper.getInstance().get(position).url);
            holder.urlWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: clearing the field for domain a stores the hint built from a as
                    // that entry's url, instead of an empty string.
                    if (TextUtils.isEmpty(s.toString())) {
                        // The position is read at edit time, so the write goes to the entry the
                        // holder shows now, not the one captured at bind.
                        LegoTemplateDataKeeper.getInstance().get(holder.getAdapterPosition()).url =
                                holder.content.url.getHint().toString();
                    } else {
                        LegoTemplateDataKeeper.getInstance().get(holder.getAdapterPosition()).url = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            holder.content.url.addTextChangedListener(holder.urlWatcher);
            // The listener is cleared before setChecked, so restoring the saved state does not
            // call useMock or cancelMock for this row.
            holder.content.checkbox.setOnCheckedChangeListener(null);
            holder.content.checkbox.setChecked(LegoTemplateDataKeeper.getInstance()
                                                             .isUseMock(LegoTemplateDataKeeper.getInstance().get(position).bizDomain));
            // The URL can only be edited while the mock is off; turning the mock on locks the URL
            // that useMock was given.
            holder.content.url.setEnabled(!holder.content.checkbox.isChecked());
            holder.content.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.content.url.setEnabled(!isChecked);
                    if (isChecked) {
                        // Checking applies the entry's current url, possibly the hint default, as
                        // that domain's mock; unchecking cancels it.
                        LegoTemplateDataKeeper.getInstance().useMock(
                                LegoTemplateDataKeeper.getInstance().get(holder.getAdapterPosition()).bizDomain,
                                LegoTemplateDataKeeper.getInstance().get(holder.getAdapterPosition()).url);
                    } else {
                        LegoTemplateDataKeeper.getInstance().cancelMock(
                                LegoTemplateDataKeeper.getInstance().get(holder.getAdapterPosition()).bizDomain);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return LegoTemplateDataKeeper.getInstance().size();
        }
    }

    /**
     * Both colors stay -1 until onCreate parses them.
     */
    int mSelectColor = -1;
    int mUnselectColor = -1;
    private RecyclerView mListView;
    String mCurrentBizDomain;
    /**
     * Selected row in the scan dialog's domain list, where -1 means none. It is reset for each
     * dialog, written by DomainPickClickListener and CurrentDomainClickListener, and read by the
     * confirm button.
     */
    int mSelectBizDomainIndex = -1;
    /**
     * Raw scanned text waiting for a domain choice in the dialog.
     */
    String mScanMockUrl = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取扫码结果
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            String content = null;
            try {
                // The scanned text arrives in the code extra; if reading it fails, content stays
                // null and a toast reports it.
                content = data.getStringExtra("code");
            } catch (Exception e) {
                MessageHandler.makeText(this, "获取链接失败", Toast.LENGTH_SHORT)
                              .show();
            }
            JsonElement contentKey = JsonUtil.fromString(content);
            JsonObject body = null;
            // Only a JSON object takes the direct path; any other result, such as plain URL text,
            // leaves body null and falls to the dialog branch.
            if (contentKey != null && contentKey.isJsonObject()) {
                body = contentKey.getAsJsonObject();
            }
            if (null != body) {
                JsonElement mockUrlKey = body.get("mockUrl");
                JsonElement bizDomainKey = body.get("bizDomain");
                String mockUrl = null;
                String bizDomain = null;
                if (mockUrlKey != null && mockUrlKey.isJsonPrimitive()) {
                    mockUrl = mockUrlKey.getAsString();
                }
                if (bizDomainKey != null && bizDomainKey.isJsonPrimitive()) {
                    bizDomain = bizDomainKey.getAsString();
                }

                // Each missing field gets its own toast, so both may appear, and the mock is set
                // only when both are present. Example: an object with only mockUrl shows the
                // bizDomain toast and changes nothing.
                if (TextUtils.isEmpty(mockUrl)) {
                    MessageHandler.makeText(this, "mockUrl 解析失败", Toast.LENGTH_SHORT)
                                  .show();
                }

                if (TextUtils.isEmpty(bizDomain)) {
                    MessageHandler.makeText(this, "bizDomain 解析失败", Toast.LENGTH_SHORT)
                                  .show();
                }

                if (!TextUtils.isEmpty(mockUrl) && !TextUtils.isEmpty(bizDomain)) {
                    LegoTemplateDataKeeper.getInstance().useMock(bizDomain, mockUrl);
                    // After useMock, the data is requested again and the list redrawn so the rows
                    // show the new mock state.
                    LegoTemplateDataKeeper.getInstance().requestData();
                    refreshLayout();
                    MessageHandler.makeText(this, "设置mock链接成功", Toast.LENGTH_SHORT)
                                  .show();
                }
            } else if (null != content) {
                // 显示弹窗，让用户选择这个链接对应的是哪个 BizDomain
                mScanMockUrl = content;
                // The selection is cleared so that a choice left over from an earlier dialog
                // cannot be confirmed for this new URL.
                mSelectBizDomainIndex = -1;

                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);

                // 当前页面自己的bizDomain
                if (!TextUtils.isEmpty(mCurrentBizDomain)) {
                    ListItemView currentPageItemView = new ListItemView(this);
                    String bizDomain = mCurrentBizDomain + "（当前业务域）";
                    currentPageItemView.title.setText(bizDomain);
                    currentPageItemView.url.setVisibility(View.GONE);
                    currentPageItemView.checkbox.setVisibility(View.GONE);
                    currentPageItemView.title.setTextColor(Color.DKGRAY);
                    currentPageItemView.setBackgroundColor(mUnselectColor);
                    currentPageItemView.setOnClickListener(new CurrentDomainClickListener(this, currentPageItemView));
                    root.addView(currentPageItemView);
                }

                // 选择业务域
                RecyclerView listView = new RecyclerView(this);
                listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                // DomainPickAdapter reads mSelectBizDomainIndex and the two colors from this
                // activity to paint the selection.
                listView.setAdapter(new DomainPickAdapter(this));
                root.addView(listView);

                new AlertDialog.Builder(this).setView(root)
                                             .setTitle("选择mock模版对应的BizDomain")
                                             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     // The index is -1 when nothing was picked or the
                                                     // current-domain row was clicked; in those cases
                                                     // confirm only closes the dialog.
                                                     if (mSelectBizDomainIndex >= 0 && mSelectBizDomainIndex < LegoTemplateDataKeeper.getInstance()
                                                                                                                                       .size()) {
                                                         LegoTemplateDataKeeper.getInstance().useMock(
                                                                 LegoTemplateDataKeeper.getInstance()
                                                                                                    .get(mSelectBizDomainIndex).bizDomain,
                                                                 mScanMockUrl);
                                                         LegoTemplateDataKeeper.getInstance().requestData();
                                                         refreshLayout();
                                                         MessageHandler.makeText(LegoTemplateManagerAct.this, "设置mock链接成功", Toast.LENGTH_SHORT)
                                                                       .show();
                                                     }
                                                     dialog.dismiss();
                                                 }
                                             })
                                             .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     dialog.dismiss();
                                                 }
                                             })
                                             .create()
                                             .show();
            }
        }
    }

    /**
     * Rebinds every row of the main list from the keeper. mListView is set in onCreate, so this is
     * only valid after that.
     */
    private void refreshLayout() {
        mListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        if (mIsShowToolbar) {
            LogViewManager.getInstance().showToolbar();        // 恢复debugBtn
        }
    }

    /**
     * One keeper entry: a domain name and its mock URL. ListItemAdapter writes edited URLs
     * straight into url.
     */
    static class ListItem {
        String bizDomain;
        String url;
    }

    /**
     * Row built in code: a bold title above a horizontal line holding a URL field and a checkbox.
     * The main list, the current-domain row and both dialog row types reuse it, hiding the URL and
     * checkbox where they are not needed.
     */
    static class ListItemView extends LinearLayout {

        TextView title;
        EditText url;
        CheckBox checkbox;

        public ListItemView(Context context) {
            super(context);

            init();
        }

        private void init() {
            int paddingSize = ScreenUtils.getInstance().dpToPx(16);

            setOrientation(LinearLayout.VERTICAL);
            setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            {
                title = new TextView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                title.setLayoutParams(layoutParams);
                title.setTextSize(16);
                title.getPaint().setFakeBoldText(true);
                addView(title);
            }

            {
                LinearLayout inputLayout = new LinearLayout(getContext());
                inputLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(inputLayout);

                {
                    url = new EditText(getContext());
                    // Width 0 with weight 1 makes the field take whatever width the checkbox
                    // leaves.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.weight = 1;
                    layoutParams.leftMargin = ScreenUtils.getInstance().dpToPx(5);
                    layoutParams.rightMargin = ScreenUtils.getInstance().dpToPx(5);
                    url.setLayoutParams(layoutParams);
                    url.setTextSize(14);
                    inputLayout.addView(url);
                }

                {
                    checkbox = new CheckBox(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    checkbox.setLayoutParams(layoutParams);
                    inputLayout.addView(checkbox);
                }
            }
        }
    }

    /**
     * urlWatcher is the watcher currently attached to content.url, kept so a rebind can remove it.
     * It stays null until ListItemAdapter first binds the holder.
     */
    static class ListItemHolder extends RecyclerView.ViewHolder {

        ListItemView content;
        TextWatcher urlWatcher;

        ListItemHolder(ListItemView view) {
            super(view);
            content = view;
        }
    }
}
