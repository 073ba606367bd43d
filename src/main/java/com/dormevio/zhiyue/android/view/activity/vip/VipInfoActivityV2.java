/*
 * A profile screen that shows the signed-in user's avatar, name, region, phone binding and
 * description, and gives each one a tap target that opens an editor screen for a result. onCreate
 * reads the user from the application's model and fills each section. onActivityResult then
 * dispatches on the request code, writes the returned value into the user object and refreshes the
 * matching view. For name, avatar, region and description it also calls application.onUserChanged.
 * An avatar change takes three rounds: the picture dialog (camera or gallery), then a 120x120
 * crop, then a ChangeAvatarTask upload whose callback updates the image.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * onActivityResult tells results apart only by these request codes, compared in an if/else
     * chain. Each value must differ from the others, including 9, 10, 100 and 101 declared below,
     * or a result would land in the first branch that matches.
     */
    private static final int REQUEST_CODE_CHANGE_NAME = 1;
    // 拍照
    private static final int TAKE_PICTURE_FLAG = 6;
    // 本地上传
    private static final int PEEK_PICTURE_FLAG = 7;
    // 上传头像
    private static final int REQUEST_CODE_CHANGE_AVATAR = 8;
    /**
     * These are set in onCreate and loadAvatarAndName and read again in onActivityResult, so they
     * must be assigned before any result can arrive.
     */
    ZhiyueApplication application;
    ZhiyueModel zhiyueModel;
    ImageView avatarImageView;
    TextView userNameView;
    PictureDialogController pictureDialogController;
    PictureDialogBuilder pictureDialogBuilder;

    private static final int REQUEST_CODE_CHANGE_REGION = 9;

    private int ACTIVITY_REQUESTCODE_BIND_PHONE = 100;

    private int ACTIVITY_REQUESTCODE_CHANGE_PASSWORD = 101;

    private int ACTIVITY_REQUESTCODE_EDIT_DESC = 10;
    /**
     * Uses plain startActivity, so no result returns to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipInfoActivityV2.class);
        context.startActivity(intent);
    }

    @Override
    public void btnActionHeaderLeft(View btn) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_info_v2);
        super.initSlidingMenu();

        // The model must be fetched first, because every load and init call below reads the user
        // from zhiyueModel.
        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();

        loadAvatarAndName();
        loadUserRegion();

        // A blank or missing phone number selects the unbound state, which offers binding and
        // hides the password row; otherwise the stored number is shown.
        if (StringUtils.isBlank(zhiyueModel.getUser().getPhone())) {
            onPhoneUnbind();
        } else {
            onPhoneBind(zhiyueModel.getUser().getPhone());
        }

        initUserDesc();
    }

    private void loadAvatarAndName() {
        User user = zhiyueModel.getUser();

        // Both advanced-profile views are hidden on every open of this screen.
        findViewById(R.id.profile_advanced).setVisibility(View.GONE);
        findViewById(R.id.profile_advanced_header).setVisibility(View.GONE);

        avatarImageView = (ImageView) findViewById(R.id.profile_info_avatar);
        ZhiyueScopedImageFetcher zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        userNameView = (TextView) findViewById(R.id.profile_info_username);

        zhiyueScopedImageFetcher.loadCroppedImage(user.getAvatar(), 0, 0, avatarImageView);
        userNameView.setText(user.getName());

        OnClickListener changeNameOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is read at click time rather than captured, so a rename already applied
                // through onActivityResult is what the rename screen receives.
                VipInfoRenameActivity.start(VipInfoActivityV2.this, zhiyueModel.getUser().getName(),
                        REQUEST_CODE_CHANGE_NAME);
            }
        };
        findViewById(R.id.username_edit).setOnClickListener(changeNameOnClickListener);

        // The controller is given codes 6 and 7 so its camera and gallery launches come back under
        // those codes, which onActivityResult hands back to it.
        pictureDialogController = new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG,
                PEEK_PICTURE_FLAG);
        pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

        OnClickListener changeAvatarOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                pictureDialogBuilder.show(false, 1, new ArrayList(0));
            }
        };
        findViewById(R.id.useravatar_edit).setOnClickListener(changeAvatarOnClickListener);
    }
    /**
     * Re-run after a region change, so it must fully reset visibility, text and listener each
     * time.
     */
    private void loadUserRegion() {
        User user = zhiyueModel.getUser();
        final PortalRegion region = user.getRegion();

        LinearLayout lay_region = (LinearLayout) findViewById(R.id.lay_region);
        // With no region, the row appears only when the region feature is enabled; it shows the
        // undefined label and opens the list with an empty id. With a region, the row also appears
        // for REGION-type apps; otherwise it is hidden.
        if (region == null) {
            if (application.getAppParams().isRegionEnabled()) {
                lay_region.setVisibility(View.VISIBLE);
                TextView text_region = (TextView) findViewById(R.id.text_region);
                text_region.setText(R.string.undefined);
                lay_region.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PortalRegionListActivity.startForResult(VipInfoActivityV2.this, REQUEST_CODE_CHANGE_REGION,
                                null, "");
                    }
                });
            } else {
                lay_region.setVisibility(View.GONE);
            }
        } else if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION)
                || application.getAppParams().isRegionEnabled()) {
            lay_region.setVisibility(View.VISIBLE);
            TextView text_region = (TextView) findViewById(R.id.text_region);
            text_region.setText(region.getName());
            lay_region.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the current region's id, captured when this listener was set; a new
                    // region needs a fresh loadUserRegion call to update it.
                    PortalRegionListActivity.startForResult(VipInfoActivityV2.this, REQUEST_CODE_CHANGE_REGION, null,
                            region.getId());
                }
            });
        } else {
            lay_region.setVisibility(View.GONE);
        }
    }

    /**
     * Branches are exclusive, so exactly one handler runs per result; unknown codes fall through
     * with nothing done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHANGE_NAME) {
            // The rename screen reports success with RESULT_RENAMED, not RESULT_OK.
            if (resultCode == VipInfoRenameActivity.RESULT_RENAMED && data != null) {
                // The new name comes from the "name" extra and is written to both the view and the
                // model.
                String username = data.getStringExtra("name");

                userNameView.setText(username);
                zhiyueModel.getUser().setName(username);
                application.onUserChanged();
            }
        } else if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            // Cancelled or failed picks are ignored without a notice.
            if (resultCode == RESULT_OK) {
                // The controller turns the result into image drafts. Each non-null draft's file is
                // sent to the crop screen at 120x120 under code 8, so two drafts would launch two
                // crops.
                List<ImageDraftImpl> imageInfos = pictureDialogController.onActivityResult(requestCode, resultCode,
                        data);
                if (imageInfos != null) {
                    for (ImageDraftImpl imageInfo : imageInfos) {
                        if (imageInfo != null) {
                            ImageCrop.cropImageUri(VipInfoActivityV2.this,
                                    Uri.fromFile(new File(imageInfo.getPath())), 120, 120, REQUEST_CODE_CHANGE_AVATAR);

                        } else {
                            notice("选择图片失败");
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {

            // The crop screen returns the bitmap under the "data" extra. If the intent or its
            // extras are missing, control skips the upload and reaches the crop-failed notice
            // below.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    // The upload runs with the cropped bitmap and the app image directory; its
                    // callback decides the outcome.
                    new ChangeAvatarTask(zhiyueModel, bitmap, application.getSystemManager().getAppImageDir())
                            .setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {

                                @Override
                                public void handle(Bitmap bitmap, String msg, Exception ex) {

                                    // Failure is checked first by exception, then by a non-blank
                                    // message. Either one returns before onUserChanged, so the
                                    // model is not reported as changed.
                                    if (ex != null) {
                                        notice("上传图片失败：" + ex.getMessage());
                                        return;
                                    } else if (StringUtils.isNotBlank(msg)) {
                                        notice("上传图片失败：" + msg);
                                        return;
                                    }

                                    // The framed copy is shown and the source bitmap recycled
                                    // after that. If framing returns null, the unframed bitmap is
                                    // shown and kept.
                                    if (bitmap != null) {
                                        Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                                        if (framedPhoto != null) {
                                            avatarImageView.setImageBitmap(framedPhoto);
                                            bitmap.recycle();
                                        } else {
                                            avatarImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                    application.onUserChanged();
                                    notice("上传图片成功");
                                }
                            }).execute();
                    // This return skips the crop-failed notice once the upload has been started.
                    return;
                }
            }

            notice("截取图片失败");
        } else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
            // Requires RESULT_OK, data and a parsed region. The model is updated first, then
            // loadUserRegion redraws the row and rebinds the listener to the new id.
            if (resultCode == RESULT_OK && data != null) {
                PortalRegion region = PortalRegionListActivity.getPortalRegionForResult(data);
                if (region != null) {
                    zhiyueModel.getUser().setRegion(region);
                    loadUserRegion();
                    application.onUserChanged();
                }
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_PHONE){
            if (resultCode == RESULT_OK) {
                // onPhoneBind switches the rows to the bound state before the number is stored in
                // the model; onUserChanged is not called here.
                String phone_num = data.getStringExtra(VipStepsActivity.PHONE_NUM);
                onPhoneBind(phone_num);
                zhiyueModel.getUser().setPhone(phone_num);
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_CHANGE_PASSWORD) {
            if (resultCode == RESULT_OK) {
                notice(R.string.vip_change_password_success);
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC) {
            // The description editor also signals success with RESULT_RENAMED. The new text is read
            // back from the user model, not from the result data.
            if (resultCode == VipInfoRenameActivity.RESULT_RENAMED) {
                // The new description is read back from the model, and the listener is rebuilt so
                // the next edit starts from it.
                initUserDesc();
                application.onUserChanged();
            }
        }
    }

    /**
     * Blank or null descriptions show the placeholder. The click listener captures desc at call
     * time, so this must run again after each edit.
     */
    private void initUserDesc() {
        User user = zhiyueModel.getUser();
        TextView desc_text = (TextView) findViewById(R.id.text_desc);
        final String desc = user.getDesc();
        if (StringUtils.isNotBlank(desc)) {
            desc_text.setText(desc);
        } else {
            desc_text.setText("点击输入简介");
        }
        findViewById(R.id.lay_desc_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VipDescEditActivity.startForResult(getActivity(), desc, ACTIVITY_REQUESTCODE_EDIT_DESC);
            }
        });
    }

    /**
     * The number view goes INVISIBLE rather than GONE, keeping its layout space. The password row
     * is hidden, yet its inner view still gets a listener that shows a not-bound hint.
     */
    private void onPhoneUnbind() {
        findViewById(R.id.phone_bind).setVisibility(View.VISIBLE);
        findViewById(R.id.phone_num).setVisibility(View.INVISIBLE);
        findViewById(R.id.phone_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipBindPhoneActivity.class);
                getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_BIND_PHONE);
            }
        });

        findViewById(R.id.lay_password_root).setVisibility(View.GONE);
        findViewById(R.id.password_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VipInfoActivityV2.this.notice(R.string.hint_not_bind);
            }
        });
    }

    /**
     * Shows the number and the password row; tapping the row opens the change-password screen
     * under code 101, whose RESULT_OK shows a success notice.
     */
    private void onPhoneBind(String phone_num) {
        ((TextView)findViewById(R.id.phone_num)).setText(phone_num);

        findViewById(R.id.phone_bind).setVisibility(View.INVISIBLE);
        findViewById(R.id.phone_num).setVisibility(View.VISIBLE);

        // setOnClickListener in onPhoneUnbind made this row clickable, so after a bind this turns
        // tapping off while keeping that listener.
        findViewById(R.id.phone_root).setClickable(false);

        findViewById(R.id.lay_password_root).setVisibility(View.VISIBLE);
        findViewById(R.id.password_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipChangePasswordActivity.class);
                getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_CHANGE_PASSWORD);
            }
        });
    }
}
