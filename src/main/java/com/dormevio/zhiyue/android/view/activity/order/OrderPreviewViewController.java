/*
 * Fills the order_preview_body view for a shop item and wires its actions. The constructor flags
 * decide which parts appear. getBody inflates the body into lay_preview_content on first use and
 * reuses it after that, so calling initView again refreshes the same view. initView must run
 * first, since the getters and onActivityResult read the shopInfo, fields, inputs and productView
 * it sets; initLike is a separate step for the like button. Login-gated taps start
 * UserLoginActivity with the caller's request codes, and onActivityResult resumes the chat or like
 * once the host passes the result on.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 订单预览的主体 (the body of order_preview): shop header, owner contact, pictures, the customer
 * fields (inputs for a customer), the products (with a cart), like, chat and call.
 */
public class OrderPreviewViewController {

	private static final String TAG = "OrderPreviewViewController";
	/**
	 * The only resultCode onActivityResult treats as a successful login.
	 */
	static final int LOGIN_OK = 1;

	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Chooses the buy label over the consult label on the buy button.
	 */
	final boolean shopping;
	/**
	 * Hides the call button.
	 */
	final boolean ownerPreview;
	/**
	 * Shows the buy button and allows customer inputs.
	 */
	final boolean customerFields;
	final boolean like;
	final boolean chat;
	/**
	 * Adds -/+ counters to the products and makes the fields display only.
	 */
	final boolean cart;
	/**
	 * Checked before the like codes in onActivityResult, so it should not equal either of them.
	 */
	final int reqLoginForChat;

	View body;
	OrderShopInfo shopInfo;
	List<OrderFieldMeta> fields;
	/**
	 * Customer inputs keyed by field name; filled only when initFields builds editable fields,
	 * otherwise empty.
	 */
	final TreeMap<String, EditText> inputs = new TreeMap<String, EditText>();
	OrderPreviewProductView productView;

	/**
	 * Boxed so null can mean initLike has not run; onActivityResult relies on that.
	 */
	Boolean isLiked;
	ProgressBar likeProgress;
	int reqLoginFav;
	int reqLoginUnfav;

	public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean editable,
			boolean shopping, boolean ownerPreview, boolean customerFields, boolean like, boolean chat, boolean cart,
			int reqLoginForChat) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.shopping = shopping;
		this.ownerPreview = ownerPreview;
		this.customerFields = customerFields;
		this.like = like;
		this.chat = chat;
		this.cart = cart;
		this.reqLoginForChat = reqLoginForChat;
	}

	private View getBody() {
		if (body == null) {
			LinearLayout content = (LinearLayout) activity.findViewById(R.id.lay_preview_content);
			// Inflated without attaching, then added by hand, and only once per controller.
			body = activity.getLayoutInflater().inflate(R.layout.order_preview_body, content, false);
			content.addView(body);
		}
		return body;
	}

	/** nothing to show yet (the item is loading) */
	public void initEmptyView() {
		// Hidden rather than removed, so a later initView shows the same body again.
		getBody().setVisibility(View.GONE);
	}

	public void initView(OrderShopInfo shopInfo, List<OrderFieldMeta> fields, Map<String, String> dataMap,
			List<OrderProductMeta> products) {
		this.shopInfo = shopInfo;
		this.fields = fields;
		View body = getBody();
		body.setVisibility(View.VISIBLE);

		((TextView) body.findViewById(R.id.text_preview_title)).setText(shopInfo.getTitle());
		TextView header = (TextView) activity.findViewById(R.id.text_header_title);
		// Only an empty header is filled, so a title the host screen already set is kept.
		if (header != null && header.getText().length() == 0) {
			header.setText(shopInfo.getTitle());
		}
		String clip = shopInfo.getClipName();
		if (StringUtils.isNotBlank(shopInfo.getTagName())) {
			clip = clip + " · " + shopInfo.getTagName();
		}
		setText(R.id.text_preview_clip, clip);
		// Update time wins over create time. If neither is above 0, the time view is left as it
		// was.
		if (shopInfo.getUpdateTime() > 0) {
			setText(R.id.text_preview_time, String.format(activity.getString(R.string.order_update_time),
					DateUtils.friendDate(shopInfo.getUpdateTime())));
		} else if (shopInfo.getCreateTime() > 0) {
			setText(R.id.text_preview_time, String.format(activity.getString(R.string.order_create_time),
					DateUtils.friendDate(shopInfo.getCreateTime())));
		}
		showImage(shopInfo.getIcon(), (ImageView) body.findViewById(R.id.image_preview_icon));

		setText(R.id.text_preview_memo, shopInfo.getMemo());
		// The hours line is shown when either end is set.
		if (StringUtils.isNotBlank(shopInfo.getOpenTime()) || StringUtils.isNotBlank(shopInfo.getCloseTime())) {
			setText(R.id.text_preview_hours, activity.getString(R.string.shop_hours) + ": " + shopInfo.getOpenTime()
					+ " - " + shopInfo.getCloseTime());
		}
		String owner = shopInfo.getOwnerName();
		if (StringUtils.isNotBlank(shopInfo.getOwnerNickName())) {
			owner = owner + " (" + shopInfo.getOwnerNickName() + ")";
		}
		setLabeled(R.id.text_preview_owner, R.string.order_owner_name, owner);
		setLabeled(R.id.text_preview_phone, R.string.order_owner_phone, shopInfo.getOwnerPhone());
		setLabeled(R.id.text_preview_address, R.string.order_owner_address, shopInfo.getOwnerAddress());
		setLabeled(R.id.text_preview_owner_memo, R.string.order_owner_memo, shopInfo.getOwnerMemo());
		if (!StringUtils.isBlankLoc(shopInfo.getLat(), shopInfo.getLng())) {
			// Longitude comes first, then latitude.
			setLabeled(R.id.text_preview_location, R.string.shop_location, shopInfo.getLng() + ", " + shopInfo.getLat());
		} else {
			// Passing null hides the row.
			setText(R.id.text_preview_location, null);
		}

		initPics();
		initActions();
		initFields(dataMap);
		initProducts(products);

		View btnBuy = body.findViewById(R.id.btn_buy);
		if (customerFields) {
			btnBuy.setVisibility(View.VISIBLE);
			((TextView) btnBuy).setText(shopping ? R.string.order_buy : R.string.order_consult);
			// 购物: the footer's next button goes to the same buy step
			final View confirm = activity.findViewById(R.id.btn_confirm);
			// In cart mode, a confirm button in the host layout, if there is one, clicks the
			// body's buy button. Both buttons then run whatever handler the buy button has.
			if (cart && confirm != null) {
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBody().findViewById(R.id.btn_buy).performClick();
					}
				});
			}
		} else {
			btnBuy.setVisibility(View.GONE);
		}
	}

	private void setText(int id, String text) {
		TextView view = (TextView) getBody().findViewById(id);
		view.setText(text);
		// Blank text hides the view, so passing null removes a row.
		view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
	}

	private void setLabeled(int id, int label, String text) {
		// A blank value hides the row instead of showing a bare label.
		setText(id, StringUtils.isBlank(text) ? null : activity.getString(label) + ": " + text);
	}

	/** a local draft is decoded here, a remote one comes through the fetcher */
	private void showImage(ImageDraftImpl draft, ImageView view) {
		// With no draft or no path, the view keeps its current image.
		if (draft == null || StringUtils.isBlank(draft.getPath())) {
			return;
		}
		int size = activity.getResources().getDimensionPixelSize(R.dimen.order_image_size);
		if (draft.isLocal()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's dimensions, not its pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(draft.getPath(), options);
			// For a 1200×800 picture and size 200, min 800/200 = 4, so it decodes at a quarter.
			// The Math.max calls prevent dividing by zero and a sample size below 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(draft.getPath(), options);
			// If the file cannot be decoded, decodeFile returns null and the view is left
			// unchanged.
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		} else {
			imageFetcher.loadImage(draft.getPath(), size, size, view);
		}
	}

	private void initPics() {
		List<ImageDraftImpl> pics = shopInfo.getExtraImages();
		View scroll = getBody().findViewById(R.id.lay_preview_pics_scroll);
		LinearLayout holder = (LinearLayout) getBody().findViewById(R.id.lay_preview_pics);
		// Cleared on every call so a repeated initView does not duplicate thumbnails.
		holder.removeAllViews();
		if (pics == null || pics.isEmpty()) {
			scroll.setVisibility(View.GONE);
			return;
		}
		scroll.setVisibility(View.VISIBLE);
		int size = activity.getResources().getDimensionPixelSize(R.dimen.order_image_size);
		for (ImageDraftImpl pic : pics) {
			ImageView view = new ImageView(activity);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// The gap between thumbnails is a tenth of their size.
			lp.rightMargin = size / 10;
			holder.addView(view, lp);
			showImage(pic, view);
		}
	}

	private void initActions() {
		final String phone = shopInfo.getOwnerPhone();
		TextView btnCall = (TextView) getBody().findViewById(R.id.btn_preview_call);
		// the owner's own preview needs no call button
		if (!ownerPreview && StringUtils.isNotBlank(phone)) {
			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtils.callTelephone(activity, "tel:" + phone);
				}
			});
		} else {
			btnCall.setVisibility(View.GONE);
		}

		TextView btnChat = (TextView) getBody().findViewById(R.id.btn_chat);
		// Needs the chat flag, a shop that accepts messages, and a user id to chat with.
		if (chat && shopInfo.isCanMessage() && StringUtils.isNotBlank(shopInfo.getUserId())) {
			btnChat.setVisibility(View.VISIBLE);
			btnChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = getModel().getUser();
					// Anonymous users log in first, and onActivityResult resumes with
					// reqLoginForChat.
					if (user == null || user.isAnonymous()) {
						UserLoginActivity.startForResult(activity, reqLoginForChat);
					} else {
						startChatting();
					}
				}
			});
		} else {
			btnChat.setVisibility(View.GONE);
		}
	}

	private void startChatting() {
		// Chatting with oneself is refused, compared by user id.
		if (StringUtils.equals(getModel().getUserId(), shopInfo.getUserId())) {
			Notice.notice(activity, R.string.order_dont_chat_self);
			return;
		}
		// The nickname is preferred as the chat title, falling back to the owner name.
		String title = StringUtils.isNotBlank(shopInfo.getOwnerNickName()) ? shopInfo.getOwnerNickName() : shopInfo.getOwnerName();
		ChattingActivityFactory.startChatting(activity, title, shopInfo.getUserId(), ChattingTask.TaskType.USER.ordinal());
	}

	private void initFields(Map<String, String> dataMap) {
		LinearLayout holder = (LinearLayout) getBody().findViewById(R.id.lay_preview_fields);
		// keep the label, drop the old rows
		while (holder.getChildCount() > 1) {
			holder.removeViewAt(1);
		}
		inputs.clear();
		if (fields == null || fields.isEmpty()) {
			holder.setVisibility(View.GONE);
			return;
		}
		holder.setVisibility(View.VISIBLE);
		// 购物: the fields are filled on the confirm screen, with the cart
		boolean input = customerFields && !cart;
		for (OrderFieldMeta field : fields) {
			addField(activity, holder, field, input ? inputs : null);
			// A saved value appears under its label only in display mode, and only if dataMap has
			// a non-null entry for that name.
			if (!input && dataMap != null && dataMap.get(field.getName()) != null) {
				TextView value = new TextView(activity);
				value.setText(dataMap.get(field.getName()));
				holder.addView(value);
			}
		}
	}

	/** the field's label and, when inputs is given, an input for it kept there by name */
	static void addField(Activity activity, LinearLayout holder, OrderFieldMeta field, Map<String, EditText> inputs) {
		TextView label = new TextView(activity);
		String name = field.getName();
		// The required mark is added only when required is exactly 1.
		label.setText(field.getRequired() == 1 ? name + activity.getString(R.string.order_required_mark) : name);
		label.setTextColor(activity.getResources().getColor(R.color.order_text));
		// Padding values are raw pixels.
		label.setPadding(0, 12, 0, 4);
		holder.addView(label);
		if (inputs != null) {
			EditText input = new EditText(activity);
			input.setSingleLine(true);
			if (OrderFieldMeta.KIND_MOBILE.equals(field.getKind())) {
				input.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			holder.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Keyed by name, so two fields with the same name both show, but only the later input
			// stays in the map.
			inputs.put(name, input);
		}
	}

	private void initProducts(List<OrderProductMeta> products) {
		View holder = getBody().findViewById(R.id.lay_preview_products);
		if (products == null || products.isEmpty()) {
			holder.setVisibility(View.GONE);
			// Reset so getShopCartProductInfo returns an empty cart instead of the previous one.
			productView = null;
			return;
		}
		holder.setVisibility(View.VISIBLE);
		productView = new OrderPreviewProductView(activity, imageFetcher,
				(LinearLayout) getBody().findViewById(R.id.lay_preview_product_list),
				(TextView) getBody().findViewById(R.id.text_preview_total), products, cart);
	}

	public void recycleView() {
		ImageWorker.recycleImageViewChilds(body);
	}

	/** null until initLike ran */
	public Boolean getIsLiked() {
		return isLiked;
	}

	/** the like button: from the liked list the shop is liked, else not yet */
	public void initLike(Boolean isFromLikedList, ProgressBar progress, int reqLoginFav, int reqLoginUnfav) {
		this.likeProgress = progress;
		this.reqLoginFav = reqLoginFav;
		this.reqLoginUnfav = reqLoginUnfav;
		// Null counts as not liked.
		this.isLiked = isFromLikedList != null && isFromLikedList;
		TextView btnLike = (TextView) getBody().findViewById(R.id.btn_like);
		if (!like) {
			btnLike.setVisibility(View.GONE);
			return;
		}
		btnLike.setVisibility(View.VISIBLE);
		showLike();
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = getModel().getUser();
				if (user == null || user.isAnonymous()) {
					// The request code records which way the like should go once login succeeds.
					UserLoginActivity.startForResult(activity, isLiked ? OrderPreviewViewController.this.reqLoginUnfav
							: OrderPreviewViewController.this.reqLoginFav);
				} else {
					// isLiked changes only after the server confirms, in handle.
					changeLike(!isLiked);
				}
			}
		});
	}

	private void showLike() {
		((TextView) getBody().findViewById(R.id.btn_like)).setText(isLiked ? R.string.shop_liked : R.string.shop_like);
	}

	private void changeLike(final boolean toLike) {
		OrderAsyncTask.ActionCallback callback = new OrderAsyncTask.ActionCallback() {
			@Override
			public void onBegin() {
				// Disabled while the request runs, so a second tap cannot start another request.
				getBody().findViewById(R.id.btn_like).setEnabled(false);
				if (likeProgress != null) likeProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ActionMessage msg) {
				getBody().findViewById(R.id.btn_like).setEnabled(true);
				if (likeProgress != null) likeProgress.setVisibility(View.GONE);
				// On an exception, a missing message or a nonzero code, isLiked and the label stay
				// as they were.
				if (e != null || msg == null || msg.getCode() != 0) {
					Log.d(TAG, "like failed: " + e);
					Notice.notice(activity, toLike ? R.string.shop_like_failed : R.string.shop_undo_like_failed);
					return;
				}
				isLiked = toLike;
				showLike();
			}
		};
		if (toLike) {
			new OrderAsyncTask(getModel()).likeOrder(shopInfo.getItemId(), callback);
		} else {
			new OrderAsyncTask(getModel()).unlikeOrder(shopInfo.getItemId(), callback);
		}
	}

	/** login results: 1 = logged in, then the like or chat goes on */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Also ignores results that arrive before initView has set shopInfo.
		if (resultCode != LOGIN_OK || shopInfo == null) {
			return;
		}
		// Chat is checked first, then fav, then unfav.
		if (requestCode == reqLoginForChat) {
			startChatting();
		} else if (requestCode == reqLoginFav && isLiked != null) {
			changeLike(true);
		} else if (requestCode == reqLoginUnfav && isLiked != null) {
			changeLike(false);
		}
	}

	/** required fields still blank (of those asked for here) */
	public Set<String> getUnfinishedFields() {
		return unfinished(fields, inputs);
	}

	/** every filled mobile field holds an 11-digit mobile number */
	public boolean checkIsMobileNumber() {
		return mobileOk(fields, inputs);
	}

	/** field name → what the customer wrote (blank fields left out) */
	public TreeMap<String, String> getUserInput() {
		return userInput(inputs);
	}

	static Set<String> unfinished(List<OrderFieldMeta> fields, Map<String, EditText> inputs) {
		Set<String> unfinished = new HashSet<String>();
		if (fields != null) {
			for (OrderFieldMeta field : fields) {
				EditText input = inputs.get(field.getName());
				// Only fields with an input count. In display mode inputs is empty, so the set is
				// always empty.
				if (field.getRequired() == 1 && input != null && StringUtils.isBlank(input.getText().toString())) {
					unfinished.add(field.getName());
				}
			}
		}
		return unfinished;
	}

	static boolean mobileOk(List<OrderFieldMeta> fields, Map<String, EditText> inputs) {
		if (fields != null) {
			for (OrderFieldMeta field : fields) {
				EditText input = inputs.get(field.getName());
				if (OrderFieldMeta.KIND_MOBILE.equals(field.getKind()) && input != null) {
					String text = input.getText().toString().trim();
					// "12345678901" passes, while the ten-digit "1234567890" or a number not
					// starting with 1 fails. A blank field passes here, since emptiness is checked
					// by getUnfinishedFields.
					if (text.length() > 0 && !text.matches("1\\d{10}")) {
						return false;
					}
				}
			}
		}
		return true;
	}

	static TreeMap<String, String> userInput(Map<String, EditText> inputs) {
		TreeMap<String, String> input = new TreeMap<String, String>();
		for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
			// Trimmed, so whitespace-only input counts as blank and is left out.
			String text = entry.getValue().getText().toString().trim();
			if (text.length() > 0) {
				input.put(entry.getKey(), text);
			}
		}
		return input;
	}

	public TreeMap<String, OrderPreviewProductView.ShopCartItem> getShopCartProductInfo() {
		// With no products, a fresh empty map is returned, so callers never get null.
		return productView == null ? new TreeMap<String, OrderPreviewProductView.ShopCartItem>() : productView.getShopCart();
	}

	private ZhiyueModel getModel() {
		return ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
	}
}
