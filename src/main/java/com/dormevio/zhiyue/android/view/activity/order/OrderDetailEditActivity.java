/*
 * Runs the form that creates or edits a shop entry. It reads the item id, type id, type name and
 * optional clip and tag ids from the launching intent. When an item id is present, it fills the
 * form from a cached OrderItemMeta or from one fetched from the server. Before opening the preview
 * screen under REQUEST_NEXT, it checks the required fields. Picture, product, map and preview
 * results all return through onActivityResult, which dispatches on the request-code constants. The
 * main picture lives in a one-image DraftImageController and extra pictures in an eight-image one,
 * and a non-square main picture is cropped to a square first. Images, products, spinner choices,
 * crop bookkeeping, scroll position and coordinates are written to the saved-instance Bundle and
 * restored in onCreate once the views exist.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailEditActivity extends FrameActivity {
	/**
	 * Intent extra keys. The first three are read in onCreate, the clip id in onCreate, and the
	 * tag id inside the clip spinner's selection listener.
	 */
	static final String OrderItemId = "orderItemId";
	static final String OrderTypeId = "orderTypeId";
	static final String OrderTypeName = "orderTypeName";
	static final String OrderClipId = "orderClipId";
	static final String OrderTagId = "OrderTagId";

	/**
	 * Request codes used by this screen, the two image controllers and the product view.
	 * onActivityResult tells them apart only by value, so every one of these twelve numbers must
	 * stay distinct.
	 */
	static final int REQUEST_NEXT = 0;
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int EXTRA_TAKE_PICTURE_FLAG = 9;
	static final int EXTRA_PEEK_PICTURE_FLAG = 10;
	static final int PRODUCT_TAKE_PICTURE_FLAG = 6;
	static final int PRODUCT_PEEK_PICTURE_FLAG = 7;
	static final int PRODUCT_CROP_PICTURE_FLAG = 8;
	static final int REQUEST_ADD_PRODUCT = 3;
	static final int CROP_PICTURE_FLAG = 4;
	static final int REQUEST_VIEW_PRODUCT = 5;
	static final int SHOP_LOCATION = 11;
	/**
	 * Bundle keys that pair each value written in onSaveInstanceState with its read in onCreate.
	 */
	private static final String ImageList = "ImageList";
	private static final String ExtraImageList = "ExtraImageList";
	private static final String ProductList = "ProductList";
	private static final String SpinnerPos = "SpinnerPos";
	private static final String SpinnerTagPos = "SpinnerTagPos";
	private static final String ScrollPos = "ScrollPos";
	private static final String CropList = "CropList";
	private static final String CropedFileName = "CropedFileName";
	private static final String NewImage = "NewImage";
	private static final String ShopLat = "ShopLat";
	private static final String ShopLng = "ShopLng";

	/**
	 * A blank id means a new entry: the title, the spinner locking, the clip check in doNext and
	 * createTime of -1 all follow from it. A non-blank id means an existing entry is being edited.
	 */
	String orderItemId;
	OrderAsyncTask orderAsyncTask;

	DraftImageController imageController;
	/**
	 * Stays null until initActivityView builds it, so the result, restore and teardown paths test
	 * for null before use.
	 */
	DraftImageController extraImageController = null;

	AutoHideSoftInputEditView textOrderName;
	AutoHideSoftInputEditView textOrderMemo;
	String orderTypeId;
	String orderTypeName;
	String orderClipId;
	OrderItemFieldsListAdapter adapter;
	ListView listView;

	AutoHideSoftInputEditView textOwnerName;
	AutoHideSoftInputEditView textOwnerPhone;
	AutoHideSoftInputEditView textOwnerAddress;
	AutoHideSoftInputEditView textOwnerMemo;
	TextView textShopHoursBegin;
	TextView textShopHoursEnd;
	TextView textShopLng;
	TextView textShopLat;
	RelativeLayout layLocationInfo;
	TextView textShopLocation;
	CheckBox checkShopAllDay;
	CheckBox checkShopCanMessage;

	OrderProductInsertView productInsertView;
	ClipSpinner clipSpinner;
	ClipTagSpinner clipTagSpinner;

	/**
	 * Set to -1 for a new entry, otherwise copied from the loaded item, and passed to the preview
	 * screen unchanged.
	 */
	long createTime;

	/**
	 * Paths of the crop output files written for the main picture. clearCropedImage deletes them
	 * after a successful preview. The list is created in onCreate after initActivityView and
	 * replaced by the saved list on recreation.
	 */
	private ArrayList<String> cropedImages;
	/**
	 * Target file of the crop in progress. It is saved in the Bundle so the path survives if the
	 * activity is recreated while the cropper is in front.
	 */
	String cropedFileName = "";
	/**
	 * Picked picture waiting for its crop result. It is null when no crop is pending and is saved
	 * so a recreated activity can still finish the crop.
	 */
	ImageDraftImpl newImage = null;

	/**
	 * Launches without clip or tag extras, so in create mode the clip spinner falls back to the
	 * user's last published clip and stays selectable.
	 */
	public static void start(Activity activity, String orderItemId, String orderTypeId, String orderTypeName, int requestCode) {
		Intent i = new Intent(activity, OrderDetailEditActivity.class);
		i.putExtra(OrderItemId, orderItemId);
		i.putExtra(OrderTypeId, orderTypeId);
		i.putExtra(OrderTypeName, orderTypeName);
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * Supplies a clip id that initActivityView preselects and locks in create mode. A null tag is
	 * stored as an empty string, and the clip listener treats that as blank.
	 */
	public static void start(Activity activity, String orderItemId, String orderTypeId, String orderTypeName, String orderClipId, String tagId, int requestCode) {
		Intent i = new Intent(activity, OrderDetailEditActivity.class);
		i.putExtra(OrderItemId, orderItemId);
		i.putExtra(OrderTypeId, orderTypeId);
		i.putExtra(OrderTypeName, orderTypeName);
		i.putExtra(OrderClipId, orderClipId);
		i.putExtra(OrderTagId, tagId == null ? "" : tagId);
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * Header back action. It finishes without setting a result, so the caller gets the platform
	 * default of RESULT_CANCELED.
	 */
	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE_FLAG || requestCode == PEEK_PICTURE_FLAG) {
			// Only a successful gallery pick clears the controller first. The pick then replaces
			// the current picture instead of joining it in the one-image list.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK)
				imageController.clearImages(false);
			
			imageController.onActivityResult(requestCode, resultCode, data);

			// Only the first draft is used, because the main-picture controller is capped at one
			// image.
			List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
			if (imageDraftList != null && imageDraftList.size() > 0) {
				newImage = imageDraftList.get(0);

				// Reads the picture's pixel dimensions so a square can be told from a non-square
				// one.
				BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(newImage.getPath());
				int width = options.outWidth;
				int height = options.outHeight;
				// A non-square pick goes through the cropper first; the result comes back under
				// CROP_PICTURE_FLAG and only then replaces the image list. Square images
				// are used as picked.
				if (width != height) { // 需要裁剪
					// The square side is the shorter edge capped at 1080. A 1920x1080 picture
					// gives min(1080, 1080) = 1080, 800x600 gives 600, and 4000x3000 gives 1080.
					int need = Math.min(Math.min(height, width), 1080);
					File imageDir = ((ZhiyueApplication) getApplication()).getSystemManager().getAppImageDir();
					// A millisecond timestamp makes each target name unique. The "crop-" prefix is
					// the marker clearCropedImage checks before deleting a file.
					cropedFileName = imageDir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis();
					ImageCrop.cropImageUri(this, Uri.fromFile(new File(newImage.getPath())), Uri.fromFile(new File(cropedFileName)), need, need, CROP_PICTURE_FLAG);
				} else {
					List<ImageDraftImpl> selectedImageInfos = new ArrayList<>();
					selectedImageInfos.add(newImage);
					imageController.resetImageInfos(selectedImageInfos);
					newImage = null;
				}
			}
		} else if (requestCode == EXTRA_TAKE_PICTURE_FLAG || requestCode == EXTRA_PEEK_PICTURE_FLAG) {
			// Extra pictures get no crop step. A gallery pick replaces the current extras, as it
			// does for the main picture.
			if (extraImageController != null){
				if (requestCode == EXTRA_PEEK_PICTURE_FLAG && resultCode==Activity.RESULT_OK)
					extraImageController.clearImages(false);
				extraImageController.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == REQUEST_NEXT && resultCode == Activity.RESULT_OK) {
			// The preview finished with success: the caller receives RESULT_OK, the crop files are
			// removed, and this screen closes.
			setResult(Activity.RESULT_OK);
			clearCropedImage();
			finish();
		} else if (requestCode == PRODUCT_PEEK_PICTURE_FLAG || requestCode == PRODUCT_TAKE_PICTURE_FLAG || requestCode == PRODUCT_CROP_PICTURE_FLAG) {
			// Product picture and crop results are forwarded whatever their result code, so the
			// product view decides what a cancel means.
			productInsertView.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_ADD_PRODUCT || requestCode == REQUEST_VIEW_PRODUCT) {
			// Product add or view results are forwarded only on success, but the scroll adjustment
			// below runs even after a cancel.
			if (resultCode == Activity.RESULT_OK) {
				productInsertView.onActivityResult(requestCode, resultCode, data);
			}

			// After adding a product, the form scrolls to the bottom where the new row sits. After
			// viewing one, it returns to the offset saved in onPause.
			if (requestCode == REQUEST_ADD_PRODUCT) {
				((ScrollView) findViewById(R.id.body)).fullScroll(View.FOCUS_DOWN);
			} else {
				findViewById(R.id.body).scrollTo(0, scrollY);
			}

		} else if (requestCode == CROP_PICTURE_FLAG) {
			// Uses the cropped file when the cropper returned data or no pick is pending;
			// otherwise the uncropped pick is kept. The cropped path is recorded so the file is
			// deleted later.
			if (data != null || newImage == null) {
				newImage = new ImageDraftImpl(cropedFileName, true);
				cropedImages.add(cropedFileName);
			}

			// Either way, the list ends up holding exactly one image and the pending pick is
			// cleared.
			List<ImageDraftImpl> selectedImageInfos = new ArrayList<>();
			selectedImageInfos.add(newImage);
			imageController.resetImageInfos(selectedImageInfos);
			newImage = null;

			findViewById(R.id.et_none).requestFocus();
		} else if (requestCode == SHOP_LOCATION) {
			// A null result, such as a cancelled map, leaves the location as it was. A result with
			// a blank coordinate resets the display to the no-location state.
			if (data != null) {
				String shopLng = ShopMapLocationActivity.getShopLng(data);
				String shopLat = ShopMapLocationActivity.getShopLat(data);
				if (StringUtils.isNotBlank(shopLng) && StringUtils.isNotBlank(shopLat)) {
					textShopLng.setText(shopLng);
					textShopLat.setText(shopLat);
					layLocationInfo.setVisibility(View.VISIBLE);
					textShopLocation.setVisibility(View.GONE);
				} else {
					textShopLng.setText("");
					textShopLat.setText("");
					layLocationInfo.setVisibility(View.GONE);
					textShopLocation.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Clears the main-picture controller, then deletes every tracked path containing "crop-". A
	 * failed delete is swallowed so the remaining files are still tried.
	 */
	private void clearCropedImage() {
		imageController.clearImages(false);
		for (String str : cropedImages) {
			if (str != null && str.contains("crop-"))
				try {
					FileUtils.deleteFile(new File(str));
				} catch (Exception e) {
				}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById, and the sliding menu must be initialised
		// before its touch mode is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_edit);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		orderItemId = getIntent().getStringExtra(OrderItemId);
		orderTypeId = getIntent().getStringExtra(OrderTypeId);
		// Only type "2" shows the customer-field section. The same test later decides whether the
		// field list and product requirements apply.
		if (orderTypeId.equals("2"))
			findViewById(R.id.lay_customer_field).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.lay_customer_field).setVisibility(View.GONE);
		findViewById(R.id.lay_owner_can_message).setVisibility(View.VISIBLE);

		orderTypeName = getIntent().getStringExtra(OrderTypeName);

		orderClipId = getIntent().getStringExtra(OrderClipId);

		// Views, spinners and controllers must exist before the saved state below is pushed into
		// them.
		initActivityView();

		cropedImages = new ArrayList<>();
		if (savedInstanceState != null) {
			scrollY = savedInstanceState.getInt(ScrollPos, 0);

			cropedImages = savedInstanceState.getStringArrayList(CropList);
			String imgs = savedInstanceState.getString(ImageList);
			// Each restore step ignores parse failures, so a damaged entry leaves its view as
			// initViewData set it and the other entries still load.
			try {
				List<ImageDraftImpl> imageList = JsonParser.getArrayEx(imgs, ImageDraftImpl.class);
				if (imageList != null) {
					imageController.resetImageInfos(imageList);
				}
			} catch (Exception e) {
			}

			String extraImgs = savedInstanceState.getString(ExtraImageList);
			try {
				List<ImageDraftImpl> imageList = JsonParser.getArrayEx(extraImgs, ImageDraftImpl.class);
				if (imageList != null && extraImageController != null) {
					extraImageController.resetImageInfos(imageList);
				}
			} catch (Exception e) {
			}

			String products = savedInstanceState.getString(ProductList);
			try {
				List<OrderProductMeta> productList = JsonParser.getArrayEx(products, OrderProductMeta.class);
				if (productList != null) {
					productInsertView.setItems(productList);
				}
			} catch (Exception e) {
			}

			// If a crop was pending when the activity was destroyed, the picked picture is shown
			// right away. The crop result that arrives later then replaces it.
			cropedFileName = savedInstanceState.getString(CropedFileName);
			newImage = (ImageDraftImpl) savedInstanceState.getSerializable(NewImage);
			if (newImage != null && newImage.getPath() != null) {
				List<ImageDraftImpl> selectedImageInfos = new ArrayList<>();
				selectedImageInfos.add(newImage);
				imageController.resetImageInfos(selectedImageInfos);
			}

			// The clip must be restored before the tag, because the tag spinner is first pointed
			// at the restored clip and only then given the saved tag. True is passed only when
			// creating.
			String clipId = savedInstanceState.getString(SpinnerPos);
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
			}

			String clipTagId = savedInstanceState.getString(SpinnerTagPos);
			if (StringUtils.isNotBlank(clipTagId)) {
				clipTagSpinner.setClipId(clipSpinner.getClipId(), StringUtils.isBlank(orderItemId));
				clipTagSpinner.setClipTagPos(clipTagId);
			}
			
			// The coordinate text views are always restored, but the location panel is shown only
			// when both values are non-blank.
			String shopLng = savedInstanceState.getString(ShopLng);
			String shopLat = savedInstanceState.getString(ShopLat);
			textShopLng.setText(shopLng);
			textShopLat.setText(shopLat);
			if (StringUtils.isNotBlank(shopLng) && StringUtils.isNotBlank(shopLat)) {
				layLocationInfo.setVisibility(View.VISIBLE);
				textShopLocation.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Scroll offset of the form body. It is captured in onPause, kept across recreation, and
	 * reapplied after returning from the product view.
	 */
	private int scrollY = 0;

	@Override
	protected void onPause() {
		// Read before the activity leaves the screen so the product-view return path can restore
		// it.
		scrollY = findViewById(R.id.body).getScrollY();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the product row images and clears both image controllers when the screen is
		// destroyed.
		super.onDestroy();

		View productsView = findViewById(R.id.lay_products);
		ImageWorker.recycleImageViewChilds(productsView);
		imageController.clearImages(false);
		
		if (extraImageController != null){
			extraImageController.clearImages(false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(CropedFileName, cropedFileName);
		outState.putSerializable(NewImage, newImage);

		outState.putString(SpinnerPos, clipSpinner.getClipId());
		outState.putString(SpinnerTagPos, clipTagSpinner.getClipTagId());

		// Each serialization has its own try, so one failure drops only that entry and not the
		// rest of the Bundle.
		try {
			String imgInfo = JsonWriter.writeValue(imageController.getImageInfos());
			outState.putString(ImageList, imgInfo);
		} catch (Exception e) {
		}

		try {
			if (extraImageController != null && extraImageController.getImageInfos() != null) {
				String imgInfo = JsonWriter.writeValue(extraImageController.getImageInfos());
				outState.putString(ExtraImageList, imgInfo);
			}
		} catch (Exception e) {
		}

		try {
			String productInfo = JsonWriter.writeValue(productInsertView.getItems());
			outState.putString(ProductList, productInfo);
		} catch (Exception e) {
		}

		outState.putStringArrayList(CropList, cropedImages);

		outState.putInt(ScrollPos, scrollY);
		
		// The coordinates are taken from the text views, which act as the only store for the
		// chosen location.
		outState.putString(ShopLng, textShopLng.getText().toString());
		outState.putString(ShopLat, textShopLat.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Builds the spinners, product view, field list, pickers and image controllers, then ends with
	 * initViewData, so data loading starts only once every view it writes to exists.
	 */
	private void initActivityView() {
		Spinner postClip = (Spinner) findViewById(R.id.post_clip);
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		// The filter callback answers true for every clip that is not a shop clip.
		clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {
			@Override
			public boolean filter(ClipMeta clipMeta) {
				return !clipMeta.isShop();
			}
		});
		clipSpinner.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item, clipSpinner.getClipArray(), getLayoutInflater(), getResources(), postClip));

		Spinner postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
		clipTagSpinner = new ClipTagSpinner(this, postClipTag, zhiyueModel.getAppClips());

		// In create mode the clip comes from the intent and is locked, or else defaults to the
		// clip this user last published to.
		if (StringUtils.isBlank(orderItemId)) {
			((TextView) findViewById(R.id.text_header_title)).setText(String.format(getString(R.string.order_create_order), getString(R.string.shop_title)));
			if (StringUtils.isNotBlank(orderClipId)) {
				clipSpinner.setClipPos(orderClipId);
				clipSpinner.setClickable(false);
			} else {
				String lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClip(zhiyueModel.getUserId());
				clipSpinner.setClipPos(lastClipId);
			}

			// Each clip selection reloads the tag spinner for that clip. In create mode it then
			// preselects the intent's tag, or else the user's last used tag, when one is
			// non-blank.
			postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
						clipTagSpinner.setClipId(clipSpinner.getClipId(), true);
						if (StringUtils.isBlank(orderItemId)) {
							clipTagSpinner.setClickable(true);
							String clipTagId = getIntent().getStringExtra(OrderTagId);
							if (!StringUtils.isNotBlank(clipTagId)) {
								clipTagId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClipTag(zhiyueModel.getUserId());
							}

							if (StringUtils.isNotBlank(clipTagId)) {
								clipTagSpinner.setClipTagPos(clipTagId);
							}
						} else {
							clipTagSpinner.setClickable(false);
						}
					} else {
						clipTagSpinner.setClickable(false);
						clipTagSpinner.clear();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					clipTagSpinner.setClickable(false);
					clipTagSpinner.clear();
				}
			});
		} else {
			((TextView) findViewById(R.id.text_header_title)).setText(String.format(getString(R.string.order_modify_order), getString(R.string.shop_title)));
			clipSpinner.setClickable(false);
			clipTagSpinner.setClickable(false);
		}

		// The product view gets this screen's request codes, so the screens it launches report
		// back here and are forwarded to it.
		productInsertView = new OrderProductInsertView(getActivity(), findViewById(R.id.lay_product), orderTypeId.equals("2"), REQUEST_ADD_PRODUCT, REQUEST_VIEW_PRODUCT,
				PRODUCT_TAKE_PICTURE_FLAG, PRODUCT_PEEK_PICTURE_FLAG, PRODUCT_CROP_PICTURE_FLAG);

		textOrderName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_name);
		textOrderMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_memo);
		listView = (ListView) findViewById(R.id.list_order_fields);

		textOwnerName = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_name);
		checkShopCanMessage = (CheckBox) findViewById(R.id.checkBox_shop_can_message);
		textOwnerAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_address);
		textOwnerPhone = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_phone);
		textOwnerMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_memo);

		checkShopAllDay = (CheckBox) findViewById(R.id.checkBox_shop_hours_all_day);
		textShopHoursBegin = (TextView) findViewById(R.id.text_shop_hours_begin);
		textShopHoursEnd = (TextView) findViewById(R.id.text_shop_hours_end);

		// Each time picker opens at the current text and writes the confirmed value back into the
		// same view.
		findViewById(R.id.lay_shop_hour_begin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(), textShopHoursBegin.getText().toString(), new ShopTimePickerDialog.ConfirmCallback() {
					@Override
					public void handle(String message) {
						textShopHoursBegin.setText(message);
					}
				});
			}
		});
		findViewById(R.id.lay_shop_hour_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(), textShopHoursEnd.getText().toString(), new ShopTimePickerDialog.ConfirmCallback() {
					@Override
					public void handle(String message) {
						textShopHoursEnd.setText(message);
					}
				});
			}
		});

		// Checking "all day" fills in fixed all-day times and disables both pickers. Unchecking
		// restores the default hours and does not bring back any earlier custom times.
		checkShopAllDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkShopAllDay.isChecked()) {
					textShopHoursBegin.setText(getString(R.string.shop_hours_all_day_begin));
					textShopHoursEnd.setText(getString(R.string.shop_hours_all_day_end));
					findViewById(R.id.lay_shop_hour_begin).setClickable(false);
					findViewById(R.id.lay_shop_hour_end).setClickable(false);
				} else {
					textShopHoursBegin.setText(getString(R.string.shop_hours_default_begin));
					textShopHoursEnd.setText(getString(R.string.shop_hours_default_end));
					findViewById(R.id.lay_shop_hour_begin).setClickable(true);
					findViewById(R.id.lay_shop_hour_end).setClickable(true);
				}
			}
		});

		// The adapter starts empty and is filled by DefaultsCallback. Only type "2" attaches it
		// and requests the defaults; other types hide the list.
		adapter = new OrderItemFieldsListAdapter(new ArrayList<>(0), null, getLayoutInflater());
		if (orderTypeId.equals("2"))
			listView.setAdapter(adapter);
		else
			listView.setVisibility(View.GONE);

		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		if (orderTypeId.equals("2"))
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());

		// A touch-down anywhere on the body hides the keyboard. Returning false lets the scroll
		// view still receive the touch.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}

				return false;
			}
		});

		// The main picture controller is capped at one image, which is why onActivityResult always
		// works on element zero.
		imageController = new DraftImageController(this, ((ZhiyueApplication) getApplication()).getSystemManager(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,true);
		imageController.setMaxImageCount(1);
		findViewById(R.id.lay_shop_pics).setVisibility(View.VISIBLE);
		
		// Extra pictures allow up to eight images and report under their own pair of request
		// codes.
		extraImageController = new DraftImageController(this, ((ZhiyueApplication) getApplication()).getSystemManager(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.shop_img_holder), findViewById(R.id.btn_shop_add_img), EXTRA_TAKE_PICTURE_FLAG, EXTRA_PEEK_PICTURE_FLAG,false);
		extraImageController.setMaxImageCount(8);
		
		textShopLng = (TextView) findViewById(R.id.text_shop_lng);
		textShopLat = (TextView) findViewById(R.id.text_shop_lat);
		layLocationInfo = (RelativeLayout) findViewById(R.id.lay_location_info);
		textShopLocation = (TextView) findViewById(R.id.text_shop_location);
		// The map opens at the current coordinates. If either is blank, it opens at the user's
		// region center, or else with empty values.
		findViewById(R.id.lay_shop_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lng = textShopLng.getText().toString();
				String lat = textShopLat.getText().toString();
				if (StringUtils.isBlank(lng) || StringUtils.isBlank(lat)) {
					if (zhiyueModel.getUser().getRegion() != null && zhiyueModel.getUser().getRegion().getCenter() != null) {
						lng = zhiyueModel.getUser().getRegion().getCenter().getLongitude();
						lat = zhiyueModel.getUser().getRegion().getCenter().getLatitude();
					} else {
						lng = "";
						lat = "";
					}
				}
				ShopMapLocationActivity.startForResult(getActivity(), lng, lat, SHOP_LOCATION);
			}
		});

		initViewData();
	}

	/**
	 * In edit mode the cached item is preferred and the server is asked only on a cache miss. The
	 * next button is wired straight away in both modes, without waiting for a fetch.
	 */
	private void initViewData() {
		if (StringUtils.isNotBlank(orderItemId)) {
			OrderItemMeta orderItem = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderDefinedListManager()
					.findOrderItem(orderTypeId, orderItemId);
			if (orderItem == null) {
				orderAsyncTask.getOrderInfo(orderItemId, new OrderAsyncTask.OrderItemCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta meta) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e == null && meta != null) {
							// Clearing before adding keeps a reload from stacking images next to
							// old ones.
							imageController.clearImages(false);
							imageController.addRemoteImage(meta.getImageId());

							if (extraImageController != null && meta.getPics()!=null){
								extraImageController.clearImages(false);
								for (ImageInfo image : meta.getPics()){
									extraImageController.addRemoteImage(image.getImageId());
								}
							}
							
							setTextData(meta);

							clipSpinner.setClipPos(meta.getClipId());
							// Only the first tag is used, and the tag spinner is pointed at the
							// item's clip before the tag is selected.
							if (meta.getTags() != null && meta.getTags().size() > 0) {
								String clipTagId = meta.getTags().get(0).getId();
								clipTagSpinner.setClipId(clipSpinner.getClipId(), false);
								clipTagSpinner.setClipTagPos(clipTagId);
							}
							productInsertView.setItems(meta.getProducts());
							createTime = meta.getCreateTime();
						} else {
							notice(R.string.error_unknown);
						}
					}
				});
			} else {
				imageController.clearImages(false);
				imageController.addRemoteImage(orderItem.getImageId());

				if (extraImageController != null && orderItem.getPics()!=null){
					extraImageController.clearImages(false);
					for (ImageInfo image : orderItem.getPics()){
						extraImageController.addRemoteImage(image.getImageId());
					}
				}
				
				setTextData(orderItem);
				clipSpinner.setClipPos(orderItem.getClipId());
				if (orderItem.getTags() != null && orderItem.getTags().size() > 0) {
					String clipTagId = orderItem.getTags().get(0).getId();
					clipTagSpinner.setClipId(clipSpinner.getClipId(), false);
					clipTagSpinner.setClipTagPos(clipTagId);
				}
				productInsertView.setItems(orderItem.getProducts());
				createTime = orderItem.getCreateTime();
			}
		} else
			createTime = -1;

		initActivityBtn();
	}

	/**
	 * Merges the default field definitions with the item's stored values. If the item cannot be
	 * fetched, it shows the defaults with no values after the error notice.
	 */
	private void initUserFieldViewData(final OrderDefaultsMeta defaultsResponse) {
		if (StringUtils.isNotBlank(orderItemId)) {
			OrderItemMeta orderItem = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderDefinedListManager()
					.findOrderItem(orderTypeId, orderItemId);
			if (orderItem == null) {
				orderAsyncTask.getOrderInfo(orderItemId, new OrderAsyncTask.OrderItemCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta meta) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e == null && meta != null) {
							adapter.setList(defaultsResponse.getFields(), meta.getFields());
						} else {
							notice(R.string.error_unknown);
							adapter.setList(defaultsResponse.getFields(), null);
						}
					}
				});
			} else {
				adapter.setList(defaultsResponse.getFields(), orderItem.getFields());
			}
		} else {
			adapter.setList(defaultsResponse.getFields(), null);
		}
	}

	/**
	 * Copies an item into the form. Messaging is ticked when the item has no params or allows it.
	 * The all-day box is only ever ticked here, never unticked, and the location panel is shown
	 * only when both coordinates are non-blank.
	 */
	private void setTextData(OrderItemMeta orderItem) {
		textOrderName.setText(orderItem.getTitle());
		textOrderMemo.setText(orderItem.getMemo());
		listView = (ListView) findViewById(R.id.list_order_fields);

		textOwnerName.setText(orderItem.getOwnerName());
		if (orderItem.getParams() == null || orderItem.canMessage())
			checkShopCanMessage.setChecked(true);
		else
			checkShopCanMessage.setChecked(false);
		textOwnerAddress.setText(orderItem.getOwnerAddress());
		textOwnerPhone.setText(orderItem.getOwnerTel());
		textOwnerMemo.setText(orderItem.getOwnerMemo());

		textShopHoursBegin.setText(orderItem.getOpenTime());
		textShopHoursEnd.setText(orderItem.getCloseTime());
		if (StringUtils.equals(orderItem.getOpenTime(), getString(R.string.shop_hours_all_day_begin))
				&& StringUtils.equals(orderItem.getCloseTime(), getString(R.string.shop_hours_all_day_end))) {
			checkShopAllDay.setChecked(true);
		}
		if(StringUtils.isNotBlank(orderItem.getLng()) && StringUtils.isNotBlank(orderItem.getLat())){
			textShopLng.setText(orderItem.getLng());
			textShopLat.setText(orderItem.getLat());
			layLocationInfo.setVisibility(View.VISIBLE);
			textShopLocation.setVisibility(View.GONE);
		} else {
			textShopLng.setText("");
			textShopLat.setText("");
			layLocationInfo.setVisibility(View.GONE);
			textShopLocation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the next button bar and routes clicks to doNext.
	 */
	private void initActivityBtn() {
		findViewById(R.id.lay_btn_next).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
	}

	/**
	 * Checks, in order, the clip (create mode only), name, main picture, description, phone
	 * presence, phone format, contact name and address. It stops at the first failure with a
	 * notice and focuses that field where one exists. Then it opens the preview for type "1" or
	 * "2" and stores the chosen clip and tag as the user's defaults.
	 */
	private void doNext() {
		if (StringUtils.isBlank(orderItemId) && StringUtils.isBlank(clipSpinner.getClipId())) {
			notice(R.string.shop_clip_empty_fail);
			return;
		} else if (StringUtils.isBlank(textOrderName.getText().toString())) {
			notice(R.string.shop_name_empty_fail);
			textOrderName.setFocusable(true);
			textOrderName.requestFocus();
			return;
		}

		List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
		if (imageDraftList.size() == 0) {
			notice("必须选择一张图片");
			findViewById(R.id.btn_add_img).requestFocus();
			return;
		}

		if (StringUtils.isBlank(textOrderMemo.getText().toString())) {
			notice(R.string.shop_desc_empty_fail);
			textOrderMemo.setFocusable(true);
			textOrderMemo.requestFocus();
			return;
		}

		if (StringUtils.isBlank(textOwnerPhone.getText().toString())) {
			notice(R.string.shop_phone_empty_fail);
			textOwnerPhone.setFocusable(true);
			textOwnerPhone.requestFocus();
			return;
		}
		if (!StringUtils.isPhoneNumber(textOwnerPhone.getText().toString())) {
			notice(R.string.shop_phone_invalid_fail);
			textOwnerPhone.setFocusable(true);
			textOwnerPhone.requestFocus();
			return;
		}

		if (StringUtils.isBlank(textOwnerName.getText().toString())) {
			notice(R.string.shop_linkman_empty_fail);
			textOwnerName.setFocusable(true);
			textOwnerName.requestFocus();
			return;
		}

		if (StringUtils.isBlank(textOwnerAddress.getText().toString())) {
			notice(R.string.shop_address_empty_fail);
			textOwnerAddress.setFocusable(true);
			textOwnerAddress.requestFocus();
			return;
		}

		// Type "1" goes to the preview without products. An id other than "1" or "2" opens nothing
		// but still reaches the defaults update below.
		if (orderTypeId.equals("1"))
			OrderPreviewActivityFactory
					.start(getActivity(), orderItemId, orderTypeId, orderTypeName, textOrderName.getText().toString(), textOrderMemo.getText().toString(),
							textOwnerName.getText().toString(), textOwnerPhone.getText().toString(), textOwnerAddress.getText().toString(), textOwnerMemo.getText().toString(),
							adapter.getSelectedFields(), imageController.isEmpty() ? null : imageDraftList.get(0), extraImageController.getImageInfos(), clipSpinner.getClipId(), clipTagSpinner.getClipTagId(),
							createTime, textShopHoursBegin.getText().toString(), textShopHoursEnd.getText().toString(), checkShopCanMessage.isChecked(),
							textShopLat.getText().toString(), textShopLng.getText().toString(), REQUEST_NEXT);
		else if (orderTypeId.equals("2")) {
			// Type "2" also requires at least one product row before the preview opens.
			if (productInsertView.getCount() == 0) {
				notice("必须至少添加一个商品");
				return;
			}

			OrderPreviewActivityFactory.start(getActivity(), orderItemId, orderTypeId, orderTypeName, textOrderName.getText().toString(),
					textOrderMemo.getText().toString(), textOwnerName.getText().toString(), textOwnerPhone.getText().toString(), textOwnerAddress.getText().toString(),
					textOwnerMemo.getText().toString(), adapter.getSelectedFields(), imageController.isEmpty() ? null : imageController.getImageInfos().get(0), extraImageController.getImageInfos(),
					clipSpinner.getClipId(), clipTagSpinner.getClipTagId(), createTime, productInsertView.getItems(), textShopHoursBegin.getText().toString(),
					textShopHoursEnd.getText().toString(), checkShopCanMessage.isChecked(), textShopLat.getText().toString(), textShopLng.getText().toString(), REQUEST_NEXT);
		}

		// These saved values are what the create-mode path reads as the last published clip and
		// tag. They are stored as soon as the preview opens, before its outcome is known.
		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClip(zhiyueModel.getUser().getId(), clipSpinner.getClipId());
		String clipTagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isNotBlank(clipTagId)) {
			((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClipTag(zhiyueModel.getUser().getId(), clipTagId);
		}
	}

	/**
	 * Shows a retry dialog whose confirm button runs doNext again from its first validation.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail), getString(R.string.action_fail_retry),
				getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View anchor) {
						doNext();
					}
				});
	}

	/**
	 * Disables the next button while a product submit runs. On success it opens the same type "2"
	 * preview as doNext but stores only the clip, not the tag; on failure it shows the retry
	 * dialog.
	 */
	class SubmitProductInfoCallback implements OrderProductInsertView.SubmitProductInfoCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_next).setEnabled(false);
		}

		@Override
		public void handle(Boolean submitSuccess) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_next).setEnabled(true);
			if (submitSuccess) {
				OrderPreviewActivityFactory.start(getActivity(), orderItemId, orderTypeId, orderTypeName, textOrderName.getText().toString(),
						textOrderMemo.getText().toString(), textOwnerName.getText().toString(), textOwnerPhone.getText().toString(), textOwnerAddress.getText().toString(),
						textOwnerMemo.getText().toString(), adapter.getSelectedFields(), imageController.isEmpty() ? null : imageController.getImageInfos().get(0), extraImageController.getImageInfos(), 
						clipSpinner.getClipId(), clipTagSpinner.getClipTagId(), createTime, productInsertView.getItems(), textShopHoursBegin.getText().toString(),
						textShopHoursEnd.getText().toString(), checkShopCanMessage.isChecked(), textShopLat.getText().toString(), textShopLng.getText().toString(), REQUEST_NEXT);

				ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
				((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClip(zhiyueModel.getUser().getId(), clipSpinner.getClipId());
			} else {
				onPostFail();
			}
		}
	}

	/**
	 * Hides the field list while defaults load. On an error it shows the message; on success it
	 * fills the adapter and sizes the list to one 45dp row per default field.
	 */
	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void onBegin() {
			listView.setVisibility(View.GONE);
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderDefaultsMeta meta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice("获取订单默认字段失败:" + e.getMessage());
			} else {
				initUserFieldViewData(meta);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(listView.getLayoutParams());
				int heightLine = DensityUtil.dp2px(getActivity(), 45);
				// For example, 4 fields at 45dp each on a 2x density screen give 4 * 90 = 360 px. The
				// rows are the defaults, counted here since the adapter may get them later.
				lp.height = (meta.getFields() == null ? 0 : meta.getFields().size()) * heightLine;
				listView.setLayoutParams(lp);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
}
