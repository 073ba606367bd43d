/*
 * Builds a list menu of actions for a community post or an article, where the entries depend on
 * the current user, and then runs the action the user picks. The constructor reads the user from
 * the model once and builds the dialog, and show() only displays it. A tap maps the row index back
 * to an ActionType, and the inner dispatcher runs report, publish, edit, delete, block or image
 * save using the fields captured at construction. Delete opens a second confirmation dialog that
 * removes either a card link or a contribution.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreDialog  {
	static final String TAG = "MoreDialog";

	/**
	 * Sentinel meaning no image is selected; the shorter constructor passes it, so that menu never
	 * offers image saving.
	 */
	static int INVALID_IMAGE_INDEX = -1;

	/**
	 * Shared, immutable entries: the name is the row label and the type drives dispatch in
	 * DialogAction.
	 */
	static Action ACTION_REPORT = new Action(ActionType.REPORT, "举报");
	static Action ACTION_POST = new Action(ActionType.POST, "发布");
	static Action ACTION_UPDATE = new Action(ActionType.UPDATE, "编辑");
	static Action ACTION_DELETE = new Action(ActionType.DELETE, "删除");
	static Action ACTION_BLOCK_AUTH = new Action(ActionType.BLOCK_AUTH, "屏蔽该作者");
	static Action ACTION_SAVE_IMAGE = new Action(ActionType.SAVE_IMAGE, "下载该图片");

	private AlertDialog moreDialog;
	private AlertDialog deletePostDialog;

	public static interface BlockUserCallback {
		public void onBlockUser(String userIdBlocked);
	}

	final Context context;
	final ZhiyueModel zhiyueModel;
	final String itemId;
	final String clipId;
	final String contribId;
	final String creater;
	final String summary;
	final List<ImageInfo> imageInfo;
	final CardMetaAtom.ArticleType articleType;
	final BlockUserCallback blockUserCallback;

	/**
	 * Index into imageInfo of the image on screen; it is range-checked only while the menu is
	 * built, and save() relies on that check.
	 */
	final int currentImageIndex;

	final DestoryPostAsyncTask.Callback deleteCacllback;

	public MoreDialog(Context context, ZhiyueModel zhiyueModel, String itemId, String clipId, String contribId, String creater,
			String summary, List<ImageInfo> imageInfo, CardMetaAtom.ArticleType articleType, DestoryPostAsyncTask.Callback deleteCacllback,
			BlockUserCallback blockUserCallback) {
		// Delegates with INVALID_IMAGE_INDEX, which is why SAVE_IMAGE can only come from the
		// longer constructor.
		this(context, zhiyueModel, itemId, clipId, contribId, creater, summary, imageInfo, INVALID_IMAGE_INDEX, articleType, deleteCacllback,
				blockUserCallback);
	}

	public MoreDialog(Context context, ZhiyueModel zhiyueModel, String itemId, String clipId, String contribId, String creater,
			String summary, List<ImageInfo> imageInfo, int currentImageIndex, CardMetaAtom.ArticleType articleType,
			DestoryPostAsyncTask.Callback deleteCacllback, BlockUserCallback blockUserCallback) {
		super();
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
		this.clipId = clipId;
		this.contribId = contribId;
		this.creater = creater;
		this.summary = summary;
		this.imageInfo = imageInfo;
		this.currentImageIndex = currentImageIndex;
		this.articleType = articleType;
		this.deleteCacllback = deleteCacllback;
		this.blockUserCallback = blockUserCallback;

		// The menu is built here, so moreDialog is non-null before show() or any action handler
		// uses it; user, ownership and admin state are read only at this point.
		createMoreDialog();
	}

	public void show() {
		moreDialog.show();
	}

	private void createMoreDialog() {
		User user = zhiyueModel.getUser();
		// A missing or anonymous user is treated as neither owner nor admin, so a community post
		// offers only Report plus Block author when creater is set.
		if (user != null && !user.isAnonymous()) {
			boolean myPost = StringUtils.equals(creater, user.getId());
			boolean admin = user.isAdmin();
			initMoreDialog(myPost, admin);
		} else {
			initMoreDialog(false, false);
		}
	}

	private void initMoreDialog(boolean myPost, boolean admin) {
		// Insertion order is menu order. For example, an admin viewing someone else's community
		// post with a blank clipId and a set creater gets Report, Publish, Delete, Block author at
		// rows 0 to 3.
		final ArrayList<Action> actions = new ArrayList<Action>(5);
		actions.add(ACTION_REPORT);

		if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
			// Publish is offered only to admins and only when the post is not attached to a clip.
			if (admin && StringUtils.isBlank(clipId))
				actions.add(ACTION_POST);
			if (myPost)
				actions.add(ACTION_UPDATE);
			if (myPost || admin)
				actions.add(ACTION_DELETE);
			if (!myPost && StringUtils.isNotBlank(creater))
				actions.add(ACTION_BLOCK_AUTH);
		} else {
			// When currentImageIndex is not the sentinel, imageInfo is dereferenced here, so it
			// must be non-null for non-community articles shown with an index.
			if (currentImageIndex != INVALID_IMAGE_INDEX && currentImageIndex < imageInfo.size()) {
				actions.add(ACTION_SAVE_IMAGE);
			}
		}

		// Labels are copied into a parallel array, so dialog row i corresponds to actions.get(i).
		final CharSequence[] items = new CharSequence[actions.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = actions.get(i).name;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
			builder.setTitle(R.string.btn_edit_post);
		} else {
			builder.setTitle(R.string.article_more_dialog_title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The actions list is final and never changes after the build, so the row index
				// maps directly to its action.
				if (item < actions.size()) {
					new DialogAction().onAction(actions.get(item).type);
				}
			}
		});
		moreDialog = builder.create();
		moreDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Row 0 confirms deletion and row 1 cancels. The dialog is rebuilt on every Delete selection.
	 */
	private void initDeletePostDialog() {
		final CharSequence[] items = { "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.btn_delete_post);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// A non-blank itemId selects card-link removal through CardLinkDeleter;
					// otherwise contribId goes to DestoryPostAsyncTask. Both paths report through
					// the same deleteCacllback.
					if (StringUtils.isNotBlank(itemId)) {
						new CardLinkDeleter(zhiyueModel, itemId).delete(new CardLinkDeleter.Callback() {

							@Override
							public void handle(Exception e, ActionMessage message) {
								// Any exception is replaced by an ActionMessage with code -1, so
								// the callback always receives a message rather than an exception.
								if (e != null) {
									message = new ActionMessage(-1, "数据错误");
								}
								deleteCacllback.handle(message);
							}
						});
					} else {
						new DestoryPostAsyncTask(zhiyueModel).setCallback(deleteCacllback).execute(contribId);
					}
					// The dialog closes immediately after the request starts, without waiting for
					// the asynchronous result.
					deletePostDialog.dismiss();
					break;
				case 1:
					deletePostDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		deletePostDialog = builder.create();
		deletePostDialog.setCanceledOnTouchOutside(true);
	}

	private static class Action {
		final ActionType type;
		final String name;

		private Action(ActionType type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	private static enum ActionType {
		REPORT, POST, UPDATE, DELETE, BLOCK_AUTH, SAVE_IMAGE
		;
	}

	/**
	 * A new dispatcher is created for each tap; it holds no state of its own and reads the
	 * enclosing dialog's fields.
	 */
	private class DialogAction {

		public void onAction(ActionType action) {
			switch (action) {
			case REPORT:
				report();
				break;
			case POST:
				post();
				break;
			case UPDATE:
				update();
				break;
			case DELETE:
				delete();
				break;
			case BLOCK_AUTH:
				blockAuth();
				break;
			case SAVE_IMAGE:
				save();
			}
		}

		private void blockAuth() {
			new AuthBlockList(zhiyueModel).blockAuth(creater, new AuthBlockList.CommitCallback() {
				@Override
				public void handle(AuthBlockList.CommitResult result) {
					// Success requires no exception, a non-null message and code 0. Anything else
					// shows the failure notice and does not notify blockUserCallback.
					if (result.e == null && result.message != null && result.message.getCode() == 0) {
						Notice.notice(context, "屏蔽成功。你不会再看到该作者的帖子。");
						if (blockUserCallback != null)
							blockUserCallback.onBlockUser(creater);
					} else {
						Notice.notice(context, "屏蔽失败。请稍后重试。");
					}
				}
			});
		}

		private void update() {
			// A blank clipId reopens the post editor with a PostDraft rebuilt from summary and
			// images. Otherwise a TougaoDraft tied to itemId is opened for the clip.
			if (StringUtils.isBlank(clipId)) {
				List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
				// A null imageInfo yields an empty image list. Each ImageInfo becomes an
				// ImageDraftImpl carrying its id, width and height.
				if (imageInfo != null) {
					for (ImageInfo imageInfoItem : imageInfo) {
						images.add(new ImageDraftImpl(imageInfoItem.getImageId(), 0, false, imageInfoItem.getWidth(), imageInfoItem.getHeight()));
					}
				}

				PostDraft postDraft = new PostDraft(System.currentTimeMillis(), "", summary, images, UploadStat.UN_PROCESS, contribId);
				PostNewActivityBaseFactory.startActitity(context, (ZhiyueApplication) context.getApplicationContext(), postDraft);
			} else {
				try {
					PublishActivityFactory.startTougaoDraftToClip(context, new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS, "",
							null, itemId), clipId);
				} catch (JsonFormaterException e) {
					Log.e(TAG, "failed to start TougaoActivity, json error");
				}
			}
			moreDialog.dismiss();
		}

		private void delete() {
			// The confirmation dialog is built here, so deletePostDialog is null until the first
			// Delete tap; it is shown before the menu is dismissed.
			initDeletePostDialog();
			deletePostDialog.show();
			moreDialog.dismiss();
		}

		private void post() {
			ArticlePostDraft articlePostDraft = new ArticlePostDraft(System.currentTimeMillis(), summary, null, "", contribId, imageInfo,
					UploadStat.UN_PROCESS);
			try {
				PublishActivityFactory.startArticlePostDraft(context, articlePostDraft);
			} catch (JsonFormaterException e) {
				Log.e(TAG, "failed to start PublishActivity, json error");
			}
			moreDialog.dismiss();
		}

		private void report() {
			// Community posts are reported by contribId with type code 1, and other articles by
			// itemId with code 3; a result code of 0 shows the success notice.
			if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
				new InformCommentTask(context, contribId, 1, zhiyueModel).setCallbak(new InformCommentTask.Callbak() {
					@Override
					public void handle(Integer resultCode) {
						Notice.notice(context, resultCode == 0 ? "举报成功" : "举报失败");
					}
				}).execute();
			} else {
				new InformCommentTask(context, itemId, 3, zhiyueModel).setCallbak(new InformCommentTask.Callbak() {
					@Override
					public void handle(Integer resultCode) {
						Notice.notice(context, resultCode == 0 ? "举报成功" : "举报失败");
					}
				}).execute();
			}
			moreDialog.dismiss();
		}

		private void save() {
			// Saving only copies the already cached local file into the system gallery; it needs
			// mounted external storage and never downloads the image.
			String status = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(status)) {
				// Safe to index here only because SAVE_IMAGE was added after the range check in
				// initMoreDialog.
				ImageInfo imageInfoItem = imageInfo.get(currentImageIndex);
				ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
				ArticleContentTransform articleContentTransform = application.getArticleContentTransform();
				String imageUrl = articleContentTransform.getImageUrl(imageInfoItem.getImageId(), imageInfoItem);
				String srcFilename = articleContentTransform.getLocalImageFileName(imageUrl);
				// A null local filename ends the method with no notice at all, whereas a missing
				// file tells the user the download has not finished.
				if (srcFilename != null) {
					File file = new File(srcFilename);
					if (!file.exists())
						Notice.notice(context, "图片暂未下载成功");
					else {
						// The gallery title is the MD5 of the URL plus "_" plus the index. If MD5
						// returns null, the bare index is used instead, for example "2" for the
						// third image.
						String title = MD5String.getMD5(imageUrl + "_" + currentImageIndex);
						if (title == null)
							title = "" + currentImageIndex;

						try {
							// The app's Chinese name becomes the description. Any exception is
							// shown to the user with its text and recorded through
							// ZhiyueEventTrace.
							MediaStore.Images.Media.insertImage(context.getContentResolver(), srcFilename, title, application.getAppChName());
							Notice.notice(context, "保存成功");
						} catch (Exception e) {
							Notice.notice(context, "保存失败:" + e);
							ZhiyueEventTrace.foundCommonWriteIOException("copy " + srcFilename);
						}
					}
				}
			} else {
				Notice.notice(context, "没检查到存储卡");
			}
		}
	}

}
