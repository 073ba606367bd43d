/*
 * Runs one main content screen. onCreate clones the MainMeta it is given, builds the sliding menu,
 * the header, the sub-column tab strip and a shared MainFrameContext, and then calls reload to
 * pick and load a frame event. getCurFrameEvent chooses that frame event from the meta's sub type
 * and show type, creating each kind once and caching it in its own field so later switches reuse
 * the instance. Lifecycle calls and activity results are routed to the current frame or the sp
 * event, using request codes offset from one base code. metaData is shared mutable state: reload
 * and tag clicks rewrite it, and click listeners read it when they fire.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.CommunityClipEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.OrderEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.SpEvent;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivityController;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class MainActivityController extends ActivityController implements IReLoadableMainActivity, ClipNavigator {

	protected static final String TAG = "MainActivityController";

	/**
	 * Request code for article screens opened from a frame; defaults to 1 and becomes baseCode + 1
	 * under the three-argument constructor.
	 */
	protected int ARTICLE_STATUS_CHANGE = 1;

	/**
	 * Defaults run from 1 to 19; the three-argument constructor adds baseCode to each, so
	 * controllers whose bases are at least 19 apart never share a code.
	 */
	protected int REQUEST_LOGIN_FOR_CHATTING = 2;
	protected int REQUEST_LOGIN_FOR_PUBLISH = 4;
	protected int REQUEST_LOGIN_FOR_TOUGAO = 5;
	protected int REQUEST_FOR_VIPCENTER_FLAG = 6;
	protected int REQUEST_LOGIN_FOR_CHAT_FLAG = 3;
	protected int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	protected int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 8;
	protected int REQUEST_FOR_CONTRIB_FLAG = 9;
	protected int REQUEST_LOGIN_FOR_FOLLOW = 10;
	protected int REQUEST_LOGIN_FOR_ORDER = 11;

	public final static String CLIP_ID = "clipId";
	/**
	 * The seven community codes must stay consecutive, from VIEW to POST, because onActivityResult
	 * forwards any code in that inclusive range to the community event.
	 */
	protected int REQUEST_COMMUNITY_CLIP_FOR_VIEW = 12;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = 13;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = 14;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = 15;
	protected int REQUEST_COMMUNITY_CLIP_FOR_COMMENT = 16;
	protected int REQUEST_COMMUNITY_CLIP_FOR_LOGIN = 17;
	protected int REQUEST_COMMUNITY_CLIP_FOR_POST = 18;
	protected int REQUEST_CREATE_ORDER = 19;

	/**
	 * True while onCreate runs; reload then treats the frame as new (sameShowType false) even if
	 * the cached instance is unchanged.
	 */
	private boolean initializing = true;

	protected CardLinkFetcher dataFetcher;
	/**
	 * Built in onCreate and passed to every frame event, so getCurFrameEvent must not create a
	 * frame before onCreate has set it.
	 */
	protected MainFrameContext context;

	protected ViewGroup contentRoot;


	/** 主页meta数据 */
	private MainMeta metaData;

	/**
	 * On the main screen this is a fresh SlidingMenu handed to MainMenuController; otherwise
	 * MenuSetter supplies it. resetHeadTitle adds or removes its ignored views and clearMenu or
	 * recoveMenu set its touch mode.
	 */
	SlidingMenu menu;
	protected MainMenuController mainMenuController;
	protected ClipActionDialogController clipActionDialogController;
	/**
	 * Shared by all frame events; goRefresh starts a refresh only when this status reports that
	 * none is already running.
	 */
	private IMainFrameStatus frameStatus = new IMainFrameStatus();
	/**
	 * Frame event cache: each field stays null until getCurFrameEvent first needs that kind of
	 * frame, then holds it for the controller's lifetime.
	 */
	protected MainListFrameEvent listPicLeftFrameEvent = null;
	protected MainListFrameEvent listPicRightFrameEvent = null;
	protected MainListFrameEvent listSpTopicFrameEvent = null;
	protected MainListFrameEvent listPicRightFeedFrameEvent = null;
	protected MainListFrameEvent listSpTopicFeedFrameEvent = null;
	protected CommunityClipEvent communityClipEvent = null;
	protected MainCardFrameEvent cardFrameEvent = null;
	protected MainGridFrameEvent gridFrameEvent = null;
	protected MainGridFrameEvent gridNoTitlteFrameEvent = null;
	protected OrderEvent orderFrameEvent = null;
	protected SpEvent spEvent = null;

	ZhiyueModel zhiyueModel;
	
	/** Clip全局功能入口 */
	protected MainAttatchedEventController attatchedEventController;
	protected SubColumn subColumn = null;
	/**
	 * Kept only so a lazily created SpEvent can restore its state; onDestroy drops it.
	 */
	Bundle savedInstanceState = null;

	protected LoadingView loadingView;
	/**
	 * Still null when onCreate builds loadingView; reloadHeadButton looks it up and passes it to
	 * loadingView through setRefreshView.
	 */
	protected ImageButton rightHeaderView;

	MenuAction menuAction;


	/**
	 * Becomes true only as the last step of a completed onCreate.
	 */
	boolean created = false;
	/**
	 * No root view is passed, and all request codes keep their defaults of 1 to 19.
	 */
	public MainActivityController(Activity activity) {
		super(activity, null);
	}

	public boolean isCreated() {
		return created;
	}

	/**
	 * Each request code becomes baseCode plus its default; with baseCode 100,
	 * ARTICLE_STATUS_CHANGE is 101 and REQUEST_CREATE_ORDER is 119.
	 */
	public MainActivityController(Activity activity, ViewGroup rootView, int baseCode) {
		super(activity, rootView);

		ARTICLE_STATUS_CHANGE = baseCode + 1;
		REQUEST_LOGIN_FOR_CHATTING = baseCode + 2;
		REQUEST_LOGIN_FOR_PUBLISH = baseCode + 4;
		REQUEST_LOGIN_FOR_TOUGAO = baseCode + 5;
		REQUEST_FOR_VIPCENTER_FLAG = baseCode + 6;
		REQUEST_LOGIN_FOR_CHAT_FLAG = baseCode + 3;
		REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = baseCode + 7;
		REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = baseCode + 8;
		REQUEST_FOR_CONTRIB_FLAG = baseCode + 9;
		REQUEST_LOGIN_FOR_FOLLOW = baseCode + 10;
		REQUEST_LOGIN_FOR_ORDER = baseCode + 11;
		REQUEST_COMMUNITY_CLIP_FOR_VIEW = baseCode + 12;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = baseCode + 13;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = baseCode + 14;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = baseCode + 15;
		REQUEST_COMMUNITY_CLIP_FOR_COMMENT = baseCode + 16;
		REQUEST_COMMUNITY_CLIP_FOR_LOGIN = baseCode + 17;
		REQUEST_COMMUNITY_CLIP_FOR_POST = baseCode + 18;
		REQUEST_CREATE_ORDER = baseCode + 19;
	}

	@Override
	public void gotoClip(String clipId, boolean finishSelf) {
		// When the app clip list is not loaded yet, MenuAction receives a null clip instead of a
		// lookup result.
		ClipMetaList clips = zhiyueModel.getAppClips();
		getMenuAction().gotoClip(clips == null ? null : clips.getClip(clipId), finishSelf);
	}

	public void setMetaData(MainMeta metaData) {
		this.metaData = metaData;
	}

	public MainMeta getMetaData() {
		return metaData;
	}

	/**
	 * These three flags are read only in onCreate when MainMenuController is built, so their
	 * setters take effect only if they are called before onCreate.
	 */
	private boolean needHeader = true;
	private boolean needFooter = true;
	private boolean needAppHeader = false;

	public void setNeedAppHeader(boolean needAppHeader) {
		this.needAppHeader = needAppHeader;
	}

	public void setNeedFooter(boolean needFooter) {
		this.needFooter = needFooter;
	}

	public void setNeedHeader(boolean needHeader) {
		this.needHeader = needHeader;
	}

	/**
	 * TOUCHMODE_NONE stops the content area from opening the menu by swiping; recoveMenu restores
	 * full-screen swiping. Neither does anything before onCreate sets menu.
	 */
	public void clearMenu() {
		if (menu != null)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Built lazily and then reused; the request codes passed in are captured at the first call,
	 * after the constructor has already applied the base offset.
	 */
	public MenuAction getMenuAction() {
		if (menuAction == null) {
			menuAction = new MenuAction(getActivity(), this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
					REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
					REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER);
		}
		return menuAction;
	}

	public void recoveMenu() {
		if (menu != null)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * The order of steps matters: menu, context, dataFetcher and contentRoot must exist before
	 * reload, because getCurFrameEvent passes them to new frame events, and subColumn must exist
	 * before initHeader resets it.
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object arg) {

		initializing = true;
		this.savedInstanceState = savedInstanceState;

		ZhiyueApplication zhiyue = (ZhiyueApplication) getApplication();

		ZhiyueScopedImageFetcher imageFetcher = zhiyue.createScopedImageFetcher();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		zhiyueModel = zhiyue.getZhiyueModel();

		// 获取页面的元数据
		metaData = ((MainMeta) arg).clone();

		// metaData is a clone, so reload and tag clicks can change it without touching arg; arg
		// itself is still handed uncloned to MainAttatchedEventController below.
		if (metaData.isMain()) {
			menu = new SlidingMenu(getActivity());
			mainMenuController = new MainMenuController(getActivity(), menu, getMenuAction(), needHeader, needFooter,
					needAppHeader);
		} else {
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}

		loadingView = new LoadingView(rightHeaderView, (ProgressBar) findViewById(R.id.header_progress));

		this.context = new MainFrameContext(getActivity(), zhiyue, imageFetcher, inflater, zhiyueModel,
				getActivity().getResources(), ARTICLE_STATUS_CHANGE, mainMenuController, loadingView);

		dataFetcher = new CardLinkFetcher(zhiyueModel);

		contentRoot = (ViewGroup) findViewById(R.id.main_content);

		// The refresh callback goes through goRefresh, so a tap during a running refresh is
		// ignored.
		clipActionDialogController = new ClipActionDialogController(getActivity(), zhiyueModel, loadingView,
				new ClipActionDialogController.Callback() {
					@Override
					public void onRequestRefresh(View btn) {
						goRefresh(btn);
					}

					@Override
					public void onRequestFollow(View action) {
						User user = zhiyueModel.getUser();
						// Following needs a logged-in, non-anonymous user; otherwise login opens
						// with REQUEST_LOGIN_FOR_FOLLOW, and onActivityResult calls process() when
						// it returns, whatever the result code.
						if (user == null || user.isAnonymous()) {
							UserLoginActivity.startForResult(activity, REQUEST_LOGIN_FOR_FOLLOW);
						} else {
							clipActionDialogController.process();
						}
					}
				});
		// 点标题: 刷新/关注
		findViewById(R.id.header_title_root).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clipActionDialogController.show();
			}
		});

		// 子栏目初始化
		subColumn = new SubColumn(activity.getLayoutInflater(),
				(RelativeLayout) findViewById(R.id.sub_column_layout),//
				(ViewGroup) activity.findViewById(R.id.sub_column_root),//
				(ImageView) getActivity().findViewById(R.id.sub_column_right_img), //
				new SubColumn.Callback() {
					@Override
					public boolean onClicked(String tag) {
						// 重新设置tag
						metaData.setTag(tag);
						// Storing the tag first is required because the frame reads it from the
						// shared metaData; load(true, false) reloads the same frame rather than
						// building a new page.
						IMainFrameEvent e = getCurFrameEvent();
						if (e != null) {
							e.load(true, false);
						}
						return true;
					}
				});

		initHeader();

		if (metaData.isMain()) {
			// 绑定badg到默认标签
			BadgeRegister.registerMenuHome(context.context,
					(ImageView) findViewById(R.id.header).findViewById(R.id.cue));
		}

		// 标识远程加载
		boolean remote = metaData.isRemote();
		// First load of the screen; initializing is still true, so the frame is treated as new.
		// hideOpenMenu is passed as false here.
		reload(metaData.getShowType(), metaData.getTitle(), metaData.getDataType(), metaData.getClipId(),
				metaData.getSub(), metaData.isLbs(), metaData.isPrivated(), remote, metaData.getTags(), false);

		// Created only after the first reload, so this callback is null while the initial frame is
		// being built.
		attachedVenderCheckCallback = new AttachedVenderCheckCallback(getActivity(), REQUEST_LOGIN_FOR_CHAT_FLAG,
				REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);

		if (metaData.isMain()) {
			// 记录进入频道
			getMenuAction().logEnterClip(metaData.getClipId());
			// Only the main screen gets the attached-event controller; it receives the current
			// frame event found after the first reload.
			attatchedEventController = new MainAttatchedEventController((MainMeta) arg, getActivity(),
					getCurFrameEvent(), this, attachedVenderCheckCallback);
			attatchedEventController.tryJump();
			Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());

			// 软件升级
			zhiyue.checkNewVersion(getActivity());

			// 启动消息定时拉取
			zhiyue.startNewMessageChecker();

		}

		/** 返回首页 */
		View returnHome = findViewById(R.id.btn_app_home);
		if (zhiyue.needReturnHome()) {
			returnHome.setVisibility(View.VISIBLE);
			returnHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP with SINGLE_TOP returns to an existing instance of that activity,
					// removing the activities above it instead of stacking a new copy.
					Intent intent = new Intent(getActivity(), zhiyue.getSupperActivity());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);
				}
			});
		} else {
			returnHome.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_open_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On non-main screens initHeader shows a left arrow here, and the button closes
				// the activity instead of opening the menu.
				if (metaData.isMain()) {
					openMenu();
				} else {
					getActivity().finish();
				}
			}

		});

		// Shows the left and right arrows only when the tab strip can still scroll in that
		// direction.
		findViewById(R.id.sub_column_view).setOnTouchListener(new OnTouchListener() { // 判断是否显示左右移按钮所用

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							if (view.getScrollX() > 0) { // 判断左图标按钮
								getActivity().findViewById(R.id.sub_column_left_img)
										.setVisibility(View.VISIBLE);
							} else {
								getActivity().findViewById(R.id.sub_column_left_img)
										.setVisibility(View.INVISIBLE);
							}

							// The measured width of the strip content minus the visible width is
							// the furthest scroll; with content 900 and view 600 the limit is 300,
							// so scrollX 0 shows only the right arrow and scrollX 300 shows only
							// the left.
							int width = getActivity().findViewById(R.id.sub_column_root).getMeasuredWidth()
									- view.getWidth(); // 判断右图标按钮
							if (view.getScrollX() >= width) {
								getActivity().findViewById(R.id.sub_column_right_img)
										.setVisibility(View.INVISIBLE);
							} else {
								getActivity().findViewById(R.id.sub_column_right_img)
										.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_UP:

							break;
						}

						// Passing the event on to the view keeps its own scrolling working; this
						// listener only updates the arrows.
						return view.onTouchEvent(event);
					}
				});

		// Cleared so that later reloads can detect an unchanged frame and reload it in place.
		initializing = false;

		created = true;
		return true;
	}

	/**
	 * The meta is saved through MainActivityFactory; SpEvent writes its own state into the same
	 * bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MainActivityFactory.onSaveInstanceState(getMetaData(), outState);

		// 复杂，单独处理
		if (spEvent != null) {
			spEvent.onSaveInstanceState(outState);
		}
	}

	/**
	 * The branches are tested in order and only the first match runs; several of them also require
	 * a specific result code, so other outcomes fall through to later tests.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 手动更改文章喜欢不喜欢
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ArticleActivityFrame.MODIFY_LIKED
				&& metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED
				// 不喜欢的内容删除
		) {
			// Refreshes the list after a like was changed on an article, and only on the my-likes
			// feed.
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			// 聊天登录
			ChattingActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			// 绑定发布文章
			PublishActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			// 绑定发布文章
			TougaoActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_ORDER && resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			// 登录成功
			OrderPublishActivity.start(getActivity(), metaData.getClipId(), metaData.getTag(), REQUEST_CREATE_ORDER);
		} else if (requestCode == REQUEST_CREATE_ORDER && resultCode == Activity.RESULT_OK) {
			// 创建订单成功
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			// 匿名登陆后进入私聊
			attachedVenderCheckCallback.onNotAnonymous(null);
		} else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG && resultCode == VipCenterActivityController.OK_RESULT) {
			// vip登录后进入vip中心
			mainMenuController.refreshMenuItem();
		} else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG && resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			// 无需处理
		} else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG && resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			User user = zhiyueModel.getUser();
			if (user != null && user.isVip()) {
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_FOLLOW) {
			// 登录后关注
			clipActionDialogController.process();
		} else if (requestCode >= REQUEST_COMMUNITY_CLIP_FOR_VIEW
				&& requestCode <= REQUEST_COMMUNITY_CLIP_FOR_POST
				&& getCurFrameEvent() != null
				&& (getCurFrameEvent() instanceof CommunityClipEvent)) {
			// The instanceof check makes sure the community event is the current frame before it
			// handles the result.
			communityClipEvent.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * The main screen shows the app name and the menu icon; other screens get a themed back arrow.
	 * resetHeadTitle then replaces the title text from metaData.
	 */
	private void initHeader() {
		if (metaData.isMain()) {
			ZhiyueApplication zhiyue = (ZhiyueApplication) getApplication();
			TextView header = (TextView) findViewById(R.id.header_title);
			header.setText(zhiyue.getAppChName());
		} else {
			ImageButton backBtn = (ImageButton) findViewById(R.id.btn_open_menu);
			backBtn.setImageResource(ThemeUtils.themingResInFrame(getActivity(), R.drawable.ico_arrowleft));
		}


		resetHeadTitle(metaData.getTitle(), metaData.getTags());

		// 标题图标处理
		ImageView titleImg = (ImageView) findViewById(R.id.header_title_img);
		if (titleImg != null) {
			titleImg.setVisibility(View.GONE);
		}
	}

	/**
	 * On the main screen the menu is first set back to the current clip entry.
	 */
	@Override
	public void onResume(Object arg, boolean backFromViewTop) {

		if (metaData.isMain()) {
			// 进入主页并从其他页面返回后，默认选择当前Clip
			mainMenuController.navigate(MainMenuController.TYPE_CLIP, 2);

			// The user-changed flag is read several times below and cleared only at the end, so
			// every check in this method sees the same value.
			if (context.getApplication().isUserChanged()) {
				// 桌面刷新菜单
				mainMenuController.refreshMenuItem();
			}
		}

		// 复杂，单独处理
		if (spEvent != null) {
			spEvent.onResume();
		}

		// 判断是否需要重新刷新
		// 用户当前用户变化或私有频道需要刷新，私有频道是当前可能登陆或退出操作
		if ((metaData.isPrivated() || metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED)
				&& context.getApplication().isUserChanged()) {
			getCurFrameEvent().refresh(true);
		}

		// 确保处理完以后关闭用户变化标识
		if (context.getApplication().isUserChanged()) {
			context.getApplication().clearUserChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// 复杂，单独处理
		if (spEvent != null) {
			spEvent.onPause();
		}
	}

	/**
	 * Returns true only when the back press closed an open menu on the main screen; in every other
	 * case the key is left to other handlers.
	 */
	@Override
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return metaData.isMain() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& mainMenuController != null && mainMenuController.closeMenu();
	}

	long lastBackPressTime = 0;

	/**
	 * On the main screen, back first closes the menu. If that fails and finishOnBack is set, false
	 * hands the key to default handling; otherwise two presses within 2000 ms exit. For example, a
	 * press at t shows a notice, a press at t+1500 finishes, and a press at t+2500 shows the
	 * notice again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (metaData.isMain() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mainMenuController != null && mainMenuController.closeMenu()) {
				return true;
			} else if (((ZhiyueApplication) getApplication()).finishOnBack()) {
				return false;
			} else {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Notice.notifyReadyToExit(getActivity());
					lastBackPressTime = System.currentTimeMillis();
				} else {
					((ZhiyueApplication) getApplication()).finish(getActivity());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Order matters: the frame is destroyed before the image views under contentRoot are recycled.
	 */
	@Override
	public void onDestroy() {
		savedInstanceState = null;

		if (spEvent != null) {
			spEvent.onDestroy();
		}

		// 处理View销毁
		IMainFrameEvent e = getCurFrameEvent();
		if (e != null) {
			e.destroy(false);
		}

		// 回收图片
		ImageWorker.recycleImageViewChilds(contentRoot);

		// Only the like and comment user-data screens clear the shared user-data cache when they
		// close.
		switch (metaData.dataType) {
		case CUTT_USER_DATA_LIKE:
		case CUTT_USER_DATA_COMMENT:
			// 清空缓存
			zhiyueModel.getCuttUserDataManager().clear();
			break;
		default:
			break;
		}
	}

	/**
	 * The logo replaces the title text only on the first clip, when the app shows logos and is not
	 * a sub app.
	 */
	private void resetHeadTitle(String title, final List<ClipMeta.Tag> tags) {
		ImageView headImg = (ImageView) findViewById(R.id.header_img);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// 第一个频道并且要显示logo的情况下，才显示模板图
		boolean isShowLogo = isFirstClip() && application.showLogo() && !application.isSubApp();
		headImg.setVisibility(isShowLogo ? View.VISIBLE : View.GONE);

		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(title);
		headerTitle.setVisibility(isShowLogo ? View.GONE : View.VISIBLE);

		// Tabs are shown only for NO_SUB and ORDER sub types; any other sub type passes null, so
		// subColumn gets no tabs.
		List<ClipMeta.Tag> useTags = tags;
		if (!ClipMeta.toSubType(metaData.getSub()).equals(ClipMeta.SubType.NO_SUB)
				&& !ClipMeta.toSubType(metaData.getSub()).equals(ClipMeta.SubType.ORDER)
				) {
			useTags = null;
		}
		subColumn.reset(useTags,
				application.getSystemManager().getDisplayMetrics().widthPixels);

		// While tabs are present, these views are ignored by the sliding menu so that horizontal
		// drags on the tab strip do not open it.
		if (useTags != null && useTags.size() > 0) {
			menu.addIgnoredView(findViewById(R.id.sub_column_location));
			menu.addIgnoredView(findViewById(R.id.header_title_root));
			menu.addIgnoredView(findViewById(R.id.sub_column_fake_margin));
		} else {
			menu.removeIgnoredView(findViewById(R.id.sub_column_location));
			menu.removeIgnoredView(findViewById(R.id.header_title_root));
			menu.removeIgnoredView(findViewById(R.id.sub_column_fake_margin));
		}

		findViewById(R.id.btn_header_left).setVisibility(metaData.isHideOpenMenu() ? View.INVISIBLE : View.VISIBLE);

		if (metaData.isHideOpenMenu()) {
			clearMenu();
		} else {
			recoveMenu();
		}

		ClipMeta clip = null;
		ClipMetaList clips = zhiyueModel.getAppClips();
		if (clips != null) {
			clip = clips.getClip(metaData.getClipId());
		}

		// Both post buttons are hidden first so that a button from a previously loaded clip does
		// not stay visible.
		findViewById(R.id.btn_header_post).setVisibility(View.GONE);
		findViewById(R.id.btn_header_post_order).setVisibility(View.GONE);

		// A shop clip gets the order button; otherwise a clip with contrib equal to 1 and no sub
		// type gets the post button. A clip missing from the list gets neither.
		if (clip != null) {
			if (clip.isShop()) {
				findViewById(R.id.btn_header_post_order).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_header_post_order).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Anonymous users are sent to login with REQUEST_LOGIN_FOR_ORDER, and
							// onActivityResult opens the order page after a successful login.
							if (zhiyueModel.getUser().isAnonymous()) {
								// 未登录用户
								UserLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_ORDER);
							} else {
								OrderPublishActivity.start(getActivity(), metaData.getClipId(), metaData.getTag(),
										REQUEST_CREATE_ORDER);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (clip.getContrib() == 1) {
				// 支持投稿
				ClipMeta.SubType subType = ClipMeta.toSubType(clip.getSub());
				if (subType.equals(ClipMeta.SubType.NO_SUB)) {
					findViewById(R.id.btn_header_post).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_header_post).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (zhiyueModel.getUser().isAnonymous()) {
									// 未登录用户
									UserLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_TOUGAO);
								} else {
									// A new empty draft is stamped with the current time and
									// starts in UN_PROCESS state before being opened for this
									// clip.
									TougaoDraft draft = new TougaoDraft(System.currentTimeMillis(), "",
											UploadStat.UN_PROCESS, "", null);
									PublishActivityFactory.startTougaoDraftToClip(activity, draft,
											metaData.getClipId());
								}
							} catch (JsonFormaterException e) {
							}
						}
					});
				}
			}
		}

	}

	/** 判断是否是第一个频道 */
	private boolean isFirstClip() {
		// Compares clip ids ignoring case with the first clip in the app list; an absent or empty
		// list gives false.
		boolean isFirstClip = false;
		ClipMetaList clipList = zhiyueModel.getAppClips();
		if (clipList != null && clipList.size() > 0) {
			ClipMeta firstClip = clipList.get(0);
			if (firstClip != null) {
				isFirstClip = firstClip.getId().equalsIgnoreCase(metaData.getClipId());
			}
		}
		return isFirstClip;
	}

	/**
	 * Reloads only when the private flag differs (the == ! test is an exclusive or) or when the
	 * data type moves into or out of MYLIKE_FEED. For example, two public clips with types that
	 * are both not MYLIKE_FEED cause no reload.
	 */
	public void reload(MainMeta mainMeta) {
		if (
		//
		(mainMeta.isPrivated() == !metaData.isPrivated())
				||
				//
				(metaData.dataType != mainMeta.dataType
						//
						&& (mainMeta.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED || metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED)
				)
		) {

			reload(mainMeta.getShowType(), mainMeta.getTitle(), mainMeta.getDataType(), mainMeta.getClipId(),
					mainMeta.getSub(), mainMeta.isLbs(), mainMeta.isPrivated(), mainMeta.isRemote, mainMeta.tags,
					mainMeta.hideOpenMenu);
		}

	}

	/**
	 * Recreates the refresh button each time: the more-actions button is hidden and the refresh
	 * button is wired to goRefresh and registered with loadingView.
	 */
	private void reloadHeadButton(String clipId, final DataType dataType) {

		rightHeaderView = (ImageButton) findViewById(R.id.btn_header_refresh);

		findViewById(R.id.btn_header_action_more).setVisibility(View.GONE);

		rightHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goRefresh(v);
			}
		});

		rightHeaderView.setVisibility(View.VISIBLE);
		loadingView.setRefreshView(rightHeaderView);
	}

	public void reload(final CardLink.ShowType showType, String title, final DataType dataType, String clipId, int sub,
			boolean lbs, boolean privated, boolean remote, List<ClipMeta.Tag> tags, boolean hideOpenMenu) {

		Log.d(TAG, "RELAOD title = " + title);
		Log.d(TAG, "RELAOD type = " + dataType);
		Log.d(TAG, "RELAOD clipId = " + clipId);
		Log.d(TAG, "RELAOD showType = " + showType);

		reloadHeadButton(clipId, dataType);

		// 记录当前状态
		IMainFrameEvent old = getCurFrameEvent();

		metaData.reset(clipId, title, dataType, showType, privated, tags, sub, lbs);

		metaData.setHideOpenMenu(hideOpenMenu);

		// 设置标题
		resetHeadTitle(title, tags);

		// 获取最新上下文
		IMainFrameEvent e = getCurFrameEvent();
		if (e != null) {
			boolean sameShowType;

			// Outside onCreate, getting the same cached instance back means the page kind did not
			// change, so it is destroyed and loaded with sameShowType true instead of being
			// rebuilt.
			if (initializing) {
				sameShowType = false;
			} else {

				// 非初始化状态下，页面未变化时按同一页面处理
				sameShowType = old != null && e == old;
			}
			Log.d(TAG, "sameShowType = " + sameShowType);

			// Cached list frames keep the touch mode they were created with, so hiding the
			// open-menu button disables swiping here explicitly.
			if (metaData.isHideOpenMenu() && getCurFrameEvent() instanceof MainListFrameEvent) {
				((MainListFrameEvent) e).setDefaultTouchModel(SlidingMenu.TOUCHMODE_NONE);
			}


			// 销毁旧页面
			if (old != null)
				old.destroy(sameShowType);

			// 重新加载数据
			e.load(sameShowType, remote);

		} else {
			// No frame exists for this sub type and show type, so the content is cleared and an
			// unsupported-type notice is shown.
			clearView();
			Notice.notice(getActivity(), R.string.error_clip_type_not_support);
		}

	}

	/** 获取当前页面 */
	private IMainFrameEvent getCurFrameEvent() {
		IMainFrameEvent e = null;
		ClipMeta.SubType subType = ClipMeta.toSubType(metaData.getSub());
		switch (subType) {
		case SP:
			if (spEvent == null) {
				spEvent = new SpEvent(menu, metaData, context, contentRoot, frameStatus, savedInstanceState,
						ARTICLE_STATUS_CHANGE);
			}
			e = spEvent;
			break;
		case NO_SUB:
			if (metaData.showType != null) {

				int touchMode = metaData.isHideOpenMenu() ? SlidingMenu.TOUCHMODE_NONE : SlidingMenu.TOUCHMODE_FULLSCREEN;
				boolean isUserFeed = false;

				switch (metaData.showType) {
				case CARD:
					if (cardFrameEvent == null) {
						cardFrameEvent = new MainCardFrameEvent(dataFetcher, metaData, context, contentRoot,
								frameStatus);
					}
					e = cardFrameEvent;
					break;
				case LIEFTPIC_LIST:
					if (listPicLeftFrameEvent == null) {
						listPicLeftFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context,
								contentRoot, frameStatus, touchMode, 3);
					}
					e = listPicLeftFrameEvent;
					break;
				case RIGHTPIC_LIST:
					if (isUserFeed) {
						if (listPicRightFeedFrameEvent == null) {
							listPicRightFeedFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchMode, 3);
						}
						e = listPicRightFeedFrameEvent;
					} else {
						if (listPicRightFrameEvent == null) {
							listPicRightFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchMode, 3);
						}
						e = listPicRightFrameEvent;
					}
					break;
				case SPTOPIC:
					if (isUserFeed) {
						if (listSpTopicFeedFrameEvent == null) {
							listSpTopicFeedFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchMode, 3);
						}
						e = listSpTopicFeedFrameEvent;
					} else {
						if (listSpTopicFrameEvent == null) {
							listSpTopicFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchMode, 3);
						}
						e = listSpTopicFrameEvent;
					}
					break;
				case GRID:
					if (gridFrameEvent == null) {
						gridFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot,
								frameStatus, true);
					}
					e = gridFrameEvent;
					break;
				case GRID_NO_TITLE:
					if (gridNoTitlteFrameEvent == null) {
						gridNoTitlteFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot,
								frameStatus, false);
					}
					e = gridNoTitlteFrameEvent;
					break;
				case COMMUNITY:
					if (communityClipEvent == null) {
						communityClipEvent = new CommunityClipEvent(menu, dataFetcher, metaData, context, contentRoot,
								frameStatus, touchMode, 3, REQUEST_COMMUNITY_CLIP_FOR_VIEW,
								REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA, REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
								REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN, REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
								REQUEST_COMMUNITY_CLIP_FOR_LOGIN, REQUEST_COMMUNITY_CLIP_FOR_POST);
					}
					e = communityClipEvent;
					break;
				}
			}
			break;
		case ORDER:
			if (orderFrameEvent == null) {
				orderFrameEvent = new OrderEvent(metaData, context, contentRoot, frameStatus);
			}
			e = orderFrameEvent;
			break;
		}
		return e;
	}

	/** 打开菜单 */
	private void openMenu() {
		if (metaData.isMain()) {
			mainMenuController.toggleMenu();
		}
	}

	/** 刷新数据 */
	private void goRefresh(View v) {
		// A tap while a refresh is running, or while no frame exists, does nothing.
		IMainFrameEvent e = getCurFrameEvent();
		if (e != null) {
			if (frameStatus.ifNotRefreshingThenSetRefreshing()) {
				e.refresh(true);
			}
		}
	}

	/** clear frame */
	private void clearView() {
		contentRoot.removeAllViews();
	}

	AttachedVenderCheckCallback attachedVenderCheckCallback;

	/**
	 * Only non-main screens set a result: the follow-changed value becomes the result code and the
	 * clip id goes in the intent under CLIP_ID, after a column exit is logged.
	 */
	@Override
	public void finish() {
		if (!metaData.isMain()) {
			zhiyueModel.log(LoggerProvider.Type.column, LoggerProvider.Action.exit, metaData.getClipId(), null, null);
			Intent intent = new Intent();
			intent.putExtra(CLIP_ID, metaData.getClipId());
			getActivity().setResult(clipActionDialogController.getFollowChanged(), intent);
		}
	}
}
