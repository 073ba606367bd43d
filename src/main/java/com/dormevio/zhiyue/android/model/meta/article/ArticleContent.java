package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.HashMap;

/**
 * The body of an article.
 */
public class ArticleContent {
    // 图片 id -> 图片信息
    HashMap<String, ImageInfo> images;

    public HashMap<String, ImageInfo> getImages() {
        return images;
    }

    public void setImages(HashMap<String, ImageInfo> images) {
        this.images = images;
    }
}
