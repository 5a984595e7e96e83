/*
 * Writes user session values on the CityTokenApplication singleton through one setter each. It
 * then checks that every alias getter returns the same value, so screens reading under different
 * names see one record. It also checks that the fingerprint switch is stored under the current
 * user id. Finally, it checks that the values persist to secure storage, survive loadUserInfo, and
 * are cleared by logout.
 */
package com.pelrinex.citytoken.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 一处写入的用户信息，其它页面以各自的名字读到同一值 */
@RunWith(RobolectricTestRunner.class)
public class CityTokenApplicationTest {

	@Test
	public void sessionValuesReadBackUnderEveryName() {
		CityTokenApplication app = (CityTokenApplication) RuntimeEnvironment.getApplication();
		assertEquals(app, CityTokenApplication.getInstance());

		app.setUserId("u1");
		app.setPhoneNum("13800000000");
		// Every getter in this array must return the phone set just above; a new alias getter
		// would need adding here to be covered.
		for (String phone : new String[]{app.getMobile(), app.getPhoneNumber(), app.getPhone(), app.getMobilePhone(),
				app.getTelephone(), app.getUserPhone(), app.getLoginPhone(), app.getMobileNumber()}) {
			assertEquals("13800000000", phone);
		}
		app.setIdentityNum("340202199001011234");
		for (String id : new String[]{app.getIdCard(), app.getIdNumber(), app.getIcard()}) {
			assertEquals("340202199001011234", id);
		}
		app.setIsBelieve("2");
		for (String state : new String[]{app.getRealNameFlag(), app.getAuthStatus(), app.getAuthState(),
				app.getRealNameStatus(), app.getRealNameState()}) {
			assertEquals("2", state);
		}
		// This writes through an alias setter and reads back through the original getter, the
		// reverse direction of the loops above.
		app.setAuthState("1");
		assertEquals("1", app.getIsbelieve());
		app.setName("张三");
		assertEquals("张三", app.getUserName());
		assertEquals("张三", app.getRealName());
		app.setImageHead("http://127.0.0.1/head.jpg");
		assertEquals("http://127.0.0.1/head.jpg", app.getHeadUrl());
		app.setHighSafetyState("0");
		assertEquals("0", app.getSafetyState());
		app.setGestureChances("3");
		assertEquals("3", app.getGestureRetryCount());

		// 指纹开关按用户保存
		app.saveSafetyEnabled("1");
		assertTrue(app.isFingerprintEnabled());
		// The switch is stored with the current user id as its key, so it is read back under "u1".
		assertEquals("1", app.getString("u1", ""));
		app.setFingerprintState("0");
		assertFalse(app.isSafetyEnabled());

		// 存入 SharedPreferences，重新读入后不变
		assertEquals("u1", app.getSecureString("USER_ID", ""));
		// Reloading from storage must restore the phone written earlier, which shows the setters
		// wrote through to preferences.
		app.loadUserInfo();
		assertEquals("13800000000", app.getPhoneNum());
		assertTrue(app.isLoggedIn());

		// After logout the user id and phone read back as empty strings, not null.
		app.logout();
		assertEquals("", app.getLoginUserId());
		assertEquals("", app.getMobile());
		assertFalse(app.isLoggedIn());
	}
}
