/*
 * Checks User session rules, a User built from VoUserMe, and a JSON round trip. The tests show a
 * session holds while fewer than expireSeconds have passed since createTime, and that -1 never
 * expires. After expiry the same user reads as anonymous and loses admin and VIP. Converting from
 * VoUserMe maps the flags and wraps the vendors, and writing and reading JSON keeps vip.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.meta.VendorsVo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

public class UserTest {

    /**
     * Epoch seconds, the unit the tests give createTime.
     */
    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static User session(int role, int vip, long createTime, long expireSeconds) {
        User user = new User();
        user.setRole(role);
        user.setVip(vip);
        user.setCreateTime(createTime);
        user.setExpireSeconds(expireSeconds);
        return user;
    }

    @Test
    public void sessionRules() {
        // new User(): createTime 0, expireSeconds 0, so already expired
        User anonymous = new User();
        assertTrue(anonymous.isAnonymous());
        assertFalse(anonymous.isAdmin());
        assertEquals("", anonymous.getRegionName());

        // With -1 the session lasts even though it was created 100000 s ago.
        User forever = session(1, 1, nowSeconds() - 100000, -1);
        assertFalse(forever.isAnonymous());
        assertTrue(forever.isAdmin());
        assertTrue(forever.isVip());

        User live = session(1, 1, nowSeconds() - 10, 3600);
        assertTrue(live.isAdmin());
        assertTrue(live.isVip());

        // 3700 s after creation is past the 3600 s limit, so the same role and vip now read as
        // anonymous, not admin and not VIP.
        User expired = session(1, 1, nowSeconds() - 3700, 3600);
        assertTrue(expired.isAnonymous());
        assertFalse(expired.isAdmin());
        assertFalse(expired.isVip());
    }

    @Test
    public void fromVoUserMe() {
        VoUserMe vo = new VoUserMe();
        vo.setUserId("u1");
        vo.setCreateTime(nowSeconds());
        vo.setExpireSeconds(-1);
        vo.setAnonymous(2);
        vo.setBlocked(3);
        vo.setFollowing(1);
        vo.setVip(1);
        PortalRegion region = new PortalRegion();
        region.setName("海淀");
        vo.setRegion(region);

        // anonymous 2 does not count as anonymous, blocked 3 counts as blocked, and isBlock is a
        // separate flag that stays false.
        User user = new User(vo);
        assertEquals("u1", user.getId());
        // anonymous needs exactly 1; the other flags any nonzero
        assertFalse(user.isAnonymous());
        assertTrue(user.isBlocked());
        assertFalse(user.isBlock());
        assertTrue(user.isFollowing());
        assertTrue(user.isVip());
        assertEquals("海淀", user.getRegionName());
        assertNull(user.getVendors());

        vo.setAnonymous(1);
        vo.setVendors(new VendorsVo());
        User withVendors = new User(vo);
        assertTrue(withVendors.isAnonymous());
        // The vendors wrapper points back to its user and holds the vo's VendorsVo object itself.
        assertSame(withVendors, withVendors.getVendors().owner);
        assertSame(vo.getVendors(), withVendors.getVendors().vendors);
    }

    @Test
    public void vipRoundTripsThroughJson() throws Exception {
        User user = session(1, 1, nowSeconds(), -1);
        user.setId("u1");
        // Written with the app's object mapper and read back through JsonParser.
        String json = JsonObjectMapper.getObjectMapper().writeValueAsString(user);
        User back = JsonParser.getValueEx(json, User.class);
        assertEquals(1, back.getVip());
        assertTrue(back.isVip());
        assertTrue(back.isAdmin());
        assertEquals("u1", back.getId());
    }
}
