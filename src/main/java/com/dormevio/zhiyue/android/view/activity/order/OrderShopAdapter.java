/*
 * Binds shop entries (OrderItemMeta) to list rows and keeps only the entries that are non-null and
 * of a type OrderTypeMeta reports as supported. Each row shows the title, memo, opening hours and
 * call count, plus an icon that is loaded asynchronously and cropped. The call button asks for
 * confirmation, dials the number, reports the call and raises the shown count. In liked mode, each
 * row gets a swipe controller that reveals a delete button; delete sends an unlike request and
 * removes the row once it succeeds. In normal mode, tapping the icon or the info area opens a
 * preview instead. itemList is the single store that getView, the async callbacks, setList and
 * clear all read and change.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter {

    /**
     * Starts as an empty list and the constructor only appends to it, so getCount never sees null.
     */
    private List<OrderItemMeta> itemList = new ArrayList<OrderItemMeta>(0);
    private LayoutInflater layoutInflater;
    private Activity activity;
    private ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Optional indicator for the unlike request; it may be null and is checked before each use.
     */
    private ProgressBar progressBar;
    private boolean isLikedList;
    /**
     * Only stored and returned through isHasMore; the adapter itself does not use it for row count
     * or layout.
     */
    private boolean hasMore;
    /**
     * Passed to OrderPreviewActivityFactory.startForLiked when a liked row is tapped through the
     * swipe controller.
     */
    private int requestCodeForShowShop;
    private String orderTypeId;

    /**
     * Builds a new list instead of clearing the old one, so a list obtained earlier from getList
     * keeps its old contents.
     */
    public void setList(List<OrderItemMeta> list, boolean hasMore) {
        itemList = new ArrayList<OrderItemMeta>(0);
        addListData(list);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * The argument must be non-null, because an enhanced for loop over null throws
     * NullPointerException. For example, three entries where one is null and one has an
     * unsupported type add only one item.
     */
    private void addListData(List<OrderItemMeta> list) {
        for (OrderItemMeta itemMeta : list) {
            if (itemMeta != null && OrderTypeMeta.isSupportedType(itemMeta.getType())) {
                itemList.add(itemMeta);
            }
        }
    }

    /**
     * Empties the same list in place, so any reference returned by getList also becomes empty.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changes made through it change the rows shown.
     */
    public List<OrderItemMeta> getList() {
        return itemList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public OrderShopAdapter(List<OrderItemMeta> list, boolean isLikedList, boolean hasMore,
                            LayoutInflater layoutInflater, Activity activity, ZhiyueScopedImageFetcher imageFetcher,
                            ProgressBar progressBar, int requestCodeForShowShop) {
        addListData(list);
        this.hasMore = hasMore;
        this.layoutInflater = layoutInflater;
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.isLikedList = isLikedList;
        this.progressBar = progressBar;
        this.requestCodeForShowShop = requestCodeForShowShop;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; callers must read items through getList or itemList, not getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads itemList directly, so position must be below itemList.size().
        final OrderItemMeta orderItemMeta = itemList.get(position);
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView();
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.setData(orderItemMeta);

        // In liked mode, the touch controller and the delete listener are set again on every bind,
        // so a recycled row never acts on its previous item.
        if (isLikedList) {
            initTouchController(orderItemMeta, convertView);
            // Captured so the async callbacks can reach this row's delete button after getView has
            // returned.
            final View finalView = convertView;
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CuttDialog.createDeleteDialog(activity, layoutInflater, activity.getString(R.string.shop_liked_delete),
                            activity.getString(R.string.shop_liked_delete_confirm), new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only after the user confirms the dialog; the unlike
                                    // request is keyed by the item id.
                                    OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel());
                                    orderAsyncTask.unlikeOrder(orderItemMeta.getItemId(), new OrderAsyncTask.ActionCallback() {

                                        @Override
                                        public void onBegin() {
                                            // Disabling the button while the request runs stops
                                            // repeated taps from sending duplicate unlike requests
                                            // for the same row.
                                            finalView.findViewById(R.id.btn_delete).setClickable(false);
                                            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void handle(Exception ex, ActionMessage actionMessage) {
                                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                                            // Counts as a failure when there is an exception, a
                                            // null reply or a nonzero code; the button is
                                            // re-enabled so the user can retry.
                                            if (ex != null || actionMessage == null || actionMessage.getCode() != 0) {
                                                finalView.findViewById(R.id.btn_delete).setClickable(true);
                                                if (ex != null) {
                                                    Notice.notice(activity, activity.getString(R.string.shop_undo_like_failed) + ":" + ex.getMessage());
                                                } else {
                                                    Notice.notice(activity, R.string.shop_undo_like_failed);
                                                }
                                                return;
                                            }

                                            // List.remove(Object) removes the first element equal
                                            // to this item; later rows move up one position after
                                            // the refresh.
                                            itemList.remove(orderItemMeta);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                }
            });
        }
        return convertView;
    }

    private void initTouchController(final OrderItemMeta orderItemMeta, View convertView) {
        // A new controller is built on each bind from this row's delete button and move area. Its
        // click callback opens the liked preview with requestCodeForShowShop.
        final MoveShowViewAnimation slideController = new MoveShowViewAnimation(150,
                R.anim.move_left_75, R.anim.move_left_75_back,
                R.anim.scale_item_show, R.anim.scale_item_gone,
                convertView.findViewById(R.id.btn_delete), convertView.findViewById(R.id.move_area), new MoveShowViewAnimation.ClickCallback() {
            @Override
            public void onClick(View v) {
                OrderPreviewActivityFactory.startForLiked(activity, orderItemMeta, requestCodeForShowShop);
            }
        });

        // Looks the views up again from the touched row and lets the controller's return value
        // decide whether the touch is consumed.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Button btn_delete = (Button) v.findViewById(R.id.btn_delete);
                RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.move_area);
                return slideController.onTouch(v, motionEvent, btn_delete, layout);
            }
        });
    }

    private View createView() {
        // Inflated with no parent; the ViewHolder is stored as the tag that getView checks before
        // reusing a row.
        View convertView = layoutInflater.inflate(R.layout.shop_list_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches each child view once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    class ViewHolder {
        View view;
        ImageView image_shop_icon;
        ProgressBar shop_icon_progress_bar;
        View btn_call;
        TextView text_call_count;
        TextView text_shop_name;
        TextView text_shop_desc;
        TextView text_shop_hours_begin;
        TextView text_shop_hours_end;
        LinearLayout lay_shop_info;
        FrameLayout lay_shop_icon;

        public ViewHolder(View view) {
            this.view = view;
            image_shop_icon = (ImageView) view.findViewById(R.id.image_shop_icon);
            shop_icon_progress_bar = (ProgressBar) view.findViewById(R.id.shop_icon_progress_bar);
            btn_call = view.findViewById(R.id.btn_call);
            text_call_count = (TextView) view.findViewById(R.id.text_callcount);
            text_shop_name = (TextView) view.findViewById(R.id.text_shop_name);
            text_shop_desc = (TextView) view.findViewById(R.id.text_shop_desc);
            text_shop_hours_begin = (TextView) view.findViewById(R.id.text_shop_hours_begin);
            text_shop_hours_end = (TextView) view.findViewById(R.id.text_shop_hours_end);
            lay_shop_info = (LinearLayout) view.findViewById(R.id.lay_shop_info);
            lay_shop_icon = (FrameLayout) view.findViewById(R.id.lay_shop_icon);
        }

        public void setData(final OrderItemMeta orderItemMeta) {
            // A null item leaves the row showing whatever it was last bound to.
            if (orderItemMeta == null) return;

            text_shop_name.setText(orderItemMeta.getTitle());
            text_shop_desc.setText(orderItemMeta.getMemo());
            text_shop_hours_begin.setText(orderItemMeta.getOpenTime());
            text_shop_hours_end.setText(orderItemMeta.getCloseTime());


             /* 设置商户被致电次数 */
            if (orderItemMeta.getTimes() > 0) {
                text_call_count.setVisibility(View.VISIBLE);
                text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
            } else {
                text_call_count.setVisibility(View.GONE);
            }

            // Liked rows get no listeners here; their preview is opened only through the swipe
            // controller's click callback.
            if (!isLikedList) {
                lay_shop_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });
                lay_shop_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });
            }

            /* 设置商户电话号码点击致电事件 */
            if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setClickable(true);
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.called_action_title),
                                String.format(activity.getString(R.string.called_action_content), orderItemMeta.getOwnerTel()),
                                activity.getString(R.string.called_action),
                                new CuttDialog.ConfirmCallback() {
                                    @Override
                                    public void onClick(View v) {
                                        if (orderItemMeta == null) return;
                                        ViewUtils.callTelephone(activity, "tel:" + orderItemMeta.getOwnerTel());
                                        /* 致电事件 */
                                        if (!StringUtils.isBlank(orderItemMeta.getItemId())) {
                                            new UserClickCommiter(((ZhiyueApplication) activity.getApplication()).getZhiyueModel())
                                                    .commitShopTel(orderItemMeta.getOwnerTel(), orderItemMeta.getItemId(),
                                                            new UserClickCommiter.UserClickCommiterCallback() {
                                                                @Override
                                                                public void handle(Exception e, ActionMessage actionMessage) {
                                                                    if (e == null && actionMessage != null) {
                                                                        orderItemMeta.setTimes(orderItemMeta.getTimes() + 1);
                                                                        text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
                                                                    }
                                                                }
                                                            });
                                        }
                                    }
                                });
                    }
                });
            } else {
                btn_call.setVisibility(View.INVISIBLE);
            }

            /* 设置商户图片 */
            shop_icon_progress_bar.setVisibility(View.VISIBLE);
            ImageWorker.recycleImageViewChilds(image_shop_icon);
            image_shop_icon.setImageResource(R.drawable.default_avatar_v1);
            if (StringUtils.isNotBlank(orderItemMeta.getImageId())) {
                // The same dimension is used for width and height, so the icon is requested as a
                // square.
                int picHeight = ((ZhiyueApplication) activity.getApplication()).getSystemManager()
                        .getDimensionPixelSize(R.dimen.article_user_avatar_size);
                imageFetcher.loadImage(orderItemMeta.getImageId(), picHeight, picHeight, image_shop_icon, new ImageWorker.ImageQuery.Callback() {
                    @Override
                    public void handle(ImageWorker.ImageQuery query, Bitmap result) {
                        // A null bitmap leaves the placeholder and the progress indicator visible.
                        // When cropping succeeds, the original bitmap is recycled after the
                        // cropped copy is shown; when it fails, the original is shown as is.
                        if (result != null) {
                            Bitmap framedPhoto = ImageResizer.getCroppedBitmap(result);
                            if (framedPhoto != null) {
                                image_shop_icon.setImageBitmap(framedPhoto);
                                result.recycle();
                            } else {
                                image_shop_icon.setImageBitmap(result);
                            }
                            shop_icon_progress_bar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // With no image id, the default avatar stays and only the progress indicator is
                // hidden.
                shop_icon_progress_bar.setVisibility(View.GONE);
            }
        }
    }
}
