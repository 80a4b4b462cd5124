/*
 * Launches the app twice and checks three things: startup seeds exactly two hidden address rows,
 * the second launch adds none, and the main menu shows its Book a cab button. It also checks the
 * analytics log for one new session and a page view of the main menu. hiddenAddresses counts
 * through its own DAO and closes that database afterwards. collectTexts walks the menu's view tree
 * only to print what it displays; no assertion depends on it.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.util.customization.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The app starts from its launcher, seeds its database once and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherSeedsHiddenAddressesOnceAndOpensMainMenu() {
        // These are checked before startApp, so they come from application startup, not from the
        // launcher activity.
        assertNotNull(Settings.getInstance().getSettings());
        assertNotNull(Settings.getInstance().getTracker());

        MainMenu menu = startApp();
        assertEquals(2, hiddenAddresses());

        // A second launch must not seed again, so the count stays at two.
        startApp();
        assertEquals(2, hiddenAddresses());

        StringBuilder shown = new StringBuilder("MainMenu shows:");
        collectTexts(menu.getWindow().getDecorView(), shown);
        System.out.println(shown);
        assertEquals("Book a cab", ((TextView) menu.findViewById(R.id.bBook)).getText().toString());
        List<String> tracked = ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // Two launches, yet exactly one startNewSession message may appear among the tracker's
        // logs.
        assertEquals(1, tracked.stream().filter(msg -> msg.startsWith("startNewSession")).count());
        assertTrue(tracked.contains("trackPageView /activity.MainMenu"));
    }

    /**
     * Counts Address rows whose Hidden flag is true using a fresh provider, then closes the
     * database that provider opened before returning the count.
     */
    private long hiddenAddresses() {
        AddressDaoProvider provider = new AddressDaoProvider();
        long count = provider.getAddressDao(app()).queryBuilder()
                .where(AddressDao.Properties.Hidden.eq(true)).count();
        provider.closeDb();
        return count;
    }

    /**
     * Depth-first walk. A visible TextView appends its text in brackets. Any other view appends
     * its content description when that is non-null, so an invisible TextView with a description
     * contributes the description. ViewGroups are always recursed into, whatever they appended
     * themselves.
     */
    private void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
