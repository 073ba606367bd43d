/*
 * Drives one chat conversation screen. It binds the cached messages of one user and task to a
 * ListView, starts a 20-message startup fetch, loads older history when the user scrolls to the
 * top, and posts text, audio, image and sticker messages. Paths that change the list end in
 * onDataSetChanged or flush. These store the next-page cursor in the application, save the
 * manager's messages on a background task and refresh the adapter. Realtime messages come in
 * through the listener registered in onActivityResume, and a Handler passes them back to the
 * thread that built the controller. Clearing the chat and removing a single message go to the
 * server first, and local state changes only when the returned code is 0.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMessageStartup;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.utils.notification.Ring;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class ChattingListViewController {

	private AlertDialog clearDialog;

	static final String TAG = "ChattingListViewController";

    final Activity context;

	final ListView msgList;

	final ChattingMessageAdapter msgListAdapter;

	ChattingMessageStartup startupTask;

	final ZhiyueScopedImageFetcher scopedImageFetcher;

	final String taskId;

	final String userId;

	final RealtimeChatting realtimeChatting;

	final ChattingMessageManager chattingMessageManager;

	final ChattingMassagePoster poster;

	/**
	 * Set after a successful clear or single-message removal and read through hasDeleted; nothing
	 * here resets it.
	 */
	boolean deleted = false;
	/**
	 * Guards loadOldChattingMessage, because onScroll fires many times while the list sits at the
	 * top. It keeps only one history request in flight until that request's callback clears it.
	 */
	boolean loadingOld = false;

    public ChattingListViewController(String userId, final String taskId, final String taskTitle, int type,
                                      final Activity activity, final ListView msgList, final TextView noticeText, final ProgressBar headerProgressBar) {
		super();
		this.userId = userId;
		this.context = activity;
		this.msgList = msgList;
		this.taskId = taskId;

		// initSlidingMenu
		new MenuSetter(activity).initSlidingMenu(0);

		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		scopedImageFetcher = application.createScopedImageFetcher();

		// One message manager per task, taken from the per-user managers; the realtime loader and
		// the poster below are handed this same instance.
		chattingMessageManager = application.getZhiyueModel().getChattingMessageManagers().getManagers(userId)
				.grabMessageManager(taskId);
        
		realtimeChatting = new RealtimeChatting(chattingMessageManager, taskId);
		
		// Registers the realtime listener now; newMessageReceiver is already set because instance
		// field initializers run before the constructor body.
		onActivityResume(application);

		poster = new ChattingMassagePoster(chattingMessageManager);

		ChattingMessages chattingMessages = null;

        List<ChattingMessage> messages = null;

        final ChattingTask.TaskType taskType = ChattingTask.taskType(type);

        // 右边的按钮
        displayRightButton(activity, taskType,taskId,taskTitle);

        // 上方的通知
        displayNotice(application, activity, noticeText, taskType);

        /* 载入原来保存的消息 */
		chattingMessages = this.chattingMessageManager.getChattingMessages();

		// The header spinner stays visible only when nothing is cached; the startup callback hides
		// it in every case.
		headerProgressBar.setVisibility(View.VISIBLE);
		if (chattingMessages != null) {

			messages = chattingMessages.getMessages();

			headerProgressBar.setVisibility(View.INVISIBLE);
		}

		// 从最近的信息开始下载消息
		String startId = application.getMpListNext(userId, taskId);
		// startId is the next-page cursor that flush saved on an earlier visit, so the fetch
		// resumes from it; 20 is the page size.
		startupTask = new ChattingMessageStartup(chattingMessageManager, startId, 20, userId);// 列出的数量是20
		startupTask.setCallback(new ChattingMessageStartup.Callback() {
            @Override
            public void handle(ChattingMessages chattingMessages, int count, Exception exception) {
				// A null result is treated as failure; the exception argument is not read.
				if (chattingMessages != null) {
					if (chattingMessages.getLastSystemMessage() != null) {
						noticeText.setText(context.getString(R.string.admin_notice)
								+ chattingMessages.getLastSystemMessage().getTextMessage());
						noticeText.setVisibility(View.VISIBLE);
					}
					if (chattingMessages.getMessages() != null) {
						msgListAdapter.resetMessages(chattingMessages.getMessages());
					}

					// count is the number of messages the fetch reported; only when it is positive
					// is the badge cleared and the list saved.
					if (count > 0) {
						BadgeBroadcast.clearChattingTask(context, taskId);
                        // 收到新消息后清除该会话的角标并保存
                        flush();
					}
                } else {
                    Notice.notice(context, "获取数据失败");
                }
				headerProgressBar.setVisibility(View.INVISIBLE);
			}
		});
		startupTask.execute();

		// listener
		// 添加头部监听
        msgList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Loads history only when the first row is visible, the list is longer than the
                // screen, and it has fewer than 500 rows. Example: 30 rows with 10 visible from
                // index 0 triggers a load. Eight rows that are all visible do not, and neither
                // does a 500-row list.
                if (firstVisibleItem == 0 && totalItemCount > 0
                        && visibleItemCount > 0) {// 滑到顶了
                    if (totalItemCount > visibleItemCount) {// 还有数据
                        if (totalItemCount < 500) { // 超过500就不再追加了
                            loadOldChattingMessage(headerProgressBar);
                        }
                    }
                }
            }
        });

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// postCallback and messageDialogActionCallback are field initializers, so they are already
		// assigned when passed here.
		MessageDialog messageDialog = new MessageDialog(context, poster, postCallback);

        String imageDir = application.getSystemManager().getAppImageDir().getAbsolutePath();
		// messages is null when nothing was cached; the startup callback fills the adapter later
		// through resetMessages.
		msgListAdapter = new ChattingMessageAdapter(context, messageDialogActionCallback, taskType,layoutInflater,
                scopedImageFetcher, messages, messageDialog, imageDir);

		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			msgListAdapter.setAvatar(user.getAvatar());
		}
		msgList.setAdapter(msgListAdapter);


    }

    /**
     * Makes this task the application's current chat and routes its new-message notices to
     * realtimeChatting, which loads the messages and reports to newMessageReceiver.
     */
    public void onActivityResume(ZhiyueApplication application){
    	application.setChattingWith(taskId, new RealtimeChatting.NewMessageListener() {
			@Override
			public void onNewMessage() {
				
				realtimeChatting.loadChattingMessage(newMessageReceiver);
				
			}
		});
    }
    
	/**
	 * Requests messages older than the top of the cached list. It does nothing when nothing is
	 * cached or when a request is already running.
	 */
	public void loadOldChattingMessage(final ProgressBar headerProgressBar) {
		final ChattingMessages chattingMessages = chattingMessageManager.getChattingMessages();
		if (chattingMessages != null) {
			if (loadingOld)
				return;

			if (chattingMessages.getMessages() != null) {
				loadingOld = true;
				// 载入更早的历史消息
				String before = chattingMessages.getPrev();
				if (chattingMessages.getMessages().size() > 0) {
					before = chattingMessages.getMessages().get(0).getId() + "";
				}
				
				ZhiyueModel zhiyueModel = ((ZhiyueApplication) context.getApplication()).getZhiyueModel();
				
				new MpAsyncTask(zhiyueModel).getChatingMessages(chattingMessageManager,
						userId, before, null,
						new MpAsyncTask.MessageCallback() {

							@Override
							public void onBegin() {
								headerProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, final int count) {
								// Cleared before branching, so a failure or an empty page still
								// lets the next scroll retry.
								loadingOld = false;
								if (e != null) {
									e.printStackTrace();
									Notice.notice(context, R.string.chatting_message_fail);
									headerProgressBar.setVisibility(View.INVISIBLE);
								} else if (count == 0) {
									Notice.notice(context, R.string.chatting_message_no);
									headerProgressBar.setVisibility(View.INVISIBLE);

								} else {

									// Re-reads the manager's whole list instead of appending the
									// page to the adapter.
									msgListAdapter.resetMessages(chattingMessageManager
											.getChattingMessages().getMessages());
									// After 200 ms, setSelection(count) puts row index count at
									// the top. When count older rows sit ahead of the previous
									// first row, that row is the one left at the top.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {

											msgList.setSelection(count);
											headerProgressBar.setVisibility(View.INVISIBLE);

										}
									}, 200);
								}
							}
						});
			}
		}
	}

	/**
	 * Returns null when the manager has nothing cached.
	 */
	public ChattingMessage lastMessage() {

		ChattingMessages chattingMessages = chattingMessageManager.getChattingMessages();

		if (chattingMessages == null) {
			return null;
		}
		return chattingMessages.getLastMessage();
	}

	/**
	 * 发送文字消息
	 */
	public void postText(String text) {
		poster.postText(taskId, text, postCallback);
	}

	/**
	 * Each post method sends through the shared poster for this task. Both of postCallback's
	 * handlers end in onDataSetChanged.
	 */
	public void postAudio(String audio, int duration) {
		this.poster.postAudio(taskId, audio, duration, postCallback);
	}

	public void postImage(String img, int rotate) {
		this.poster.postImage(taskId, img, rotate, postCallback);
	}

	public void postSticker(Sticker sticker) {
		this.poster.postSticker(taskId, sticker, postCallback);
	}

	/**
	 * 通知适配器更新数据
	 */
	void onDataSetChanged() {
		// 保存消息并通知adapter
		flush();

		// flush stores the cursor before the adapter redraws; the save to storage finishes later
		// on a background task.
		msgListAdapter.notifyDataSetChanged();
	}

	public void stopChatting() {

	}

	public boolean isChatting() {
		// still the app's open chat: the screen goes away without finish() (which ends the chat)
		return ((ZhiyueApplication) context.getApplicationContext()).isChattingWith(taskId);
	}

	/**
	 * 保存消息
	 */
	private void flush() {
		ChattingMessages chattingMessages = chattingMessageManager.getChattingMessages();
		if (chattingMessages != null) {
			String next = chattingMessages.getNext();
			// A blank next leaves the cursor stored earlier untouched, so the next startup fetch
			// still starts from the last known point.
			if (StringUtils.isNotBlank(next)) {
				ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
				application.setMpListNext(userId, taskId, next);

			}else{
				Log.d(TAG, "next is null");
			}
			// Saving runs in a background task. An exception is printed and returned, but
			// onPostExecute does nothing with it.
			new AsyncTask<Void, Void, Exception>() {

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						chattingMessageManager.flush(userId);

					} catch (Exception e) {
						e.printStackTrace();
						return e;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Exception result) {

				}
			}.execute();
		}

	}

	private void displayRightButton(final Activity activity, ChattingTask.TaskType taskType, final String taskId, final String taskTitle) {

		// Built for every task type but only started from the group header button.
		final MoreChattingActionsController chattingActionsController = new MoreChattingActionsController(activity,
				new MoreChattingActionsController.Callback() {

					@Override
					public void onRequestList(View imageButton) {
						GroupPeopleInfoActivityFactory.start(activity,taskId, taskTitle);
					}

					@Override
					public void onRequestClear(View imageButton) {
						clear();
					}
				});

		// Group chats get the more-actions button, with member list and clear. Every other type
		// gets the single right button, wired straight to clear.
		switch (taskType) {
		case GROUP:
			// more action button
			activity.findViewById(R.id.btn_header_right_0).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.btn_header_right_0).setClickable(false);
			activity.findViewById(R.id.btn_header_action_more).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_header_action_more)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							chattingActionsController.start();
						}
					});
			break;
		default:
			// clear button
			activity.findViewById(R.id.btn_header_action_more).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_header_right_0).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clear();
				}
			});
		}
	}

	private void displayNotice(ZhiyueApplication application, Activity activity, TextView noticeText,
                               ChattingTask.TaskType taskType) {

		ChattingMessage sysMessages = chattingMessageManager.getSystemMessages();
		switch (taskType) {
		// For one-to-one tasks the deletion notice shows only on the first visit, because the
		// visit is recorded when it is shown and later opens hide it.
		case USER:
			if (application.getUserSettings().isTaskVisit(taskId)) {
				// Dismiss Notice
				noticeText.setVisibility(View.GONE);
			} else {
				// Mark Notice
				application.getUserSettings().setTaskVisit(taskId);
				noticeText.setText(R.string.admin_notice_del);
				noticeText.setVisibility(View.VISIBLE);
			}
			break;
		case GROUP:
			// Group chats show the stored system message after the admin prefix; the startup
			// callback may replace it with a newer one.
			if (sysMessages != null) {
				noticeText.setText(activity.getString(R.string.admin_notice)+sysMessages.getTextMessage());
				noticeText.setVisibility(View.VISIBLE);
			} else {
				noticeText.setVisibility(View.GONE);
			}

			break;
		default:
			noticeText.setVisibility(View.GONE);
			break;
		}
	}

	public void clear() {
		showClearDialog();
	}

	public boolean hasDeleted() {
		return deleted;
	}

	/**
	 * The dialog only asks. Nothing changes locally until the server clear returns code 0, and
	 * each failure case shows action_fail, with the exception or server message appended when
	 * there is one.
	 */
	private void showClearDialog() {

		final String title = context.getString(R.string.msg_clear);
		final String descContent = "";
		final String textConfirm = context.getString(R.string.msg_clear_confirm);
		final String textCancel = context.getString(R.string.msg_clear_cancel);

		CuttDialog.createDeleteDialog(context, context.getLayoutInflater(), title, descContent, textConfirm, textCancel,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						ZhiyueApplication application = (ZhiyueApplication) context
								.getApplicationContext();
						new MpAsyncTask(application.getZhiyueModel()).clear(taskId, new MpAsyncTask.Callback() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e, ActionMessage msg) {
								if (e != null) {
									Notice.notice(context, context.getString(R.string.action_fail)
											+ ":" + e.getMessage());
								} else if (msg == null) {
									Notice.notice(context,
                                            context.getString(R.string.action_fail));
								} else if (msg.getCode() != 0) {
									Notice.notice(context, context.getString(R.string.action_fail)
											+ ":" + msg.getMessage());
								} else {
									// Empties the adapter, marks the screen as having deleted
									// content and saves the manager's state.
									msgListAdapter.clearMessages();
									deleted = true;
									flush();
								}
							}
						});
					}
				});
	}

    /**
     * MessageDialog calls this with the id of a message to delete. The id is sent to the server as
     * a string, and the local copy is removed only after code 0.
     */
    MessageDialog.MessageActionCallback messageDialogActionCallback = new MessageDialog.MessageActionCallback() {
        @Override
        public void onMessageRemoved(final long id) {
            ZhiyueApplication application = (ZhiyueApplication) context
                    .getApplicationContext();
            new MpAsyncTask(application.getZhiyueModel()).remove(id + "",
                    new MpAsyncTask.Callback() {

                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void handle(Exception e, ActionMessage msg) {
                            if (e != null) {
                                Notice.notice(context, context
                                        .getString(R.string.action_fail)
                                        + ":" + e.getMessage());
                            } else if (msg == null) {
                                Notice.notice(context, context
                                        .getString(R.string.action_fail));
                            } else if (msg.getCode() != 0) {
                                Notice.notice(context, context
                                        .getString(R.string.action_fail)
                                        + ":" + msg.getMessage());
                            } else {

                                ChattingMessages chattingMessages = chattingMessageManager.getChattingMessages();
                                if(chattingMessages!=null){
                                    // When nothing is cached there is nothing to remove or save,
                                    // yet deleted is still set and the adapter still refreshed.
                                    chattingMessages.remove(id);
                                    flush();
                                }
                                deleted = true;
                                msgListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    };

    /**
     * Leaves the adapter alone and hands the refresh to newMessageHandler, then plays the ring;
     * count is not used.
     */
    RealtimeChatting.NewMessageReceiver newMessageReceiver = new RealtimeChatting.NewMessageReceiver() {
        @Override
        public void onNewMessage(int count) {
            Log.d(TAG, "onNewMessage");
            newMessageHandler.sendEmptyMessage(0);
            Ring.ring(context);
        }
    };

    /**
     * Receives results from every post method.
     */
    ChattingMassagePoster.Callback postCallback = new ChattingMassagePoster.Callback() {
        @Override
        public void onPostFinished(ChattingMessage message,
                Exception exception) {
            // The list is saved and refreshed on success and on failure alike.
            onUpdate();
            if (message != null) {

                ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                ChattingMessageUserManager userManagers = application.getZhiyueModel().getChattingMessageManagers();

                ChattingMessageManagers managers = userManagers.getManagers(userId);
                // Records the posted message as the task's last message in the per-user managers,
                // then tells the application the task list changed.
                managers.updateLastMessage(taskId, message);

                application.onChattingTaskListChanged();
                
            } else {
                ZhiyueEventTrace.chattingMsgPostFailed(message != null ? message.getType() + ""
						: "unkown");
                // A post with no returned message is traced as a failure and reported to the user.
                Notice.notice(context, "消息发送失败");
            }
        }

        @Override
        public void onAddFackMessage(ChattingMessage message) {
            onUpdate();
        }

        private void onUpdate() {
            onDataSetChanged();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so handleMessage refreshes the list on that thread whichever thread sent the message.
     */
    Handler newMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "onNewMessage handleMessage");
                onDataSetChanged();
        }
    };

}
