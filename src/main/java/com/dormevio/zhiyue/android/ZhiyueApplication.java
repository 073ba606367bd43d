/*
 * Builds the app's shared objects in onCreate, in dependency order, and hands them to activities
 * through getters; most of the switches forward to AppParams. It also runs two one-minute polls on
 * the main-thread Handler: one for badge counts of clips and the user centre, one for unread chat
 * counts per task. Each poll is a self-reposting Runnable guarded by a running flag, and each does
 * its network call in an AsyncTask. Lifecycle callbacks keep the list of open activities, which
 * finish(Context) uses, and record the resumed activity, which decides whether the app is in use.
 * Badge views register per type and are refreshed on the main thread.
 */
package com.dormevio.zhiyue.android;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import java.util.HashMap;
import java.util.Map;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.view.activity.community.PostNewActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用: builds and holds the app's singletons.
 */
public class ZhiyueApplication extends Application {

	private static final String TAG = "ZhiyueApplication";

	private UserSettings userSettings;
	private SystemManagers systemManager;
	private ZhiyueModel zhiyueModel;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that every later ZhiyueUrl address uses the zhiyue_domain resource; a
		// zhiyue.domain system property still takes precedence over it.
		ZhiyueUrl.setDomain(getString(R.string.zhiyue_domain));
		userSettings = new UserSettings(this);
		// SystemManagers and ZhiyueModel both take userSettings, and the model also takes the
		// system manager, so this order is fixed.
		systemManager = new SystemManagers(this, userSettings, getString(R.string.app_id));
		zhiyueModel = new ZhiyueModel(this, new ZhiyueApi(), userSettings, systemManager);
		// appParams must exist before appContext and before the isShowAd check below.
		appParams = new AppParams(this);
		appContext = new AppContext(this, appParams);
		articleContentTransform = new ArticleContentTransform(zhiyueModel, systemManager);
		// Without ads the fetcher stays null, and getUmengAdFetcher passes that null on to
		// callers.
		if (appParams.isShowAd()) {
			umengAdFetcher = new UmengAdFetcher();
		}
		// From here on, each created activity is added to the activities list and the resumed one
		// is recorded.
		registerActivityLifecycleCallbacks(activityTracker);
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public SystemManagers getSystemManager() {
		return systemManager;
	}

	private AppParams appParams;
	private AppContext appContext;
	private ArticleContentTransform articleContentTransform;
	private UmengAdFetcher umengAdFetcher;
	private boolean userChanged;
	private boolean newMessageCheckerRunning;
	/**
	 * One minute (60 × 1000 ms) between polls, shared by the badge poll and the chat poll.
	 */
	private static final long CHECK_PERIOD = 60 * 1000;
	/**
	 * Bound to the main looper, so every poll Runnable and every badge refresh runs on the UI
	 * thread, where the AsyncTasks are started.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Open activities, added on create and removed on destroy; guarded by the list's own monitor
	 * because finish(Context) copies it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	/** 独立运行时 the "base" (portal) app is this one */
	public ZhiyueModel getBaseZhiyueModel() {
		return zhiyueModel;
	}

	public UserSettings getBaseUserSettings() {
		return userSettings;
	}

	public AppParams getAppParams() {
		return appParams;
	}

	public AppParams getBaseAppParams() {
		return appParams;
	}

	public String getAppChName() {
		return appParams.appChName();
	}

	public AppContext getAppContext() {
		return appContext;
	}

	/** 每个页面一个图片加载器 */
	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(this);
	}

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	public HtmlParser getHtmlParserImpl() {
		return zhiyueModel.getHtmlParser();
	}

	/** 广告, null when the app shows none */
	public UmengAdFetcher getUmengAdFetcher() {
		return umengAdFetcher;
	}

	public boolean showAd() {
		return appParams.isShowAd();
	}

	public boolean showNoteUser() {
		return appParams.isShowNoteUser();
	}

	public boolean autoShare() {
		return appParams.isAutoShare();
	}

	public boolean showLogo() {
		return appParams.isShowLogo();
	}

	public boolean isSubApp() {
		return appParams.isSubApp();
	}

	/** 子应用才有"返回门户"按钮 */
	public boolean needReturnHome() {
		return appParams.isSubApp();
	}

	public boolean finishOnBack() {
		return appParams.isFinishOnBack();
	}

	public boolean isNav() {
		return appParams.isNav();
	}

	public boolean isFixNav() {
		return appParams.isFixNav();
	}

	public boolean isVipSystem() {
		return appParams.isVipSystem();
	}

	public CardLink.ShowType getDefaultShowType() {
		return appParams.getDefaultShowType();
	}

	/** 文章字号 (stored as a WebSettings.TextSize name), NORMAL by default */
	public WebSettings.TextSize getArticleFontSize() {
		// A stored name such as LARGER maps to that constant. A blank value, or a name that is not
		// a TextSize constant (valueOf throws), falls back to NORMAL.
		String size = userSettings.getArticleFontSize();
		if (StringUtils.isNotBlank(size)) {
			try {
				return WebSettings.TextSize.valueOf(size);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "unknown font size " + size);
			}
		}
		return WebSettings.TextSize.NORMAL;
	}

	/** 文章显示图片: on wifi, or unless the app saves mobile traffic */
	public boolean isArticleNeedImage() {
		// With noImageOnMobile off this is always true; with it on, images show only while wifi is
		// connected.
		return !appParams.isNoImageOnMobile() || systemManager.isWifiConnected();
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManager.getDisplayMetrics();
	}

	/** 首页 (the host of MainActivityController) */
	public Class<?> getCurMainActivity() {
		return MainActivity.class;
	}

	/** 门户首页; standalone, this app's home */
	public Class<?> getSupperActivity() {
		return getCurMainActivity();
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void clearUserChanged() {
		userChanged = false;
	}

	/** 登录、退出等换了用户 */
	public void onUserChanged() {
		userChanged = true;
	}

	/** 退出应用: finishes every open activity */
	public void finish(Context context) {
		// The log is flushed and both polls are stopped before the activities close, so neither
		// poll posts itself again after exit.
		zhiyueModel.flushLog();
		stopNewMessageChecker();
		stopChattingMessageReciver();
		List<Activity> open;
		// A snapshot is taken under the lock and finished outside it, so removals by
		// onActivityDestroyed never touch the list being iterated.
		synchronized (activities) {
			open = new ArrayList<Activity>(activities);
		}
		for (Activity activity : open) {
			activity.finish();
		}
		// The caller's activity is finished too when it is not among the tracked ones.
		if (context instanceof Activity && !open.contains(context)) {
			((Activity) context).finish();
		}
	}

	/** 检查新版本 */
	public void checkNewVersion(Activity activity) {
		// Hands UpdateController the path of the system manager's download directory, then starts
		// it with the user settings.
		new UpdateController(this, activity, systemManager.getDownloadDir().getPath()).execute(userSettings, false);
	}

	/** 定时拉取新消息: the badge counts now and every minute, and the chat counts */
	public void startNewMessageChecker() {
		// The flag keeps repeated calls from posting a second self-repeating chain, which would
		// double the poll rate.
		if (!newMessageCheckerRunning) {
			newMessageCheckerRunning = true;
			handler.post(newMessageChecker);
		}
		// The chat poll is started on every call; it has its own guard against running twice.
		startChattingMessageReciver();
	}

	void stopNewMessageChecker() {
		// Clearing the flag also keeps a run already in progress from posting itself again;
		// removeCallbacks drops the pending run.
		newMessageCheckerRunning = false;
		handler.removeCallbacks(newMessageChecker);
	}

	private final Runnable newMessageChecker = new Runnable() {
		@Override
		public void run() {
			checkAppCounts();
			// Re-posts itself only while the flag is set, so a stop between runs ends the chain.
			if (newMessageCheckerRunning) {
				handler.postDelayed(this, CHECK_PERIOD);
			}
		}
	};

	/** 拉取未读数 (clips, comments, messages) into the badges */
	private void checkAppCounts() {
		new AsyncTask<Void, Void, AppCounts>() {
			@Override
			protected AppCounts doInBackground(Void... params) {
				// Any failure yields null, which onPostExecute ignores, so the badges stay as they
				// were.
				try {
					return zhiyueModel.getAppCounts();
				} catch (Exception e) {
					Log.d(TAG, "app counts failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(AppCounts counts) {
				// Each clip id becomes the key clip:<id>, so clips {"12":3} sets clip:12 to 3;
				// user:comment and user:message are set as well. A null clip map skips only the
				// clip badges.
				if (counts != null) {
					if (counts.getClips() != null) {
						for (Map.Entry<String, Integer> clip : counts.getClips().entrySet()) {
							BadgeBroadcast.setCount(ZhiyueApplication.this, "clip:" + clip.getKey(), clip.getValue());
						}
					}
					BadgeBroadcast.setCount(ZhiyueApplication.this, "user:comment", counts.getComment());
					BadgeBroadcast.setCount(ZhiyueApplication.this, "user:message", counts.getMessage());
				}
			}
		}.execute();
	}

	/** 打开着的 activity (for finish(Context)) and 前台的 activity: resume 时记下，pause 时清掉 */
	private final ActivityLifecycleCallbacks activityTracker = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			synchronized (activities) {
				activities.add(activity);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			synchronized (activities) {
				activities.remove(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The resumed activity is what isAppInUse and getInUserActivity report.
			inUserActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Only the activity that was last resumed clears the field, so a later pause of
			// another activity cannot blank the current one.
			if (inUserActivity == activity) {
				inUserActivity = null;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};

	// chat
	private MessageNotifyServiceImpl noticeServiceImpl;
	/**
	 * These three fields are volatile because callers on the push thread read them while the UI
	 * thread sets them.
	 */
	private volatile String chattingTaskId;
	private volatile RealtimeChatting.NewMessageListener chattingListener;
	private volatile Activity inUserActivity;
	private Runnable chattingTaskListListener;
	private boolean chattingReciverRunning;
	/**
	 * Last chat counts per task id, replaced by each successful poll. It starts empty and is only
	 * read and written in onPostExecute, on the UI thread.
	 */
	private Map<String, Integer> chattingCounts = new HashMap<String, Integer>();

	/** 推送的处理（第一次在主线程上建，它的 Handler 属于主线程） */
	public synchronized MessageNotifyServiceImpl getNoticeServiceImpl() {
		if (noticeServiceImpl == null) {
			noticeServiceImpl = new MessageNotifyServiceImpl(this, userSettings);
		}
		return noticeServiceImpl;
	}

	public AppPackage getAppPackage() {
		// A new AppPackage is built on every call from the app_name and app_id resources.
		return new AppPackage(getString(R.string.app_name), getString(R.string.app_id));
	}

	/** 推送是不是给本应用的 */
	public boolean inchargeAppId(String appId) {
		// Compares the given id with the app_id carried by a fresh AppPackage.
		return getAppPackage().getAppId().equals(appId);
	}

	public Activity getInUserActivity() {
		return inUserActivity;
	}

	public boolean isAppInUse() {
		return inUserActivity != null;
	}

	/** 推送到了说明推送在用: 应用不在前台时不再轮询新消息 */
	public void stopUnusedPush() {
		// Chat polling stops only when no activity is resumed; otherwise it keeps running.
		if (!isAppInUse()) {
			stopChattingMessageReciver();
		}
	}

	/** 打开的会话: 它的新消息直接交给 listener */
	public void setChattingWith(String taskId, RealtimeChatting.NewMessageListener listener) {
		// The listener is written before the task id, and both are volatile, so a thread that sees
		// isChattingWith true also sees this listener or a later value.
		chattingListener = listener;
		chattingTaskId = taskId;
	}

	/** 会话关掉了，重新开始轮询新消息 */
	public void teminalChatting() {
		// With both fields cleared, onNewChattingMessage does nothing until the next
		// setChattingWith.
		chattingTaskId = null;
		chattingListener = null;
		startChattingMessageReciver();
	}

	public boolean isChattingWith(String taskId) {
		// A null task id never matches, even while no chat is open.
		return taskId != null && taskId.equals(chattingTaskId);
	}

	/** 打开的会话来了新消息（推送线程上调用） */
	public void onNewChattingMessage() {
		// The listener is read once into a local, so a concurrent teminalChatting cannot null it
		// between the check and the call.
		RealtimeChatting.NewMessageListener listener = chattingListener;
		if (listener != null) {
			listener.onNewMessage();
		}
	}

	/** 定时查未读的私信数（不在会话里时） */
	public void startChattingMessageReciver() {
		// The same guard as in startNewMessageChecker: one chain at most.
		if (!chattingReciverRunning) {
			chattingReciverRunning = true;
			handler.post(chattingChecker);
		}
	}

	public void stopChattingMessageReciver() {
		chattingReciverRunning = false;
		handler.removeCallbacks(chattingChecker);
	}

	private final Runnable chattingChecker = new Runnable() {
		@Override
		public void run() {
			checkNewMessage();
			if (chattingReciverRunning) {
				handler.postDelayed(this, CHECK_PERIOD);
			}
		}
	};

	/** 马上查一次新消息（推送线程上调用） */
	public void wakeUpNewMessageChecker() {
		// Posted to the main handler so the AsyncTasks start on the UI thread. The chat counts are
		// always fetched; the badge counts only while their poll is running.
		handler.post(new Runnable() {
			@Override
			public void run() {
				checkNewMessage();
				if (newMessageCheckerRunning) {
					checkAppCounts();
				}
			}
		});
	}

	/** 未读数交给角标，有变化时通知会话列表 */
	private void checkNewMessage() {
		new AsyncTask<Void, Void, Map<String, Integer>>() {
			@Override
			protected Map<String, Integer> doInBackground(Void... params) {
				try {
					return zhiyueModel.getChattingCounts();
				} catch (Exception e) {
					Log.d(TAG, "chatting counts failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Map<String, Integer> counts) {
				// A failed poll keeps the previous counts and badges.
				if (counts == null) {
					return;
				}
				// Tasks that were in the last counts but are missing now get their badge cleared;
				// then each current task gets chatting:<id> set.
				for (String taskId : chattingCounts.keySet()) {
					if (!counts.containsKey(taskId)) {
						BadgeBroadcast.clearChattingTask(ZhiyueApplication.this, taskId);
					}
				}
				for (Map.Entry<String, Integer> entry : counts.entrySet()) {
					BadgeBroadcast.setCount(ZhiyueApplication.this, "chatting:" + entry.getKey(), entry.getValue());
				}
				// Map.equals compares entries. Old {a:2, b:1} against new {a:3} is a change, so
				// the list listener runs; two empty maps are not a change.
				boolean changed = !counts.equals(chattingCounts);
				chattingCounts = counts;
				if (changed) {
					onChattingTaskListChanged();
				}
			}
		}.execute();
	}

	/** 会话列表有变化（发了新消息、来了新消息） */
	public void onChattingTaskListChanged() {
		// Runs on the caller's thread; with no listener set, nothing happens.
		if (chattingTaskListListener != null) {
			chattingTaskListListener.run();
		}
	}

	/** 打开的会话列表（关掉时传 null） */
	public void setChattingTaskListListener(Runnable listener) {
		chattingTaskListListener = listener;
	}

	/** 每个会话已取到的最新消息的游标 */
	public String getMpListNext(String userId, String taskId) {
		// Cursors live in the chatting preferences file under userId:taskId, e.g. u1:t9. The
		// result is null when none has been stored yet.
		return getSharedPreferences("chatting", MODE_PRIVATE).getString(userId + ":" + taskId, null);
	}

	public void setMpListNext(String userId, String taskId, String next) {
		// apply writes to disk in the background; the new value is readable from the preferences
		// at once.
		getSharedPreferences("chatting", MODE_PRIVATE).edit().putString(userId + ":" + taskId, next).apply();
	}

	// tougao
	private DraftManager draftManager;
	/**
	 * Badge views per type; each list is created on first registration, and all access is guarded
	 * by the map's monitor.
	 */
	private final Map<BadgeRequestFactory.Type, List<BadgeRefreshable>> badgeRefreshables = new HashMap<BadgeRequestFactory.Type, List<BadgeRefreshable>>();

	/** 草稿箱, in the cache dir draft */
	public synchronized DraftManager getDraftManager() {
		if (draftManager == null) {
			// Built once, under the method lock, on the draft directory inside the app cache dir.
			draftManager = new DraftManager(this, new File(getSystemManager().getAppCacheDir(), AppSettings.CACHE_DRAFT_DIR));
		}
		return draftManager;
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type) {
		synchronized (badgeRefreshables) {
			List<BadgeRefreshable> list = badgeRefreshables.get(type);
			if (list == null) {
				list = new ArrayList<BadgeRefreshable>();
				badgeRefreshables.put(type, list);
			}
			// Registering the same view twice adds it twice, and it is then refreshed twice for
			// each change.
			list.add(refreshable);
		}
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type) {
		synchronized (badgeRefreshables) {
			List<BadgeRefreshable> list = badgeRefreshables.get(type);
			if (list != null) {
				// Removes one occurrence; an unknown type or view is ignored.
				list.remove(refreshable);
			}
		}
	}

	/** 角标数变化: the registered views of that type show the count (on the main thread) */
	public void onBadgeCountChanged(BadgeRequestFactory.Type type, final int count) {
		final List<BadgeRefreshable> list;
		synchronized (badgeRefreshables) {
			// The list is copied under the lock so the refresh loop runs without holding it; a
			// type with no registrations gives an empty list.
			list = badgeRefreshables.containsKey(type) ? new ArrayList<BadgeRefreshable>(badgeRefreshables.get(type))
					: new ArrayList<BadgeRefreshable>();
		}
		// Posting to the main handler lets this be called from any thread while views refresh on
		// the UI thread. Views registered after the copy miss this count.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BadgeRefreshable refreshable : list) {
					refreshable.refresh(count);
				}
			}
		});
	}

	/** 发帖界面 of the community clips */
	public Class<?> getPostNewActivity() {
		return PostNewActivity.class;
	}
}
