/*
 * Drives Facebook login through the SDK's LoginManager and reports results to an
 * OnFbSignInListener. connect starts a login with public_profile and email read permissions from
 * the held Activity, or from the Fragment when no Activity is set. It then registers a callback
 * that turns success, cancel and error into listener calls. The SDK delivers the login result only
 * after the host forwards its onActivityResult to this helper, which passes it to the
 * CallbackManager created in connect. Cancelled logins and authorization errors also log the user
 * out.
 */
package com.fennora.isop.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.fennora.isop.baseview.BaseViewModelKt;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class FbConnectHelper {
    /**
     * Read permissions requested at login, and every constructor sets the same two.
     */
    private final List<String> permissions;
    private LoginManager loginManager;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Activity activity;
    private Fragment fragment;
    /**
     * Null for the ShareDialog-only constructors, and then the null checks below skip every login
     * outcome.
     */
    private OnFbSignInListener fbSignInListener;

    /**
     * Prepares only a ShareDialog, leaving activity, fragment and listener null.
     */
    public FbConnectHelper(Activity activity) {
        this.permissions = Arrays.asList(new String[]{"public_profile", "email"});
        this.shareDialog = new ShareDialog(activity);
    }

    public FbConnectHelper(Fragment fragment) {
        this.permissions = Arrays.asList(new String[]{"public_profile", "email"});
        this.shareDialog = new ShareDialog(fragment);
    }

    public FbConnectHelper(Fragment fragment, OnFbSignInListener fbSignInListener) {
        // A null listener throws NullPointerException here, and since activity stays null, connect
        // logs in through this fragment.
        Objects.requireNonNull(fbSignInListener, "fbSignInListener");
        this.permissions = Arrays.asList(new String[]{"public_profile", "email"});
        this.fragment = fragment;
        this.fbSignInListener = fbSignInListener;
    }

    public FbConnectHelper(Activity activity, OnFbSignInListener fbSignInListener) {
        this.permissions = Arrays.asList(new String[]{"public_profile", "email"});
        this.activity = activity;
        this.fbSignInListener = fbSignInListener;
    }

    private final void callGraphAPI(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public final void onCompleted(JSONObject jsonObject, GraphResponse response) {
                OnFbSignInListener listener = FbConnectHelper.this.fbSignInListener;
                if(listener != null) {
                    listener.onFbSuccess(response);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,birthday,email,first_name,gender,last_name,link,location,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public final void connect() {
        // A fresh CallbackManager replaces any earlier one on every connect, so onActivityResult
        // forwards only to the latest login.
        this.callbackManager = CallbackManager.Factory.create();
        this.loginManager = LoginManager.getInstance();
        Activity activity = this.activity;
        if(activity != null) {
            LoginManager manager = this.loginManager;
            if(manager != null) {
                manager.logInWithReadPermissions(activity, this.permissions);
            }
        } else {
            LoginManager manager = this.loginManager;
            if(manager != null) {
                manager.logInWithReadPermissions(this.fragment, this.permissions);
            }
        }

        LoginManager manager = this.loginManager;
        if(manager != null) {
            // Registered after the login screen is launched, which is enough because the result is
            // delivered later through onActivityResult.
            manager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    OnFbSignInListener listener = FbConnectHelper.this.fbSignInListener;
                    if(listener != null) {
                        listener.onFbError("User cancelled.");
                    }

                    // Logs out after reporting, clearing any token the SDK still holds.
                    FbConnectHelper.this.fbSignOut();
                }

                @Override
                public void onError(FacebookException exception) {
                    // A stale session is cleared before reporting the error.
                    if(exception instanceof FacebookAuthorizationException) {
                        FbConnectHelper.this.fbSignOut();
                    }

                    OnFbSignInListener listener = FbConnectHelper.this.fbSignInListener;
                    if(listener != null) {
                        String message = exception.getMessage();
                        // An exception without a message is reported with the app's generic text.
                        if (message == null) message = BaseViewModelKt.SOMETHING_WENT_WRONG;
                        listener.onFbError(message);
                    }

                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    OnFbSignInListener listener;
                    // A null result reports nothing to the listener.
                    if(loginResult != null) {
                        listener = FbConnectHelper.this.fbSignInListener;
                        if(listener != null) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            String token = accessToken.getToken();
                            // Only the token string is passed on, and no profile fields are
                            // fetched here.
                            listener.onFbSuccess(token);
                        }
                    }

                }
            });
        }

    }

    public final void fbSignOut() {
        // Calls logOut only when the SDK holds a current token, so a second sign-out does nothing.
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackManager manager = this.callbackManager;
        // Before the first connect there is no CallbackManager, so results are ignored.
        if(manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Implementers must provide the error and token callbacks, while the GraphResponse overload is
     * optional.
     */
    public interface OnFbSignInListener {
        void onFbError(String message);

        void onFbSuccess(String accessToken);
        /**
         * Listeners that ignore graph responses fall back to doing nothing.
         */
        default void onFbSuccess(GraphResponse graphResponse) {
        }
    }
}
