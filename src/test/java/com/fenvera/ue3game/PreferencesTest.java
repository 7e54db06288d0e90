/*
 * Drives the performance settings screen as a user would: each test seeds a saved level and
 * resolution scale, has the app start UE3JavaPreferences, and builds that screen from the started
 * Intent. Choices go through the level list's change listener, so the checks cover the screen's
 * own rules: the resolution list is present at level 2 and absent at 1, lowering applies at once,
 * raising shows a WARNING dialog that can accept or restore, and back saves the values and reports
 * them to the engine.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PreferencesTest extends AppTestBase
{
	private UE3JavaPreferences screen;

	private SharedPreferences saved()
	{
		// The package-named preferences file: open() seeds it and the back test reads from it.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private void open(int level, float scale)
	{
		// commit() writes synchronously, so the values are stored before ShowPerformanceSettings
		// starts the screen that reads them.
		saved().edit().putInt("cur_performance", level).putFloat("cur_resolution_scale", scale).commit();
		app.ShowPerformanceSettings();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UE3JavaPreferences.class.getName(), started.getComponent().getClassName());
		// setup() takes the screen from the started Intent through create, start and resume.
		screen = Robolectric.buildActivity(UE3JavaPreferences.class, started).setup().get();
	}

	private ListPreference level()
	{
		return (ListPreference) screen.findPreference(screen.getString(R.string.PerformancePref_Key));
	}

	private ListPreference resolution()
	{
		return (ListPreference) screen.findPreference(screen.getString(R.string.ResolutionPref_Key));
	}

	/** What the list does when the user picks a value. */
	private void choose(String value) throws Exception
	{
		// As with a real ListPreference, the value is stored only if the listener returns true;
		// when it returns false the list keeps its old value and only the listener's side effects,
		// such as a dialog, remain.
		if (level().getOnPreferenceChangeListener().onPreferenceChange(level(), value))
		{
			level().setValue(value);
		}
		settle();
	}

	@Test
	public void opensWithTheSavedValuesAndHidesResolutionBelowLevelTwo()
	{
		open(2, 0.75f);
		assertEquals("2", level().getValue());
		assertEquals("0.75", resolution().getValue());
		// Reopening replaces screen, and at level 1 findPreference finds no resolution list, so
		// resolution() returns null.
		open(1, 0.5f);
		assertEquals("1", level().getValue());
		assertNull(resolution());
	}

	@Test
	public void loweringTheLevelAppliesAtOnce() throws Exception
	{
		open(2, 0.75f);
		choose("1");
		assertEquals("1", level().getValue());
		assertNull(resolution());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void raisingTheLevelAsksAndOkShowsTheResolutionList() throws Exception
	{
		open(1, 1.0f);
		choose("2");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WARNING", shadowTitle(warning));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2", level().getValue());
		assertNotNull(resolution());
	}

	@Test
	public void cancellingOrDismissingTheWarningPutsTheOldLevelBack() throws Exception
	{
		open(0, 1.0f);
		choose("2");
		// Pressing Cancel must restore the previous level, 0, even though 2 was chosen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("0", level().getValue());
		choose("1");
		// Dismissing the dialog without a button must also keep 0, so the restore cannot depend on
		// the Cancel button alone.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		assertEquals("0", level().getValue());
		assertNull(resolution());
	}

	@Test
	public void backSavesAndTellsTheEngine() throws Exception
	{
		open(2, 0.75f);
		choose("1");
		screen.onBackPressed();
		settle();
		assertEquals(1, saved().getInt("cur_performance", -1));
		// Seeded with 0.75, the saved scale is 1.0 after lowering to level 1.
		assertEquals(1.0f, saved().getFloat("cur_resolution_scale", -1f), 0f);
		assertArrayEquals(new Object[] {1, 1.0f}, only("UpdatePerformanceSettings"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void levelThreeIsOfferedWhenTheGameAllowsIt()
	{
		// The field is static and shared by every test, so finally sets it back to 2 even when the
		// assertion fails.
		UE3JavaApp.MaxPerformanceLevel = 3;
		try
		{
			open(0, 1.0f);
			assertArrayEquals(new CharSequence[] {"0", "1", "2", "3"}, level().getEntryValues());
		}
		finally
		{
			UE3JavaApp.MaxPerformanceLevel = 2;
		}
	}

	private static String shadowTitle(AlertDialog dialog)
	{
		// String.valueOf turns a missing title into "null", so the test fails on the comparison
		// rather than with a NullPointerException.
		return String.valueOf(shadowOf(dialog).getTitle());
	}
}
