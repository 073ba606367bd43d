package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品编辑区 (inside lay_product): the products as rows, a tap opens the product screen (view), the
 * add button picks a picture (camera or gallery, cropped square) and then opens the product screen
 * (add). The host forwards every result code given here.
 */
public class OrderProductInsertView {

	private static final String TAG = "OrderProductInsertView";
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
	final int reqTakePic;
	final int reqPeekPic;
	final int reqCrop;
	final ZhiyueScopedImageFetcher imageFetcher;
	List<OrderProductMeta> items = new ArrayList<OrderProductMeta>();
	String pictureFile;
	String cropFile;

	public OrderProductInsertView(Activity activity, View layProduct, boolean isShopping, int reqAdd, int reqView,
			int reqTakePic, int reqPeekPic, int reqCrop) {
		this.activity = activity;
		this.reqAdd = reqAdd;
		this.reqView = reqView;
		this.reqTakePic = reqTakePic;
		this.reqPeekPic = reqPeekPic;
		this.reqCrop = reqCrop;
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
		layProduct.setVisibility(isShopping ? View.VISIBLE : View.GONE);
		listHolder = (LinearLayout) layProduct.findViewById(R.id.lay_products);
		layProduct.findViewById(R.id.btn_add_product).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicture();
			}
		});
	}

	public void setItems(List<OrderProductMeta> products) {
		items = products == null ? new ArrayList<OrderProductMeta>() : new ArrayList<OrderProductMeta>(products);
		showItems();
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	private void showItems() {
		listHolder.removeAllViews();
		int size = activity.getResources().getDimensionPixelSize(R.dimen.article_user_avatar_size);
		for (int i = 0; i < items.size(); i++) {
			final OrderProductMeta product = items.get(i);
			final int index = i;
			View row = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, listHolder, false);
			((TextView) row.findViewById(R.id.text_product_name)).setText(product.getName());
			((TextView) row.findViewById(R.id.text_product_desc)).setText(product.getDesc());
			((TextView) row.findViewById(R.id.text_product_price)).setText(
					String.format(activity.getString(R.string.order_price), product.getPrice()));
			if (StringUtils.isNotBlank(product.getImageId())) {
				imageFetcher.loadImage(product.getImageId(), size, size, (ImageView) row.findViewById(R.id.image_product));
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderProductEditActivity.startForView(activity, product, index, reqView);
				}
			});
			listHolder.addView(row);
		}
	}

	/** 拍照 or 相册 */
	private void choosePicture() {
		new AlertDialog.Builder(activity).setTitle(R.string.order_product_image_choose)
				.setItems(new CharSequence[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							pictureFile = newFile("product-").getAbsolutePath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureFile)));
							activity.startActivityForResult(intent, reqTakePic);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							activity.startActivityForResult(intent, reqPeekPic);
						}
					}
				}).show();
	}

	private File newFile(String prefix) {
		File dir = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppImageDir();
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == reqTakePic || requestCode == reqPeekPic) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (requestCode == reqPeekPic) {
				pictureFile = copyPicked(data);
			}
			if (pictureFile == null || !new File(pictureFile).isFile()) {
				return;
			}
			cropFile = newFile("crop-").getAbsolutePath();
			ImageCrop.cropImageUri(activity, Uri.fromFile(new File(pictureFile)), Uri.fromFile(new File(cropFile)),
					PRODUCT_IMAGE_SIZE, PRODUCT_IMAGE_SIZE, reqCrop);
		} else if (requestCode == reqCrop) {
			// a cancelled crop keeps the picture as picked
			String path = resultCode == Activity.RESULT_OK && cropFile != null && new File(cropFile).isFile() ? cropFile
					: pictureFile;
			if (path != null) {
				OrderProductEditActivity.startForAdd(activity, path, reqAdd);
			}
		} else if (requestCode == reqAdd && resultCode == Activity.RESULT_OK && data != null) {
			OrderProductMeta product = OrderProductEditActivity.getProduct(data);
			if (product != null) {
				items.add(product);
				showItems();
			}
		} else if (requestCode == reqView && resultCode == Activity.RESULT_OK && data != null) {
			int index = OrderProductEditActivity.getIndex(data);
			if (index < 0 || index >= items.size()) {
				return;
			}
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

	/** the gallery's picture copied into the app's image folder */
	private String copyPicked(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		File file = newFile("product-");
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.d(TAG, "copy picked picture: " + e);
			return null;
		}
	}
}
