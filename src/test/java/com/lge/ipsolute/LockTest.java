package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app lock: a PIN set in Setup is asked for at the next start, changed, and removed. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	@Test
	public void lockAskForChangeAndUnlock() throws Exception {
		Config2 setup = (Config2) Launch.tab(Launch.start(), "tab2");
		assertEquals("Lock app: Off", Launch.text(setup, R.id.Setup_LockApp_OnOff_Text));
		setup.findViewById(R.id.Setup_LockApp_CheckBox).performClick();
		PasswordActivity pin = (PasswordActivity) Launch.follow(setup);
		assertEquals("Enter a new 4-digit password.", enter(pin, "1234"));
		assertEquals("Enter the new password again.", enter(pin, "1234"));
		Launch.result(pin, setup);
		assertEquals("Lock app: On", Launch.text(setup, R.id.Setup_LockApp_OnOff_Text));
		assertTrue(((CheckBox) setup.findViewById(R.id.Setup_LockApp_CheckBox)).isChecked());

		// the next start asks for the PIN; a wrong one is refused, the right one opens the tabs
		pin = (PasswordActivity) Launch.start();
		assertEquals("Enter the password.", enter(pin, "4321"));
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, pin.findViewById(R.id.Password_errmsg).getVisibility());
		assertFalse(pin.isFinishing());
		enter(pin, "1234");
		Launch.result(pin, Launch.launcher);
		Activity tabs = Launch.follow(Launch.launcher);
		assertTrue(tabs instanceof TabDeviceSetup);

		// change it: the current PIN first, then the new one twice
		setup = (Config2) Launch.tab(tabs, "tab2");
		Launch.item((ListView) setup.findViewById(R.id.SetupListView), 0);
		pin = (PasswordActivity) Launch.follow(setup);
		assertEquals("Enter the current password.", enter(pin, "1234"));
		assertEquals("Enter a new 4-digit password.", enter(pin, "5678"));
		enter(pin, "5678");
		Launch.result(pin, setup);

		// unlock takes the new PIN, and the start after it goes straight to the tabs
		setup.findViewById(R.id.Setup_LockApp_CheckBox).performClick();
		pin = (PasswordActivity) Launch.follow(setup);
		enter(pin, "1234");
		assertFalse(pin.isFinishing());
		enter(pin, "5678");
		Launch.result(pin, setup);
		assertEquals("Lock app: Off", Launch.text(setup, R.id.Setup_LockApp_OnOff_Text));
		assertFalse(setup.getSharedPreferences("Password", Context.MODE_PRIVATE).getBoolean("LockApp", true));
		assertTrue(Launch.start() instanceof TabDeviceSetup);
	}

	/**
	 * Types the digits one by one into the box that has the focus (Robolectric's getCurrentFocus
	 * knows no focus); returns the prompt they were typed at.
	 */
	private static String enter(PasswordActivity pin, String digits) {
		String prompt = Launch.text(pin, R.id.Password_Message);
		for (char digit : digits.toCharArray())
			((EditText) pin.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
		Launch.idle();
		return prompt;
	}
}
