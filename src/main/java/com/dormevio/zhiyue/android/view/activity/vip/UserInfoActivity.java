/*
 * Shows one user's profile page. The avatar, name and region from the launching intent are drawn
 * at once, then UserInfoLoader fetches the full record. That record fills the description, redraws
 * the header if the avatar or name differ from the intent, and reveals the send and block buttons
 * to viewers who are not anonymous. setBlocked switches the button styling and click handlers
 * between the blocked and unblocked states, and calls itself again after each successful server
 * toggle. The two block-state fields let finish() tell the caller whether the block status ended
 * up different from what was loaded.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;

/**
 * 用户信息界面
 *
 */
public class UserInfoActivity extends FrameActivityBase {

	/**
	 * 黑名单是否被修改
	 */
	public static final int MODIFIED_BLOCK_STAT = RESULT_FIRST_USER;

	/**
	 * 原先被屏蔽的状态
	 */
	private boolean oldBlockedStat;
	/**
	 * 当前被屏蔽的状态
	 */
	private boolean newBlockedStat;

	@Override
	public void finish() {
		// A result is set only when the final state differs from the loaded one. For example,
		// loaded blocked=true and the user unblocks: new=false, so the caller receives
		// MODIFIED_BLOCK_STAT (RESULT_FIRST_USER). Blocking and then unblocking again leaves both
		// values equal, and if the load never succeeds both stay false, so no result is set in
		// either case.
		if (oldBlockedStat != newBlockedStat) {
			setResult(MODIFIED_BLOCK_STAT);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		initSlidingMenu();

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();

		final String userId = UserInfoActivityFactory.getUserId(getIntent());

		final Button sendView = (Button) this.findViewById(R.id.send);
		final Button forbidView = (Button) this.findViewById(R.id.forbid);

		// Both action buttons stay hidden until the loader succeeds and the viewer is not
		// anonymous; until then the block state is unknown.
		sendView.setVisibility(View.GONE);
		forbidView.setVisibility(View.GONE);

		// The load starts before the header is filled from the intent extras, and its callback may
		// later overwrite those values through setUserInfo.
		loadUserInfo(zhiyueModel, userId);

		this.findViewById(R.id.btn_header_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		this.findViewById(R.id.home).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), application
								.getCurMainActivity());
						// CLEAR_TOP together with SINGLE_TOP returns to an existing main activity
						// instance and removes the activities above it, instead of stacking a new
						// one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				});

		final String avatar = UserInfoActivityFactory.getAvatar(getIntent());
		final String userName = UserInfoActivityFactory.getUserName(getIntent());

		setUserInfo(userId, avatar, userName,
				UserInfoActivityFactory.getRegionname(getIntent()));

		// Starts the controller with the body, scroll image, background and intro views, and
		// passes it the screen width in pixels.
		new ScrollShowBackgroundController(findViewById(R.id.body),
				findViewById(R.id.user_info_scroll_img),
				findViewById(R.id.user_background),
				findViewById(R.id.user_intro)).start(((ZhiyueApplication) getApplication())
				.getSystemManager().getDisplayMetrics().widthPixels);
	}

	/**
	 * Fills the header and binds the like, comments and discuss shortcuts. It is called once from
	 * onCreate with the intent extras, and again from the loader callback when the avatar or name
	 * changed.
	 */
	private void setUserInfo(final String userId, final String avatar,
			final String userName, final String regionname) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();

		final ImageView avatarView = (ImageView) findViewById(R.id.user_avatar);
		if (StringUtils.isNotBlank(avatar)) {
			avatarView.setVisibility(View.VISIBLE);
			imageFetcher.loadCroppedImage(avatar, 0, 0, avatarView);
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space in the layout, so the header
			// does not shift if a later call supplies an avatar.
			avatarView.setVisibility(View.INVISIBLE);
		}

		final TextView userNameView = (TextView) findViewById(R.id.user_name);
		if (StringUtils.isNotBlank(userName)) {
			userNameView.setText(userName);
			// The three shortcuts are bound only when a name is present, because each builds its
			// title as the name plus a suffix. With a blank name the views keep whatever listener
			// they already had, which is none on the first call.
			findViewById(R.id.like).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String titleSuffix = "喜欢的文章";
							String topicName = userName + titleSuffix;
							// Opens the user's liked-article list through Reloader, with the user
							// id as the last argument. A name N gives the title N followed by the
							// liked-articles suffix.
							new Reloader(getActivity()).load(
									application.getDefaultShowType(), topicName,
									IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE, null,
									ClipMeta.SubType.NO_SUB.ordinal(), false, false, true, null,
									userId);
						}
					});

			// 评论
			findViewById(R.id.comments).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String titleSuffix = "的评论";
							final String title = userName + titleSuffix;
							// Lists this user's comments through the user_comment type, titled
							// with the name plus the comments suffix.
							VipMessageActivity.start(getActivity(),
									PersonalAdapter.Type.user_comment, title, userId);
						}
					});

			// 发言
			View discuss = findViewById(R.id.discuss);
			discuss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = "的讨论区发言";
					title = userName + title;
					// Opens the community list filtered to posts contributed by this user id.
					CommunityActivityFactory.start(getActivity(), title, true,
							false, true, userId,
							ContribProvider.ContribType.CONTRIB_BY_USER, false);
				}
			});
		} else {
			userNameView.setText("");
		}
		// Discuss is hidden when the app clips are not loaded or contributions are forbidden. This
		// check runs on every call, whether or not a name was given.
		if (zhiyueModel.getAppClips() == null
				|| zhiyueModel.getAppClips().isForbidContrib()) {
			findViewById(R.id.discuss)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the loaded avatar or name differs from the intent extras. It always
	 * compares against the intent, not against the values last shown. Region is not compared, so a
	 * change in region alone does not redraw the header.
	 */
	private boolean isUserInfoChanged(String avatar, String name) {
		return !StringUtils.equals(avatar,
				UserInfoActivityFactory.getAvatar(getIntent()))
				|| !StringUtils.equals(name,
						UserInfoActivityFactory.getUserName(getIntent()));
	}

	private void loadUserInfo(final ZhiyueModel zhiyueModel,
			final String userId) {
		final TextView descView = (TextView) findViewById(R.id.user_desc);
		// Two blank lines stand in for the description while loading; the callback replaces them
		// with the description, or with an empty string when the description is blank.
		descView.setText("\n\n");
		final View progeress = findViewById(R.id.desc_progress);

		UserInfoLoader userLoader = new UserInfoLoader(zhiyueModel, userId);
		userLoader
				.setCallback(
						new UserInfoLoader.Callback() {

							@Override
							public void handle(Exception e, User result) {
								// Hidden first so the progress indicator goes away on both success
								// and failure.
								progeress.setVisibility(View.GONE);
								if (e == null && result != null) {
									if (isUserInfoChanged(result.getAvatar(),
											result.getName())) {
										setUserInfo(
												userId,
												result.getAvatar(),
												result.getName(),
												result.getRegion() == null ? null
														: result.getRegion()
																.getName());
									}
									descView.setText(StringUtils.isBlank(result
											.getDesc()) ? "" : result.getDesc());

									boolean sendAsFinish = UserInfoActivityFactory
											.getSendAsFinish(getIntent());
									boolean blocked = result.isBlock();

									final Button forbidView = (Button) findViewById(R.id.forbid);
									final Button sendView = (Button) findViewById(R.id.send);

									// Anonymous viewers never see send or block, but the handlers
									// below are still bound.
									if (!zhiyueModel.isUserAnonymous()) {
										sendView.setVisibility(View.VISIBLE);
										forbidView.setVisibility(View.VISIBLE);
									}

									// The chat partner name comes from the intent, not from the
									// loaded record.
									final String userName = UserInfoActivityFactory
											.getUserName(getIntent());
									// Both fields start equal to the server's state, so finish()
									// reports nothing unless a later toggle leaves them different.
									oldBlockedStat = blocked;
									newBlockedStat = oldBlockedStat;
									setBlocked(sendAsFinish, blocked,
											zhiyueModel, userId, userName,
											sendView, forbidView);

								} else {
									Notice.notice(getActivity(), "加载失败");
								}
							}

							@Override
							public void onBeginLoad() {
								progeress.setVisibility(View.VISIBLE);
							}
						}).execute();
	}

	/**
	 * 设置屏蔽/非屏蔽文案
	 */
	private void setBlocked(final boolean sendAsFinish, final boolean blocked,
			final ZhiyueModel zhiyueModel, final String userId,
			final String userName, final Button sendView, final Button forbidView) {
		// Records the state now shown so finish() can compare it. Each successful toggle calls
		// this method again with the opposite flag, which rebinds the handlers and styling of both
		// buttons.
		newBlockedStat = blocked;
		if (blocked) {
			setBlockedTheme(sendView, forbidView);

			forbidView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AuthBlockList authBlockList = new AuthBlockList(zhiyueModel);
					authBlockList.removeBlockAuth(userId,
							new AuthBlockList.CommitCallback() {

								@Override
								public void handle(AuthBlockList.CommitResult result) {
									// Unblocking counts as successful only when a message with
									// code 0 came back. Otherwise the result's error text is
									// shown, or a generic unknown-error notice when that text is
									// blank.
									if (result.message != null
											&& result.message.getCode() == 0) {
										Notice.notice(getActivity(), "取消屏蔽成功");
										setBlocked(sendAsFinish, false,
												zhiyueModel, userId, userName,
												sendView, forbidView);
									} else {
										String msg = result.errorMsg();
										if (StringUtils.isNotBlank(msg)) {
											Notice.notice(getActivity(), msg);
										} else {
											Notice.notice(getActivity(),
													"未知错误");
										}
									}
								}
							});
				}
			});
			// While the user is blocked the send button has no handler, so tapping it starts
			// nothing.
			sendView.setOnClickListener(null);
		} else {
			setUnBlockedTheme(sendView, forbidView);

			forbidView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AuthBlockList.blockAuth(zhiyueModel, userId,
							new AuthBlockList.CommitCallback() {

								@Override
								public void handle(AuthBlockList.CommitResult result) {
									// Blocking succeeds only when there is no exception and the
									// message has code 0. On failure the server message is shown
									// if it has text; otherwise a generic retry notice appears.
									if (result.e == null
											&& result.message != null
											&& result.message.getCode() == 0) {
										Notice.notice(getActivity(),
												"屏蔽成功。你不会再看到该作者的帖子和消息。");
										setBlocked(sendAsFinish, true,
												zhiyueModel, userId, userName,
												sendView, forbidView);
									} else if (result.message != null
											&& StringUtils.isNotBlank(result.message.getMessage())) {
										Notice.notice(getActivity(), result.message.getMessage());
									} else {
										Notice.notice(getActivity(),
												"屏蔽失败。请稍后重试。");
									}
								}
							});
				}
			});
			sendView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 不允许发给自己
					String id = zhiyueModel.getUser().getId();
					// Sending to oneself is refused before anything else; the viewer's id comes
					// from the model's current user.
					if (StringUtils.equals(userId, id)) {
						Notice.notice(getActivity(),
								R.string.error_dont_send_to_self);
						return;
					}

					// With sendAsFinish set, the page closes back to its caller instead of opening
					// a new chat.
					if (sendAsFinish) {
						finish();
					} else {
						ChattingActivityFactory.startChatting(getActivity(),
								userName, userId,
								ChattingTask.TaskType.USER.ordinal());
					}
				}
			});
		}
	}

	/**
	 * Restores clickability and the normal styles, and labels the forbid button as the block
	 * action.
	 */
	private void setUnBlockedTheme(final Button sendView,
			final Button forbidView) {
		sendView.setClickable(true);
		sendView.setBackgroundResource(R.drawable.user_info_btn_send);
		sendView.setTextColor(getResources().getColor(R.color.bg_white));

		forbidView.setBackgroundResource(R.drawable.user_info_btn_un_forbid);
		forbidView.setTextColor(getResources().getColor(
				R.color.user_info_btn_forbid_text));
		forbidView.setText(R.string.user_info_forbid);
	}

	/**
	 * Greys out and disables the send button, and relabels the forbid button as the cancel-block
	 * action.
	 */
	private void setBlockedTheme(final Button sendView, final Button forbidView) {
		sendView.setClickable(false);
		sendView.setBackgroundResource(R.drawable.user_info_btn_forbid_send);
		sendView.setTextColor(getResources().getColor(R.color.font_gray));

		forbidView.setBackgroundResource(R.drawable.user_info_btn_forbid);
		forbidView.setTextColor(getResources().getColor(R.color.bg_white));
		forbidView.setText(R.string.user_info_cancel_forbid);
	}
}
