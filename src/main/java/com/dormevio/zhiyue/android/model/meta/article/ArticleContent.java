package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The body of an article: its source text (light HTML, images as {@code <img src="imageId">}),
 * the page HTML made from it, and its images.
 */
public class ArticleContent {

    /**
     * RAW_WITH_IMAGE / RAW_WITH_NOIMAGE: source text still to be made into the page;
     * TRANSFORMED_HTML: htmlContent is the page; HTML: an HTML page from elsewhere, only restyled.
     */
    public enum Type {
        TRANSFORMED_HTML, RAW_WITH_IMAGE, RAW_WITH_NOIMAGE, HTML
    }

    /**
     * Read type before the text fields. For RAW_WITH_IMAGE and RAW_WITH_NOIMAGE only rawText is
     * ready to use. For TRANSFORMED_HTML, htmlContent holds the page.
     */
    Type type;
    String rawText;
    String htmlContent;
    // 图片 id -> 图片信息
    HashMap<String, ImageInfo> images;
    // 图片, in the order of the text
    List<ImageInfo> imageInfos;
    // 页面里图片的下载地址
    List<String> imageUrls;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public HashMap<String, ImageInfo> getImages() {
        return images;
    }

    /**
     * The map is looked up by the image id that appears as the src of an img tag in rawText.
     * imageInfos keeps the text order.
     */
    public void setImages(HashMap<String, ImageInfo> images) {
        this.images = images;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
