package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.apache.http.HttpException;

import java.util.List;

/**
 * 上传草稿图片: uploads each local image (it then counts as remote, so a retry does not send it
 * again), keeps the remote ones, and writes the image markup that goes before the post's text.
 */
public class DraftImageUploadHelper {

	private static final String TAG = "DraftImageUploadHelper";

	/** one image in a post's text */
	public static final String IMAGE_MARKUP = "<img src=\"%s\"/>";

	/** 图片标记, put before the text */
	public String imageText = "";
	/** 首图 (the cover), "" without images */
	public String imageId = "";

	/** null when every image is on the server; else the failure */
	public ActionMessage uploadAndGenText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images)
			throws HttpException, DataParserException {
		StringBuilder text = new StringBuilder();
		String first = null;
		// A null or empty list gives imageText "" and imageId "".
		if (images != null) {
			for (ImageDraftImpl image : images) {
				// For a remote image the path already is the image id.
				String id = image.getPath();
				if (image.isLocal()) {
					ImageInfo info = zhiyueModel.uploadImage(image.getPath(), image.getRotate());
					if (info == null || StringUtils.isBlank(info.getImageId())) {
						// This stops at the first failed upload, and imageText and imageId keep
						// their previous values. Images uploaded before the failure are already
						// marked remote, so a retry skips them.
						return new ActionMessage(-1, "图片上传失败");
					}
					id = info.getImageId();
					image.setPath(id);
					image.setLocal(false);
					image.setWidth(info.getWidth());
					image.setHeight(info.getHeight());
					Log.d(TAG, "uploaded " + id);
				}
				// For example, ids a and b give <img src="a"/><img src="b"/>, with imageId "a".
				text.append(String.format(IMAGE_MARKUP, id));
				if (first == null) {
					first = id;
				}
			}
		}
		imageText = text.toString();
		imageId = first == null ? "" : first;
		return null;
	}
}
