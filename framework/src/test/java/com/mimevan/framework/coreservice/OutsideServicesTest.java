/*
 * Checks services that call outside HTTP APIs: express-company lookup and parcel tracking, address
 * geocoding, and customs declarations. Requests are recorded by StandIns.WEB, whose log is
 * searched by path to check the host and parameters sent. The customs test swaps the signing key
 * by reflection and restores it in a finally block, so later tests see the configured key.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.baselib.util.base.GeoUtils;
import com.mimevan.framework.model.ExpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class OutsideServicesTest {
    @Autowired
    private ExpService expService;
    @Autowired
    private GeoService geoService;
    @Autowired
    private WmsService wmsService;

    @Test
    public void expressCompaniesAndTracking() {
        assertEquals("shunfeng", expService.getExpCodeByName("顺丰速运"));
        // Requires at least ten companies without tying the test to an exact count.
        assertTrue(expService.getExpList().size() >= 10);
        ExpInfo info = expService.getExpInfo("shunfeng", "SF1234567890");
        assertEquals("ok", info.getMessage());
        assertEquals("3", info.getState());
        assertEquals("SF1234567890", info.getNu());
        assertEquals(2, info.getData().size());
        assertEquals("SF1234567890 已签收", info.getData().get(0).getContext());
        // findFirst takes the earliest /api request in the log, so this test expects to be the
        // first sender on that path.
        assertEquals("api.kuaidi100.com", StandIns.WEB.received().stream().filter(r -> r.path.equals("/api")).findFirst().get().host);
    }

    @Test
    public void addressToCoordinates() {
        double[] gps = geoService.getLocation("浙江省杭州市西湖区文三路");
        assertEquals(2, gps.length);
        // Index 0 must lie between 73 and 136 and index 1 between 18 and 54, which rules out zero
        // or swapped coordinates.
        assertTrue(gps[0] > 73 && gps[0] < 136 && gps[1] > 18 && gps[1] < 54);
        // A repeated lookup must give identical coordinates, with zero tolerance.
        assertArrayEquals(gps, geoService.getLocation("浙江省杭州市西湖区文三路"), 0);
        // A different address must give a different first coordinate.
        assertFalse(gps[0] == geoService.getLocation("北京市海淀区")[0]);
        // An empty first argument yields null rather than coordinates.
        assertNull(GeoUtils.getGps("", "北京市海淀区"));
    }

    @Test
    public void customsDeclarationsAreSigned() {
        assertTrue(wmsService.applyWeixinCustoms("ORDER-1"));
        assertEquals("ORDER-1", StandIns.WEB.received().stream().filter(r -> r.path.equals("/customs")).reduce((a, b) -> b).get().params.get("out_trade_no"));
        // With a wrong key the declaration is refused and the method returns false rather than
        // throwing.
        ReflectionTestUtils.setField(wmsService, "WEIXIN_KEY", "wrong-key");
        try {
            assertFalse(wmsService.applyWeixinCustoms("ORDER-2"));
        } finally {
            ReflectionTestUtils.setField(wmsService, "WEIXIN_KEY", StandIns.MERCHANT_KEY);
        }
        assertTrue(wmsService.applyHangzhouCustoms("ORDER-3"));
    }
}
