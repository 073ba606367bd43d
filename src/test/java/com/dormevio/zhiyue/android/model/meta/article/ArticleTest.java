/*
 * Checks Article.merger and the image lookups. merger copies only the stat, comment list and user
 * stat that the incoming article carries, keeps the held note and title, and merges an incoming
 * user stat into the one already held. Image lookups go through the content's image map and give
 * null when the content, the map or the key is absent.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

// Robolectric: merger logs through android.util.Log
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void mergerTakesOnlyNonNullPartsAndMergesUserStatInPlace() {
        // Built with the title "title", so the later check shows merger leaves the title alone.
        Article article = new Article("a1", "i1", "title", 1L, "url", "summary", "src", "img1", 0, "share",
                0, 0, 0, 1, 1, 0, 0, null, null, 0, null);
        ArticleNote note = new ArticleNote();
        article.setNote(note);
        UserStat held = new UserStat();
        article.setUserStat(held);

        Article data = new Article();
        data.setId("a1");
        ArticleStat stat = new ArticleStat();
        stat.setLikeCount(3);
        data.setStat(stat);
        UserStat newer = new UserStat();
        newer.setLiked(1);
        newer.setCommented(true);
        data.setUserStat(newer);
        data.setTitle("other");
        article.merger(data);

        // The like count of 3 comes from the incoming stat.
        assertEquals(3, article.getLikeCount());
        assertSame(note, article.getNote());
        // The incoming article had no comment list, so the held one, still empty, stays.
        assertTrue(article.getComment().isEmpty());
        // The held object survives, now carrying the incoming liked 1 and commented true.
        assertSame(held, article.getUserStat());
        assertEquals(1, held.getLiked());
        assertTrue(held.isCommented());
        assertEquals("title", article.getTitle());

        data.setComment(new ArrayList<ArticleComment>());
        data.setUserStat(null);
        // On the second merge the comment list is taken by reference, and a null user stat leaves
        // the held one.
        article.merger(data);
        assertSame(data.getComment(), article.getComment());
        assertSame(held, article.getUserStat());

        // no user stat yet: the incoming one is taken as is
        Article fresh = new Article();
        // An article with no user stat yet takes the incoming object itself.
        fresh.merger(article);
        assertSame(held, fresh.getUserStat());
    }

    @Test
    public void likeCountAndImages() {
        Article article = new Article();
        assertEquals(0, article.getLikeCount());
        article.setImageId("img1");
        // With no content yet, the lookup by imageId finds nothing.
        assertNull(article.getMainImageInfo());

        ArticleContent content = new ArticleContent();
        article.setContent(content);
        assertNull(article.getImageInfo("img1"));

        HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
        ImageInfo info = new ImageInfo();
        images.put("img1", info);
        content.setImages(images);
        assertSame(info, article.getMainImageInfo());
        assertNull(article.getImageInfo("img2"));
        assertNull(article.getImageInfo(null));
    }
}
