/*
 * Displays a saved order item with buttons to modify or delete it. onCreate reads the order type
 * and item id from the intent and looks the item up in the order-defined list manager. If the item
 * is not found there, it shows an empty view and fetches the item with OrderAsyncTask; either way
 * setData fills the controller and shows the buttons. Modify opens OrderDetailEditActivity for a
 * result, and delete asks for confirmation and then removes the item on the server. Any OK result,
 * from the edit page or from a delete, is passed back as RESULT_OK and the page closes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 订单信息编辑
 * 
 */
public class OrderListPreviewActivity extends FrameActivity {

	/**
	 * Created in onCreate before any data is loaded, so onDestroy can always recycle it.
	 */
	OrderPreviewViewController controller;
	String orderTypeId;
	String orderTypeName;
	public static final String ITEM_ID = "ITEM_ID";
	
	/**
	 * Request code for the edit page. onActivityResult does not compare against it and reacts to
	 * any OK result.
	 */
	static final int REQUEST_UPDATE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		
		// Must not be null, because equals is called on it here and again in setData.
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(getIntent());
		//如果是购物
		if(orderTypeId.equals("2")){
			// The two constructions differ only in the second flag, which is true only for type
			// "2" (shopping) orders, the only type whose product list is shown.
			controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, true, true, false, false, false,false,0);
		}else{
			controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, false, true, false, false, false,false,0);
		}
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(getIntent());
		// Looks the cached item up by type id and item id. A null result means it is not held
		// locally and must be downloaded.
		OrderItemMeta orderItemMeta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderDefinedListManager().findOrderItem(OrderPreviewActivityFactory.getOrderTypeId(getIntent()), OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		
		//如果获取的数据不为空,则直接显示;否则从网络下载后再显示.
		if (orderItemMeta == null) {
			controller.initEmptyView();
			loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		} else{
			setData(controller, orderItemMeta);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the edit page means the item changed. RESULT_OK is forwarded to
		// whichever activity started this one, and the page closes.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.recycleView();
	}
	
	private void loadMeta(final OrderPreviewViewController controller, String orderItemId) {
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		task.getOrderInfo(orderItemId, new OrderAsyncTask.OrderItemCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}
			@Override
			public void handle(Exception error, OrderItemMeta meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// There are three outcomes: data shown, an empty result with a generic failure
				// notice, or an error whose message is appended to that notice. In both failure
				// cases the empty view stays.
				if (error == null && meta != null) {
					setData(controller, meta);
				} else if(error == null){
					notice(getString(R.string.action_fail));
				}else{
					notice(getString(R.string.action_fail)+":"+error.getMessage());
				}
			}
		});
	}
	
	/**
	 * Removes the item on the server by its type and item id. On success it returns RESULT_OK and
	 * closes; on error it only shows a notice and stays open.
	 */
	private void deleteItem(final OrderItemMeta meta){
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		task.removeOrderInfo(meta.getType(), meta.getItemId(), new OrderAsyncTask.ActionCallback(){

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception error, ActionMessage message) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (error != null) {
					notice(getString(R.string.error_server_return_data_fail)+":"+error.getMessage());
				} else {
					notice(R.string.action_success);
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}

	private void setData(OrderPreviewViewController controller, final OrderItemMeta meta) {
		OrderShopInfo shopInfo = new OrderShopInfo(meta);
	    // Type "1" is shown without products and type "2" with them. Any other type returns before
	    // the modify and delete buttons are revealed, so that page offers neither action.
	    if (orderTypeId.equals("1")) {
	    	controller.initView(shopInfo, meta.getFields(),meta.getDataMap(), null);
	    } else if (orderTypeId.equals("2")) {
	    	controller.initView(shopInfo, meta.getFields(),meta.getDataMap(), meta.getProducts());
	    } else {
	      return;
	    }
	    
	    
		// The button bar is shown only after the view has been filled, so modify and delete always
		// act on a loaded meta.
		findViewById(R.id.lay_btn_confirm).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_confirm)).setText(R.string.order_modify);
		findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_radius_black);
		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
	    
		// The edit page's result comes back to onActivityResult, which closes this page on
		// RESULT_OK.
		View.OnClickListener modifyClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改订单
				//进入修改订单详情编辑页面
				OrderDetailEditActivity.start(getActivity(), meta.getItemId(),meta.getType(), orderTypeName ,REQUEST_UPDATE);
			}
		};
		findViewById(R.id.btn_confirm).setOnClickListener(modifyClick);
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirmation shows the item title. deleteItem runs only if the user confirms.
				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_order_delete), meta.getTitle(), new CuttDialog.ConfirmCallback(){
					public void onClick(View v) {
						deleteItem(meta);
					}
				});
			}
		});
		
	}

}
