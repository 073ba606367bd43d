/*
 * Runs the order and shop server calls off the main thread, each on its own AsyncTask, so one
 * instance can serve several calls at once. Job is the shared skeleton: onBegin before, run() in
 * the background with any thrown exception kept in a field and a null result, and done() on the
 * main thread. Action and Item fix done() for ActionMessage and OrderItemMeta replies. Posting a
 * simple order uploads local images first, then sends one request with list values joined by
 * commas; shop lists page by the server's next offset, and loadMoreShops merges pages into a new
 * list.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单相关的后台调用. One instance serves several calls at once: each call runs its own task,
 * onBegin() before and handle(…) after, on the main thread; a null callback is accepted.
 */
public class OrderAsyncTask {

	private static final String TAG = "OrderAsyncTask";
	/**
	 * Page size for both shop loaders, sent as a string limit with each getShops call.
	 */
	static final int SHOP_PAGE_SIZE = 20;

	/** what every callback has: onBegin() before the call */
	public interface Callback {
		void onBegin();
	}

	public interface OrderItemCallback extends Callback {
		void handle(Exception e, OrderItemMeta meta);
	}

	public interface GetDefaultsCallback extends Callback {
		void handle(Exception e, OrderDefaultsMeta meta);
	}

	public interface ActionCallback extends Callback {
		void handle(Exception e, ActionMessage msg);
	}

	public interface GetTypesCallback extends Callback {
		void handle(Exception e, OrderTypeMetas metas);
	}

	public interface DefinedOrderListCallback extends Callback {
		void handle(Exception e, OrderItemMetas metas, int newCount, boolean hasMore);
	}

	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** one server call off the main thread; the callback (when there is one) hears of it */
	abstract static class Job<T, C extends Callback> extends AsyncTask<Void, Void, T> {
		/**
		 * May be null; onPreExecute and onPostExecute then skip it, while run() still executes.
		 */
		final C cb;
		/**
		 * Set on the background thread and read in onPostExecute; null unless run() threw.
		 */
		Exception exception;

		Job(C cb) {
			this.cb = cb;
		}

		abstract T run() throws Exception;

		/**
		 * Each subclass picks the handle overload for its callback type; this is called only when
		 * cb is non-null.
		 */
		abstract void done(C cb, Exception e, T result);

		@Override
		protected void onPreExecute() {
			if (cb != null) cb.onBegin();
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				Log.d(TAG, "order call failed: " + e);
				exception = e;
				// The callback then gets this exception with a null result.
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			if (cb != null) done(cb, exception, result);
		}
	}

	abstract static class Action extends Job<ActionMessage, ActionCallback> {
		Action(ActionCallback cb) {
			super(cb);
		}

		void done(ActionCallback cb, Exception e, ActionMessage result) {
			cb.handle(e, result);
		}
	}

	abstract static class Item extends Job<OrderItemMeta, OrderItemCallback> {
		Item(OrderItemCallback cb) {
			super(cb);
		}

		void done(OrderItemCallback cb, Exception e, OrderItemMeta result) {
			cb.handle(e, result);
		}
	}

	public void getTypes(GetTypesCallback cb) {
		new Job<OrderTypeMetas, GetTypesCallback>(cb) {
			OrderTypeMetas run() throws Exception {
				return zhiyueModel.getOrderTypes();
			}

			void done(GetTypesCallback cb, Exception e, OrderTypeMetas result) {
				cb.handle(e, result);
			}
		}.execute();
	}

	public void getDefaults(final String typeId, GetDefaultsCallback cb) {
		new Job<OrderDefaultsMeta, GetDefaultsCallback>(cb) {
			OrderDefaultsMeta run() throws Exception {
				return zhiyueModel.getOrderDefaults(typeId);
			}

			void done(GetDefaultsCallback cb, Exception e, OrderDefaultsMeta result) {
				cb.handle(e, result);
			}
		}.execute();
	}

	/** a null item without an error is a failure to the callers */
	public void getOrderInfo(final String itemId, OrderItemCallback cb) {
		new Item(cb) {
			OrderItemMeta run() throws Exception {
				return zhiyueModel.getOrderInfo(itemId);
			}
		}.execute();
	}

	/** the type picks the user's list that drops the item */
	public void removeOrderInfo(final String typeId, final String itemId, ActionCallback cb) {
		new Action(cb) {
			ActionMessage run() throws Exception {
				return zhiyueModel.removeOrderInfo(typeId, itemId);
			}
		}.execute();
	}

	public void unlikeOrder(final String itemId, ActionCallback cb) {
		new Action(cb) {
			ActionMessage run() throws Exception {
				return zhiyueModel.unlikeOrder(itemId);
			}
		}.execute();
	}

	public void likeOrder(final String itemId, ActionCallback cb) {
		new Action(cb) {
			ActionMessage run() throws Exception {
				return zhiyueModel.likeOrder(itemId);
			}
		}.execute();
	}

	/** status of the listed items (fire and forget) */
	public void getStatus(final List<String> ids, ActionCallback cb) {
		// A null or empty list starts no task, so the callback hears nothing, not even onBegin.
		if (ids == null || ids.isEmpty()) {
			return;
		}
		new Action(cb) {
			ActionMessage run() throws Exception {
				// Example: ids [a, b, c] go to the server as the single string a,b,c.
				return zhiyueModel.getOrderStatus(TextUtils.join(",", ids));
			}
		}.execute();
	}

	public void defineSimpleOrder(String type, String name, String tel, String qq, String email, String address, String memo,
			List<OrderFieldMeta> fields, String title, String desc, ImageDraftImpl image, String products, String clipId,
			String tagId, String openTime, String closeTime, boolean canMessage, List<ImageDraftImpl> pics, String lat,
			String lng, OrderItemCallback cb) {
		// A new item: there is no item id and no existing image id, so postSimpleOrder uploads
		// image when one is given.
		postSimpleOrder(type, name, tel, qq, email, address, memo, fields, title, desc, null, null, image, products, clipId,
				tagId, openTime, closeTime, canMessage, pics, lat, lng, cb);
	}

	public void updateSimpleOrder(String type, String name, String tel, String qq, String email, String address, String memo,
			List<OrderFieldMeta> fields, String title, String desc, String itemId, String imageId, String products,
			String clipId, String tagId, String openTime, String closeTime, boolean canMessage, List<ImageDraftImpl> pics,
			String lat, String lng, OrderItemCallback cb) {
		// Keeps the image already on the server by its id; image is null here, so a blank imageId
		// is posted as it is, without any upload.
		postSimpleOrder(type, name, tel, qq, email, address, memo, fields, title, desc, itemId, imageId, null, products,
				clipId, tagId, openTime, closeTime, canMessage, pics, lat, lng, cb);
	}

	public void updateSimpleOrder(String type, String name, String tel, String qq, String email, String address, String memo,
			List<OrderFieldMeta> fields, String title, String desc, String itemId, ImageDraftImpl image, String products,
			String clipId, String tagId, String openTime, String closeTime, boolean canMessage, List<ImageDraftImpl> pics,
			String lat, String lng, OrderItemCallback cb) {
		// Replaces the main image with a draft, which is uploaded in the background unless it is
		// already remote.
		postSimpleOrder(type, name, tel, qq, email, address, memo, fields, title, desc, itemId, null, image, products,
				clipId, tagId, openTime, closeTime, canMessage, pics, lat, lng, cb);
	}

	/** uploads the local drafts first (a remote draft's path is its image id), then posts the item */
	private void postSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final String itemId, final String imageId, final ImageDraftImpl image,
			final String products, final String clipId, final String tagId, final String openTime,
			final String closeTime, final boolean canMessage, final List<ImageDraftImpl> pics, final String lat,
			final String lng, final OrderItemCallback cb) {
		new Item(cb) {
			OrderItemMeta run() throws Exception {
				// An existing image id wins over a new draft; the draft is uploaded only when the
				// id is blank.
				String mainImageId = imageId;
				if (StringUtils.isBlank(mainImageId) && image != null) {
					mainImageId = upload(image);
				}
				List<String> picIds = new ArrayList<String>();
				if (pics != null) {
					// Uploads run one by one in list order, so the joined ids keep the order of
					// pics; one thrown upload fails the whole job before the post is sent.
					for (ImageDraftImpl pic : pics) {
						picIds.add(upload(pic));
					}
				}
				List<String> fieldNames = new ArrayList<String>();
				if (fields != null) {
					for (OrderFieldMeta field : fields) {
						// Only field names are sent; for example, fields named size and color
						// become size,color.
						fieldNames.add(field.getName());
					}
				}
				// canMessage travels as "1" or "0", and fieldNames and picIds travel as
				// comma-joined strings; an empty list joins to an empty string.
				return zhiyueModel.postSimpleOrder(type, name, tel, qq, email, address, memo, TextUtils.join(",", fieldNames),
						title, desc, itemId, mainImageId, products, clipId, tagId, openTime, closeTime, canMessage ? "1" : "0",
						TextUtils.join(",", picIds), lat, lng);
			}
		}.execute();
	}

	private String upload(ImageDraftImpl draft) throws Exception {
		// A remote draft already lives on the server, so its path is used as the image id and
		// nothing is uploaded.
		if (!draft.isLocal()) {
			return draft.getPath();
		}
		// A local file is uploaded with its rotation, and the image id from the server's reply is
		// returned.
		return zhiyueModel.uploadImage(draft.getPath(), draft.getRotate()).getImageId();
	}

	/** products as a JSON array; "" for none */
	public static String productsToString(List<OrderProductMeta> products) {
		// Null or empty lists and writer failures all give an empty string, so callers cannot tell
		// them apart.
		if (products == null || products.isEmpty()) {
			return "";
		}
		try {
			return JsonWriter.writeValue(products);
		} catch (Exception e) {
			Log.d(TAG, "productsToString: " + e);
			return "";
		}
	}

	/** the first page of a clip's shops (from the cache unless remote) */
	public void loadNewShops(final String clipId, final String tagId, final boolean remote, DefinedOrderListCallback cb) {
		new Job<OrderItemMetas, DefinedOrderListCallback>(cb) {
			OrderItemMetas run() throws Exception {
				// The first page always starts at offset "0", with SHOP_PAGE_SIZE as the limit.
				return zhiyueModel.getShops(clipId, tagId, "0", "" + SHOP_PAGE_SIZE, remote);
			}

			void done(DefinedOrderListCallback cb, Exception e, OrderItemMetas result) {
				// newCount is the page's size, and hasMore is true only when the server gave a
				// non-blank next offset; a failure reports 0 and false.
				cb.handle(e, result, result == null ? 0 : result.size(),
						result != null && StringUtils.isNotBlank(result.getNext()));
			}
		}.execute();
	}

	/** the next page after current; handle gets the whole list */
	public void loadMoreShops(final String clipId, final String tagId, final OrderItemMetas current,
			DefinedOrderListCallback cb) {
		new Job<OrderItemMetas, DefinedOrderListCallback>(cb) {
			// Written in run() on the background thread and read in done(); it stays 0 when no
			// request is made.
			int newCount;

			OrderItemMetas run() throws Exception {
				String offset = current == null ? "0" : current.getNext();
				// A current list with a blank next has no further pages, so it is handed back
				// unchanged without a request, and newCount stays 0.
				if (current != null && StringUtils.isBlank(offset)) {
					return current;
				}
				// Later pages pass remote as true, so they always go to the server.
				OrderItemMetas page = zhiyueModel.getShops(clipId, tagId, offset, "" + SHOP_PAGE_SIZE, true);
				newCount = page.size();
				if (current == null) {
					return page;
				}
				// Builds a new list instead of changing current, so the caller's object keeps its
				// items; for example, 20 held items plus a page of 20 give 40 items with the
				// page's next offset.
				OrderItemMetas all = new OrderItemMetas();
				List<OrderItemMeta> items = new ArrayList<OrderItemMeta>(current.getItems());
				items.addAll(page.getItems());
				all.setItems(items);
				all.setNext(page.getNext());
				return all;
			}

			void done(DefinedOrderListCallback cb, Exception e, OrderItemMetas result) {
				// hasMore reads the merged list's next, which is the last page's.
				cb.handle(e, result, newCount, result != null && StringUtils.isNotBlank(result.getNext()));
			}
		}.execute();
	}
}
