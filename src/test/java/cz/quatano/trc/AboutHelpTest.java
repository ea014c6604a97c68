/*
 * Robolectric tests that drive the app against a stub backend through the Host helpers: the About
 * wording for B2B and default terminals, the statement screen's info action, the two-page help,
 * and the terms screen between welcome and registration. setUp gives each test a fresh backend and
 * tearDown stops it, so no server state carries over between tests. Most tests first close the
 * help activity that a logged-in start opens.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cz.quatano.trc.activity.HelpActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.ui.widget.PageIndicator;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/** About, the "i" info action, the help pages and the terms of use in the registration. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Menu → About on a B2B terminal: the version and the business wording. */
    @Test
    public void aboutShowsVersionAndB2bWording() {
        Activity home = Host.loggedInB2b();
        Host.next(home).finish(); // the help of the first start
        Host.click(home, R.id.about);
        String about = Host.screen(Host.next(home));
        // The failure message is the whole screen text, so a mismatch shows what was actually
        // displayed.
        assertTrue(about, about.contains("Version #PA"));
        assertTrue(about, about.contains("Card payment terminal for business customers."));
    }

    /** The "i" of the statement screen shows its info text; tapping it goes back; B2C About keeps the default. */
    @Test
    public void infoShowsTheScreensText() {
        Activity home = Host.loggedIn();
        Host.next(home).finish();
        Host.click(home, R.id.report);
        Activity statement = Host.next(home);
        Host.waitForText(statement, "CZK"); // the summary has come
        shadowOf(statement).clickMenuItem(R.id.info);
        // Lets the work posted by the menu click run before the text is looked for.
        Host.idle();
        Host.waitForText(statement, "The statement lists the payments per waiter. Send it by e-mail with Send.");
        Host.click(statement, R.id.info_content);
        // Tapping the info content hides the info text and shows the statement again.
        assertFalse(Host.screen(statement).contains("The statement lists"));
        assertTrue(Host.screen(statement).contains("Last statement"));

        // Back on the home screen, About for this default login keeps the merchants' wording.
        Host.click(home, R.id.about);
        assertTrue(Host.screen(Host.next(home)).contains("Card payment terminal for merchants."));
    }

    /** Help opens by itself on the first start and from the amount screen's "i": two pages, closed by its button. */
    @Test
    public void helpHasTwoPagesAndCloses() {
        Activity home = Host.loggedIn();
        Activity help = Host.next(home);
        assertTrue(help instanceof HelpActivity);
        help.finish();
        // Types the amount that the help text then quotes.
        Host.keys(home, "25");
        shadowOf(home).clickMenuItem(R.id.info);
        help = Host.next(home);
        assertTrue(Host.screen(help).contains("Jana"));
        assertTrue(Host.screen(help).contains("Hold the card to the phone to pay 25 CZK."));
        PageIndicator dots = help.findViewById(R.id.page_indicator);
        assertEquals(2, dots.getChildCount());
        // On the first page the second dot is still disabled; after moving to the second page both
        // dots are enabled.
        assertFalse(dots.getChildAt(1).isEnabled());
        ((ViewPager) help.findViewById(R.id.view_pager)).setCurrentItem(1);
        Host.idle();
        assertTrue(dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());

        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its content description, and exactly one must exist.
        help.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, close.size());
        close.get(0).performClick();
        assertTrue(help.isFinishing());
    }

    /** Welcome → Next (no NFC here: continue) → terms → Agree → partner registration; Back leaves the terms. */
    @Test
    public void termsLeadFromWelcomeToRegistration() {
        Activity welcome = Host.launch(MainActivity.class, null);
        Host.click(welcome, R.id.next);
        // This device has no NFC, so the welcome screen's Continue choice is taken.
        Host.clickText(welcome, "Continue");
        Activity terms = Host.next(welcome);
        assertTrue(Host.screen(terms).contains("By using this app you agree to the terms of use of the payment service."));
        Host.click(terms, R.id.button_next);
        assertTrue(terms.isFinishing());
        assertTrue(Host.screen(Host.next(terms)).contains("Partner code"));

        // A second, fresh start checks that Back closes the terms as well.
        welcome = Host.launch(MainActivity.class, null);
        Host.click(welcome, R.id.next);
        Host.clickText(welcome, "Continue");
        terms = Host.next(welcome);
        Host.click(terms, R.id.button_back);
        assertTrue(terms.isFinishing());
    }
}
