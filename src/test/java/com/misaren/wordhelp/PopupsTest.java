/*
 * Drives the About screen, the word-definition lookup, the personal-data consent dialog and the
 * remote config through a started MainActivity, finding and tapping views by their shown text
 * through Ui. Tests that need the network open a LocalServerProcess in try-with-resources, so the
 * app's requests reach a local server until the block ends; without one, lookups report no
 * definition and the consent dialog falls back to its built-in vendor list. Whether the consent
 * dialog appears at start depends on the region the app decides from the SIM country, or from the
 * locale country when the SIM gives none.
 */
package com.misaren.wordhelp;

import static com.misaren.wordhelp.Ui.await;
import static com.misaren.wordhelp.Ui.settle;
import static com.misaren.wordhelp.Ui.shows;
import static com.misaren.wordhelp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordsautocheat.R;
import com.talrora.Survey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Runs after every test so that static app state and a survey stub switched on by one test do
     * not carry into the next.
     */
    @After
    public void tearDown() throws Exception {
        TestState.clear();
        Survey.availability = Survey.Availability.NOT_AVAILABLE;
    }

    /**
     * Shared with other tests. Waits up to 30 seconds for the start-up consent check to set the
     * in-EEA flag before opening About, so that what About shows for consent is settled when a
     * test looks at it.
     */
    static MainActivity openAbout() throws InterruptedException {
        final MainActivity activity = MainActivityTest.laterStart();
        // The consent check at start has found where the user is.
        assertTrue(await(() -> AppPreferences.getInstance(activity).getInEea() != AppPreferences.TriState.UNDEFINED));
        MainActivityTest.choose(MainActivityTest.openMenu(activity), R.id.about);
        return activity;
    }

    @Test
    public void aboutShowsTheVersionWithEmailAndRate() throws Exception {
        MainActivity activity = openAbout();
        assertTrue(shows(activity, "Words Auto Cheat v3.0.2"));
        assertTrue(shows(activity, "Words Auto Cheat is not affiliated with Zynga"));

        tap(activity, "Email");
        // The app starts a chooser, and Robolectric records it as the next started activity; the
        // actual send intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("developer@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With no mail app to take it, the address is given in a dialog instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, "Email");
        assertTrue(shows(activity, "There are no compatible email clients"));
        tap(activity, "OK");
        shadowOf(activity.getApplication()).checkActivities(false);

        tap(activity, "Rate");
        assertTrue(shows(activity, "Thanks for rating the app!"));
        tap(activity, "Rate App");
        // The Rate App button starts a view intent whose data is the store address built from the
        // app's package.
        assertEquals("market://details?id=com.misaren.wordsautocheat", shadowOf(activity).getNextStartedActivity().getDataString());
        // With no store to open it, a dialog says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Checking is still on from the line above, so this second attempt finds no store and
        // shows the error dialog.
        tap(activity, "Rate");
        tap(activity, "Rate App");
        assertTrue(shows(activity, "There is no app store on this device"));
        tap(activity, "OK");

        // Outside the EEA there is no consent to ask for.
        assertFalse(shows(activity, "Personal Data Consent"));
    }

    @Test
    public void attributionsShowTheLicencePage() throws Exception {
        MainActivity activity = openAbout();
        tap(activity, "Attributions");
        // Robolectric's WebView does not render the page and only records the URL, so the asset
        // file is read directly to check its contents.
        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("licenses.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String library : new String[]{"Conductor", "Checkout", "Glide", "Gson", "Apache License"}) {
                // The library name is the failure message, so a failing run says which entry is
                // missing.
                assertTrue(library, html.contains(library));
            }
        }
        // Back goes from the page to About.
        activity.onBackPressed();
        // Back is handled on the main looper, so it has to be run before the screen is checked.
        settle();
        assertTrue(shows(activity, "Attributions"));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView met in child order, or
     * null if there is none.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Plays the rack's only word on an empty board, then asks for its definition. */
    static void define(final MainActivity activity, String rack) throws Exception {
        RecyclerView results = Ui.search(activity, new char[15][15], rack);
        results.getChildAt(0).performClick();
        settle();
        activity.findViewById(R.id.btn_define).performClick();
        settle();
        // The loading text goes away for a found definition and for a not-found one alike, so this
        // wait ends on either outcome, or after 30 seconds.
        assertTrue(await(() -> !shows(activity, "Looking up")));
    }

    @Test
    public void defineShowsNumberedDefinitionsOrSaysThereAreNone() throws Exception {
        final MainActivity activity = MainActivityTest.laterStart();
        define(activity, "ox");
        // No local server is running yet, so the lookup fails and the not-found message is
        // expected; "server down" labels the failure.
        assertTrue("server down", shows(activity, "Sorry, no definition was found for ox"));
        activity.onBackPressed();
        settle();

        // The server variable is never read; it is declared in the try header so that close()
        // stops the server when the block ends.
        try (LocalServerProcess server = new LocalServerProcess().pointAppHere()) {
            define(activity, "ox");
            assertTrue(shows(activity, "1. noun an adult castrated bull of the genus Bos"));
            assertTrue(shows(activity, "2. noun any of various wild bovines"));
            assertTrue(shows(activity, "from WordNet 3.0"));
            activity.findViewById(R.id.btnWordnikLink).performClick();
            // The link button opens the word's page through a view intent.
            assertEquals("http://www.wordnik.com/words/ox", shadowOf(activity).getNextStartedActivity().getDataString());
            activity.onBackPressed();
            settle();

            define(activity, "ap");
            assertTrue(shows(activity, "1. noun an informal term for a father"));
            assertTrue(shows(activity, "5. noun an electronic amplification system"));
            activity.onBackPressed();
            settle();

            // The local server has no entry for this word, so the not-found text shows even though
            // the server is reachable.
            define(activity, "ow");
            assertTrue(shows(activity, "Sorry, no definition was found for ow"));
        }
    }

    @Test
    public void consentListsTheVendorsAtStartInTheEeaAndKeepsTheAnswer() throws Exception {
        // The consent dialog's vendor list is fetched from this server, so the vendors asserted
        // below come from its reply.
        try (LocalServerProcess server = new LocalServerProcess().pointAppHere()) {
            final MainActivity activity = MainActivityTest.laterStart();
            assertTrue(await(() -> shows(activity, "Do you agree?")));
            for (String vendor : new String[]{"Amazon", "Google", "Mopub", "Mopub Partners"}) {
                assertTrue(vendor, shows(activity, vendor));
            }
            tap(activity, "Agree");
            assertFalse(shows(activity, "Do you agree?"));
            // Agree stores 1 and Disagree stores 0, and the response flag records that the user
            // answered at all.
            assertEquals(1, AppPreferences.getInstance(activity).getPiConsent());
            assertTrue(AppPreferences.getInstance(activity).isPiConsentResponse());
            activity.finish();

            final MainActivity next = MainActivityTest.start();
            // Idles for about a second, 25 rounds of settle plus 40 ms, so a consent dialog would
            // have had time to appear if the saved answer were ignored.
            Ui.idle();
            assertFalse(shows(next, "Do you agree?"));

            // About asks again on request.
            MainActivityTest.choose(MainActivityTest.openMenu(next), R.id.about);
            tap(next, "Personal Data Consent");
            assertTrue(shows(next, "Mopub Partners"));
            tap(next, "Disagree");
            assertEquals(0, AppPreferences.getInstance(next).getPiConsent());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void withTheVendorListUnreachableAUkSimStillGetsTheBuiltInListAndCanAnswerIt() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country alone places the user in the EEA here, as the in-EEA flag checked below
        // confirms.
        shadowOf(phone).setSimCountryIso("gb");
        final MainActivity activity = MainActivityTest.laterStart();
        assertTrue(await(() -> shows(activity, "Do you agree?")));
        assertTrue(shows(activity, "AdColony"));
        assertTrue(shows(activity, "Mopub Partners"));
        assertEquals(AppPreferences.TriState.TRUE, AppPreferences.getInstance(activity).getInEea());
        tap(activity, "Agree");
        assertEquals(1, AppPreferences.getInstance(activity).getPiConsent());
    }

    @Test
    public void withNoSimTheLocaleCountryDecidesTheEea() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty SIM country makes the app fall back to the default locale's country, set to
        // Germany here.
        shadowOf(phone).setSimCountryIso("");
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            final MainActivity activity = MainActivityTest.laterStart();
            assertTrue(await(() -> shows(activity, "Do you agree?")));
        } finally {
            // The default locale is global to the JVM, so it is restored even when the test fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFetchedConfigChangesWhatTheAppReadsAtMostTwiceADay() throws Exception {
        // The survey stub reports a survey as available, so the survey offer can appear once its
        // delay has passed.
        Survey.availability = Survey.Availability.AVAILABILITY;
        try (LocalServerProcess server = new LocalServerProcess().pointAppHere()) {
            // Running onCreate again repeats the start-up config fetch, this time against the
            // local server.
            WordsApplication.getInstance().onCreate();
            // The fetched config sets the install delay to 30 × 60 × 1000 = 1,800,000 ms, where
            // the default checked in WordsApplicationTest is 60,000 ms.
            assertTrue(await(() -> RemoteConfig.installDelayMillis() == 30 * 60 * 1000L));
            assertEquals(RemoteConfig.AdNetwork.ADMOB, RemoteConfig.pickAdNetwork());
            assertEquals(3, RemoteConfig.survataWeight());
            assertTrue(RemoteConfig.isSendPixelValuesOnError());

            // Within twelve hours nothing is fetched again.
            System.setProperty("wordhelp.configUrl", server.address + "/pubvendors");
            // The config URL now points elsewhere, yet the delay keeps the first fetched value.
            RemoteConfig.fetchConfig(WordsApplication.getInstance());
            Ui.idle();
            assertEquals(30 * 60 * 1000L, RemoteConfig.installDelayMillis());

            // Installed ten minutes ago: too soon for the survey offer under the fetched config.
            AppPreferences.getInstance(WordsApplication.getInstance()).setFirstRun(System.currentTimeMillis() - 10 * 60 * 1000L);
            MainActivity activity = MainActivityTest.start();
            Ui.idle();
            assertFalse(shows(activity, "Free Upgrade"));
        }
    }
}
