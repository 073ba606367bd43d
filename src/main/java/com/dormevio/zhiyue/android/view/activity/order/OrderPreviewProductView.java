/*
 * Builds the product rows of an order preview. When cart is on, it also keeps a map from product
 * id to cart item that the rows' -/+ buttons edit, with the sum shown in totalView. The
 * constructor fills listHolder and sets the total once. After that, each tap goes through
 * changeAmount, which rewrites the map entry, the row's count and the total. total and summary are
 * static and take any collection of items, so they work from the items alone, without the views.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * 订单预览中的商品列表; with the cart each row has -/+ counters and the total follows them.
 */
public class OrderPreviewProductView {

	/** 购物车中的一项 (the cart is keyed by product id) */
	public static class ShopCartItem implements Serializable {
		/**
		 * Fixed serial version for Serializable.
		 */
		private static final long serialVersionUID = 1L;

		String productId;
		String name;
		String price;
		/**
		 * Quantity in the cart; changeAmount never stores an item whose amount is 0.
		 */
		int amount;

		public ShopCartItem(OrderProductMeta product, int amount) {
			this.productId = product.getId();
			this.name = product.getName();
			this.price = product.getPrice();
			this.amount = amount;
		}
	}

	final Activity activity;
	final boolean cart;
	final TextView totalView;
	/**
	 * Keyed by product id. A TreeMap iterates in ascending id order, which is the order total and
	 * summary see.
	 */
	final TreeMap<String, ShopCartItem> shopCart = new TreeMap<String, ShopCartItem>();

	public OrderPreviewProductView(Activity activity, ZhiyueScopedImageFetcher imageFetcher, LinearLayout listHolder,
			TextView totalView, List<OrderProductMeta> products, boolean cart) {
		this.activity = activity;
		this.cart = cart;
		this.totalView = totalView;
		// Cleared first so building over the same holder again does not append duplicate rows.
		listHolder.removeAllViews();
		for (final OrderProductMeta product : products) {
			View row = productRow(activity, imageFetcher, listHolder, product);
			if (cart) {
				// The -/+ panel is shown only in cart mode; without a cart the rows are display
				// only.
				row.findViewById(R.id.lay_product_cart).setVisibility(View.VISIBLE);
				final TextView amountView = (TextView) row.findViewById(R.id.text_product_amount);
				row.findViewById(R.id.btn_product_plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeAmount(product, amountView, 1);
					}
				});
				row.findViewById(R.id.btn_product_minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeAmount(product, amountView, -1);
					}
				});
			}
			listHolder.addView(row);
		}
		// Runs even with no products. Without a cart it hides totalView; with a cart and nothing
		// chosen it shows a total of "0".
		updateTotal();
	}

	/** a product's row (order_preview_product_item): picture, name, description, price */
	static View productRow(Activity activity, ZhiyueScopedImageFetcher imageFetcher, LinearLayout listHolder,
			OrderProductMeta product) {
		View row = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, listHolder, false);
		((TextView) row.findViewById(R.id.text_product_name)).setText(product.getName());
		((TextView) row.findViewById(R.id.text_product_desc)).setText(product.getDesc());
		((TextView) row.findViewById(R.id.text_product_price)).setText(
				String.format(activity.getString(R.string.order_price), product.getPrice()));
		// A blank image id loads nothing, so the row keeps the layout's default image.
		if (StringUtils.isNotBlank(product.getImageId())) {
			// Square thumbnail, sized from the avatar dimension.
			int size = activity.getResources().getDimensionPixelSize(R.dimen.article_user_avatar_size);
			imageFetcher.loadImage(product.getImageId(), size, size, (ImageView) row.findViewById(R.id.image_product));
		}
		return row;
	}

	private void changeAmount(OrderProductMeta product, TextView amountView, int delta) {
		ShopCartItem item = shopCart.get(product.getId());
		// Clamped at 0, so minus on a product not in the cart gives 0, not -1. From amount 1 with
		// delta -1 the result is 0 and the entry is removed.
		int amount = Math.max(0, (item == null ? 0 : item.amount) + delta);
		if (amount == 0) {
			shopCart.remove(product.getId());
		} else {
			// A new item replaces the old one and copies the product's current name and price.
			shopCart.put(product.getId(), new ShopCartItem(product, amount));
		}
		// The row shows the clamped value, so it never displays a negative count.
		amountView.setText("" + amount);
		updateTotal();
	}

	private void updateTotal() {
		if (!cart) {
			totalView.setVisibility(View.GONE);
			return;
		}
		totalView.setVisibility(View.VISIBLE);
		// toPlainString keeps the sum out of exponent notation.
		totalView.setText(String.format(activity.getString(R.string.order_total), total(shopCart.values()).toPlainString()));
	}

	/** sum of price × amount; a price that is not a number counts 0 */
	static BigDecimal total(Collection<ShopCartItem> items) {
		BigDecimal sum = BigDecimal.ZERO;
		for (ShopCartItem item : items) {
			try {
				// Exact decimal arithmetic: price "12.50" with amount 3 adds 37.50 with no binary
				// rounding.
				sum = sum.add(new BigDecimal(item.price).multiply(new BigDecimal(item.amount)));
			} catch (Exception e) {
			}
		}
		return sum;
	}

	/** one line a cart item ("name × amount  price"), then the total */
	static String summary(Context context, Collection<ShopCartItem> items) {
		StringBuilder text = new StringBuilder();
		for (ShopCartItem item : items) {
			text.append(item.name).append(" × ").append(item.amount).append("  ")
					.append(String.format(context.getString(R.string.order_price), item.price)).append('\n');
		}
		// The total line comes last, after each item's newline, and has no newline of its own.
		return text.append(String.format(context.getString(R.string.order_total), total(items).toPlainString())).toString();
	}

	/**
	 * Returns the live map itself, so later taps show up in what the caller holds.
	 */
	public TreeMap<String, ShopCartItem> getShopCart() {
		return shopCart;
	}
}
