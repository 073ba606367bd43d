package com.dormevio.zhiyue.android;

import android.content.Context;

/**
 * 应用环境: the context notices are shown in, and the app's optional parts.
 */
public class AppContext {

	private final Context context;
	private final AppParams appParams;

	/**
	 * Both are kept as given; isOrderEnabled needs appParams to be non-null.
	 */
	public AppContext(Context context, AppParams appParams) {
		this.context = context;
		this.appParams = appParams;
	}

	public Context getContext() {
		return context;
	}

	/** 用户中心显示订单 */
	public boolean isOrderEnabled() {
		return appParams.isOrderEnabled();
	}
}
