/*
 * Checks the data-collect formats. It covers the default keys and values of BaseDataCollectFormat
 * and the rule that unknown keys are ignored until reSetupDate. It also checks the GET encoding as
 * "&key=value" pairs and the POST merge of several formats into one JSON object.
 */
package com.base.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.base.net.NetConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void defaultKeysAndTheirValues() {
		BaseDataCollectFormat format = new BaseDataCollectFormat(app, "7");
		assertEquals(new HashSet<String>(Arrays.asList("m", "uid", "chl", "svs", "source", "nettype", "ort", "iid")),
				new HashSet<String>(Arrays.asList(format.getKeyList())));
		// Expected defaults in the same key order as the getValue calls; nettype follows the
		// current network mode.
		assertEquals(Arrays.asList(Build.MODEL, "0", "0", "1.1", "2", NetConfig.getNetMode(app), "0", "7"),
				Arrays.asList(format.getValue("m"), format.getValue("uid"), format.getValue("chl"),
						format.getValue("svs"), format.getValue("source"), format.getValue("nettype"),
						format.getValue("ort"), format.getValue("iid")));

		format.setValue("uid", "42");
		// setValue ignores a key not yet set up, so "imei" stays null until reSetupDate adds it.
		format.setValue("imei", "set too early");
		assertEquals("42", format.getValue("uid"));
		assertNull(format.getValue("imei"));
		format.reSetupDate();
		format.setValue("imei", "set later");
		assertEquals("set later", format.getValue("imei"));
	}

	@Test
	public void getPartAndPostJson() throws Exception {
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("IMEI-1");
		BaseDataCollect_Get get = new BaseDataCollect_Get(app);
		get.setCollectData(new BaseDataCollectFormat(app, "7"));
		String param = get.getParam();
		// The GET string starts with "&"; an absent IMSI is encoded as an empty value, giving
		// "&imsi=&".
		assertTrue(param, param.startsWith("&") && param.contains("&iid=7") && param.contains("&imei=IMEI-1")
				&& param.contains("&imsi=&"));
		get.setCollectData(null);
		// Without collect data there is nothing to append, so the parameter is null.
		assertNull(get.getParam());

		BaseDataCollect_POST post = new BaseDataCollect_POST(app);
		post.addCollectData(new BaseDataCollectFormat(app, "7"));
		// The subclass hook adds a key; the merged JSON keeps it, and the later format's iid
		// overrides the first.
		post.addCollectData(new BaseDataCollectFormat(app, "8") {
			protected void doSetupDataCollectKey(Map<String, String> values) {
				values.put("extra", "x");
			}
		});
		JSONObject json = new JSONObject(post.getParam());
		assertEquals(11, json.length());
		assertEquals("8", json.getString("iid"));
		assertEquals("x", json.getString("extra"));
		assertEquals("IMEI-1", json.getString("imei"));
	}
}
