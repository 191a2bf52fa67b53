/*
 * Checks the machine adapters against Robolectric shadows. System property overrides select
 * carrier and phone type, and APN URIs and SMS routing are checked per card. Per-slot
 * TelephonyManager values are checked through ITelephoneManager instances from the factories.
 */
package com.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void carrierFromSystemProperties() {
		// Overrides accumulate within the test, so the order shows precedence: the telecom CDMA
		// flag beats the OP02 spec, which beats the China Mobile flag.
		assertEquals(0, Machine_OP_Util.getMachineOP());
		ShadowSystemProperties.override("ro.gn.td.chinamobile.custom", "YES");
		assertEquals(4, Machine_OP_Util.getMachineOP());
		ShadowSystemProperties.override("ro.gn.optrspecsegdef", "OP02_SPEC0200_SEGA");
		assertEquals(3, Machine_OP_Util.getMachineOP());
		ShadowSystemProperties.override("ro.gn.cdma.telecom.custom", "yes");
		assertEquals(2, Machine_OP_Util.getMachineOP());
	}

	@Test
	public void phoneTypeFromSystemProperties() {
		// With no property set the machine is plain (0); the CDMA telecom flag wins over MTK once
		// both are set.
		assertEquals(0, MachineUtil.getMachine());
		ShadowSystemProperties.override("ro.mediatek.gemini_support", "true");
		assertEquals(1, MachineUtil.getMachine());
		ShadowSystemProperties.override("ro.gn.cdma.telecom.custom", "yes");
		assertEquals(2, MachineUtil.getMachine());
	}

	@Test
	public void apnUriForTheMachineAndSim() {
		ApnManagerFactor factor = ApnManagerFactor.getInstance(app);
		// A plain machine always uses the standard preferred-APN URI.
		assertEquals("content://telephony/carriers/preferapn", factor.create().getApnURI());

		// On MTK, card 0 keeps the standard URI and card 1 uses the gemini table.
		ShadowSystemProperties.override("ro.mediatek.gemini_support", "true");
		assertEquals("content://telephony/carriers/preferapn", factor.create(0).getApnURI());
		assertEquals("content://telephony/carriers_gemini/preferapn", factor.create(1).getApnURI());
		// no SIM carries data on this host, so no card's APN applies
		assertNull(factor.create().getApnURI());

		// The telecom flag moves card 1 to the CDMA table; adding gnphone support swaps the cards,
		// putting CDMA on card 0.
		ShadowSystemProperties.override("ro.gn.cdma.telecom.custom", "yes");
		assertEquals("content://telephony/carriers_cdma/preferapn", factor.create(1).getApnURI());
		ShadowSystemProperties.override("ro.gn.cdma.gnphone.support", "yes");
		assertEquals("content://telephony/carriers_gemini/preferapn", factor.create(1).getApnURI());
		assertEquals("content://telephony/carriers_cdma/preferapn", factor.create(0).getApnURI());
	}

	@Test
	public void smsGoesOutOnTheChosenSim() {
		ShadowSystemProperties.override("ro.mediatek.gemini_support", "true");
		// A card-specific sender must reach that subscription's SmsManager and leave slot 0
		// untouched.
		ISmsManager sim1 = SmsManagerFactor.getInstance(app).create(1);
		sim1.sendTextMessage("10086", null, "hello", null, null);
		assertEquals("hello", shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
				.getLastSentTextMessageParams().getText());
		assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(0)).getLastSentTextMessageParams());

		sim1.sendDataMessage("10086", null, (short) 99, new byte[] { 1, 2 }, null, null);
		assertEquals(99, shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
				.getLastSentDataMessageParams().getDestinationPort());

		// 200 characters are expected to split into exactly two parts.
		String longText = new String(new char[200]).replace('\0', 'a');
		ArrayList<String> parts = sim1.divideMessage(longText);
		assertEquals(2, parts.size());
		sim1.sendMultipartTextMessage("10086", null, parts, null, null);
		assertEquals(parts, shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
				.getLastSentMultipartTextMessageParams().getParts());

		// no SIM carries data on this host, so no slot is known and the default manager sends
		SmsManagerFactor.getInstance(app).create().sendTextMessage("10086", null, "no slot", null, null);
		assertEquals("no slot", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void smsOnAPlainPhoneUsesTheDefaultManager() {
		SmsManagerFactor.getInstance(app).create().sendTextMessage("10086", null, "plain", null, null);
		assertEquals("plain", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void simFactsPerCardAndSimsInUse() {
		// Slot 1 gets different values from slot 0, so reading them proves the card-1 manager
		// queries its own slot.
		ShadowTelephonyManager telephony = telephony();
		telephony.setDeviceId(0, "IMEI-A");
		telephony.setDeviceId(1, "IMEI-B");
		telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
		telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);

		ShadowSystemProperties.override("ro.mediatek.gemini_support", "true");
		TelephoneManagerFactor factor = TelephoneManagerFactor.getInstance(app);
		ITelephoneManager sim1 = factor.create(1);
		assertEquals("IMEI-B", sim1.getDeviceId());
		assertEquals(TelephonyManager.SIM_STATE_ABSENT, sim1.getSimState());
		// Only cards in the ready state count; the count rises to 2 once slot 1 becomes ready.
		assertEquals(1, sim1.getUseingSimCount());
		telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
		assertEquals(2, sim1.getUseingSimCount());
		// data goes through no card on this host
		assertEquals(false, sim1.isDataConnect());

		PhoneStateListener listener = new PhoneStateListener();
		sim1.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		// The listener must reach the system TelephonyManager's shadow.
		assertSame(listener, telephony.getListener());
	}

	@Test
	public void plainPhoneCountsOneSim() {
		// No MTK property is set, so the factory returns the plain implementation reading
		// slot-less values.
		telephony().setDeviceId("IMEI-0");
		telephony().setSubscriberId("IMSI-0");
		ITelephoneManager manager = TelephoneManagerFactor.getInstance(app).create();
		assertTrue(manager instanceof Common_TelephoneManager);
		assertEquals(Arrays.asList("IMEI-0", "IMSI-0"),
				Arrays.asList(manager.getDeviceId(), manager.getSubscriberId()));
		assertEquals(1, manager.getUseingSimCount());
		assertNull(manager.getServiceState());
	}
}
