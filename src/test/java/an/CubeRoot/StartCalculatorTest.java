/*
 * Exercises the StartCalculator activity under Robolectric: each test seeds the saved "rated" and
 * "starts" values, builds the activity, presses its buttons and checks views, dialogs, stored
 * values and finishing. The helpers chain together: calculate clears the input, then type clicks
 * one key per character, then the calculate button is pressed and the status text is read back.
 * Ads are counted by log entries under the tag "ads". StartCalculator.lastAdTime is static and
 * outlives each activity, so tests that count ads must set it themselves.
 */
package an.CubeRoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartCalculatorTest {
	/**
	 * Ordered by digit value, so DIGITS[c - '0'] is the key for digit c; index 0 is the zero key.
	 */
	private static final int[] DIGITS = {R.id.bnull3, R.id.beins3, R.id.bzwei3, R.id.bdrei3, R.id.bvier3,
			R.id.bfuenf3, R.id.bsechs3, R.id.bsieben3, R.id.bacht3, R.id.bneun3};

	private static SharedPreferences prefs() {
		// Activity.getPreferences stores under the activity's class name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("StartCalculator", Context.MODE_PRIVATE);
	}

	private static StartCalculator start(int rated, int starts) {
		// commit writes synchronously, so the values are stored before setup() creates the
		// activity, which the assertions on rated and starts rely on.
		prefs().edit().putInt("rated", rated).putInt("starts", starts).commit();
		return Robolectric.buildActivity(StartCalculator.class).setup().get();
	}

	private static void type(StartCalculator a, String keys) {
		for (char c : keys.toCharArray()) {
			// Any character other than '.', '-' or '/' must be a digit 0 to 9; a letter such as
			// 'a' would index 49 and throw ArrayIndexOutOfBoundsException.
			int id = c == '.' ? R.id.bpunkt : c == '-' ? R.id.bmin : c == '/' ? R.id.bdiv : DIGITS[c - '0'];
			a.findViewById(id).performClick();
		}
	}

	private static String text(StartCalculator a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String calculate(StartCalculator a, String keys) {
		((TextView) a.findViewById(R.id.num)).setText("");
		type(a, keys);
		a.findViewById(R.id.buttoncalc).performClick();
		return text(a, R.id.status);
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the tasks posted by the click, so preference writes, started activities and
		// finishing are visible on return.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsScreenWithFontReadsPreferencesAndShowsAdEveryFiveMinutes() {
		// Zero puts the last ad far in the past, so this first start must show one ad.
		StartCalculator.lastAdTime = 0;
		StartCalculator a = start(1, 7);
		assertNotNull(a.typeface);
		assertEquals(a.typeface, ((TextView) a.findViewById(R.id.status)).getTypeface());
		assertEquals(1, a.rated);
		assertEquals(7, a.starts);
		assertEquals(1, ShadowLog.getLogsForTag("ads").size());

		// Moving the last ad 299000 ms back leaves it 299 s old, under the five-minute gap, so no
		// ad; the next 1001 ms makes it 300.001 s old and a second ad shows.
		StartCalculator.lastAdTime -= 299000;
		start(0, 0);
		assertEquals(1, ShadowLog.getLogsForTag("ads").size());

		StartCalculator.lastAdTime -= 1001;
		start(0, 0);
		assertEquals(2, ShadowLog.getLogsForTag("ads").size());
	}

	@Test
	public void keysAppendAndDeleteRemovesLastCharacter() {
		StartCalculator a = start(0, 0);
		type(a, "1234567890.-/");
		assertEquals("1234567890.-/", text(a, R.id.num));
		a.findViewById(R.id.bdel).performClick();
		assertEquals("1234567890.-", text(a, R.id.num));

		((TextView) a.findViewById(R.id.num)).setText("");
		a.findViewById(R.id.bdel).performClick();
		assertEquals("", text(a, R.id.num));
	}

	@Test
	public void calculateShowsCubeRootToFiveDecimals() {
		StartCalculator a = start(0, 0);
		// Whole results keep a trailing ".0"; the cube root of 2, 1.259921..., is cut to 1.25992;
		// "1/8" is read as 0.125, giving 0.5; empty input gives 0.0.
		assertEquals("3.0", calculate(a, "27"));
		assertEquals("1.25992", calculate(a, "2"));
		assertEquals("-2.0", calculate(a, "-8"));
		assertEquals("0.5", calculate(a, "1/8"));
		assertEquals("0.0", calculate(a, ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void badInputShowsErrorDialog() {
		StartCalculator a = start(0, 0);
		// "1/" lacks a divisor and "1.2.3" has two points; each leaves the status empty, and OK
		// closes the dialog before the next case.
		for (String bad : new String[] {"1/", "1.2.3"}) {
			assertEquals("", calculate(a, bad));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(a.getString(R.string.wert_fehler), shadowOf(dialog).getTitle());
			assertEquals(a.getString(R.string.wert_fehler_beschreibung), shadowOf(dialog).getMessage());
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(R.drawable.ic_launcher_cuberoot512b, shadowOf(dialog).getIconId());
			click(AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void exitShowsRatingDialogOnceThenFinishes() {
		// Unrated with zero starts, the first exit press shows the rating dialog, and the second
		// press finishes.
		StartCalculator a = start(0, 0);
		a.findViewById(R.id.exitbutton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.bewertung_titel), shadowOf(dialog).getTitle());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.exitbutton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void acceptingRatingStoresFlagAndOpensMarket() {
		StartCalculator a = start(0, 0);
		a.findViewById(R.id.exitbutton).performClick();
		// Accepting stores rated as 1, leaves starts unchanged, and opens the store page for the
		// app's package.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("rated", 0));
		assertEquals(0, prefs().getInt("starts", 0));
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=an.CubeRoot", market.getDataString());
	}

	@Test
	public void decliningRatingCountsExitAndFinishes() {
		StartCalculator a = start(0, 20);
		a.findViewById(R.id.exitbutton).performClick();
		// Declining counts the exit, raising starts from 20 to 21, and then finishes.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(21, prefs().getInt("starts", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backOffersRatingOnlyUnratedEveryTwentiethExit() {
		// An unrated user at 20 starts gets the dialog; at 30 no dialog shows and starts becomes
		// 31; once rated, even 20 starts skips it.
		StartCalculator a = start(0, 20);
		a.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());

		a = start(0, 30);
		a.onBackPressed();
		assertEquals(31, prefs().getInt("starts", 0));
		assertTrue(a.isFinishing());

		// Clears the last dialog so the null check sees only what the next activity shows.
		ShadowAlertDialog.reset();
		a = start(1, 20);
		a.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(21, prefs().getInt("starts", 0));
		assertTrue(a.isFinishing());
	}
}
