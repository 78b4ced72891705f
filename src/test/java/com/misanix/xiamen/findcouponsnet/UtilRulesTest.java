/*
 * Unit checks of the helpers behind prices, commissions, request signing, daily keys, phone
 * numbers and Alipay results, run under Robolectric so the app classes load. Each test calls the
 * static utils directly with fixed inputs and compares exact strings. The PDD commission test sets
 * the static App.profitRateBean, so reset clears it after every test.
 */
package com.misanix.xiamen.findcouponsnet;

import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.bean.AlipayResult;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ProfitRateBean;
import com.misanix.xiamen.findcouponsnet.utils.AES;
import com.misanix.xiamen.findcouponsnet.utils.MD5;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;

/** The rules of the utils that requests, prices and the daily prompt rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @After
    public void reset() {
        // profitRateBean is static and read by PddUtil, so a rate left here would change other
        // tests' results.
        App.profitRateBean = null;
    }

    @Test
    public void formatPriceParsesBackInAnyLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, yet the result must still parse
        // with Double.valueOf, so the output always uses a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Trailing zeros are dropped (20.0 gives "20"), binary noise is removed (0.1 + 0.2
            // gives "0.3"), 1.005 rounds up to "1.01", and 0.001 rounds down to "0".
            assertEquals("14.5", StringUtil.getFormatPrice(20.0 - 5.5));
            assertEquals("20", StringUtil.getFormatPrice(20.0));
            assertEquals("0.3", StringUtil.getFormatPrice(0.1 + 0.2));
            assertEquals("1.01", StringUtil.getFormatPrice(1.005));
            assertEquals("12345678.9", StringUtil.getFormatPrice(12345678.9));
            assertEquals("0", StringUtil.getFormatPrice(0.001));
            for (double v : new double[]{0.07, 3.3 * 3, 1e7 + 0.25, 99.999}) {
                // Each value must equal the number rounded to two places by Math.round, with zero
                // tolerance.
                assertEquals(Math.round(v * 100) / 100.0, Double.valueOf(StringUtil.getFormatPrice(v)), 0);
            }
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pddSumsAddTheRoundedParts() {
        ProfitRateBean rate = new ProfitRateBean();
        rate.setProfitToSelfRate(0.005);
        rate.setToAdvanceAwardRate(0.005);
        rate.setSupremoAwardRate(0.015);
        App.profitRateBean = rate;
        MainDataBean goods = new Gson().fromJson("{\"commission\":1}", MainDataBean.class);
        // 0.005 rounds to 0.01 per part, so the parts add to 0.02, not 0.01.
        assertEquals("佣金:¥0.02 (基础¥0.01+奖励¥0.01)", PddUtil.getYongJin(goods));
        assertEquals("0.03", PddUtil.getShareBenefitPrice(goods));
        assertEquals("赚¥0.02", PddUtil.getShareBenefitString(goods));
        App.profitRateBean = null;
        // With no rate loaded, the commission text is empty instead of a computed figure.
        assertEquals("", PddUtil.getYongJin(goods));
    }

    @Test
    public void signIsDeterministicAndCoversEveryValue() {
        Map<String, Object> a = new HashMap<>();
        a.put("phoneNumber", "13800000000");
        a.put("actId", 12L);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("actId", 12L);
        b.put("phoneNumber", "13800000000");
        // HashMap and LinkedHashMap iterate in different orders, so equal output shows the
        // signature does not depend on insertion order.
        assertEquals(AES.encrypt(a), AES.encrypt(b));
        b.put("actId", 13L);
        // Changing a single value changes the signature.
        assertNotEquals(AES.encrypt(a), AES.encrypt(b));
        a.put("deviceId", null);
        // A null value is accepted and still gives a non-empty result.
        assertFalse(AES.encrypt(a).isEmpty());
        // MD5.encrypt returns the standard digest as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc"));
    }

    @Test
    public void dayKeyChangesAtMidnightOnly() {
        Calendar c = Calendar.getInstance();
        // One second after midnight and one second before the next midnight must give the same
        // key; two seconds later, past midnight, gives the next day's key.
        c.set(2019, Calendar.MARCH, 8, 0, 0, 1);
        long morning = c.getTimeInMillis();
        c.set(2019, Calendar.MARCH, 8, 23, 59, 59);
        assertEquals("2019-03-08", TimeUtil.getDateInYD(morning));
        assertEquals(TimeUtil.getDateInYD(morning), TimeUtil.getDateInYD(c.getTimeInMillis()));
        assertEquals("2019-03-09", TimeUtil.getDateInYD(c.getTimeInMillis() + 2000));
    }

    @Test
    public void phoneRulesAndAlipayStatus() {
        // A phone number must start with 1 and have exactly 11 digits; a leading 2 or ten digits
        // fail.
        assertTrue(StringUtil.isPhone("13812345678"));
        assertFalse(StringUtil.isPhone("23812345678"));
        assertFalse(StringUtil.isPhone("1381234567"));
        // Masking keeps the first three and last four digits.
        assertEquals("138****5678", StringUtil.getSecretPhoneNumber("13812345678"));
        // AlipayResult takes each field's value from inside its braces; getSubString then takes
        // the text between the two given markers, which here is the order number "9".
        AlipayResult r = new AlipayResult("resultStatus={6001};memo={用户取消};result={&out_trade_no=\"9\"&subject=\"x\"}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("9", StringUtil.getSubString(r.getResult(), "&out_trade_no=\"", "\"&subject="));
    }
}
