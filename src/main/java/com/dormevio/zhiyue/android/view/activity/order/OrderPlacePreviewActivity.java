/*
 * Shows an order item that a customer fills in and submits. The item either arrives as JSON in the
 * intent or is fetched by id; initByOrderMeta stores it and either shows a deleted-item dialog or
 * fills the form through the controller. The confirm button first requires a non-anonymous login,
 * then doConfirm validates required fields and the mobile number and opens the confirm page that
 * matches the type. Request codes route results back: login resumes confirming, chat and favorite
 * logins go to the controller, and social-binding codes resume sharing. finish is overridden so
 * closing through it returns the item id and the liked state.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.Set;
import java.util.TreeMap;

/**
 * 订单填写
 * 
 */
public class OrderPlacePreviewActivity extends FrameActivity {

	/**
	 * Codes 5, 6 and 7 form one contiguous range that onActivityResult tests with a single
	 * comparison, so no other request code may take a value from 5 to 7.
	 */
	protected static final int REQUEST_CODE_BIND_QQ_WEIBO = 6;
	protected static final int REQUEST_CODE_BIND_RENREN = 7;
	protected static final int REQUEST_CODE_BIND_SINA = 5;
	protected static final int REQUEST_CODE_LOGIN_FOR_FAVORITE = 3;
	protected static final int REQUEST_CODE_LOGIN_FOR_UNFAVORITE = 4;
	/**
	 * Used for both confirm pages; their OK result closes this page as well.
	 */
	protected static final int REQUEST_CONFIRM = 0;
	protected static final int REQUEST_LOGIN_FOR_CHATTING = 2;
	protected static final int REQUEST_LOGIN_FOR_CONFIRM = 1;
	OrderPreviewViewController controller;
	String orderItemId;

	/**
	 * Set either by parsing the intent JSON or by initByOrderMeta after a download. Sharing and
	 * doConfirm read it.
	 */
	OrderItemMeta meta;
	String orderTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		

		// Passing the item as JSON skips the network fetch. A blank string falls back to the
		// separate id extras.
		if(StringUtils.isNotBlank(OrderPreviewActivityFactory.getOrderItemMeta(getIntent()))){
			try {
				meta = JsonParser.getValueEx(OrderPreviewActivityFactory.getOrderItemMeta(getIntent()), OrderItemMeta.class);
			} catch (Exception e) {
				Notice.notice(this, R.string.shop_json_failed);
				// Calls super.finish() directly, because the overridden finish reads controller,
				// which is still null at this point.
				super.finish();
				return;
			}
		}
		
		String orderItemName;
		// A parsed meta supplies its own id, type and title, which take precedence over the
		// separate intent extras.
		if(meta != null){
			orderItemId = meta.getItemId();
			orderTypeId = meta.getType();
			orderItemName = meta.getTitle();
		}else{
			orderItemId = OrderPreviewActivityFactory.getOrderItemId(getIntent());
			orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(getIntent());
			orderItemName = OrderPreviewActivityFactory.getOrderTitle(getIntent());
		}
		((TextView)findViewById(R.id.text_header_title)).setText(orderItemName);
		((Button)findViewById(R.id.btn_confirm)).setText(R.string.btn_next);
		//咨询订单没有购买按钮
		if(orderTypeId.equals("1")){
			// Consultation (type "1") orders submit through btn_buy instead. setData hides this
			// button again for the same type.
			findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		}
		// Both constructions pass REQUEST_LOGIN_FOR_CHATTING and differ in the second and seventh
		// flags, which are true only for type "2".
		if(orderTypeId.equals("2")){
			//如果是购物
			controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, true, false, true, true, true, true, REQUEST_LOGIN_FOR_CHATTING);
		}else{
			controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, false, false, true, true, true, false, REQUEST_LOGIN_FOR_CHATTING);
		}
		
		if (meta != null) {
			initByOrderMeta(meta);
		} else {
			controller.initEmptyView();
			loadMeta(controller, orderItemId);
		}
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// controller is not created when the passed meta could not be parsed
		if (controller != null) {
			controller.recycleView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks run in this order. For example, request code 6 with any result fails the first
		// three tests, falls in the 5..7 range, and rebuilds the same share data from meta so
		// ShareAction can resume after binding.
		if (requestCode == REQUEST_LOGIN_FOR_CONFIRM
				&& resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			doConfirm();// 登录后完成之前的选择动作
		} else if(requestCode == REQUEST_LOGIN_FOR_CHATTING || requestCode == REQUEST_CODE_LOGIN_FOR_FAVORITE || requestCode == REQUEST_CODE_LOGIN_FOR_UNFAVORITE){
			// Codes 2, 3 and 4 were handed to the controller, through its constructor and
			// initLike, so their results go back to it whatever the result code is.
			controller.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK){
			// The order was placed, so this page closes too; the overridden finish still returns
			// the item id and liked state.
			finish();
		} else if(requestCode >= REQUEST_CODE_BIND_SINA && requestCode <= REQUEST_CODE_BIND_RENREN){
			ZhiyueApplication application = ((ZhiyueApplication) getApplication());
			String shareText = ShareInfo.buildShopShareText(getActivity(), meta.getTitle(), meta.getMemo(), meta.getCuttURL(), application.getBaseAppParams().appChName());
			final ShareInfo bean = new ShareInfo("", meta.getTitle(), meta.getItemId(), shareText, 0, meta.getCuttURL(), ShareInfo.buildSingleImageList(meta.getImageId()), null, true, meta.getMemo());
			ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), bean, REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
		}
	}
	
	@Override
	public void finish() {
		// The caller receives the item id and the current liked state. This requires controller to
		// exist, which holds whenever onCreate got past parsing.
		Intent data = OrderPreviewActivityFactory.buildIntentForResult(orderItemId, controller.getIsLiked());
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	private void loadMeta(final OrderPreviewViewController controller, String orderItemId) {
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		task.getOrderInfo(orderItemId, new OrderAsyncTask.OrderItemCallback(){
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}
			@Override
			public void handle(Exception error, OrderItemMeta meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// On failure the empty view stays and only a network-failure notice is shown, with
				// the error message appended when there is one.
				if (error == null && meta != null) {
					initByOrderMeta(meta);
				} else if(error == null){
					notice(getString(R.string.error_network_connection_fail));
				}else{
					notice(getString(R.string.error_network_connection_fail)+":"+error.getMessage());
				}
			}
		});
	}

	private void initByOrderMeta(final OrderItemMeta meta) {
		this.meta = meta;
		((TextView)findViewById(R.id.text_header_title)).setText(meta.getTitle());
		
		// A status of -1 shows a dialog in place of the form. Touching outside cannot dismiss it,
		// and its OK button closes the page.
		if(meta.getStatus() == -1){
			AlertDialog dialog = createOrderDeletedDialog();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
		    setData(controller, meta);
		}
	}
	
	private AlertDialog createOrderDeletedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.order_deleted_fail)
				.setMessage(R.string.order_deleted_fail_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		return builder.create();
	}

	private void setData(OrderPreviewViewController controller, final OrderItemMeta meta) {
		OrderShopInfo shopInfo = new OrderShopInfo(meta);
	    // An unknown type returns here, before like, buy and share are wired, leaving only the
	    // empty form.
	    if (orderTypeId.equals("1")) {
	    	controller.initView(shopInfo, meta.getFields(),meta.getDataMap(), null);
	    } else if (orderTypeId.equals("2")) {
	    	//如果没有商品,则隐藏购物车
	    	
	    	if(meta.getProducts() == null || meta.getProducts().size() == 0){
	    		// A null product list counts the same as an empty one.
	    		findViewById(R.id.btn_confirm).setVisibility(View.GONE);
	    	}
	    	
	    	controller.initView(shopInfo, meta.getFields(),meta.getDataMap(), meta.getProducts());
	    } else {
	      return;
	    }
	    
	    // Tells initLike whether the page was opened from the liked list. Its login results come
	    // back under codes 3 and 4.
	    Boolean isFromLikedList = OrderPreviewActivityFactory.getIsFromLikeList(getIntent());
	    controller.initLike(isFromLikedList, ((ProgressBar) findViewById(R.id.header_progress)), REQUEST_CODE_LOGIN_FOR_FAVORITE, REQUEST_CODE_LOGIN_FOR_UNFAVORITE);
	    View.OnClickListener confirmClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User loginUser = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
				// Anonymous users are treated like logged-out ones. A successful login returns
				// under REQUEST_LOGIN_FOR_CONFIRM and calls doConfirm again.
				if (loginUser == null || loginUser.isAnonymous()) {
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
						getString(R.string.ask_login), 
						getString(R.string.action_ask_login),
						getString(R.string.btn_login),
					new CuttDialog.ConfirmCallback() {
						public void onClick(View v) {
							UserLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_CONFIRM);
						}
					});
				} else {
					doConfirm();
				}
			}
		};
		
		// Both supported types submit through btn_buy; an unknown type never reaches this line.
		if (orderTypeId.equals("1")) {
			findViewById(R.id.btn_confirm).setVisibility(View.GONE);
			findViewById(R.id.btn_buy).setOnClickListener(confirmClick);
	    } else if (orderTypeId.equals("2")) {
			findViewById(R.id.btn_buy).setOnClickListener(confirmClick);
	    }
		
		findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare(meta);
			}
		});
	}
	
	/**
	 * Builds the share text from the title, memo, link and app name. If the chosen weibo account
	 * is not bound, it starts binding with codes 5, 6 or 7, whose results rebuild this same
	 * ShareInfo in onActivityResult.
	 */
	private void onShare(final OrderItemMeta meta) {
		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		String shareText = ShareInfo.buildShopShareText(getActivity(), meta.getTitle(), meta.getMemo(), meta.getCuttURL(), application.getBaseAppParams().appChName());
		final ShareInfo bean = new ShareInfo("", meta.getTitle(), meta.getItemId(), shareText, 0, meta.getCuttURL(), ShareInfo.buildSingleImageList(meta.getImageId()), null, true, meta.getMemo());
		ShareAction shareAction = new ShareAction(this, bean, ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				application.getZhiyueModel(), application.getArticleContentTransform(),getLayoutInflater());
		shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo, String venderId) {
				ShareAction.gotoBindSns(getActivity(), venderId, REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
			}

		});
		shareAction.getDialog().show();
	}

	/**
	 * Validation stops at the first problem: required fields first, then the mobile number. User
	 * input is collected only after both pass. Type "2" also needs a non-empty cart, and either
	 * confirm page replies under REQUEST_CONFIRM.
	 */
	private void doConfirm() {
	    Set<String> unfinishedFields = controller.getUnfinishedFields();
		if (unfinishedFields.size() > 0) {
			notice(R.string.not_fill_required_field);
		} else if (!controller.checkIsMobileNumber()) {
			notice(R.string.order_mobile_number_invalid);
		} else {
		  TreeMap<String, String> userInput = controller.getUserInput();
		  if (orderTypeId.equals("1")) {
  			OrderPlaceConfirmActivity.startForResult(getActivity(),meta.getItemId(),meta.getRev(), meta.getTitle(), meta.getOwnerName(), meta.getFields(), userInput, REQUEST_CONFIRM);
		  } else if (orderTypeId.equals("2")) {
	          // A null or empty cart blocks the confirm page and only shows a notice.
	          TreeMap<String, OrderPreviewProductView.ShopCartItem> buyItems = controller.getShopCartProductInfo();
	          if(buyItems != null && !buyItems.isEmpty()){	        	  
				OrderProductPlaceConfirmActivity.startForResult(getActivity(), meta.getItemId(), meta.getRev(), meta.getTitle(),
	            meta.getOwnerName(), meta.getFields(), buyItems, REQUEST_CONFIRM);
	          }else{
	        	  notice(R.string.order_none_product_selected_fail);
	          }
		  }
		}
	}

}
