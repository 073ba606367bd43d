/*
 * Builds the intents for the order preview screens and provides the getters that read their extras
 * back, all through the key constants below. The list preview and the place preview carry only ids
 * or a serialized item meta and set HasExtra to false. The two long start overloads copy a full
 * order description through setIntentBase and set HasExtra to true. Lists of image drafts,
 * products and the item meta travel as JSON strings that the matching getters parse or return raw,
 * while the single image draft is read back as a Serializable. buildIntentForResult and its two
 * getters carry an item's like state back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivityFactory {

	/**
	 * Each key is written by a builder and read by a getter; both sides must use the same
	 * constant.
	 */
	static final String OrderTypeId = "orderTypeId";
	static final String OrderTypeName = "orderTypeName";
	static final String OrderItemId = "orderItemId";
	static final String OrderTitle = "orderTitle";
	static final String OrderMemo = "orderMemo";
	static final String OwnerName = "ownerName";
	static final String OwnerPhone = "ownerPhone";
	static final String OwnerAddress = "ownerAddress";
	static final String OwnerMemo = "ownerMemo";
	static final String ImageId = "ImageId";
	static final String ImageDraft = "ImageDraft";
	static final String ExtraImageDraft = "ExtraImageDraft";
	static final String TagId = "TagId";
	static final String ClipId = "ClipId";
	static final String HasExtra = "HasExtra";
	static final String CreateTime = "CreateTime";
	static final String CanMessage = "canMessage";
	static final String OrderItemMeta = "orderItemMeta";
	static final String IsFromLikeList = "isFromLikeList";
	static final String SelectedFields = "selectedFields";
	static final String IsLiked = "isLiked";
	static final String Products = "Products";
	static final String OpenTime = "openTime";
	static final String CloseTime = "closeTime";
	static final String Lng = "lng";
	static final String Lat = "lat";

	// 针对列表中的分享信息
	public static void startForList(Activity activity, String orderTypeId,
			String orderTypeName, String orderItemId, int requestCode) {
		Intent intent = new Intent(activity, OrderListPreviewActivity.class);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(OrderTypeName, orderTypeName);
		intent.putExtra(OrderItemId, orderItemId);
		// HasExtra false marks an intent that carries ids only, not the full field set that
		// setIntentBase writes.
		intent.putExtra(HasExtra, false);

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	public static void start(Activity activity, OrderItemMeta orderItem) {
		// If the item meta cannot be serialized, buildIntent has already shown a notice and
		// nothing is started; the caller gets no signal.
		Intent intent = buildIntent(activity, orderItem, false);
		if (intent != null) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		}
	}

	// 点赞的分享进去处理
	public static void startForLiked(Activity activity,
			OrderItemMeta orderItem, int requestCode) {
		// Same as start but with isFromLikeList true and a result expected under requestCode.
		Intent intent = buildIntent(activity, orderItem, true);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		}
	}

	// 点赞针对返回数据，是否取消点赞
	public static Intent buildIntentForResult(String orderItemId, Boolean isLiked) {
		// The intent names no component, so it can only serve as result data;
		// getOrderItemIdForResult and getIsLikedForResult read it back.
		Intent intent = new Intent();
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(IsLiked, isLiked);
		intent.putExtra(HasExtra, false);
		return intent;
	}

	public static String getOrderItemIdForResult(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}

	public static boolean getIsLikedForResult(Intent intent) {
		// A missing flag reads as liked (true).
		return intent.getBooleanExtra(IsLiked, true);
	}

	public static Intent buildIntent(Context context, String orderTitle,
			String orderItemId, String orderTypeId) {
		// Shortcut with isFromLikeList false; ArticleActivityFactory uses it for sell items.
		return buildIntent(context, orderTitle, orderItemId, orderTypeId, false);
	}

	/**
	 * Only order types "1" and "2" pick a screen; any other type has none and gives null.
	 */
	public static Intent buildIntent(Context context, String orderTitle,
			String orderItemId, String orderTypeId, Boolean isFromLikeList) {
		Class<?> activity = null;
		if (StringUtils.equals(orderTypeId, "1") || StringUtils.equals(orderTypeId, "2")) {
			activity = OrderPlacePreviewActivity.class;
		}
		if (activity == null)
			return null;
		// Types "1" and "2" both open the same place preview screen.
		Intent intent = new Intent(context, activity);
		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(IsFromLikeList, isFromLikeList);
		intent.putExtra(HasExtra, false);
		return intent;
	}

	/**
	 * Always targets the place preview, whatever the item's type. If JsonWriter throws, it shows
	 * the shop_json_failed notice and returns null, so callers must check for null.
	 */
	public static Intent buildIntent(Context context, OrderItemMeta orderItemMeta, Boolean isFromLikeList) {
		Class<?> activity = OrderPlacePreviewActivity.class;
		Intent intent = new Intent(context, activity);
		String strOrderItemMeta = null;
		try {
			strOrderItemMeta = JsonWriter.writeValue(orderItemMeta);
			// The meta goes out as a JSON string; getOrderItemMeta returns it unparsed.
			intent.putExtra(OrderItemMeta, strOrderItemMeta);
		} catch (Exception e) {
			Notice.notice(context, R.string.shop_json_failed);
			return null;
		}

		intent.putExtra(IsFromLikeList, isFromLikeList);
		intent.putExtra(HasExtra, false);
		return intent;
	}

	public static boolean start(Activity activity, String orderItemId,
			String orderTypeId, String orderTypeName, String orderTitle,
			String orderMemo, String ownerName, String ownerPhone,
			String ownerAddress, String ownerMemo,
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft,
			List<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, long createTime,
			String openTime, String closeTime, boolean canMessage, String lat, String lng, int requestCode) {
		Intent intent = new Intent(activity, OrderPreviewActivity.class);
		// setIntentBase takes createTime before clipId and tagId, unlike this signature. clipId
		// and tagId are both Strings, so swapping them would still compile.
		setIntentBase(intent, orderItemId, orderTypeId, orderTypeName,
				orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress,
				ownerMemo, selectedFields, imageDraft, extraImageDrafts, createTime, clipId,
				tagId, openTime, closeTime, canMessage, lat, lng);
		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean start(Activity activity, String orderItemId,
			String orderTypeId, String orderTypeName, String orderTitle,
			String orderMemo, String ownerName, String ownerPhone,
			String ownerAddress, String ownerMemo,
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft,
			List<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, long createTime,
			List<OrderProductMeta> products, String openTime, String closeTime, boolean canMessage,
			String lat, String lng, int requestCode) {
		// Same base fields as the overload above, but for the product preview screen.
		Intent intent = new Intent(activity, OrderProductPreviewActivity.class);
		setIntentBase(intent, orderItemId, orderTypeId, orderTypeName,
				orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress,
				ownerMemo, selectedFields, imageDraft, extraImageDrafts, createTime, clipId,
				tagId, openTime, closeTime, canMessage, lat, lng);
		// Products are written only when the list is non-empty. A serialization failure is
		// swallowed and the extra is left out, so hasProducts reports false on the receiving side.
		if (products != null && products.size() > 0) {
			try {
				String orderProducts = JsonWriter.writeValue(products);
				intent.putExtra(Products, orderProducts);
			} catch (Exception e) {
			}
		}

		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean hasImageId(Intent intent) {
		return intent.hasExtra(ImageId);
	}

	public static String getImageId(Intent intent) {
		return intent.getStringExtra(ImageId);
	}

	public static boolean hasImageDraft(Intent intent) {
		return intent.hasExtra(ImageDraft);
	}

	public static boolean hasExtraImageDraft(Intent intent) {
		return intent.hasExtra(ExtraImageDraft);
	}

	/**
	 * Any exception while reading or parsing gives an empty list, not null.
	 */
	public static List<ImageDraftImpl> getExtraImageDraft(Intent intent) {
		List<ImageDraftImpl> list = null;
		try {
			String content = intent.getStringExtra(ExtraImageDraft);
			list = JsonParser.getArrayEx(content, ImageDraftImpl.class);
		} catch (Exception e) {
			list = new ArrayList<>(0);
		}
		return list;
	}

	public static boolean hasProducts(Intent intent) {
		return intent.hasExtra(Products);
	}

	/**
	 * Unlike getExtraImageDraft, a parse failure returns null here, so callers need a null check
	 * or hasProducts.
	 */
	public static List<OrderProductMeta> getProducts(Intent intent) {
		List<OrderProductMeta> list = null;
		try {
			String content = intent.getStringExtra(Products);
			list = JsonParser.getArrayEx(content, OrderProductMeta.class);
		} catch (Exception e) {
		}
		return list;
	}

	public static ImageDraftImpl getImageDraft(Intent intent) {
		// Reads the draft that setIntentBase stored; when the extra is missing,
		// getSerializableExtra returns null.
		return (ImageDraftImpl) intent.getSerializableExtra(ImageDraft);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(ClipId);
	}

	public static String getTagId(Intent intent) {
		return intent.getStringExtra(TagId);
	}

	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}

	public static String getOrderTypeId(Intent intent) {
		return intent.getStringExtra(OrderTypeId);
	}

	public static Boolean getIsFromLikeList(Intent intent) {
		// A missing flag reads as false, the same value the ids-only builders write by default.
		return intent.getBooleanExtra(IsFromLikeList, false);
	}

	public static String getOrderItemMeta(Intent intent) {
		return intent.getStringExtra(OrderItemMeta);
	}

	public static String getOrderTypeName(Intent intent) {
		return intent.getStringExtra(OrderTypeName);
	}

	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(OrderTitle);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(OrderMemo);
	}

	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(OwnerName);
	}

	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(OwnerPhone);
	}

	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(OwnerAddress);
	}

	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(OwnerMemo);
	}

	public static String getOpenTime(Intent intent) {
		return intent.getStringExtra(OpenTime);
	}

	public static String getCloseTime(Intent intent) {
		return intent.getStringExtra(CloseTime);
	}

	public static long getCreateTime(Intent intent) {
		// A missing create time reads as -1.
		return intent.getLongExtra(CreateTime, -1);
	}

	public static boolean getCanMessage(Intent intent) {
		// A missing canMessage reads as true.
		return intent.getBooleanExtra(CanMessage, true);
	}

	public static String getLat(Intent intent) {
		return intent.getStringExtra(Lat);
	}

	public static String getLng(Intent intent) {
		return intent.getStringExtra(Lng);
	}

	public static ArrayList<String> getSelectedFields(Intent intent) {
		// Written with putStringArrayListExtra in setIntentBase, so it must be read with this
		// matching typed getter.
		return intent.getStringArrayListExtra(SelectedFields);
	}

	/**
	 * Writes the common field set for both long start overloads; HasExtra true marks intents that
	 * carry it.
	 */
	private static void setIntentBase(Intent intent, String orderItemId,
			String orderTypeId, String orderTypeName, String orderTitle,
			String orderMemo, String ownerName, String ownerPhone,
			String ownerAddress, String ownerMemo,
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft,
			List<ImageDraftImpl> extraImageDrafts, long createTime,
			String clipId, String tagId, String openTime, String closeTime,
			boolean canMessage, String lat, String lng) {
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(HasExtra, true);
		intent.putExtra(OrderTypeName, orderTypeName);

		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderMemo, orderMemo);
		intent.putExtra(OwnerName, ownerName);
		intent.putExtra(OwnerPhone, ownerPhone);
		intent.putExtra(OwnerAddress, ownerAddress);
		intent.putExtra(OwnerMemo, ownerMemo);
		intent.putStringArrayListExtra(SelectedFields, selectedFields);

		intent.putExtra(ImageDraft, imageDraft);

		// Extra drafts are written as JSON only when the list is non-empty; if serialization
		// throws, the extra is left out and hasExtraImageDraft reports false.
		if (extraImageDrafts != null && extraImageDrafts.size() > 0) {
			try {
				String content = JsonWriter.writeValue(extraImageDrafts);
				intent.putExtra(ExtraImageDraft, content);
			} catch (Exception e) {
			}
		}
		intent.putExtra(ClipId, clipId);
		intent.putExtra(TagId, tagId);
		intent.putExtra(CreateTime, createTime);
		intent.putExtra(OpenTime, openTime);
		intent.putExtra(CloseTime, closeTime);
		intent.putExtra(CanMessage, canMessage);
		intent.putExtra(Lat, lat);
		intent.putExtra(Lng, lng);
	}

}
