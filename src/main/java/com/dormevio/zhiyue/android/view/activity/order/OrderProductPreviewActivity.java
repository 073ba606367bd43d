/*
 * Previews a product-style order assembled from Intent extras, then publishes it as a new order or
 * saves changes to an existing one. onCreate pulls every value through
 * OrderPreviewActivityFactory, including an optional product list, and uses a blank order item id
 * to mean create. initActivityView asks for the order type's defaults. DefaultsCallback picks the
 * selected default fields, builds the shop info, renders it with the products through
 * OrderPreviewViewController, and then arms the confirm button. submit serializes the products
 * with OrderAsyncTask.productsToString and sends a create or update request, whose
 * UpdateOrderCallback finishes with RESULT_OK or offers a retry.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息填写 - 商品预览
 * 
 * 
 */
public class OrderProductPreviewActivity extends FrameActivity {
	Button btnConfirm;

	OrderAsyncTask orderAsyncTask;

	/**
	 * Selected field names from the Intent, matched by name against the type defaults.
	 */
	ArrayList<String> selectedFields;
	/**
	 * Filled only in DefaultsCallback; not shown in this preview but still sent with every submit.
	 */
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;
	/**
	 * Null unless the Intent carries products; the preview shows it and submit serializes it.
	 */
	List<OrderProductMeta> orderProductMetas;

	// 以下为订单的属性
	String orderItemId;
	String clipId;
	String orderTypeId;
	String orderTypeName;
	String orderTitle;
	/**
	 * Draft of the main image, null when the Intent has none.
	 */
	ImageDraftImpl imageDraft;
	/**
	 * Server image reference; it is "" rather than null when absent, since submit and the icon
	 * choice test it with blank checks.
	 */
	String imageId;
	String orderMemo;
	long createTime;
	/**
	 * -1 marks a new order; otherwise it holds the edit time.
	 */
	long updateTime;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	String openTime;
	String closeTime;
	String lat;
	String lng;
	boolean ownerCanMessage;
	/**
	 * Null unless extra image drafts were passed; sent unchanged in create and update.
	 */
	List<ImageDraftImpl> extraImageDrafts = null;

	OrderPreviewViewController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		// touch mode 0: only the margin opens the menu
		menu.setTouchModeAbove(0);

		Intent i = getIntent();

		orderItemId = OrderPreviewActivityFactory.getOrderItemId(i);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(i);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(i);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(i);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(i);
		ownerName = OrderPreviewActivityFactory.getOwnerName(i);
		// Display name comes from the current user in the app model, not from the Intent.
		ownerNickName = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser()
				.getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(i);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(i);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(i);
		openTime = OrderPreviewActivityFactory.getOpenTime(i);
		closeTime = OrderPreviewActivityFactory.getCloseTime(i);
		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(i);
		lat = OrderPreviewActivityFactory.getLat(i);
		lng = OrderPreviewActivityFactory.getLng(i);

		selectedFields = OrderPreviewActivityFactory.getSelectedFields(i);

		createTime = OrderPreviewActivityFactory.getCreateTime(i);
		// A blank id means creating: createTime becomes now, updateTime -1, and the button reads
		// publish. A non-blank id keeps the stored createTime, stamps updateTime with now and
		// shows save.
		if (StringUtils.isBlank(orderItemId)) {
			// 新建
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_confirm_publish);
		} else {
			// 编辑
			createTime = OrderPreviewActivityFactory.getCreateTime(i);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		if (OrderPreviewActivityFactory.hasImageDraft(i))
			imageDraft = OrderPreviewActivityFactory.getImageDraft(i);
		else
			imageDraft = null;
		// An id from the Intent is used directly. Without one, a draft that is not local lends its
		// path as the id, and a local draft or no draft gives "". E.g. a local draft gives imageId
		// "", so an edit submit uses the draft overload.
		if (OrderPreviewActivityFactory.hasImageId(i))
			imageId = OrderPreviewActivityFactory.getImageId(i);
		else {
			if (imageDraft != null && !imageDraft.isLocal())
				imageId = imageDraft.getPath();
			else
				imageId = "";
		}
		if (OrderPreviewActivityFactory.hasExtraImageDraft(i))
			extraImageDrafts = OrderPreviewActivityFactory.getExtraImageDraft(i);

		clipId = OrderPreviewActivityFactory.getClipId(i);

		// Products are optional; without them orderProductMetas stays null.
		if (OrderPreviewActivityFactory.hasProducts(i))
			orderProductMetas = OrderPreviewActivityFactory.getProducts(i);

		// Same controller as the plain preview, but with the second flag set and request code 0.
		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, true, true, false,
				false, false, false, 0);

		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);

		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

		// The whole preview and the confirm handler depend on this request; a blank type id skips
		// it.
		if (!StringUtils.isBlank(orderTypeId)) {
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
		}
	}

	private void submit() {
		// Create sends the draft, the serialized product list, and the tag id from the Intent.
		if (StringUtils.isBlank(orderItemId)) {
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
					ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					imageDraft, OrderAsyncTask.productsToString(orderProductMetas), clipId,
					OrderPreviewActivityFactory.getTagId(getIntent()), openTime, closeTime,
					ownerCanMessage, extraImageDrafts, lat, lng, new UpdateOrderCallback());
		} else {
			// For edits a non-blank imageId takes the id overload, otherwise the draft overload;
			// both pass "" for the tag slot.
			if (StringUtils.isNotBlank(imageId)) {
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId, imageId, OrderAsyncTask.productsToString(orderProductMetas),
						clipId, "", openTime, closeTime, ownerCanMessage, extraImageDrafts,
						lat, lng, new UpdateOrderCallback());
			} else {
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId, imageDraft,
						OrderAsyncTask.productsToString(orderProductMetas), clipId, "", openTime,
						closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
						new UpdateOrderCallback());
			}
		}
	}

	private void initActivityBtn() {

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * finish without setResult leaves RESULT_CANCELED for the caller.
	 */
	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Controller views are recycled after the base teardown.
		controller.recycleView();
	}

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {

		@Override
		public void handle(Exception e, final OrderDefaultsMeta orderDefaultsMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				// On failure only a notice appears; nothing is rendered and no click handler is
				// set.
				notice("获取订单默认字段失败:" + e.getMessage());
			} else {
				List<OrderFieldMeta> defaultFields = orderDefaultsMeta.getFields();
				// Matching keeps the defaults' order; with defaults [size, color] and selection
				// [color], only color is kept.
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta item = defaultFields.get(i);
					if (selectedFields.contains(item.getName())) {
						selectedOrderFieldMetas.add(item);
					}
				}

				String userId = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
				String clipName = ((ZhiyueApplication) getApplication()).getZhiyueModel()
						.getAppClips().getClipName(clipId);
				String tagName = ((ZhiyueApplication) getApplication()).getZhiyueModel()
						.getAppClips()
						.getTagName(clipId, OrderPreviewActivityFactory.getTagId(getIntent()));

				// Icon: the image id first (as a non-local draft), then the draft, else null.
				ImageDraftImpl icon = null;
				if (StringUtils.isNotBlank(imageId))
					icon = new ImageDraftImpl(imageId, false);
				else if (imageDraft != null)
					icon = imageDraft;

				OrderShopInfo shopInfo = new OrderShopInfo(null, orderTitle, orderMemo,
						createTime, updateTime, clipName, tagName, userId, ownerName, ownerNickName,
						ownerPhone, ownerAddress, ownerMemo, ownerCanMessage, icon, lat, lng,
						openTime, closeTime, extraImageDrafts);
				// Passes products instead of field metas, so the preview shows the product list.
				controller.initView(shopInfo, null, null, orderProductMetas);

				// The handler is attached only now, after the field metas are complete.
				initActivityBtn();
			}
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dialog retry calls submit again with unchanged fields and products.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail), getString(R.string.action_fail_retry),
				getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						submit();
					}
				});
	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Disabled until the request ends to block repeat submissions.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta meta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice(getString(R.string.action_fail) + ":" + e.getMessage());
				// Re-enabled before the retry dialog so the button works again even without using
				// the dialog.
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// Status 0 gives the creation notice; other statuses or a null meta give the
				// generic success notice.
				if (meta != null && meta.getStatus() == 0)
					notice(R.string.order_create_success);
				else
					notice(R.string.action_success);

				// Reports success to the caller before closing.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
