/*
 * Runs the Facebook bridge inside the game activity, with a shadow that turns each native callback
 * into its name and arguments joined by bars. This lets tests compare whole callback sequences.
 * FacebookTestUser is the scripted account: signIn sets the token and granted permissions, own
 * maps a graph path or URL to its JSON, dialogReturns scripts a dialog's result bundle, and posted
 * records what was published. Each test calls a Native_ entry, idles the main looper so queued
 * callbacks run, then reads and clears the log through seen.
 */
package com.brilano.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookTestUser;
import com.torreno.erasegame.ForestMania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZenSocialSDKFacebookTest.ShadowFacebook.class)
public class ZenSocialSDKFacebookTest
{
    // the game's native callbacks, recorded as "name|arg|arg..."
    @Implements(ZenSocialSDKFacebook.class)
    public static class ShadowFacebook
    {
        /**
         * Static because the shadow methods are static. launch clears it after setup so startup
         * callbacks are not counted.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * TextUtils.join calls toString on each part, so ints print as digits and booleans as true
         * or false, for example login|1|Login cancelled.
         */
        static void add(Object... parts) { calls.add(TextUtils.join("|", parts)); }

        @Implementation protected static void nativeCallbackLogin(long p, int code, String msg) { add("login", code, msg); }
        @Implementation protected static void nativeCallbackLogout(long p, int code, String msg) { add("logout", code, msg); }
        @Implementation protected static void sessionCallback(long p, int state, String msg) { add("session", state, msg); }
        @Implementation protected static void nativeCallbackSessionStateChange(long p, int code, String msg, int state) { add("state", code, msg, state); }
        @Implementation protected static void nativeCallbackUserDetail(long p, int code, String msg, String data) { add("user", code, msg, data); }
        @Implementation protected static void nativeCallbackFriends(long p, int code, String msg, String data) { add("friends", code, msg, data); }
        @Implementation protected static void nativeCallbackInvitableFriends(long p, int code, String msg, String data) { add("invitable", code, msg, data); }
        @Implementation protected static void nativeCallbackFetchRequests(long p, int code, String msg, String data) { add("requests", code, msg, data); }
        @Implementation protected static void nativeCallbackDeleteRequests(long p, int code, String msg, String id) { add("delete", code, msg, id); }
        @Implementation protected static void publishPermissionCallback(long p, boolean success) { add("publish", success); }
        @Implementation protected static void nativeCallbackCustomStory(long p, int code, String msg) { add("story", code, msg); }
        @Implementation protected static void nativeCallbackShare(long p, int code, String msg) { add("share", code, msg); }
        @Implementation protected static void postStroyCallback(long p, int code, String msg) { add("postStory", code, msg); }
        @Implementation protected static void nativeCallbackSendRequest(long p, int code, String msg, String data) { add("send", code, msg, data); }
        @Implementation protected static void sendRequestCallback(long p, int code, String msg) { add("sendOld", code, msg); }
    }

    @Before
    public void launch()
    {
        // Resets the scripted account before launch so no sign-in carries over between tests.
        FacebookTestUser.reset();
        Robolectric.buildActivity(ForestMania.class).setup();
        idle();
        ShadowFacebook.calls.clear();
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // the callbacks seen since the last call, of these names only (all when none named)
    private static List<String> seen(String... names)
    {
        List<String> kept = new ArrayList<>();
        for (String call : ShadowFacebook.calls) {
            // The name is the text before the first bar, so filtering by name keeps whole entries
            // such as user|0|...
            if (names.length == 0 || Arrays.asList(names).contains(call.split("\\|")[0]))
                kept.add(call);
        }
        // The log is cleared even for entries filtered out, so each call to seen covers only what
        // happened since the previous one.
        ShadowFacebook.calls.clear();
        return kept;
    }

    private static void login(String... permissions)
    {
        // Logs in and discards the resulting callbacks, so a test with a signed-in user starts
        // with an open session and an empty log.
        ZenSocialSDKFacebook.Native_Login(permissions);
        idle();
        seen();
    }

    private static Bundle bundle(String... keyValues)
    {
        Bundle b = new Bundle();
        // Expects an even number of arguments read as key, value pairs; a trailing key with no
        // value throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2)
            b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    @Test
    public void loginIsCancelledUntilAUserSignsInThenAnOpenSessionAnswersAtOnce()
    {
        // With no signed-in user the login is cancelled: the session reports 3 and the state moves
        // from 1 to 3.
        ZenSocialSDKFacebook.Native_Login(new String[] {"public_profile", "email"});
        idle();
        assertEquals(Arrays.asList("state|0|Session change normally|1", "login|1|Login cancelled",
                "session|3|Login cancelled", "state|2|User canceled log in.|3"), seen());
        assertFalse(ZenSocialSDKFacebook.Native_IsSessionActive());

        // Once signed in, the login succeeds and the state ends at 2. Email was requested but not
        // granted, so the permissions list only the two granted ones, each followed by a comma.
        FacebookTestUser.signIn("token-1", "public_profile", "user_friends");
        ZenSocialSDKFacebook.Native_Login(new String[] {"public_profile", "email", "user_friends"});
        idle();
        assertEquals(Arrays.asList("state|0|Session change normally|1", "login|0|Login success.",
                "session|1|Login success.", "state|0|Session change normally|2"), seen());
        assertTrue(ZenSocialSDKFacebook.Native_IsSessionActive());
        assertEquals("token-1", ZenSocialSDKFacebook.Native_AccessToken());
        assertEquals("public_profile,user_friends,", ZenSocialSDKFacebook.Native_CurrentPermissions());

        // A login on an already open session answers success at once with no state change.
        ZenSocialSDKFacebook.Native_Login(new String[] {"public_profile"});
        idle();
        assertEquals(Arrays.asList("session|1|Login success."), seen());
    }

    @Test
    public void logoutClosesTheSession()
    {
        FacebookTestUser.signIn("token-1", "public_profile");
        login("public_profile");

        // Logout moves the state to 3 and leaves the token and permissions as empty strings.
        ZenSocialSDKFacebook.Native_Logout();
        idle();
        assertEquals(Arrays.asList("state|0|Session change normally|3", "logout|0|Logout success.",
                "session|2|Logout success."), seen());
        assertFalse(ZenSocialSDKFacebook.Native_IsSessionActive());
        assertEquals("", ZenSocialSDKFacebook.Native_AccessToken());
        assertEquals("", ZenSocialSDKFacebook.Native_CurrentPermissions());
    }

    @Test
    public void fetchUserInfoAsksForTheMissingEmailPermission() throws Exception
    {
        // The session opens with public_profile only, so fetching user info first asks for email.
        // This account grants it, after which email appears in the permissions.
        FacebookTestUser.signIn("t", "public_profile", "email").own("/me", "{\"id\":\"7\"}");
        login("public_profile");

        ZenSocialSDKFacebook.Native_FetchUserInfo();
        idle();
        assertEquals(Arrays.asList("user|0|Get user info success|{\"id\":\"7\"}"), seen("user"));
        assertEquals("public_profile,email,", ZenSocialSDKFacebook.Native_CurrentPermissions());
    }

    @Test
    public void fetchFriendsAndInvitableFriends() throws Exception
    {
        FacebookTestUser.signIn("t", "user_friends")
                .own("/me/friends", "{\"data\":[{\"id\":\"2\"}]}")
                .own("/me/invitable_friends", "{\"data\":[{\"id\":\"i3\"}]}");
        login("user_friends");

        // Both fetches are queued before a single idle, and their callbacks arrive in call order.
        ZenSocialSDKFacebook.Native_FetchFriendsInfo(10);
        ZenSocialSDKFacebook.Native_FetchInvitableFriends(10);
        idle();
        assertEquals(Arrays.asList("friends|0|Get friends info success.|{\"data\":[{\"id\":\"2\"}]}",
                "invitable|0|Get invitable friends info success.|{\"data\":[{\"id\":\"i3\"}]}"), seen("friends", "invitable"));
    }

    @Test
    public void fetchedRequestsAreDeletedOneCallbackPerIdAndAnUnknownIdIsAGraphError() throws Exception
    {
        FacebookTestUser.signIn("t", "public_profile").own("/me/apprequests", "{\"data\":[{\"id\":\"r1\"},{\"id\":\"r2\"}]}");
        login("public_profile");

        ZenSocialSDKFacebook.Native_FetchRequests();
        idle();
        assertEquals(Arrays.asList("requests|0|Get requests success.|{\"data\":[{\"id\":\"r1\"},{\"id\":\"r2\"}]}"), seen("requests"));

        // Gives one delete callback per id, in order: r1 succeeds, while r9 fails with code 2 and
        // Graph error 803 in the message.
        ZenSocialSDKFacebook.Native_DeleteRequest(new String[] {"r1", "r9"});
        idle();
        assertEquals(Arrays.asList("delete|0|Delete request success.|r1",
                "delete|2|Something went wrong, Please retry. (803)|r9"), seen());

        // The deleted r1 no longer appears in the next fetch.
        ZenSocialSDKFacebook.Native_FetchRequests();
        idle();
        assertEquals(Arrays.asList("requests|0|Get requests success.|{\"data\":[{\"id\":\"r2\"}]}"), seen("requests"));
    }

    @Test
    public void customStoryPostsTheLookedUpObject() throws Exception
    {
        // own maps the object URL to its og_object lookup. The story posts that object's id under
        // the property named by the second argument.
        FacebookTestUser user = FacebookTestUser.signIn("t", "public_profile", "publish_actions")
                .own("http://game/level", "{\"og_object\":{\"id\":\"55\"}}");
        login("public_profile");

        // The session holds only public_profile, so posting first asks for publish permission.
        // This account grants it, which gives publish|true before the story callback.
        ZenSocialSDKFacebook.Naitve_PostCustomStory("game:beat", "level", "http://game/level");
        idle();
        assertEquals(Arrays.asList("publish|true", "story|0|Custom story post success."), seen("publish", "story"));
        assertEquals("55", user.posted.get("/me/game:beat").getString("level"));
    }

    @Test
    public void refusedPublishPermissionIsReportedAsCancelled()
    {
        // This account lacks publish_actions, so the permission is refused and the story ends with
        // code 1.
        FacebookTestUser.signIn("t", "public_profile");
        login("public_profile");

        ZenSocialSDKFacebook.Naitve_PostCustomStory("game:beat", "level", "http://game/level");
        idle();
        assertEquals(Arrays.asList("publish|false", "story|1|User didn't grant the necessary permissions."),
                seen("publish", "story"));
    }

    @Test
    public void postStoryIsCancelledUnlessTheFeedDialogPosts()
    {
        FacebookTestUser user = FacebookTestUser.signIn("t", "public_profile");
        login("public_profile");

        // Without a scripted feed result, the dialog counts as cancelled, and both the share and
        // postStory callbacks report it.
        ZenSocialSDKFacebook.Native_PostStory("Hi", "cap", "desc", "http://game/badge.png", "fb1://level");
        idle();
        assertEquals(Arrays.asList("share|1|User cancelled post story.", "postStory|2|User cancelled post story."), seen());

        // A post_id in the feed dialog's result counts as posted, giving codes 0 and 1.
        user.dialogReturns("feed", bundle("post_id", "p1"));
        ZenSocialSDKFacebook.Native_PostStory("Hi", "cap", "desc", "http://game/badge.png", "fb1://level");
        idle();
        assertEquals(Arrays.asList("share|0|Post story success.", "postStory|1|Post story success."), seen());
    }

    @Test
    public void sendRequestIsCancelledUnlessTheDialogNamesRecipients()
    {
        FacebookTestUser user = FacebookTestUser.signIn("t", "public_profile");
        login("public_profile");

        // Without a scripted result the request counts as cancelled, and the newer callback
        // carries an empty recipient list.
        ZenSocialSDKFacebook.Native_SendRequest("Help", "Send a life", "", "", "", new String[] {"f1"});
        idle();
        assertEquals(Arrays.asList("send|1|User cancelled post story.|", "sendOld|2|User cancelled post story."), seen());

        // Recipients come back as to[0], to[1] and so on. Each id is followed by a comma in the
        // callback data, as in f1,.
        user.dialogReturns("apprequests", bundle("request", "r5", "to[0]", "f1"));
        ZenSocialSDKFacebook.Native_SendRequest("Help", "Send a life", "send", "obj1", "{}", new String[0]);
        idle();
        assertEquals(Arrays.asList("send|0|Send request success.|f1,", "sendOld|1|f1,"), seen());
    }

    @Test
    public void withoutAnOpenSessionEveryJobFails()
    {
        // No login has happened, so every job fails with code 3. Delete still answers once per id,
        // and the custom story reports a refused publish first.
        ZenSocialSDKFacebook.Native_DeleteRequest(new String[] {"r1", "r2"});
        ZenSocialSDKFacebook.Naitve_PostCustomStory("game:beat", "level", "http://game/level");
        ZenSocialSDKFacebook.Native_PostStory("Hi", "cap", "desc", "http://game/badge.png", "fb1://level");
        ZenSocialSDKFacebook.Native_SendRequest("Help", "Send a life", "", "", "", new String[0]);
        idle();
        assertEquals(Arrays.asList("delete|3|Session not open.|r1", "delete|3|Session not open.|r2",
                "publish|false", "story|3|Active Session not open",
                "share|3|Session not open.", "postStory|3|Session not open.",
                "send|3|Session not open.|", "sendOld|3|Session not open."), seen());
        // Without a session the access token reads as an empty string.
        assertEquals("", ZenSocialSDKFacebook.Native_AccessToken());
    }
}
