/*
 * Shows a list of order types fetched in the background and sends a tap on a type either to
 * OrderDetailEditActivity or to VersionChecker.checkOrderType. There are two ways in. The plain
 * start passes no extras. The for-result start passes a clip id and a tag id. Whether a clip id is
 * present decides which editor start overload a tap uses. Only editors launched with
 * REQUEST_CREATE_ORDER can close this screen: when one returns RESULT_OK, this activity passes
 * RESULT_OK back to its own caller and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OrderPublishActivity extends FrameActivity {

    /**
     * Intent extra keys, shared by the start methods that write the extras and by onCreate and the
     * row click handler that read them back.
     */
    static final String OrderTagId = "orderTagId";
    static final String OrderClipId = "orderClipId";

    String orderClipId;
    String orderTagId;

    /**
     * Request code given to the editor only when a clip id is present; onActivityResult reacts to
     * this code and no other.
     */
    static final int REQUEST_CREATE_ORDER = 1;

    /**
     * Launches with no extras, so orderClipId stays null and every tap takes the no-clip branch in
     * the row click handler.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderPublishActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null tag id is stored as "", so the tag extra read later in the click handler is "" rather
     * than null for callers of this overload.
     */
    public static void start(Activity activity, String orderClipId, String orderTagId, int requestCode) {
        Intent intent = new Intent(activity, OrderPublishActivity.class);
        intent.putExtra(OrderClipId, orderClipId);
        intent.putExtra(OrderTagId, orderTagId == null ? "" : orderTagId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ===============================================================
     * HEADER
     * ===============================================================
     */
    public void btnActionHeaderLeft(View v) {
        // Closes without calling setResult, so a caller that used the for-result start gets
        // Android's default RESULT_CANCELED.
        finish();
    }

    /**
     * ===============================================================
     * Entry && Exit
     * ===============================================================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_order);

        super.initSlidingMenu(false);

        // Read once here; the row click listeners read this field later, when a type is tapped.
        orderClipId = getIntent().getStringExtra(OrderClipId);

        /**
         * 获取分类数据
         */
        final ListView listView = (ListView) findViewById(R.id.list_type);
        // Starts with an empty list, so the ListView shows no rows until handle() swaps in the
        // fetched types through setList.
        final OrderTypeAdapter adapter =
                new OrderTypeAdapter(new ArrayList(0), getLayoutInflater(), getActivity());
        listView.setAdapter(adapter);
        // getTypes calls onBegin, which shows the header progress indicator, and later handle,
        // which hides it in every outcome.
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
        orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {

            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderTypeMetas typeMetas) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (ex != null) {
                    notice("获取分类失败" + ":" + ex.getMessage());
                    return;
                }
                // A null or empty reply counts as a failure; the adapter keeps its empty list, so
                // the screen shows only the notice.
                if (typeMetas == null || typeMetas.size() == 0) {
                    notice("获取分类失败");
                    return;
                }
                adapter.setList(typeMetas.getItems());
            }
        });

    }

    /**
     * ===============================================================
     * ActivityResult
     * ===============================================================
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or result is ignored and the screen stays open for another
        // choice.
        if (requestCode == REQUEST_CREATE_ORDER && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Uses a raw List whose items getView casts to OrderTypeMeta, so setList must only receive
     * OrderTypeMeta elements.
     */
    class OrderTypeAdapter extends BaseAdapter {

        private List typeList;
        private LayoutInflater layoutInflater;
        private Activity context;

        /**
         * Keeps the given list by reference and refreshes the ListView.
         */
        public void setList(List list) {
            typeList = list;
            notifyDataSetChanged();
        }

        public OrderTypeAdapter(List typeList, LayoutInflater layoutInflater, Activity context) {
            this.typeList = typeList;
            this.layoutInflater = layoutInflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderTypeMeta orderTypeMeta = (OrderTypeMeta) getItem(position);

            // Runs before the reuse check, so it receives the recycled row or null when there is
            // none.
            ImageWorker.recycleImageViewChilds(convertView);
            // A row with no ViewHolder tag is treated like a missing row and inflated fresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(orderTypeMeta);
            return convertView;
        }

        private View createView() {
            View convertView = layoutInflater.inflate(R.layout.link_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            View view;
            TextView text_type_name;

            public ViewHolder(View view) {
                this.view = view;
                text_type_name = (TextView) view.findViewById(R.id.text_type_name);
            }

            /**
             * Rebinds the click listener on every call, replacing the one from the row's previous
             * item, so a recycled row always acts on the type it now shows.
             */
            public void setData(final OrderTypeMeta orderTypeMeta) {
                text_type_name.setText(orderTypeMeta.getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a clip id, ids "1" and "2" open the editor with the clip id, this
                        // activity's tag extra and REQUEST_CREATE_ORDER, so a successful edit
                        // closes this screen.
                        if (StringUtils.isNotBlank(orderClipId)) {
                            if (orderTypeMeta.getId().equals("1")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), orderClipId, getIntent().getStringExtra(OrderTagId), REQUEST_CREATE_ORDER);
                            } else if (orderTypeMeta.getId().equals("2")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), orderClipId, getIntent().getStringExtra(OrderTagId), REQUEST_CREATE_ORDER);
                            } else {
                                // Any other type id is handed to VersionChecker.checkOrderType
                                // instead of opening an editor.
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }
                        } else {
                            // Without a clip id, the editor gets request code 0 rather than
                            // REQUEST_CREATE_ORDER, so no result from it can match the check in
                            // onActivityResult.
                            if (orderTypeMeta.getId().equals("1")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
                            } else if (orderTypeMeta.getId().equals("2")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
                            } else {
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }
                        }
                    }
                });
            }
        }

    }
}
