/*
 * Keeps an in-memory list of order products and shows it as tappable rows in a LinearLayout,
 * rebuilding every row whenever the list changes. Adding a product is a chain of activity results
 * that the host must forward to onActivityResult. The picture dialog's pick starts a square crop,
 * the crop result starts the product editor in add mode, and the editor's result appends a
 * product. Tapping a row opens the editor in view mode with that row's index, and its result
 * replaces or removes the item at that index. The picked and cropped file paths are held in fields
 * between these steps.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品编辑区 (inside lay_product): the products as rows, a tap opens the product screen (view), the
 * add button picks a picture (camera or gallery, cropped square) and then opens the product screen
 * (add). The host forwards every result code given here.
 */
public class OrderProductInsertView {

	/**
	 * Width and height in pixels of the square crop requested for a product picture, here 600 x
	 * 600.
	 */
	static final int PRODUCT_IMAGE_SIZE = 600;

	/** what a submit of the products reports */
	public interface SubmitProductInfoCallback {
		void onBegin();

		void handle(Boolean submitSuccess);
	}

	final Activity activity;
	final LinearLayout listHolder;
	final int reqAdd;
	final int reqView;
	final int reqCrop;
	final ZhiyueScopedImageFetcher imageFetcher;
	final PictureDialogController pictures;
	/**
	 * Owned list of products; rows are built from it and the editor results change it by index.
	 */
	List<OrderProductMeta> items = new ArrayList<OrderProductMeta>();
	/**
	 * Path of the picked picture, kept so a cancelled or failed crop can fall back to it.
	 */
	String pictureFile;
	/**
	 * Target path of the crop output, named with the current time inside the app image dir.
	 */
	String cropFile;

	public OrderProductInsertView(Activity activity, View layProduct, boolean isShopping, int reqAdd, int reqView,
			int reqTakePic, int reqPeekPic, int reqCrop) {
		this.activity = activity;
		this.reqAdd = reqAdd;
		this.reqView = reqView;
		this.reqCrop = reqCrop;
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		this.imageFetcher = application.createScopedImageFetcher();
		this.pictures = new PictureDialogController(activity, application.getSystemManager(), reqTakePic, reqPeekPic);
		// Hides the whole section unless the order is a shopping order; rows are still built into
		// it.
		layProduct.setVisibility(isShopping ? View.VISIBLE : View.GONE);
		listHolder = (LinearLayout) layProduct.findViewById(R.id.lay_products);
		layProduct.findViewById(R.id.btn_add_product).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's results come back through pictures.onActivityResult in the first
				// branch of onActivityResult.
				new PictureDialogBuilder(activity, pictures).show(false, 1, null);
			}
		});
	}

	public void setItems(List<OrderProductMeta> products) {
		// Null gives an empty list; otherwise the caller's list is copied, so adds and removals
		// here don't change it.
		items = products == null ? new ArrayList<OrderProductMeta>() : new ArrayList<OrderProductMeta>(products);
		showItems();
	}

	public List<OrderProductMeta> getItems() {
		// Returns the live list, not a copy; direct changes show only after the next setItems or
		// editor result.
		return items;
	}

	public int getCount() {
		return items.size();
	}

	private void showItems() {
		// Rebuilds every row from scratch so row positions and captured indexes match the list
		// after any add, remove or replace.
		listHolder.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final OrderProductMeta product = items.get(i);
			// Captured per row so the editor reports back which item it showed; the third row
			// sends index 2.
			final int index = i;
			View row = OrderPreviewProductView.productRow(activity, imageFetcher, listHolder, product);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderProductEditActivity.startForView(activity, product, index, reqView);
				}
			});
			listHolder.addView(row);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture controller is asked first: a non-null return means the request was one of
		// its own, so no other branch runs.
		List<ImageDraftImpl> picked = pictures.onActivityResult(requestCode, resultCode, data);
		if (picked != null) {
			// An empty pick or a null first entry ends the chain without cropping.
			if (picked.isEmpty() || picked.get(0) == null) {
				return;
			}
			pictureFile = picked.get(0).getPath();
			File dir = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppImageDir();
			// Creates the image dir if it is missing so the crop output can be written there.
			dir.mkdirs();
			cropFile = new File(dir, "crop-" + System.currentTimeMillis()).getAbsolutePath();
			ImageCrop.cropImageUri(activity, Uri.fromFile(new File(pictureFile)), Uri.fromFile(new File(cropFile)),
					PRODUCT_IMAGE_SIZE, PRODUCT_IMAGE_SIZE, reqCrop);
		} else if (requestCode == reqCrop) {
			// a cancelled crop keeps the picture as picked
			String path = resultCode == Activity.RESULT_OK && cropFile != null && new File(cropFile).isFile() ? cropFile
					: pictureFile;
			// Null only when no picture was picked in this instance; then the editor is not
			// opened.
			if (path != null) {
				OrderProductEditActivity.startForAdd(activity, path, reqAdd);
			}
		} else if (requestCode == reqAdd && resultCode == Activity.RESULT_OK && data != null) {
			// A null product from the editor leaves the list unchanged.
			OrderProductMeta product = OrderProductEditActivity.getProduct(data);
			if (product != null) {
				items.add(product);
				showItems();
			}
		} else if (requestCode == reqView && resultCode == Activity.RESULT_OK && data != null) {
			int index = OrderProductEditActivity.getIndex(data);
			// Guards against an out-of-range index, such as 3 when only 3 items remain, which
			// would throw on remove or set.
			if (index < 0 || index >= items.size()) {
				return;
			}
			// A delete shifts later items down by one, which is why showItems rebuilds every row
			// with fresh indexes.
			if (OrderProductEditActivity.isDeleted(data)) {
				items.remove(index);
			} else {
				OrderProductMeta product = OrderProductEditActivity.getProduct(data);
				if (product != null) {
					items.set(index, product);
				}
			}
			showItems();
		}
	}
}
