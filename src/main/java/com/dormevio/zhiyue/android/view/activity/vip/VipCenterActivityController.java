/*
 * Drives the signed-in user's personal center screen for a host activity. onCreate wires click
 * handlers that open message, order, comment, contribution, like, block-list and profile screens,
 * fills the header from the model's current user, and attaches an adapter for binding social
 * accounts. The request-code fields are shared: the adapter starts binding screens with them and
 * onActivityResult matches the results against them. onResume reloads the user when the
 * application reports a change and records it in user_changed, which finish turns into OK_RESULT
 * for the caller. Logout runs asynchronously and hands success to a replaceable callback.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.activity.sns.SnsBindActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;
import com.slidingmenu.lib.SlidingMenu;

public class VipCenterActivityController extends ActivityController {
	/**
	 * Result code that finish sets when the user changed; onActivityResult also accepts it as
	 * success for the description-edit request.
	 */
	public static final int OK_RESULT = 1;
	/**
	 * Base request codes 2 to 7. The three-argument constructor adds the caller's code to each, so
	 * they are only final after construction.
	 */
	private int REQUEST_CODE_LOGIN = 2;
	private int ACTIVITY_REQUESTCODE_BINDSINA= 3;
	private int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 4;
	private int ACTIVITY_REQUESTCODE_BIND_QQ= 5;
	private int ACTIVITY_REQUESTCODE_BIND_RENREN= 6;
	private int ACTIVITY_REQUESTCODE_EDIT_DESC= 7;
	/**
	 * Assigned only when isNeedSlideMenu is true; otherwise it stays null.
	 */
	SlidingMenu menu;

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;

	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	Button logout;
	ListView listView;
	ImageView avatarImageView;

	SNSBindAdapter snsBindAdapter;

	/**
	 * Set by onResume after a successful reload of a changed user; read by finish to decide
	 * whether to report OK_RESULT.
	 */
	boolean user_changed = false;

	/**
	 * Becomes true only at the very end of a successful onCreate, so any early false return leaves
	 * isCreated reporting false.
	 */
	boolean created = false;

	@Override
	public boolean isCreated() {
		return created;
	}

	/**
	 * Creates the controller with no parent view group and leaves the request codes at their base
	 * values 2 to 7.
	 */
	public VipCenterActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Offsets every request code by resuestCode; for example, 100 yields login 102, the four
	 * binding codes 103 to 106 and description edit 107.
	 */
	public VipCenterActivityController(Activity activity, ViewGroup parent, int resuestCode) {
		super(activity, parent);
		REQUEST_CODE_LOGIN = resuestCode +  REQUEST_CODE_LOGIN;
		ACTIVITY_REQUESTCODE_BINDSINA= resuestCode + ACTIVITY_REQUESTCODE_BINDSINA;
		ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO =  resuestCode +  ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO;
		ACTIVITY_REQUESTCODE_BIND_QQ= resuestCode + ACTIVITY_REQUESTCODE_BIND_QQ;
		ACTIVITY_REQUESTCODE_BIND_RENREN= resuestCode + ACTIVITY_REQUESTCODE_BIND_RENREN;
		ACTIVITY_REQUESTCODE_EDIT_DESC = resuestCode + ACTIVITY_REQUESTCODE_EDIT_DESC;
	}

	@Override
	public boolean checkin() {
		return !userAnonymous();
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputData) {
		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();

		// Stops before any view wiring when there is no user.
		if (zhiyueModel.getUser() == null)
			return false;
		if(isNeedSlideMenu()){
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();
		
		findViewById(R.id.user_intro).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	VipInfoActivityV2.start(getActivity());
                    }
                });

		logout = (Button) findViewById(R.id.btn_logout);
		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		findViewById(R.id.messages).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipMessageCenterActivity.start(getActivity());
                    }
                });
        
        // The whole order section is hidden unless the app context enables orders, so its four
        // buttons get listeners only when visible.
        if(!application.getAppContext().isOrderEnabled()){
            findViewById(R.id.order_root).setVisibility(View.GONE);
        }else{
            findViewById(R.id.order_root).setVisibility(View.VISIBLE);
            findViewById(R.id.createdOrders).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderTypeActivity.start(getActivity());
                }
            });
            findViewById(R.id.receivedOrders).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The received and placed buttons open the same list screen and differ only in
                    // the flag string, "0" here and "1" below.
                    OrderPlacedListActivity.start(getActivity(),"0");
                }
            });
            findViewById(R.id.placedOrders).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderPlacedListActivity.start(getActivity(),"1");
                }
            });
            findViewById(R.id.likedShops).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopLikedListActivity.start(getActivity());
                }
            });
        }

		findViewById(R.id.mycomments).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						VipMessageActivity.start(getActivity(),
								PersonalAdapter.Type.my_comment,
								getResources().getString(
										R.string.vip_message_mycomments), null);
					}
				});
		findViewById(R.id.myContribs).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String contrib = getActivity().getString(R.string.my_contrib);
						CommunityActivityFactory.start(getActivity(),contrib, true, false, true, zhiyueModel.getUserId(), ContribProvider.ContribType.CONTRIB_BY_USER, false);
					}
				});
		findViewById(R.id.mylikes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                gotoMyLike();
                return;
			}
		});

        findViewById(R.id.my_black_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), BlockListActivity.class);
				getActivity().startActivity(intent);
				
			}
		});

		View closeView = findViewById(R.id.btn_header_close);
		// When the host must not be finished, the close button is made INVISIBLE rather than GONE,
		// so it keeps its layout space.
		if (isNeedFinish()) {
			closeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			closeView.setVisibility(View.INVISIBLE);
		}

		listView = (ListView) findViewById(R.id.profile_info_sns_list);
		listView.setVisibility(View.VISIBLE);

		snsBindAdapter = new SNSBindAdapter(application, zhiyueModel,this.getActivity(),ACTIVITY_REQUESTCODE_BINDSINA,
				ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO, ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN);
		listView.setAdapter(snsBindAdapter);
		ViewUtils.setListViewHeightBasedOnChildren(listView);

		// init badge using view
		BadgeRegister.resisterUserCenterMessage(this.activity, (TextView) findViewById(R.id.getMsgsCount));

		// loadUserInfo also assigns avatarImageView, so the requestFocus call below depends on
		// this call succeeding first.
		if (!loadUserInfo()) {
			return false;
		}

        avatarImageView.requestFocus();

        // set background image scroll-show effects
        new ScrollShowBackgroundController(
                findViewById(R.id.body),
                findViewById(R.id.user_info_scroll_img),
                findViewById(R.id.user_background),
                findViewById(R.id.user_intro)).start(
                        ((ZhiyueApplication) getApplication())
                        .getSystemManager().getDisplayMetrics().widthPixels);

		created = true;
		return true;

	}
	
	/**
	 * Opens the liked-feed list as a non-main, private frame with no clip, no sub-type and the
	 * application's default show type.
	 */
	private void gotoMyLike(){
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(getString(R.string.my_like));
		mainMeta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		mainMeta.setShowType(application.getDefaultShowType());
		mainMeta.setClipId(null);
		mainMeta.setSub(ClipMeta.SubType.NO_SUB.ordinal());
		mainMeta.setMain(false);
		mainMeta.setPrivated(true);
		MainActivityFactory.startMainFrameNotOnlyPush(getActivity(), mainMeta);
	}

	/**
	 * Invoked by logout only after the logout task reports no exception.
	 */
	public static interface LogoutSuccessCallback {
		public void onSuccess();
	}

	/**
	 * The default reaction to a successful logout starts the login screen for result with
	 * REQUEST_CODE_LOGIN and then finishes the host activity.
	 */
	LogoutSuccessCallback logoutSuccessCallback = new LogoutSuccessCallback() {
		@Override
		public void onSuccess() {
			UserLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN);
			getActivity().finish();
		}

	};

	/**
	 * @param logoutSuccessCallback
	 *            the logoutSuccessCallback to set
	 */
	public void setLogoutSuccessCallback(
			LogoutSuccessCallback logoutSuccessCallback) {
		// Passing null disables any follow-up after a successful logout, because logout checks for
		// null before calling it.
		this.logoutSuccessCallback = logoutSuccessCallback;
	}

	/**
	 * Shows a progress notice, then runs VipLogout asynchronously. Its callback builds a failure
	 * or success message, runs the success callback only on success, and shows the message in both
	 * cases.
	 */
	private void logout() {
		notice("退出中，请稍候...");
		final VipLogout vipLogout = new VipLogout(getActivity());
		vipLogout.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup result, Exception e) {
				String info = null;
				// On failure, the exception message is appended to the failure text when present;
				// otherwise only the plain failure text is shown.
				if (e != null) {
					info = e.getMessage();
					if (info == null)
						info = "退出登录失败";
					else
						info = "退出登录失败:" + info;
					// Restores the button's clickable state and label so the user can try again.
					logout.setClickable(true);
					logout.setText("退出登录");
				} else {
					info = "退出登录成功";

					if (logoutSuccessCallback != null)
						logoutSuccessCallback.onSuccess();
				}
				notice(info);

			}
		});
		vipLogout.execute();
	}

	@Override
	public void onResume(Object inputData, boolean notifyChange) {
		if (zhiyueModel.isUserAnonymous()) {
			getActivity().finish();
		} else {
			if (application.isUserChanged()) {
				if (!loadUserInfo()) {
					notice("用户为匿名，请重新登录");
					this.getActivity().finish();
					return;
				}

				user_changed = true;
				// Clearing the application flag stops the next resume from reloading again, while
				// user_changed keeps the change for finish.
				application.clearUserChanged();
			}
            avatarImageView.requestFocus();

			// A Meta carrying a notice of system-message or comment-reply type opens the message
			// center; other types, and codes that map to no NoticeType, are ignored.
			if (inputData != null && inputData instanceof VipCenterActivity.Meta) {
				VipCenterActivity.Meta meta = (VipCenterActivity.Meta) inputData;
				if (meta.hasNotice) {
					NoticeType nt = NoticeType.getNoticeType(meta.type);
					if (nt != null) {
						switch (nt) {
						case SYSTEM_MESSAGE:
						case SYSTEM_COMMENT_REPLY:
							VipMessageCenterActivity.start(getActivity());
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void finish() {
		if (user_changed) {
			Intent intent = new Intent();
			this.getActivity().setResult(OK_RESULT, intent);
		}
	}

	@Override
	public void onDestroy() {
		// Recycles images held by image views under the body view when the host is destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.body));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Returns false for a missing or anonymous user without touching any view. Otherwise it fills
	 * avatar and name, refreshes the binding list, and reinitialises description and region.
	 */
	private boolean loadUserInfo() {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous())
			return false;

		TextView userName = (TextView) findViewById(R.id.user_name);
		avatarImageView = (ImageView) findViewById(R.id.user_avatar);

		zhiyueScopedImageFetcher.loadCroppedImage(user.getAvatar(), 0, 0,
				avatarImageView);

		userName.setText(user.getName());
		// Refreshes the binding rows so they reflect the current user's bound accounts.
		snsBindAdapter.notifyDataSetChanged();

		initUserDesc();
		initUserRegion();

		return true;
	}
	
	/**
	 * A blank or missing description shows a placeholder prompt. Tapping the view opens the
	 * profile info screen, the same target as the user_intro area.
	 */
	private void initUserDesc() {
		User user = zhiyueModel.getUser();
		TextView descView = (TextView) findViewById(R.id.user_desc);
		String desc = user.getDesc();
		if (StringUtils.isNotBlank(desc)) {
			descView.setText(desc);
		} else {
			descView.setText("点击输入简介");
		}
		descView.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	VipInfoActivityV2.start(getActivity());
		    }
		});
	}

	/**
	 * Hides the region line entirely when the user has no region; otherwise it fills the
	 * vip_region_format string with the region name.
	 */
	private void initUserRegion() {
		User user = zhiyueModel.getUser();
		TextView regionView = (TextView) findViewById(R.id.user_region);
		PortalRegion region = user.getRegion();
		if(region != null){
			regionView.setText(String.format(getString(R.string.vip_region_format), region.getName()));
			regionView.setVisibility(View.VISIBLE);
		} else {
			regionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ACTIVITY_REQUESTCODE_BINDSINA || requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO || 
				requestCode == ACTIVITY_REQUESTCODE_BIND_QQ || requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN){
			if (Activity.RESULT_OK == resultCode) {
				snsBindAdapter.updateVendors();
				notice(R.string.bind_success);
				application.onUserChanged();
			} else if(SnsBindActivity.RESULT_BOUND_TO_OTHER == resultCode) {
				new AuthDeduplicateDialog(getActivity()).show(true, REQUEST_CODE_LOGIN);
			} else {
				notice(R.string.bind_fail);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC && resultCode == OK_RESULT) {
			initUserDesc();
		}
	}

}
