/*
 * Tests the Google+ social bridge in the game activity, with a shadow that logs each callback to
 * the game as a line in calls. TestAccount scripts the signed-in person, email and visible people;
 * without TestAccount.signIn the login fails. Tests log in through Native_GooglePlusLogin and idle
 * the main looper so the connection callbacks run. They then check the logged callbacks, the JSON
 * these carry and any share activity started for a result.
 */
package com.brilano.social.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.TestAccount;
import com.google.android.gms.plus.model.people.Person;
import com.torreno.erasegame.ForestMania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlusSocialTest.ShadowGooglePlusSocial.class)
public class GooglePlusSocialTest {
	/**
	 * Static so the shadow's static methods can add to it; launch clears it before each test.
	 */
	static final List<String> calls = new ArrayList<String>();

	@Implements(GooglePlusSocial.class)
	public static class ShadowGooglePlusSocial {
		@Implementation
		protected static void AuthFinished(boolean authed) { calls.add("auth " + authed); }
		@Implementation
		protected static void GetUserProfile(boolean ok, String info) { calls.add("profile " + ok + " " + info); }
		@Implementation
		protected static void GetFriends(boolean ok, String info) { calls.add("friends " + ok + " " + info); }
		@Implementation
		protected static void ShareFinished(boolean shared) { calls.add("share " + shared); }
	}

	/**
	 * ME has gender 1 and a language. FRIEND has gender 0 and no language. PAGE is a page, which
	 * friend lists leave out.
	 */
	static final Person ME = new Person("me", "Me", "http://img/me", 1, "en", Person.ObjectType.PERSON);
	static final Person FRIEND = new Person("f1", "Friend", "http://img/f1", 0, null, Person.ObjectType.PERSON);
	static final Person PAGE = new Person("p1", "Page", "http://img/p1", 0, null, Person.ObjectType.PAGE);

	Activity activity;

	@Before
	public void launch() {
		calls.clear();
		// Reset before launch so no account from an earlier test is in place when the activity
		// starts; restore resets again afterwards.
		TestAccount.reset();
		activity = Robolectric.buildActivity(ForestMania.class).setup().get();
	}

	@After
	public void restore() {
		TestAccount.reset();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	void signIn() {
		TestAccount.signIn(ME, "me@example.com", Arrays.asList(FRIEND, PAGE));
		GooglePlusSocial.Native_GooglePlusLogin();
		idle();
		// Drops the auth true line so each test sees only its own callbacks.
		calls.clear();
	}

	@Test
	public void signInFailsByDefaultAndASecondOneWhileConnectingIsIgnored() {
		GooglePlusSocial.Native_GooglePlusLogin();
		// The second call arrives while the first is still connecting and adds nothing, so a
		// single auth false is logged.
		GooglePlusSocial.Native_GooglePlusLogin();
		idle();
		assertEquals(Arrays.asList("auth false"), calls);
		assertFalse(GooglePlusSocial.Native_IsGooglePlusLogined());
	}

	@Test
	public void signInSucceedsForTestUser() {
		TestAccount.signIn(ME, "me@example.com", new ArrayList<Person>());
		// Scripting the account does not sign in by itself; only the login call connects.
		assertFalse(GooglePlusSocial.Native_IsGooglePlusLogined());
		GooglePlusSocial.Native_GooglePlusLogin();
		idle();
		assertEquals(Arrays.asList("auth true"), calls);
		assertTrue(GooglePlusSocial.Native_IsGooglePlusLogined());
	}

	@Test
	public void logoutAndUnregisterSignOutSilentlyAndFailWhenNobodyIsSignedIn() {
		signIn();
		// Logout gives no callback. The unregister that follows finds nobody signed in and reports
		// auth false.
		GooglePlusSocial.Native_GooglePlusLogout();
		idle();
		assertTrue(calls.isEmpty());
		assertFalse(GooglePlusSocial.Native_IsGooglePlusLogined());
		GooglePlusSocial.Native_GooglePlusUnregister();
		idle();
		assertEquals(Arrays.asList("auth false"), calls);

		calls.clear();
		signIn();
		// Unregister while signed in also reports auth false, and the logout after it adds
		// nothing.
		GooglePlusSocial.Native_GooglePlusUnregister();
		GooglePlusSocial.Native_GooglePlusLogout();
		idle();
		assertEquals(Arrays.asList("auth false"), calls);
	}

	@Test
	public void getUserInfoReportsProfileWithEmail() throws Exception {
		signIn();
		assertTrue(GooglePlusSocial.Native_GooglePlusGetUserInfo());
		idle();
		assertEquals(1, calls.size());
		// The profile JSON follows the prefix. Its email comes from the account rather than from
		// the Person.
		JSONObject user = new JSONObject(calls.get(0).substring("profile true ".length()));
		assertEquals("me", user.getString("user_id"));
		assertEquals("Me", user.getString("user_displayname"));
		assertEquals("http://img/me", user.getString("user_image"));
		assertEquals(1, user.getInt("user_gender"));
		assertEquals("en", user.getString("user_language"));
		assertEquals("me@example.com", user.getString("user_email"));
	}

	@Test
	public void getFriendsReportsPeopleButNotPages() throws Exception {
		signIn();
		assertTrue(GooglePlusSocial.Native_GooglePlusGetFriendsProfile());
		idle();
		assertEquals(1, calls.size());
		// PAGE is dropped from the list. FRIEND's missing language becomes an empty string, and
		// its gender stays the number 0.
		JSONArray friends = new JSONArray(calls.get(0).substring("friends true ".length()));
		assertEquals(1, friends.length());
		assertEquals("f1", friends.getJSONObject(0).getString("user_id"));
		assertEquals(0, friends.getJSONObject(0).get("user_gender"));
		assertEquals("", friends.getJSONObject(0).getString("user_language"));
	}

	@Test
	public void shareWithoutSignInFailsAndStartsSignIn() {
		TestAccount.signIn(ME, "me@example.com", new ArrayList<Person>());
		// Sharing before login fails at once and starts a sign-in, which succeeds with this
		// account; no share activity is started.
		GooglePlusSocial.Native_GooglePlusShare("http://pic", "hi", new String[] { "f1" });
		idle();
		assertEquals(Arrays.asList("share false", "auth true"), calls);
		assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void shareSendsKnownRecipientsAndReportsTheResult() {
		signIn();
		// Friends are fetched first so that share can match recipient ids against known people.
		GooglePlusSocial.Native_GooglePlusGetFriendsProfile();
		idle();
		calls.clear();
		ShadowActivity shadow = Shadows.shadowOf(activity);

		// unknown is not among the fetched friends, so only f1 becomes a recipient, and the sender
		// id is the signed-in user.
		GooglePlusSocial.Native_GooglePlusShare("http://pic", "hi", new String[] { "f1", "unknown" });
		idle();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(Arrays.asList("f1"), started.intent.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
		assertEquals("me", started.intent.getStringExtra(PlusShare.EXTRA_SENDER_ID));
		assertEquals("hi", started.intent.getStringExtra(Intent.EXTRA_TEXT));
		// Delivering RESULT_OK back to the activity produces share true.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();

		// A null recipient array still starts a share, with an empty recipient list; the
		// RESULT_CANCELED below yields share false.
		GooglePlusSocial.Native_GooglePlusShare("http://pic", "hi", null);
		idle();
		started = shadow.getNextStartedActivityForResult();
		assertEquals(0, started.intent.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS).size());
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Arrays.asList("share true", "share false"), calls);
	}

	@Test
	public void peopleCallsFailWithoutSignIn() {
		// Without sign-in both calls return false and report false with an empty info string,
		// which is why each line ends with a space.
		assertFalse(GooglePlusSocial.Native_GooglePlusGetUserInfo());
		assertFalse(GooglePlusSocial.Native_GooglePlusGetFriendsProfile());
		idle();
		assertEquals(Arrays.asList("profile false ", "friends false "), calls);
	}

	@Test
	public void peopleCallsAndShareFailWhenTheAccountIsGoneAfterSignIn() {
		signIn();
		// With the account removed after sign-in, user info returns false yet reports profile true
		// with empty info. Friends returns true but reports false, and share fails without
		// starting any activity.
		TestAccount.reset();
		assertFalse(GooglePlusSocial.Native_GooglePlusGetUserInfo());
		assertTrue(GooglePlusSocial.Native_GooglePlusGetFriendsProfile());
		GooglePlusSocial.Native_GooglePlusShare("http://pic", "hi", null);
		idle();
		assertEquals(Arrays.asList("profile true ", "friends false ", "share false"), calls);
		assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
	}
}
