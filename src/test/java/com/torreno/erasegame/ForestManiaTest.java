/*
 * Robolectric tests that launch the ForestMania activity and check its Java side: SDK set-up at
 * start, deep links, push opens, local notifications, outward links, dialogs, mail, device info
 * and calls to the game server. ShadowGame extends ShadowForestMania, so the property-driven
 * native answers stay in place. Meanwhile the natives that hand data to the game are recorded in
 * the static calls list, and setUpBreakpad keeps its path. setUp clears that state and the ad
 * manager singleton, and tearDown removes the server URL property and resets
 * AppConfig.paramConfig. Helpers launch the activity, drain the main looper and take the next
 * started activity intent from the application shadow.
 */
package com.torreno.erasegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.brilano.ad.ZenAdManager;
import com.brilano.pn.ZenParsePushBroadcastReceiver;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenSDK;
import com.sun.net.httpserver.HttpServer;
import com.torreno.gamecommon.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registers ShadowGame for every test in the class, so each ForestMania built here uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForestManiaTest.ShadowGame.class)
public class ForestManiaTest
{
    // the game's native side as the tests see it
    @Implements(ForestMania.class)
    public static class ShadowGame extends ShadowForestMania
    {
        /**
         * Each native call the game receives, as "kind arg arg". It is static so that the static
         * natives and the tests share one list, and setUp clears it.
         */
        static List<String> calls = new ArrayList<String>();
        /**
         * startsThroughItsWholeLifecycle expects the app's files directory here.
         */
        static String dumpFilesPath;

        @Implementation
        protected void setUpBreakpad(String path)
        {
            dumpFilesPath = path;
        }

        @Implementation
        protected static void InitializeDeepLink(String type, String data)
        {
            // E.g. a "gift" link with data "abc123" is recorded as "deepLink gift abc123".
            calls.add("deepLink " + type + " " + data);
        }

        @Implementation
        protected static void AddPushNotificationInstances(String pnType, String pnData)
        {
            // E.g. pnType "gift" and pnData "7" give "push gift 7".
            calls.add("push " + pnType + " " + pnData);
        }

        @Implementation
        protected static void DidSyncUserAccount()
        {
            calls.add("sync");
        }
    }

    private Application app;

    @Before
    public void setUp()
    {
        ShadowGame.calls.clear();
        ShadowGame.dumpFilesPath = null;
        // A fresh ad manager, so the channels checked come from this test's launch only.
        ReflectionHelpers.setStaticField(ZenAdManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        // Set by serverCallsReachTheGameServer; removing it returns GetServerURL to its default
        // for later tests.
        System.clearProperty("erasegame.serverUrl");
        AppConfig.paramConfig = new ParamConfig();
    }

    private ForestMania launch(Intent intent)
    {
        // setup() runs create, start and resume, returning the resumed activity.
        return Robolectric.buildActivity(ForestMania.class, intent).setup().get();
    }

    private void idle()
    {
        // Runs tasks posted to the main looper, so effects of work posted by static entry points
        // become visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted()
    {
        // Removes and returns the oldest intent passed to startActivity; null once none is left,
        // which the Facebook test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsThroughItsWholeLifecycle()
    {
        ActivityController<ForestMania> controller = Robolectric.buildActivity(ForestMania.class).setup();

        // A default launch must register the AdMob and Chartboost ad channels, two social managers
        // and two tracking providers in this order, with Google Play as first payment channel.
        assertNotNull(ZenAdManager.getInstance().getAdChannel(ZenConstants.getAdChannelNameAdmob()));
        assertNotNull(ZenAdManager.getInstance().getAdChannel(ZenConstants.getAdChannelNameChartboost()));
        assertEquals("[GooglePlusSocial, ZenSocialSDKFacebook]", classNames(ZenSDK.class, "m_socialManagers"));
        assertEquals("[AdjustTrackingProvider, FlurryTrackingProvider]", classNames(ZenSDK.class, "m_trackingProviders"));
        List<?> payment = ReflectionHelpers.getStaticField(ZenSDK.class, "m_paymentChannels");
        assertEquals("ZenPaymentChannelGooglePlayV1", payment.get(0).getClass().getSimpleName());
        // The launch passes the app's files directory to setUpBreakpad.
        assertEquals(app.getFilesDir().getAbsolutePath(), ShadowGame.dumpFilesPath);

        controller.pause().stop().destroy();
        // Idling after destroy runs any work teardown posted; the test passes if nothing throws.
        idle();
    }

    /**
     * Reads a static List field by name and lists its items' simple class names, e.g.
     * "[AdjustTrackingProvider, FlurryTrackingProvider]". It is public static so that ZenSDKTest
     * can reuse it, and the cast fails if the field is not a List.
     */
    public static String classNames(Class<?> owner, String listField)
    {
        List<String> names = new ArrayList<String>();
        for (Object item : (List<?>) ReflectionHelpers.getStaticField(owner, listField))
            names.add(item.getClass().getSimpleName());
        return names.toString();
    }

    @Test
    public void deepLinkOfTheFacebookSchemeReachesTheGame()
    {
        // The app's scheme is "fb" plus the string resource AppConfig.appidRes; host and first
        // path segment become type and data, so ".../gift/abc123" gives "deepLink gift abc123".
        String scheme = "fb" + app.getString(AppConfig.appidRes);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://gift/abc123")));
        assertEquals("[deepLink gift abc123]", ShadowGame.calls.toString());

        ShadowGame.calls.clear();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fb42://gift/abc123")));
        // A scheme other than the app's own produces no call.
        assertTrue(ShadowGame.calls.isEmpty());

        // a link that reaches the running activity
        Robolectric.buildActivity(ForestMania.class).setup().pause()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://gift/new456"))).resume();
        // Only the new link shows, because calls was cleared above and the foreign-scheme launch
        // added nothing.
        assertEquals("[deepLink gift new456]", ShadowGame.calls.toString());
    }

    @Test
    public void pushOpenedWhilePausedIsHandedOverOnceOnResume()
    {
        ActivityController<ForestMania> controller = Robolectric.buildActivity(ForestMania.class).setup();
        controller.pause();

        Intent push = new Intent(ZenParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
                .putExtra(ZenParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"pnType\":\"gift\",\"pnData\":\"7\"}");
        // The receiver is driven directly. While the activity is paused, it must not call the game
        // yet but start an activity of the app's own package.
        new ZenParsePushBroadcastReceiver().onReceive(app, push);
        assertTrue(ShadowGame.calls.isEmpty());
        assertEquals(app.getPackageName(), nextStarted().getComponent().getPackageName());

        controller.resume();
        controller.pause();
        controller.resume();
        // Two resumes give a single call: the held push is delivered once and then dropped.
        assertEquals("[push gift 7]", ShadowGame.calls.toString());

        new ZenParsePushBroadcastReceiver().onReceive(app, push);
        // With the activity resumed, a second open reaches the game at once, without idling.
        assertEquals("[push gift 7, push gift 7]", ShadowGame.calls.toString());
    }

    @Test
    public void localNotificationsReplaceTheScheduleAndShowTheAppNameAndText()
    {
        launch(null);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        HashMap<String, String> first = new HashMap<String, String>();
        first.put("60", "one");
        first.put("120", "two");
        ForestMania.scheduleLocalNotification(first);
        // Each map entry becomes one scheduled alarm: two entries give two alarms.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());

        HashMap<String, String> second = new HashMap<String, String>();
        second.put("3600", "Your lives are full");
        ForestMania.scheduleLocalNotification(second);
        List<?> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // A new schedule replaces the old one: one alarm remains, not three.
        assertEquals(1, alarms.size());

        // Takes the saved intent of the remaining alarm's PendingIntent and hands it to
        // AlarmReceiver, as when the alarm fires.
        Intent fired = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // Title is the app_name resource, and text is the map value of the scheduled entry.
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void linksOpenTheStoreThePageAndTheWebview()
    {
        ForestMania activity = launch(null);

        ForestMania.rateApp();
        // rateApp's start is seen only after idling, while showWebview and OpenAvocadoUrl below
        // start at once.
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        ForestMania.showWebview("http://127.0.0.1/page");
        assertEquals("http://127.0.0.1/page", nextStarted().getDataString());

        ForestMania.OpenAvocadoUrl("http://127.0.0.1/avocado");
        Intent webview = nextStarted();
        // OpenAvocadoUrl opens the in-app WebviewActivity; building that activity from the intent
        // must load the URL.
        assertEquals(WebviewActivity.class.getName(), webview.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, webview).setup().get();
        assertEquals("http://127.0.0.1/avocado", shadowOf(firstWebView(page)).getLastLoadedUrl());
    }

    private static WebView firstWebView(android.app.Activity activity)
    {
        // Assumes the WebView is the first child of the content view.
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void facebookPageFallsBackToTheWebOnlyWhenTheAppCannotOpenIt()
    {
        launch(null);
        // With activity checking on, starting an intent that no registered activity resolves
        // fails, so each handler must be registered explicitly.
        shadowOf(app).checkActivities(true);
        handles(new ComponentName("org.example.browser", "org.example.browser.Main"), "http");

        ForestMania.RedirectToPageOnFacebook("fb://page/1", "http://127.0.0.1/page/1");
        assertEquals("http://127.0.0.1/page/1", nextStarted().getDataString());

        handles(new ComponentName("org.example.social", "org.example.social.Main"), "fb");

        ForestMania.RedirectToPageOnFacebook("fb://page/1", "http://127.0.0.1/page/1");
        assertEquals("fb://page/1", nextStarted().getDataString());
        // Once an fb handler exists, only the fb link is started; the null shows no web fallback
        // was started too.
        assertNull(nextStarted());
    }

    private void handles(ComponentName activity, String scheme)
    {
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter needs it to match.
        IntentFilter filter = filterOf(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void transferUpdateLaunchesTheInstalledGameOrOpensItsUrl()
    {
        launch(null);
        ForestMania.handleTransferUpdate("http://127.0.0.1/other", app.getPackageName());
        idle();
        // Given the app's own package, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ForestMania.handleTransferUpdate("http://127.0.0.1/other", "com.example.other");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // For a package that is not installed, confirming the dialog opens the URL.
        assertEquals("http://127.0.0.1/other", nextStarted().getDataString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.other", "com.example.other.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.other", "com.example.other.Main"),
                filterOf(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        // Installed with a MAIN/LAUNCHER activity, the package now has a launcher entry, so
        // confirming starts that package instead of the URL.
        ForestMania.handleTransferUpdate("http://127.0.0.1/other", "com.example.other");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.example.other", nextStarted().getComponent().getPackageName());
    }

    private static IntentFilter filterOf(String action, String category)
    {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    @Test
    public void accountSyncOkTellsTheGameOnTheGlThread()
    {
        launch(null);
        ForestMania.handleAccountSync("Sync", "Use the saved game?");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking OK does not call the game directly but posts the call, which arrives only after
        // the next idle; the dialog is dismissed as well.
        assertTrue(ShadowGame.calls.isEmpty());
        idle();
        assertEquals("[sync]", ShadowGame.calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactUsBuildsTheMail()
    {
        launch(null);
        ForestMania.contactUS("help@example.com", "42", "Ann", "1.0", "Android");
        Intent mail = nextStarted();
        assertEquals("mailto:help@example.com", mail.getDataString());
        // The five-argument form builds the subject as "[platform]appname(version) Feedback" and
        // the body from nickname, id and version, as shown here.
        assertEquals("[Android]" + AppConfig.appname + "(1.0) Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nick name: Ann\nFacebook id: 42\nCurrent Version: 1.0", mail.getStringExtra(Intent.EXTRA_TEXT));

        ForestMania.contactUS("help@example.com", "Title", "Text");
        mail = nextStarted();
        // The three-argument form uses the subject and text as given.
        assertEquals("Title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoAnswersFromTheDevice()
    {
        launch(null);
        // Set after launch, so androidId must read the setting at call time.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", ForestMania.androidId());
        assertEquals("com.torreno.erasegame", ForestMania.getAppPackageName());
        assertEquals("1.0", ForestMania.getPackageVersion());
        assertEquals("Portrait", ForestMania.getDeviceOrientation());
        assertEquals(android.os.Build.VERSION.SDK_INT, ForestMania.getAndroidVersion());
        assertTrue(ForestMania.getSysUpTime() >= 0);
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, ForestMania.generateGUID().length());
        assertTrue(ForestMania.isNetworkConnected());
        assertEquals("GooglePlay", ForestMania.getIAPPlatform());
        // Each pair of hex digits becomes one character: four digits give two characters.
        assertEquals("Hi", ForestMania.FromHexString("4869"));
    }

    @Test
    public void serverCallsReachTheGameServer() throws Exception
    {
        // Synchronized because the server handles requests on its own threads.
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch posted = new CountDownLatch(2);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only POSTs are recorded, as "path body", e.g. "/api/install id=a1b2".
            if ("POST".equals(exchange.getRequestMethod())) {
                bodies.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                posted.countDown();
            }
            byte[] page = "hello".getBytes(StandardCharsets.UTF_8);
            // The body is always "hello" but the status is 200 only for /page, so getHTML must
            // return "" for any other status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("erasegame.serverUrl", url);
            launch(null);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

            ForestMania.SendRecordAsync("api/install", true);
            ForestMania.SendRecordAsync("api/install", true);
            ForestMania.SendRecordAsync("api/install", false);
            // Three calls must yield exactly two posts, each carrying the device id set above.
            assertTrue(posted.await(10, TimeUnit.SECONDS));
            // Waits a further 300 ms so that any third post would still show up in bodies.
            Thread.sleep(300);
            assertEquals("[/api/install id=a1b2, /api/install id=a1b2]", bodies.toString());

            assertEquals("hello", ForestMania.getHTML(url + "/page"));
            assertEquals("", ForestMania.getHTML(url + "/missing"));
        } finally {
            // stop(0) closes at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
