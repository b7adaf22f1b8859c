/*
 * Checks utility rules without any screen: how fromJsonToJava maps JSON into entity fields by
 * their types, which inputs the mobile, age and decimal checks accept, and which date strings
 * DateUtil converts or turns into null.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvatia.lbanma.entity.Driver;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.Tx;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.date.DateStyle;
import com.melvatia.lbanma.utils.date.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void jsonFillsSameNamedFieldsByType() throws Exception {
		// Numeric JSON ids land as strings, a double fills a float, a string balance stays a
		// string, and JSON null leaves the field null.
		Driver d = (Driver) CommonUtil.fromJsonToJava(new JSONObject(
				"{\"id\":1,\"userId\":101,\"serverFee\":0.1,\"balance\":\"256.50\",\"name\":null,\"vehicleList\":[]}"),
				Driver.class);
		assertEquals("1", d.getId());
		assertEquals("101", d.getUserId());
		assertEquals(0.1f, d.getServerFee(), 0);
		assertEquals("256.50", d.getBalance());
		assertNull(d.getName());

		// A string id fills a Long, and the nested order and merchant are built as entities of
		// their own. The non-numeric distanceTome ends up null without failing the rest of the
		// conversion.
		OrderSend s = (OrderSend) CommonUtil.fromJsonToJava(new JSONObject("{\"id\":\"3\",\"order\":{\"id\":206,"
				+ "\"amount\":\"12.5\",\"distanceTome\":\"bad\",\"merchant\":{\"id\":2,\"name\":\"苏宁易购\"},"
				+ "\"comment\":null,\"viceList\":[{\"id\":2061}]}}"), OrderSend.class);
		Order o = s.getOrder();
		assertEquals(Long.valueOf(3), s.getId());
		assertEquals(Long.valueOf(206), o.getId());
		assertEquals(12.5f, o.getAmount(), 0);
		assertNull(o.getDistanceTome());
		Merchant m = o.getMerchant();
		assertEquals(Long.valueOf(2), m.getId());
		assertEquals("苏宁易购", m.getName());
		assertNull(o.getComment());
		// the callers fill viceList themselves
		assertEquals(0, o.getViceList().size());

		// The JSON keys differ from the getter names, so these asserts pin which key each getter
		// reads; the numeric amount 256.5 comes back as the string 256.5.
		Tx tx = (Tx) CommonUtil.fromJsonToJava(new JSONObject("{\"createDate\":\"2015/03/05 14:30:00\","
				+ "\"bankcard\":\"6222\",\"bankname\":\"工商银行\",\"payee\":\"张伟\",\"amount\":256.5,\"status\":\"1\"}"),
				Tx.class);
		assertEquals("2015/03/05 14:30:00", tx.getDate());
		assertEquals("6222", tx.getBankNum());
		assertEquals("工商银行", tx.getBank());
		assertEquals("张伟", tx.getReceiver());
		assertEquals("256.5", tx.getMoney());
		assertEquals("1", tx.getStatus());
	}

	@Test
	public void inputChecks() {
		// An eleven-digit number starting 13 passes; null, empty, ten or twelve digits, a leading
		// 2, a second digit of 2, and a letter all fail.
		assertTrue(CommonUtil.isMobile("13800000001"));
		for (String bad : new String[] { null, "", "1380000000", "138000000012", "23800000001", "12800000001",
				"1380000000a" }) {
			assertFalse(bad, CommonUtil.isMobile(bad));
		}
		// Ages are whole numbers from 0 to 100; 101, a negative, a decimal, letters and 1000 all
		// fail.
		for (String age : new String[] { "0", "8", "100" }) {
			assertTrue(age, CommonUtil.isAge(age));
		}
		for (String bad : new String[] { null, "", "101", "-1", "8.5", "abc", "1000" }) {
			assertFalse(bad, CommonUtil.isAge(bad));
		}
		// Digits with an optional fraction after a single dot pass; a dot at either end, a sign,
		// two dots or a letter fail.
		for (String n : new String[] { "4.2", "4", "12.50" }) {
			assertTrue(n, CommonUtil.isNumeric2(n));
		}
		for (String bad : new String[] { null, "", "4.", ".5", "-4.2", "4.2.1", "a" }) {
			assertFalse(bad, CommonUtil.isNumeric2(bad));
		}
	}

	@Test
	public void dateFormats() {
		// The two-argument form reads slash or dash dates, with or without a time or seconds, and
		// returns null for a dotted date or for null input.
		assertEquals("03-05 14:30", DateUtil.StringToString("2015/03/05 14:30:00", "MM-dd HH:mm"));
		assertEquals("03-05 14:30", DateUtil.StringToString("2015-03-05 14:30", "MM-dd HH:mm"));
		assertEquals("2015年03月05日", DateUtil.StringToString("2015/03/05", "yyyy年MM月dd日"));
		assertNull(DateUtil.StringToString("05.03.2015", "MM-dd HH:mm"));
		assertNull(DateUtil.StringToString(null, "MM-dd HH:mm"));
		// The style form parses with the first style and formats with the second; the date-only
		// slash style still reads a string carrying a time, and unparseable text gives null.
		assertEquals("2030年05月01日", DateUtil.StringToString("2030/05/01 10:00:00", DateStyle.YYYY_MM_DD_EN,
				DateStyle.YYYY_MM_DD_CN));
		assertEquals("2015/03/05 14:30:00", DateUtil.StringToString("2015-03-05 14:30:00",
				DateStyle.YYYY_MM_DD_HH_MM_SS, DateStyle.YYYY_MM_DD_HH_MM_SS_EN));
		assertNull(DateUtil.StringToString("x", DateStyle.YYYY_MM_DD_EN, DateStyle.YYYY_MM_DD_CN));
	}
}
