/*
 * Runs the screen for writing a contribution (title, text, images, optional contact, column and
 * tag, and location), which is either posted through a background uploader or kept as a local
 * draft. onCreate wires the views, then fills tougaoDraft from the saved bundle, from the
 * launching intent, or from the server when the draft names an existing item but holds no content.
 * Edits stay in the views until updateDraft copies them into the shared tougaoDraft; posting,
 * saving on exit and onSaveInstanceState all call it. Leaving with any input opens a
 * save-or-discard dialog, while a valid post closes the screen without it.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationController;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ArticleEditTextLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import org.apache.http.HttpException;

/**
 * Implements FrameHeader2btn so the header's back and right buttons arrive in btnActionHeaderLeft
 * and btnActionHeaderRight0.
 */
public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Bundle keys written by onSaveInstanceState and read back by loadFromSaved; both sides must
	 * use the same keys.
	 */
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";

	/**
	 * Request codes handed to DraftImageController and TougaoContactEditActivity and matched again
	 * in onActivityResult.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	static final int INSERT_ORDER = 3;
	static final int VIEW_ORDER = 4;
	static final int EDIT_CONTACT = 5;

	ZhiyueModel zhiyueModel;
	ZhiyueApplication zhiyueApplication;
	User user;

	UserLocationController locationController;

	int MAX_HEIGHT;
	int MAX_WIDTH;

	ImageView geoImageView;
	TextView postGeo;
	View adminAddImage;
	LinearLayout imageList;

	AutoHideSoftInputEditView textInput;
	AutoHideSoftInputEditView titleInput;
	ClipSpinner clipSpinner;
	ClipTagSpinner clipTagSpinner;

	TougaoDraft tougaoDraft;

	MetaParser metaParser;

	DraftImageController imageController;
	BadgeRefreshable badgeRefreshable;

	/**
	 * Set to 1 by initContactInfo when a contact is shown, else 0. updateDraft reads the contact
	 * views only when it is 1, and postArticle receives it as given.
	 */
	int useContact = 0;

	/**
	 * A login (RESULT_CODE_LOGIN) opens the contribution screen. RESULT_CODE_UNLOGIN means the
	 * user must log in first. Any other code is ignored.
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode,
			IMenuAction menuAction) {
		switch (resultCode) {
		case UserLoginActivityController.RESULT_CODE_LOGIN:
			menuAction.gotoTougao();
			break;
		case UserLoginActivityController.RESULT_CODE_UNLOGIN:
			Notice.notice(context, "必须登录才允许进入");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_new_v4);

		initSlidingMenu();
		menu.setTouchModeAbove(0);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		user = zhiyueModel.getUser();
		metaParser = new MetaParser(new JsonParser());
		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);
		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division runs before the multiply, so 1080 gives 270 * 3 = 810, and 1082 also
		// gives 810 because 1082 / 4 truncates to 270.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;
		adminAddImage = findViewById(R.id.btn_add_img);

		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);
		Spinner clipSpin = (Spinner) findViewById(R.id.post_clip);
		// Read before the spinners are built so that setClipPos can preselect the column this user
		// last posted to.
		lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings()
				.getLastPublishClip(zhiyueModel.getUserId());
		clipSpinner = new ClipSpinner(clipSpin,
				zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {
					@Override
					public boolean filter(ClipMeta clip) {
						// Returns true when the clip has a sub type, when its contrib is 0, or
						// when contrib is neither 1 nor on a normal column. A no-sub clip with
						// contrib 1 gives false, and one with contrib 2 on a normal column also
						// gives false.
						return !ClipMeta.toSubType(clip.getSub()).equals(ClipMeta.SubType.NO_SUB)
								|| clip.getContrib() == 0
								|| clip.getContrib() != 1 && clip.getType() != ClipMeta.ColumnType.normal.ordinal();
					}
				});
		clipSpinner.setAdapter(new ClipSpinAdapter(this,
				android.R.layout.simple_spinner_item,
				clipSpinner.getClipArray(), getLayoutInflater(),
				getResources(), clipSpin));
		clipSpinner.setClipPos(lastClipId);
		clipSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A blank column id leaves no valid tag list, so the tag spinner is disabled and
				// emptied.
				if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
					clipTagSpinner.setClickable(true);
					clipTagSpinner.setClipId(clipSpinner.getClipId(), true);
					// The saved tag is restored only when the user reselects the remembered
					// column, because tag ids belong to one column.
					if (StringUtils.equals(clipSpinner.getClipId(), lastClipId)) {
						clipTagSpinner.setClipTagPos(lastClipTagId);
					}
				} else {
					clipTagSpinner.setClickable(false);
					clipTagSpinner.clear();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				clipTagSpinner.setClickable(false);
				clipTagSpinner.clear();
			}

		});

		Spinner clipTagSpin = (Spinner) findViewById(R.id.post_clip_tag);
		// clipTagSpinner is assigned here, after the column listener above that uses it, so that
		// listener depends on this line having run before any selection event reaches it.
		clipTagSpinner = new ClipTagSpinner(this, clipTagSpin,
				zhiyueModel.getAppClips());
		// lastClipTagId is loaded only when a last column exists, so it stays null otherwise and
		// nothing is restored later.
		if (StringUtils.isNotBlank(lastClipId)) {
			clipTagSpinner.setClickable(true);
			clipTagSpinner.setClipId(clipSpinner.getClipId(), true);
			lastClipTagId = ((ZhiyueApplication) getApplication())
					.getUserSettings().getLastPublishClipTag(
							zhiyueModel.getUser().getId());
			clipTagSpinner.setClipTagPos(lastClipTagId);
		} else {
			clipTagSpinner.setClickable(false);
		}

		View btnDraft = findViewById(R.id.btn_draft);
		// The refresher registered here is removed in onDestroy; both calls use the same instance
		// and type.
		badgeRefreshable = initBadgeRefresher(btnDraft);
		zhiyueApplication.addBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);
		btnDraft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DraftActivityFactory.start(TougaoActivity.this);
			}
		});
		imageList = (LinearLayout) findViewById(R.id.post_img_holder);

		// Must exist before loadFromSaved or loadFromIntent run below, because both pass image
		// infos to it.
		imageController = new DraftImageController(this,
				zhiyueApplication.getSystemManager(),
				zhiyueApplication.createScopedImageFetcher(), imageList,
				adminAddImage, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false);

		// After recreation the saved bundle wins over the intent, and loadFromSaved has already
		// set up the contact views.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
			reloadData();
		} else {
			loadFromIntent();

			if (isNeedQueryContribDraftForUpdate()) {

				// Disables posting and contact editing while the item loads; handle calls
				// setLoading(false) first, so both the success and the failure path re-enable
				// them.
				setLoading(true);

				ArticleEditTextLoaderTask task = new ArticleEditTextLoaderTask(
						((ZhiyueApplication) getApplication()).getZhiyueModel());
				task.getArticleEditText(tougaoDraft.getItemId(),
						new ArticleEditTextLoaderTask.Callback() {

							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception e,
									ArticleEditText message) {

								setLoading(false);
								if (e != null || message == null) {
									notice(R.string.error_query_data_failed);
									return;
								}

								// The draft takes the server values even when they are blank, but
								// the inputs are filled only with non-blank values.
								tougaoDraft.setPostText(message.getText());
								tougaoDraft.setTitle(message.getTitle());

								if (StringUtils.isNotBlank(message.getText())) {
									textInput.setText(message.getText());
								}
								if (StringUtils.isNotBlank(message.getTitle())) {
									titleInput.setText(message.getTitle());
								}
								if (message.getImageIds() != null) {
									for (String imgId : message.getImageIds()) {
										// Server images are added by id, unlike local drafts whose
										// image infos are restored through reload.
										imageController.addRemoteImage(imgId);
									}
								}
								// contact
								if (message.getContact() != null) {
									// Any non-null server contact counts as present, even with a
									// blank name, while the local draft path below requires a
									// non-blank name.
									initContactInfo(true, message.getContact()
											.getName(), message.getContact()
											.getAddress(), message.getContact()
											.getPhone());
								} else {
									initContactInfo(false, "", "", "");
								}

							}

						});

			} else {
				reloadData();
				// contact
				if (tougaoDraft.getContact() != null) {
					// A saved contact with a blank name is treated as no contact, and the "insert
					// contact" entry is shown instead.
					initContactInfo(
							StringUtils.isNotBlank(tougaoDraft.getContact()
									.getName()),
							tougaoDraft.getContact().getName(),
							tougaoDraft.getContact().getAddress(),
							tougaoDraft.getContact().getPhone());
				} else {
					initContactInfo(false, "", "", "");
				}
			}

		}

		View locationView = findViewById(R.id.geo_field);
		locationController = new UserLocationController(this,
				zhiyueApplication.getSystemManager(), newLocationReceiver);
		locationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click toggles: with no location stored in the draft it starts GPS, otherwise
				// it stops it.
				if (StringUtils.isBlank(tougaoDraft.getLoc())) {
					locationController.loadGps();
				} else {
					locationController.unloadGps();
				}
			}
		});
		// Location lookup starts on every create; results arrive through newLocationReceiver.
		locationController.loadGps();

		// init order views
		findViewById(R.id.order_insert_root).setVisibility(View.GONE);
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on a touch in empty body space; returning false leaves the
				// event unconsumed so scrolling and child views still see it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});

		TextView bindSnsAgree = (TextView) findViewById(R.id.bind_sns_agree);
		bindSnsAgree
				.setText(Html
						.fromHtml("投稿表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		bindSnsAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InternalBrowserFactory.start(getActivity(), "使用协议",
						"http://publisher.example/app/mp", false, false, null, true);

			}
		});
	}

	private boolean isNeedQueryContribDraftForUpdate() {
		// True only for a draft that names an existing item but has no title, no text and no
		// images, for example one opened just to edit a published article. Any local content skips
		// the server fetch.
		return tougaoDraft != null
				&& StringUtils.isNotBlank(tougaoDraft.getItemId())
				&& StringUtils.isBlank(tougaoDraft.getTitle())
				&& StringUtils.isBlank(tougaoDraft.getPostText())
				&& (tougaoDraft.getImages() == null || tougaoDraft.getImages()
						.size() == 0);
	}

	private void setLoading(boolean loading) {
		// The header button is both disabled and hidden while loading, so a post cannot start from
		// a half-loaded draft.
		findViewById(R.id.btn_header_right_0).setEnabled(!loading);
		if (loading) {
			findViewById(R.id.btn_header_right_0).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.text_insert_contact).setEnabled(!loading);
		if (loading) {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
		}
	}

	private void initContactInfo(boolean hasContact, String contactItemName,
			String contactItemAddress, String contactItemTel) {
		// Switches between the "insert contact" entry and the filled contact block, and repoints
		// the click to the contact editor in each case.
		if (!hasContact) {
			useContact = 0;
			findViewById(R.id.text_insert_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_contact).setVisibility(View.GONE);
			findViewById(R.id.text_insert_contact).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TougaoContactEditActivity.start(getActivity(),
									EDIT_CONTACT);
						}
					});
			// 更新联系方式
			new ContactTask(zhiyueModel).getContact(null);
		} else {
			useContact = 1;
			findViewById(R.id.text_insert_contact).setVisibility(View.GONE);
			findViewById(R.id.lay_contact).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.text_contact_name))
					.setText(contactItemName);
			((TextView) findViewById(R.id.text_contact_address))
					.setText(contactItemAddress);
			((TextView) findViewById(R.id.text_contact_tel))
					.setText(contactItemTel);
			findViewById(R.id.lay_contact).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TougaoContactEditActivity.start(getActivity(),
									true, EDIT_CONTACT);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private BadgeRefreshable initBadgeRefresher(View badgeBtn) {
		// Count of failed drafts from the DraftManager; the badge shows it only when it is above
		// zero.
		int failNum = zhiyueApplication.getDraftManager().getFailed();
		BadgeView badge = ViewUtils.makeBadge(getBaseContext(),
				(View) badgeBtn.getParent(),
				ViewUtils.badgeNumberBuilder(failNum));
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// The right margin is 1.5 times banner_btn_size, so a 40 px size gives 60 px.
		badge.setBadgeMargin(
				(int) (1.5 * getResources().getDimensionPixelSize(
						R.dimen.banner_btn_size)), 0);
		if (failNum > 0) {
			badge.show();
		} else {
			badge.hide();
		}
		return new BadgeRefresher(badge);
	}

	private void reloadData() {
		String text = null;
		String title = null;
		if (tougaoDraft != null) {
			text = tougaoDraft.getPostText();
			title = tougaoDraft.getTitle();
			imageController.reload();
		}
		// Blank draft values do not overwrite the inputs, and images are reloaded only when a
		// draft exists.
		if (StringUtils.isNotBlank(text))
			textInput.setText(text);
		if (StringUtils.isNotBlank(title))
			titleInput.setText(title);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and unregisters the badge refresher registered in onCreate before
		// the activity is torn down.
		if (locationController != null) {
			locationController.destory();
		}
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);
		super.onDestroy();
	}

	/**
	 * Remembered per-user column and tag, read from user settings in onCreate and written back in
	 * btnActionHeaderRight0.
	 */
	String lastClipId;
	String lastClipTagId;

	/**
	 * Parse failures are swallowed and leave tougaoDraft or the image list as they were. With no
	 * draft saved, the draft the screen was opened with is taken, as on a first start.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String articleDraftJson = savedInstanceState
				.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(articleDraftJson))
			try {
				tougaoDraft = metaParser.toTougaoDraft(articleDraftJson);
			} catch (DataParserException e) {
			}
		// Also runs when the saved draft failed to parse, since that leaves tougaoDraft null.
		if (tougaoDraft == null) {
			loadFromIntent();
		}
		String selectedImageInfoJson = savedInstanceState
				.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageInfoJson))
			try {
				imageController.setImageInfos(metaParser
						.toLocalImgInfos(selectedImageInfoJson));
			} catch (DataParserException e) {
			}

		// contact
		if (tougaoDraft.getContact() != null) {
			initContactInfo(
					StringUtils.isNotBlank(tougaoDraft.getContact().getName()),
					tougaoDraft.getContact().getName(), tougaoDraft.getContact()
							.getAddress(), tougaoDraft.getContact().getPhone());
		} else {
			initContactInfo(false, "", "", "");
		}

		// clipId
		if (PublishActivityFactory.hasClipId(getIntent())) {
			String clipId = PublishActivityFactory.getClipId(getIntent());
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipSpinner.setClickable(false);
			}
		}
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		String json = PublishActivityFactory.getJson(intent);
		// On a parse failure tougaoDraft keeps its old value and no image infos are passed to the
		// controller.
		try {
			tougaoDraft = metaParser.toTougaoDraft(json);
			imageController.setImageInfos(tougaoDraft.getImages());
		} catch (DataParserException e) {
		}
		// clipId
		if (PublishActivityFactory.hasClipId(intent)) {
			String clipId = PublishActivityFactory.getClipId(intent);
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipSpinner.setClickable(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The keyboard is hidden first, because returning from the camera, picker or contact
		// editor would otherwise leave it showing.
		ViewUtils.hideSoftInputMode(findViewById(R.id.body),
				getApplicationContext(), true);

		switch (requestCode) {
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			// A successful pick clears the images already in the controller before it handles the
			// result; a camera result adds to them.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
				imageController.clearImages(false);
			}
			imageController.onActivityResult(requestCode, resultCode, data);
			break;

		case EDIT_CONTACT:
			// With no result data, for example when the editor was left with back, the contact
			// block stays as it was.
			if (data != null) {
				boolean hasContact = TougaoContactEditActivity
						.getNeedContactForResult(data);
				String contactItemName = TougaoContactEditActivity
						.getContactNameForResult(data);
				String contactItemAddress = TougaoContactEditActivity
						.getContactAddressForResult(data);
				String contactItemTel = TougaoContactEditActivity
						.getContactTelForResult(data);

				initContactInfo(hasContact, contactItemName, contactItemAddress,
						contactItemTel);
			}
			break;

		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void finish() {
		// trySave returns true when it opened the save dialog; closing is then left to the dialog
		// buttons.
		boolean saved = trySave();
		if (!saved) {
			super.finish();
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		String clipId = clipSpinner.getClipId();
		// The column and tag are remembered before validation, so they are stored even when the
		// post is rejected.
		if (StringUtils.isNotBlank(clipId))
			((ZhiyueApplication) getApplication())
					.getUserSettings()
					.setLastPublishClip(zhiyueModel.getUser().getId(), clipId);

		String clipTagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isNotBlank(clipTagId))
			((ZhiyueApplication) getApplication()).getUserSettings()
					.setLastPublishClipTag(zhiyueModel.getUser().getId(),
							clipTagId);

		// Null means validation failed and a notice was shown; the screen then stays open.
		final TougaoDraft draft = tryPost();
		if (draft != null) {
			// A blocked user gets no upload, but the screen still closes below.
			if (!VenderLoader.checkBlocked(zhiyueModel.getUser(), this)) {
				new DraftUploaderTask(
						zhiyueModel,
						draft,
						this,
						zhiyueApplication.getDraftManager(),
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE),
						false, zhiyueApplication.getSystemManager(),
						new DraftUploaderTask.Callback() {

							@Override
							public void onPostExecute() {

							}

							@Override
							public ActionMessage upload() throws HttpException,
									DataParserException {
								DraftImageUploadHelper helper = new DraftImageUploadHelper();
								ActionMessage message = helper.uploadAndGenText(
										zhiyueModel, draft.getImages());
								ActionMessage result = null;
								// A null message from the image upload means success, and the
								// article is then sent with the generated image text placed before
								// the body. A non-null message is returned as the result and no
								// article call is made.
								if (message == null) {

									// A draft with an item id updates that article; without one a
									// new article is posted to the draft's column and tag.
									if (StringUtils.isNotBlank(draft.getItemId())) {

										result = zhiyueModel.updateArticle(
												draft.getItemId(),
												draft.getTitle(),
												helper.imageText
														+ draft.getPostText(),
												draft.getContact().getName(),
												draft.getContact().getAddress(),
												draft.getContact().getPhone());

									} else {

										result = zhiyueModel.postArticle(
												helper.imageText
														+ draft.getPostText(),
												helper.imageId, "0",
												draft.getTitle(), "",
												draft.getLoc(), draft.getTarget(),
												useContact, draft.getTagId());
									}
								} else {
									result = message;
								}

								return result;
							}
						}).execute();
			}

			// Calls the base finish directly to skip the overridden finish, which would open the
			// save dialog for content that was just posted.
			super.finish();
		}
	}

	private boolean textNotEmpty(AutoHideSoftInputEditView editText) {
		return editText != null && editText.getText() != null
				&& StringUtils.isNotBlank(editText.getText().toString());
	}

	private boolean hasInput() {
		return textNotEmpty(textInput)
				|| textNotEmpty(titleInput) || !imageController.isEmpty();
	}

	private boolean trySave() {
		boolean hasInput = false;
		// No dialog is shown for an empty screen or a null draft, so finish closes at once.
		if (hasInput() && tougaoDraft != null) {
			hasInput = true;
			// An open sliding menu is closed first so the dialog is not shown over it.
			if (menu.isMenuShowing())
				menu.toggle();
			DraftManager draftManager = zhiyueApplication.getDraftManager();
			Draft draft = updateDraft();
			initSaveDraftDialog(draftManager, draft);
		}
		return hasInput;
	}

	private void initSaveDraftDialog(final DraftManager draftManager,
			final Draft draft) {
		AlertDialog saveDraft = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Saves the draft, then calls the base finish to close without
								// reopening this dialog.
								draftSave(draftManager, draft);

								// exit
								TougaoActivity.super.finish();

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.btn_delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// exit
								TougaoActivity.super.finish();

								dialog.dismiss();
							}
						}).create();
		// Touching outside only dismisses the dialog and leaves the screen open.
		saveDraft.setCanceledOnTouchOutside(true);
		saveDraft.show();
	}

	protected void draftSave(final DraftManager draftManager, Draft draft) {
		// The draft is added on the calling thread and written out in the background; the "saved"
		// notice appears only after flush returns.
		draftManager.addDraft(draft);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				draftManager.flush();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Notice.notice(getActivity(), "草稿已保存");
			}
		}.execute();
	}

	private boolean postContentValid() {
		// Checks run in order and stop at the first failure with a notice: column, title present,
		// title at most 50 characters, text at most 10000, then text or images. A 51-character
		// title fails even if everything else is filled.
		if (StringUtils.isBlank(clipSpinner.getClipId())) {
			notice("未选择栏目");
			return false;
		}

		String title = titleInput.getText().toString();
		if (StringUtils.isBlank(title)) {
			notice("标题为空");
			return false;
		}
		if (title.length() > 50) {
			notice("标题长度不能大于50字");
			return false;
		}

		String text = textInput.getText().toString();
		if (text.length() > 10000) {
			notice("内容长度不能大于1万字");
			return false;
		}

		// Text alone or images alone are enough, so a blank body with one image passes.
		if (StringUtils.isBlank(text) && imageController.isEmpty()) { // 内容与图片至少有一个
			notice("内容为空");
			return false;
		}

		return true;
	}

	private TougaoDraft updateDraft() {
		String text = textInput.getText().toString();
		String title = titleInput.getText().toString();
		// Returns null without touching the views' data when no draft was loaded.
		if (tougaoDraft != null) {
			tougaoDraft.setImages(imageController.getImageInfos());
			tougaoDraft.setPostText(text);
			tougaoDraft.setTitle(title);

			// clip info
			tougaoDraft.setTarget(clipSpinner.getClipId());
			tougaoDraft.setTagId(clipTagSpinner.getClipTagId());

			// contact
			String name = "";
			String address = "";
			String phone = "";
			// With useContact 0 the contact fields are written as empty strings, so an earlier
			// contact is cleared from the draft.
			if (useContact == 1) {
				name = ((TextView) findViewById(R.id.text_contact_name))
						.getText().toString();
				address = ((TextView) findViewById(R.id.text_contact_address))
						.getText().toString();
				phone = ((TextView) findViewById(R.id.text_contact_tel))
						.getText().toString();
			}
			// The existing Contact object is updated in place when present, otherwise a new one is
			// created.
			if (tougaoDraft.getContact() == null) {
				tougaoDraft.setContact(new Contact("", name, address, phone));
			} else {
				tougaoDraft.getContact().setName(name);
				tougaoDraft.getContact().setAddress(address);
				tougaoDraft.getContact().setPhone(phone);
			}
		}
		return tougaoDraft;
	}

	protected TougaoDraft tryPost() {
		// Validation runs first, so the draft is only updated from the views when the content can
		// be posted.
		return postContentValid() ? updateDraft() : null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The draft is synced from the views before serialization, so the saved bundle matches
		// what is on screen. A serialization error saves nothing, and recreation then starts
		// from the draft the screen was opened with.
		updateDraft();
		try {
			String articleJson = JsonWriter.writeValue(tougaoDraft);
			String imageInfosJson = JsonWriter.writeValue(imageController
					.getImageInfos());
			outState.putString(BOUNDLE_ARTICLE_DRAFT, articleJson);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imageInfosJson);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Created when the activity is constructed, before onCreate, which is why onCreate can hand it
	 * to UserLocationController.
	 */
	UserLocationController.NewLocationReceiver newLocationReceiver = new UserLocationController.NewLocationReceiver() {

		@Override
		public void onNewLocation(String msg, boolean valid) {
			// The valid flag only switches the location icon between its active and normal images.
			postGeo.setText(msg);
			if (valid) {
				geoImageView.setImageResource(R.drawable.geoflag_active);
			} else {
				geoImageView.setImageResource(R.drawable.geoflag);
			}
		}

		@Override
		public void onGpsInfo(String gpsInfo) {
			// The GPS string is stored in the draft and later sent as the location in postArticle.
			tougaoDraft.setLoc(gpsInfo);
		}
	};

}
