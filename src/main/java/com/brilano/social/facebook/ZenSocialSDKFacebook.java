/*
 * Connects native game code to the Facebook Android SDK's session API. Each static Native_* entry
 * point is called from native code and hops onto the Activity's UI thread. There it does the SDK
 * work: login, logout, permission checks, Graph requests, and the feed and requests dialogs.
 * Results go back to native code as runnables posted to the GL thread through ZenSocialManager. A
 * single instance, stored in m_Instance by init, holds the Activity, the UiLifecycleHelper and the
 * native pointer passed back on every callback, so init must run before onCreate and before any
 * Native_* call. Results are usually reported twice, through a nativeCallback* method taking
 * ERROR_* codes and through an older-style callback.
 */
package com.brilano.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.brilano.social.ZenSocialManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;
import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the adapter interface so the host can forward Activity lifecycle events and call
 * init. The same object then becomes the static singleton that every Native_* method works
 * through.
 */
public class ZenSocialSDKFacebook implements ZenSocialSDKAdapter {
    /**
     * Continuation passed to checkPermissionAndDo. errorType is ERROR_NONE when every requested permission
     * is held; otherwise it is one of the ERROR_* codes, and msg says why.
     */
    interface ZenFBTask {
        public void run(int errorType, String msg);
    }

    /**
     * Error codes sent as errorType to the nativeCallback* methods, and in some places reused as
     * the integer for the older callbacks. The native side interprets these values, so renumbering
     * them changes what it receives.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_USER_CANCELLED = 1;
    private static final int ERROR_FACEBOOK_OTHER = 2;
    private static final int ERROR_UNKNOWN = 3;

    /**
     * Integer session states sent to nativeCallbackSessionStateChange. statusCallback collapses
     * the SDK's SessionState enum into these four values.
     */
    private static final int SESSION_STATE_CREATED = 0;
    private static final int SESSION_STATE_CREATED_OPENING = 1;
    private static final int SESSION_STATE_OPEN = 2;
    private static final int SESSION_STATE_CLOSED = 3;

    /**
     * Set only by init. The static Native_* methods and all callbacks reach the Activity, the
     * native pointer and statusCallback through this field, so it must be set before any of them
     * runs; Native_SetPtr is the one method that checks it for null.
     */
    private static ZenSocialSDKFacebook m_Instance = null;
    private Activity m_Activity = null;
    private UiLifecycleHelper m_uiHelper = null;
    /**
     * Opaque handle supplied by native code through Native_SetPtr and passed back unchanged as the
     * first argument of every native callback. It stays 0 until Native_SetPtr is called after
     * init.
     */
    private long m_NativePtr = 0;
    /**
     * True from the moment Native_Login starts opening a session until statusCallback sees the
     * first OPEN or CLOSED state. It makes the login result get reported once for that attempt.
     */
    private boolean m_sessionOpening = false;
    private boolean inLoggingOut = false;
    /**
     * Registered with UiLifecycleHelper in onCreate and passed into the login open requests, so it
     * hears changes of the active session. When a login is pending and the state is terminal, it
     * reports the login result once; every call also reports the mapped session state.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Mapping: CREATED and CREATED_TOKEN_LOADED become SESSION_STATE_CREATED, OPENING
            // becomes CREATED_OPENING, and OPENED and OPENED_TOKEN_UPDATED become OPEN. Every
            // other state, which is any closed state, becomes CLOSED. The variable is assigned
            // once on each branch so the runnables below can capture it.
            int finalSessionIntState;

            // change for jni
            if (state == SessionState.CREATED || state == SessionState.CREATED_TOKEN_LOADED) {
                finalSessionIntState = SESSION_STATE_CREATED;
            } else if(state == SessionState.OPENING){
                finalSessionIntState = SESSION_STATE_CREATED_OPENING;
            } else if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED){
                finalSessionIntState = SESSION_STATE_OPEN;
            } else {
                finalSessionIntState = SESSION_STATE_CLOSED;
            }

            // check login callback
            if(m_Instance.m_sessionOpening) {
                // Only OPEN or CLOSED ends the attempt; OPENING leaves the flag set so a later
                // call reports. For example, OPENING followed by OPENED yields one login report,
                // at OPENED.
                if (finalSessionIntState == SESSION_STATE_OPEN || finalSessionIntState == SESSION_STATE_CLOSED) { // Opened or close with error
                    // The flag is cleared before posting so a later change during the same
                    // session, such as OPENED_TOKEN_UPDATED, does not report the login a second
                    // time.
                    m_Instance.m_sessionOpening = false;

                    // real login callback
                    int finalCode;
                    // finalCode and finalMsg go to nativeCallbackLogin and oldCode goes to
                    // sessionCallback. Each is assigned exactly once on every branch, which keeps
                    // them effectively final so the runnable below can capture them.
                    String finalMsg;

                    // for sessionChange
                    int oldCode;

                    if (exception != null) {
                        // A cancel exception becomes ERROR_USER_CANCELLED with a fixed message.
                        // Any other exception becomes ERROR_FACEBOOK_OTHER and carries the
                        // exception's own localized message.
                        if (exception instanceof FacebookOperationCanceledException) {
                            finalCode = ERROR_USER_CANCELLED;
                            finalMsg = "Login cancelled";
                        } else {
                            finalCode = ERROR_FACEBOOK_OTHER;
                            finalMsg = exception.getLocalizedMessage();
                        }

                        // Every failure with an exception gives sessionCallback ERROR_UNKNOWN,
                        // which is 3.
                        oldCode = ERROR_UNKNOWN;
                    } else {
                        if (finalSessionIntState == SESSION_STATE_OPEN) {
                            finalCode = ERROR_NONE;
                            finalMsg = "Login success.";

                            // Success passes 1 to sessionCallback, the same value Native_Login
                            // sends when the session is already open.
                            oldCode = 1;
                        } else {
                            // A closed state without an exception is still a failed login. The
                            // enum name is appended with no space, for example "Login state
                            // Unexpected.CLOSED_LOGIN_FAILED".
                            finalCode = ERROR_UNKNOWN;
                            finalMsg = "Login state Unexpected." + state;

                            oldCode = ERROR_UNKNOWN;
                        }
                    }

                    {
                        // update login
                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both calls run on the GL thread in this order, so native code
                                // sees the new-style login result before the older session
                                // callback.
                                nativeCallbackLogin(m_Instance.m_NativePtr, finalCode, finalMsg);
                                sessionCallback(m_Instance.m_NativePtr, oldCode, finalMsg);
                            }
                        });
                    }
                }
            }

            // Runs for every state change, whether or not a login is pending. During a login the
            // native side therefore gets the login result first, then this state change, since
            // both are posted in that order. An exception turns this report into
            // ERROR_FACEBOOK_OTHER with the exception's message.
            if(exception != null) {
                final String errorMsg = exception.getLocalizedMessage();
                ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCallbackSessionStateChange(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, finalSessionIntState);
                    }
                });
            } else {
                ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCallbackSessionStateChange(m_Instance.m_NativePtr, ERROR_NONE, "Session change normally", finalSessionIntState);
                    }
                });
            }
        }
    };

    @Override
    public void onNewIntent(Intent intent){

    }

    @Override
    public void onStart(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        // Uses m_Activity, so init must have run before onCreate. Passing statusCallback here lets
        // the helper deliver active-session changes to it outside of explicit login calls.
        m_uiHelper = new UiLifecycleHelper(m_Activity, statusCallback);
        m_uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        // This and the other lifecycle forwards dereference m_uiHelper, so they need onCreate to
        // have run first.
        m_uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // The SDK finishes login and permission flows that come back through an activity result.
        // Without this forward, openForRead, openActiveSession and new-permission requests would
        // not complete.
        m_uiHelper.onActivityResult(requestCode , resultCode, data);
    }

    @Override
    public void onPause(){
        m_uiHelper.onPause();
    }

    @Override
    public void onDestroy(){
        m_uiHelper.onDestroy();
    }

    @Override
    public void onStop() {
        m_uiHelper.onStop();
    }

    @Override
    public void init(ZenSocialSDKAdapterConfig config, Activity context){
        // Must be called before onCreate and before native code calls any Native_* method, because
        // both depend on m_Activity and m_Instance being set here.
        m_Activity = context;
        m_Instance = this;
    }

    /**
     * Implemented in the native library and called only from runnables posted to the GL thread.
     * Each takes the stored native pointer first, then an ERROR_* code, a message and, for
     * data-returning calls, a JSON string or an id.
     */
    private static native void nativeCallbackLogin(long nativePtr, int errorType, String msg);
    private static native void nativeCallbackLogout(long nativePtr, int errorType, String msg);
    private static native void nativeCallbackUserDetail(long nativePtr, int errorType, String msg, String data);
    private static native void nativeCallbackFriends(long nativePtr, int errorType, String msg, String data);
    private static native void nativeCallbackInvitableFriends(long nativePtr, int errorType, String msg, String data);
    private static native void nativeCallbackCustomStory(long nativePtr, int errorType, String msg);
    private static native void nativeCallbackFetchRequests(long nativePtr, int errorType, String msg, String data);
    private static native void nativeCallbackSendRequest(long nativePtr, int errorType, String msg, String data);
    private static native void nativeCallbackDeleteRequests(long nativePtr, int errorType, String msg, String requestID);
    private static native void nativeCallbackSessionStateChange(long nativePtr, int errorType, String msg, int sessionState);
    private static native void nativeCallbackShare(long nativePtr, int errorType, String msg);
    //new ver callback
    private static native void userInfoCallback(long nativePtr, boolean success, String info);
    private static native void friendsInfoCallback(long nativePtr, boolean success, String friends);
    private static native void invitableFriendsCallback(long nativePtr, boolean success, String friends);
    private static native void requestCallback(long nativePtr, boolean success, String tag);
    private static native void deleteRequestCallback(long nativePtr, boolean success, String msg, String tag);

    /**
     * Takes a small integer state: this class passes 1 on login success, 2 on logout and
     * ERROR_UNKNOWN on login failure.
     */
    private static native void sessionCallback(long nativePtr, int state, String tag);
    private static native void publishPermissionCallback(long nativePtr, boolean success);
    private static native void postCustomStroyCallback(long nativePtr, boolean success, String msg);
    private static native void sendRequestCallback(long nativePtr, int errorType, String msg);
    private static native void postStroyCallback(long nativePtr, int errorType, String msg);

    /**
     * Ignored while init has not run, so a pointer supplied before init is lost and callbacks will
     * pass 0.
     */
    public static void Native_SetPtr(long ptr) {
        if(m_Instance != null) {
            m_Instance.m_NativePtr = ptr;
        }
    }

    /**
     * A session that exists but is still CREATED or OPENING counts as inactive here.
     */
    public static boolean Native_IsSessionActive(){
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    /**
     * Returns an empty string only when there is no active session. A session that exists but is
     * not open still returns whatever token the SDK holds for it.
     */
    public static String Native_AccessToken(){
        Session session = Session.getActiveSession();
        if(session != null) {
            return session.getAccessToken();
        } else {
            return "";
        }
    }

    /**
     * Every permission is followed by a comma, including the last one. For example, granted
     * permissions email and public_profile give "email,public_profile,". No session or a null list
     * gives "".
     */
    public static String Native_CurrentPermissions(){
        Session session = Session.getActiveSession();
        String permission = "";

        if(session != null) {
            List<String> permArrays = session.getPermissions();
            if(permArrays != null) {
                StringBuilder commaSepValueBuilder = new StringBuilder();
                for ( int i = 0; i< permArrays.size(); i++ ){
                    //Append current value:
                    commaSepValueBuilder.append(permArrays.get(i));
                    commaSepValueBuilder.append(",");
                }

                permission = commaSepValueBuilder.toString();
            }
        }

        return permission;
    }

    /**
     * Called on the UI thread by all of its callers. When the session is open and already holds
     * every permission in the list, callback runs immediately on the calling thread with
     * ERROR_NONE. Otherwise it requests only the missing permissions, read or publish depending on
     * the publish flag, and callback runs later from the SDK's status callback. A session that is
     * missing or not open yields ERROR_UNKNOWN at once, without any request.
     */
    private static void checkPermissionAndDo(final List<String> permissions, final boolean publish, final ZenFBTask callback) {
        Session session = Session.getActiveSession();
        if(session != null && session.isOpened()) {
            List<String> notHave = new ArrayList<String>();
            for(String need: permissions) {
                // A null permission list counts every needed permission as missing. For example,
                // needing public_profile and email while holding only public_profile gives notHave
                // = [email], so only email is requested.
                if(session.getPermissions() != null && session.getPermissions().contains(need)) {
                    continue;
                } else {
                    notHave.add(need);
                }
            }

            if(notHave.isEmpty()) {
                callback.run(ERROR_NONE, "");
            } else {
                Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(m_Instance.m_Activity, notHave);

                final Session.StatusCallback permissionCallback = new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if(exception != null) {
                            if (exception instanceof FacebookOperationCanceledException) {
                                callback.run(ERROR_USER_CANCELLED, "User didn't grant the necessary permissions.");
                            } else {
                                callback.run(ERROR_FACEBOOK_OTHER, exception.getLocalizedMessage());
                            }
                        } else {
                            // Completing without an exception does not mean the user granted
                            // everything, so the whole original list is checked again. If anything
                            // is still missing, the result is reported as a cancel.
                            List<String> notHave = new ArrayList<String>();
                            for(String need: permissions) {
                                if(session.getPermissions().contains(need)) {
                                    continue;
                                } else {
                                    notHave.add(need);
                                }
                            }

                            if(notHave.isEmpty()) {
                                callback.run(ERROR_NONE, "");
                            } else {
                                callback.run(ERROR_USER_CANCELLED, "User didn't grant the necessary permissions.");
                            }
                        }

                        // Detaches this callback from the session so later state changes of the
                        // same session do not run the task again.
                        session.removeCallback(this);
                    }
                };

                request.setCallback(permissionCallback);

                // A thrown UnsupportedOperationException is turned into an ERROR_UNKNOWN result
                // with its message rather than escaping to the UI thread.
                try {
                    if(publish) {
                        session.requestNewPublishPermissions(request);
                    } else {
                        session.requestNewReadPermissions(request);
                    }
                } catch (UnsupportedOperationException exception) {
                    callback.run(ERROR_UNKNOWN, exception.getLocalizedMessage());
                }
            }
        } else {
            callback.run(ERROR_UNKNOWN, "Active Session not open");
        }
    }

    /**
     * info holds the read permissions to request. It is copied into a list on the caller's thread
     * before the UI-thread work starts. An already open session only gets sessionCallback with 1;
     * neither nativeCallbackLogin nor statusCallback is involved on that path. A session that
     * exists but is not open is opened with openForRead, and a missing or closed session goes
     * through openActiveSession. Both of those paths set m_sessionOpening so statusCallback
     * delivers the result.
     */
    public static void Native_Login(final String[] info){

        // create permission list
        final List<String> lstPermissions = new ArrayList<String>();
        Collections.addAll(lstPermissions, info);

        // invoke this from UI Thread
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                if(session != null){
                    ZenLog.print("zensocial", "session change before touch state: " + session.getState());
                }

                if(session != null && (!session.isClosed()) ) {
                    // This path does not compare the requested permissions with the session's own.
                    // Any missing ones are asked for later by checkPermissionAndDo when a feature
                    // needs them.
                    if(session.isOpened()) {
                        // session is valid
                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                sessionCallback(m_Instance.m_NativePtr, 1, "Login success.");
                            }
                        });

                        ZenLog.print("zensocial", "session change direct open");
                    } else { // session exists but is not opened yet
                        // Set before opening so the first OPEN or CLOSED state that statusCallback
                        // sees is reported as this login's result.
                        m_Instance.m_sessionOpening = true;
                        session.openForRead(new Session.OpenRequest(m_Instance.m_Activity)
                                .setPermissions(lstPermissions)
                                .setCallback(m_Instance.statusCallback));

                        ZenLog.print("zensocial", "session change created");
                    }
                } else {
                    ZenLog.print("zensocial", "session change beginning opening");
                    m_Instance.m_sessionOpening = true;
                    // Passing true lets the SDK show its login UI when no cached token can be
                    // used. statusCallback is attached so the outcome reaches the native side.
                    Session.openActiveSession(m_Instance.m_Activity, true, lstPermissions, m_Instance.statusCallback);
                }
            }
        });
    }

    /**
     * Closes the session, clears its cached token and clears the active session, then reports
     * success. Success is reported even when there was no session to close. Native code gets
     * nativeCallbackLogout with ERROR_NONE and sessionCallback with 2.
     */
    public static void Native_Logout(){
        // invoke this from UI Thread
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                if(session != null){
                    session.closeAndClearTokenInformation();
                    Session.setActiveSession(null);
                }

                ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCallbackLogout(m_Instance.m_NativePtr, ERROR_NONE, "Logout success.");
                        sessionCallback(m_Instance.m_NativePtr, 2, "Logout success.");
                    }
                });
            }
        });
    }

    /**
     * When the SDK marks the error as one to show the user, its user message is returned.
     * Otherwise a generic text with the numeric code is built, for example "Something went wrong,
     * Please retry. (100)".
     */
    private static String getRequestErrorMsg(FacebookRequestError error) {
        String errorMsg = "";

        if (error.shouldNotifyUser()) {
            errorMsg = error.getErrorUserMessage();
        } else {
            errorMsg = "Something went wrong, Please retry. ("  + error.getErrorCode() + ")";
        }

        return errorMsg;
    }

    /**
     * Needs the public_profile and email read permissions. A permission failure passes
     * checkPermissionAndDo's code and message straight to both callbacks with empty data. On
     * success it requests /me with an explicit field list and sends the response's raw JSON text
     * to both callbacks. A request error becomes ERROR_FACEBOOK_OTHER with the message from
     * getRequestErrorMsg.
     */
    public static void Native_FetchUserInfo(){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndDo(Arrays.asList("public_profile", "email"), false, new ZenFBTask() {
                    @Override
                    public void run(int errorType, final String msg) {
                        // errorType is effectively final, so the runnable can capture it and
                        // forward the exact code from checkPermissionAndDo.
                        if (errorType != ERROR_NONE) {
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeCallbackUserDetail(m_Instance.m_NativePtr, errorType, msg, "");
                                    userInfoCallback(m_Instance.m_NativePtr, false, msg);
                                }
                            });
                        } else {
                            Bundle parameters = new Bundle();
                            //explicit parameter is suggested
                            parameters.putString("fields", "id,name,first_name,last_name,link,gender,locale,email,installed,picture");
                            // Uses whichever session is active at this moment, which
                            // checkPermissionAndDo has just found open. executeAsync returns at
                            // once and the result arrives in onCompleted.
                            Request request = new Request(Session.getActiveSession(), "/me", parameters, HttpMethod.GET, new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    // post the callback
                                    if (response.getError() == null) {
                                        // Relies on an error-free response carrying a graph
                                        // object. The JSON is turned into a string before posting,
                                        // so the GL-thread runnable holds only a String.
                                        final String jsonStr = response.getGraphObject().getInnerJSONObject().toString();
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackUserDetail(m_Instance.m_NativePtr, ERROR_NONE, "Get user info success", jsonStr);
                                                userInfoCallback(m_Instance.m_NativePtr, true, jsonStr);
                                            }
                                        });
                                    } else {
                                        final String errorMsg = getRequestErrorMsg(response.getError());
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackUserDetail(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, "");
                                                userInfoCallback(m_Instance.m_NativePtr, false, errorMsg);
                                            }
                                        });
                                    }
                                }
                            });
                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as Native_FetchUserInfo, but it needs user_friends and requests /me/friends with a
     * fixed field list and the caller's limit. Results go to nativeCallbackFriends and
     * friendsInfoCallback.
     */
    public static void Native_FetchFriendsInfo(final int limit){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndDo(Arrays.asList("user_friends"), false, new ZenFBTask() {
                    @Override
                    public void run(int errorType, final String msg) {
                        if (errorType != ERROR_NONE) {
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeCallbackFriends(m_Instance.m_NativePtr, errorType, msg, "");
                                    friendsInfoCallback(m_Instance.m_NativePtr, false, msg);
                                }
                            });
                        } else {
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,picture,installed");
                            // The limit is passed through as text; its range is not checked.
                            parameters.putString("limit", String.valueOf(limit));

                            Request request = new Request(Session.getActiveSession(), "/me/friends", parameters, HttpMethod.GET, new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    // process callback
                                    if (response.getError() == null) {
                                        final String jsonStr = response.getGraphObject().getInnerJSONObject().toString();
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackFriends(m_Instance.m_NativePtr, ERROR_NONE, "Get friends info success.", jsonStr);
                                                friendsInfoCallback(m_Instance.m_NativePtr, true, jsonStr);
                                            }
                                        });
                                    } else {
                                        final String errorMsg = getRequestErrorMsg(response.getError());
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackFriends(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, "");
                                                friendsInfoCallback(m_Instance.m_NativePtr, false, errorMsg);
                                            }
                                        });
                                    }
                                }
                            });
                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow with user_friends, but it requests /me/invitable_friends with only the limit
     * parameter. No fields parameter is sent, so the server picks the returned fields. Results go
     * to nativeCallbackInvitableFriends and invitableFriendsCallback.
     */
    public static void Native_FetchInvitableFriends(final int limit){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndDo(Arrays.asList("user_friends"), false, new ZenFBTask() {
                    @Override
                    public void run(int errorType, final String msg) {
                        if (errorType != ERROR_NONE) {
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeCallbackInvitableFriends(m_Instance.m_NativePtr, errorType, msg, "");
                                    invitableFriendsCallback(m_Instance.m_NativePtr, false, msg);
                                }
                            });
                        } else {
                            Bundle parameters = new Bundle();
                            parameters.putString("limit", String.valueOf(limit));

                            Request request = new Request(Session.getActiveSession(), "/me/invitable_friends", parameters, HttpMethod.GET, new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    // process callback
                                    if (response.getError() == null) {
                                        final String jsonStr = response.getGraphObject().getInnerJSONObject().toString();
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackInvitableFriends(m_Instance.m_NativePtr, ERROR_NONE, "Get invitable friends info success.", jsonStr);
                                                invitableFriendsCallback(m_Instance.m_NativePtr, true, jsonStr);
                                            }
                                        });
                                    } else {
                                        final String errorMsg = getRequestErrorMsg(response.getError());
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackInvitableFriends(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, "");
                                                invitableFriendsCallback(m_Instance.m_NativePtr, false, errorMsg);
                                            }
                                        });
                                    }
                                }
                            });
                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs public_profile and requests /me/apprequests with no parameters. The pending requests'
     * JSON goes to nativeCallbackFetchRequests and requestCallback, whose success flag is true
     * only when the request returned no error.
     */
    public static void Native_FetchRequests(){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndDo(Arrays.asList("public_profile"), false, new ZenFBTask() {
                    @Override
                    public void run(int errorType, final String msg) {
                        if (errorType != ERROR_NONE) {
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeCallbackFetchRequests(m_Instance.m_NativePtr, errorType, msg, "");
                                    requestCallback(m_Instance.m_NativePtr, false, msg);
                                }
                            });
                        } else {
                            Request request = new Request(Session.getActiveSession(), "/me/apprequests", null, HttpMethod.GET, new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    // process callback
                                    if (response.getError() == null) {
                                        final String jsonStr = response.getGraphObject().getInnerJSONObject().toString();
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackFetchRequests(m_Instance.m_NativePtr, ERROR_NONE, "Get requests success.", jsonStr);
                                                requestCallback(m_Instance.m_NativePtr, true, jsonStr);
                                            }
                                        });
                                    } else {
                                        final String errorMsg = getRequestErrorMsg(response.getError());
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackFetchRequests(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, "");
                                                requestCallback(m_Instance.m_NativePtr, false, errorMsg);
                                            }
                                        });
                                    }
                                }
                            });
                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each id becomes its own DELETE request with the id used as the graph path, and all of them
     * are sent as one batch. Each request reports separately with its own id, so three ids give
     * three pairs of callbacks, one pair per id, successes and failures mixed. When the session is
     * not open, every id instead gets a failure pair with "Session not open." and ERROR_UNKNOWN.
     */
    public static void Native_DeleteRequest(final String[] requestIds) {
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    RequestBatch requestBatch = new RequestBatch();

                    for (final String requestId : requestIds) {
                        // requestId is final so this per-request callback reports the id it
                        // belongs to, even though all the requests finish through one batch.
                        requestBatch.add(new Request(Session.getActiveSession(), requestId, null, HttpMethod.DELETE, new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                if (response.getError() == null) {
                                    // Success
                                    ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeCallbackDeleteRequests(m_Instance.m_NativePtr, ERROR_NONE, "Delete request success.", requestId);
                                            deleteRequestCallback(m_Instance.m_NativePtr, true, "Delete request success.", requestId);
                                        }
                                    });
                                } else {
                                    // Error
                                    final String errorMsg = getRequestErrorMsg(response.getError());

                                    ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeCallbackDeleteRequests(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, requestId);
                                            deleteRequestCallback(m_Instance.m_NativePtr, false, errorMsg, requestId);
                                        }
                                    });
                                }
                            }
                        }));
                    }

                    requestBatch.executeAsync();
                } else {
                    for (final String requestId : requestIds) {
                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeCallbackDeleteRequests(m_Instance.m_NativePtr, ERROR_UNKNOWN, "Session not open.", requestId);
                                deleteRequestCallback(m_Instance.m_NativePtr, false, "Session not open.", requestId);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Pulls og_object.id out of a response and returns it as a string, or returns null when the
     * graph object, og_object or id is missing. For example, a response of
     * {"og_object":{"id":"123"}} gives "123".
     */
    private static String checkCustomObjectResponse(Response response) {
        String obj_id_str = null;
        final GraphObject graph = response.getGraphObject();
        if(graph == null) {
            // no graph object in the response, nothing to be done
        } else {
            final GraphObject og_obj = response.getGraphObject().getPropertyAs("og_object", GraphObject.class);
            if(og_obj == null) {
                // no og_object in the response, nothing to be done
            } else {
                final Object obj_id = og_obj.getProperty("id");
                if(obj_id == null) {
                    // fail to get id
                } else {
                    obj_id_str = obj_id.toString();
                    if (obj_id_str == null) {
                    }
                }
            }
        }

        return obj_id_str;
    }

    /**
     * Needs publish_actions, requested as a publish permission. publishPermissionCallback reports
     * whether that permission is held before anything else happens. Then two requests run in a
     * chain. First a GET on obj resolves its og_object id through checkCustomObjectResponse. Then
     * a POST to /me/ plus action sends that id under the parameter named objType. For example,
     * action "myapp:complete", objType "level" and a resolved id "123" post level=123 to
     * /me/myapp:complete.
     */
    public static void Naitve_PostCustomStory(final String action, final String objType, final String obj){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndDo(Arrays.asList("publish_actions"), true, new ZenFBTask() {
                    @Override
                    public void run(int errorType, final String msg) {
                        if (errorType != ERROR_NONE) {
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    publishPermissionCallback(m_Instance.m_NativePtr, false);
                                    nativeCallbackCustomStory(m_Instance.m_NativePtr, errorType, msg);
                                    postCustomStroyCallback(m_Instance.m_NativePtr, false, msg);
                                }
                            });
                        } else {
                            // Posted before the GET starts, so native code learns the permission
                            // outcome before any story result.
                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    publishPermissionCallback(m_Instance.m_NativePtr, true);
                                }
                            });

                            Request request = new Request(Session.getActiveSession(), obj, null, HttpMethod.GET, new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    if (response.getError() == null) {
                                        final String objID = checkCustomObjectResponse(response);
                                        // With no og_object id the POST is never sent, and the
                                        // failure is reported as ERROR_UNKNOWN with "GraphObject
                                        // error.".
                                        if (objID == null) {
                                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeCallbackCustomStory(m_Instance.m_NativePtr, ERROR_UNKNOWN, "GraphObject error.");
                                                    postCustomStroyCallback(m_Instance.m_NativePtr, false, "GraphObject error.");
                                                }
                                            });
                                        } else {
                                            Bundle parameters = new Bundle();
                                            parameters.putString(objType, objID);
                                            // objType becomes the parameter name, so the action
                                            // endpoint receives the resolved object id under
                                            // whatever object type the caller passed.
                                            Request request = new Request(Session.getActiveSession(), "/me/" + action, parameters, HttpMethod.POST, new Request.Callback() {
                                                // post success callback
                                                @Override
                                                public void onCompleted(Response response) {
                                                    if (response.getError() == null) {
                                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                nativeCallbackCustomStory(m_Instance.m_NativePtr, ERROR_NONE, "Custom story post success.");
                                                                postCustomStroyCallback(m_Instance.m_NativePtr, true, "Custom story post success.");
                                                            }
                                                        });
                                                    } else {
                                                        final String errorMsg = getRequestErrorMsg(response.getError());

                                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                nativeCallbackCustomStory(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg);
                                                                postCustomStroyCallback(m_Instance.m_NativePtr, false, errorMsg);
                                                            }
                                                        });
                                                    }
                                                }
                                            });

                                            request.executeAsync();
                                        }
                                    } else {
                                        final String errorMsg = getRequestErrorMsg(response.getError());

                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackCustomStory(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg);
                                                postCustomStroyCallback(m_Instance.m_NativePtr, false, errorMsg);
                                            }
                                        });
                                    }
                                }
                            });

                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the SDK feed dialog with the given texts and URLs when the session is open. The
     * outcome goes to nativeCallbackShare with an ERROR_* code and to postStroyCallback with the
     * older integer. When the session is not open, both get ERROR_UNKNOWN and no dialog is shown.
     */
    public static void Native_PostStory(final String heading
            , final String caption
            , final String description
            , final String badgeIconURL
            , final String deepLinkURL){

        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    Bundle params = new Bundle();

                    params.putString("name", heading);
                    params.putString("caption", caption);
                    params.putString("description", description);
                    params.putString("link", deepLinkURL);
                    params.putString("picture", badgeIconURL);

                    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(m_Instance.m_Activity, Session.getActiveSession(), params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // without an error, a missing post_id counts as a cancel

                                    int code;
                                    final String finalMsg;
                                    int oldCode;

                                    // Outcomes: a post_id gives ERROR_NONE and 1. A missing
                                    // post_id or a cancel exception gives ERROR_USER_CANCELLED and
                                    // 2. Any other error gives ERROR_FACEBOOK_OTHER with old code
                                    // 3 and the error's message.
                                    if (error == null) {
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {
                                            oldCode = 1;
                                            code = ERROR_NONE;
                                            finalMsg = "Post story success.";
                                        } else {
                                            oldCode = 2;
                                            code = ERROR_USER_CANCELLED;
                                            finalMsg = "User cancelled post story.";
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        oldCode = 2;
                                        code = ERROR_USER_CANCELLED;
                                        finalMsg = "User cancelled post story.";
                                    } else {
                                        oldCode = ERROR_UNKNOWN;
                                        code = ERROR_FACEBOOK_OTHER;
                                        finalMsg = error.getLocalizedMessage();
                                    }

                                    ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeCallbackShare(m_Instance.m_NativePtr, code, finalMsg);
                                            postStroyCallback(m_Instance.m_NativePtr, oldCode, finalMsg);
                                        }
                                    });
                                }
                            }).build();
                    feedDialog.show();
                } else {
                    ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeCallbackShare(m_Instance.m_NativePtr, ERROR_UNKNOWN, "Session not open.");
                            postStroyCallback(m_Instance.m_NativePtr, ERROR_UNKNOWN, "Session not open.");
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the SDK requests dialog when the session is open; otherwise both callbacks report
     * ERROR_UNKNOWN. action, objectID, jsonData and friendIDs must not be null, since equals and
     * length are called on them. Each of the three strings is sent only when non-empty. A
     * non-empty friendIDs array becomes the "to" parameter.
     */
    public static void Native_SendRequest(final String title, final String msg, final String action, final String objectID, final String jsonData, final String[] friendIDs){
        m_Instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    Bundle params = new Bundle();

                    params.putString("title", title);
                    params.putString("message", msg);

                    if(friendIDs.length != 0) {
                        String to = "";

                        for (String ids : friendIDs) {
                            // Each id is followed by a comma, including the last one. For example,
                            // ids "11" and "22" give to = "11,22,".
                            to += ids + ",";
                        }

                        params.putString("to", to);
                    }

                    if(!action.equals("")) {
                        params.putString("action_type", action);
                    }

                    if(!objectID.equals("")) {
                        params.putString("object_id", objectID);
                    }

                    if(!jsonData.equals("")) {
                        params.putString("data", jsonData);
                    }

                    WebDialog dialog = (new WebDialog.RequestsDialogBuilder(m_Instance.m_Activity, Session.getActiveSession(), params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // process and add comma in between
                                    if (error == null) {
                                        // collect the recipient ids from the "to..." keys; none means nothing was sent
                                        String outs = "";
                                        // Result keys that start with "to" hold recipient ids, and
                                        // they are joined with trailing commas in keySet order.
                                        // For example, two such keys holding "11" and "22" give
                                        // "11,22,". If no key matches, outs stays empty and the
                                        // result is reported as a cancel.
                                        for(String key : values.keySet()){
                                            if(key.substring(0, 2).equals("to")){
                                                outs += values.getString(key) + ",";
                                            }
                                        }

                                        // A final copy is made because outs is reassigned in the
                                        // loop and cannot be captured by the runnable.
                                        final String outsCopy = outs;
                                        if(!outsCopy.equals("")){
                                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeCallbackSendRequest(m_Instance.m_NativePtr, ERROR_NONE, "Send request success.", outsCopy);
                                                    // The older callback takes 1 for success, 2 for
                                                    // cancel and 3 for failure.
                                                    sendRequestCallback(m_Instance.m_NativePtr, 1, outsCopy);
                                                }
                                            });
                                        } else {
                                            ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeCallbackSendRequest(m_Instance.m_NativePtr, ERROR_USER_CANCELLED, "User cancelled post story.", "");
                                                    sendRequestCallback(m_Instance.m_NativePtr, 2, "User cancelled post story.");
                                                }
                                            });
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackSendRequest(m_Instance.m_NativePtr, ERROR_USER_CANCELLED, "User cancelled post story.", "");
                                                sendRequestCallback(m_Instance.m_NativePtr, 2, "User cancelled post story.");
                                            }
                                        });
                                    } else {
                                        // Any error other than a cancel reaches the new-style
                                        // callback as ERROR_FACEBOOK_OTHER and the older callback
                                        // as ERROR_UNKNOWN, each carrying the error's message.
                                        final String errorMsg = error.getLocalizedMessage();
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeCallbackSendRequest(m_Instance.m_NativePtr, ERROR_FACEBOOK_OTHER, errorMsg, "");
                                                sendRequestCallback(m_Instance.m_NativePtr, ERROR_UNKNOWN, errorMsg);
                                            }
                                        });
                                    }
                                }
                            }).build();
                    dialog.show();
                } else {
                    ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeCallbackSendRequest(m_Instance.m_NativePtr, ERROR_UNKNOWN, "Session not open.", "");
                            sendRequestCallback(m_Instance.m_NativePtr, ERROR_UNKNOWN, "Session not open.");
                        }
                    });
                }
            }
        });
    }
}
