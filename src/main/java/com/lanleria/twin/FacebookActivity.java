/*
 * Logs the user into Facebook, lists their friends and lets them post an invite to a friend's
 * wall. UiLifecycleHelper receives every lifecycle call and routes session changes into updateUI.
 * updateUI shows either the login panel or the friend panel, and once the session is open and the
 * user's profile is fetched it loads the friend list. Friend IDs go to the app server, whose reply
 * marks which friends are known, and the sorted list fills the adapter. After a completed wall
 * post the server is told and returns the updated profile.
 */
package com.lanleria.twin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.lanleria.android.common.helper.ObjectHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.FacebookFriendsDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.chat.FacebookUser;
import com.lanleria.twin.chat.FacebookUserAdapter;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookActivity extends BaseActivity {

    private static final String PICTURE_URL = "https://lh5.ggpht.com/x-2WjuPeipe-2kedYJKjOqFJ9vQadh-tA9YRJQdwE_NQnHUcxb5Mvgf5KsuqZG43X5U=w124";
    private static final String APP_LINK = "http://play.google.com/store/apps/details?id=com.lanleria.twin";

    /**
     * Key in the feed dialog's result bundle that holds the new post's ID; without it nothing is
     * reported to the server.
     */
    private static final String FACEBOOK_POST_ID = "post_id";

    /**
     * Receives each lifecycle callback below so the Facebook SDK can track the session and
     * complete logins.
     */
    private UiLifecycleHelper uiHelper;

    private LoginButton loginButton;
    private ListView facebookFriendsListView;

    private ProgressDialog progressDialog;
    /**
     * Set by the login button's info callback; saveFacebookFriends reads its ID and name, so
     * loading waits until it is non-null.
     */
    GraphUser user;
    /**
     * The adapter is built on this same list instance, so the list is refilled in place rather
     * than replaced.
     */
    List<FacebookUser> facebookFriends = new ArrayList<FacebookUser>();
    private FacebookUserAdapter facebookFriendsAdapter;
    /**
     * Guards against overlapping loads, since updateUI runs from onCreate, onResume, session
     * changes and the user-info callback.
     */
    private boolean loadingFriendsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callback is a field initializer, so it is already set when onCreate hands it to the
        // helper.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.facebook);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

            @Override
            public void onUserInfoFetched(GraphUser user) {
                FacebookActivity.this.user = user;
                updateUI();
            }

        });

        facebookFriendsListView = (ListView) findViewById(R.id.facebookFriendsList);
        facebookFriendsAdapter = new FacebookUserAdapter(this, facebookFriends, imageLoader, defaultOptions);
        facebookFriendsListView.setAdapter(facebookFriendsAdapter);
        facebookFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FacebookUser facebookUser = facebookFriendsAdapter.getItem(position);
                postToWall(facebookUser.getId());
            }

        });
        updateUI();
    }

    private void updateUI() {
        Session session = Session.getActiveSession();
        // Only an open session counts; a closed or missing one shows the logged-out layout.
        boolean enableButtons = (session != null && session.isOpened());
        View view = findViewById(R.id.noFacebookFriendsLayout);
        View noText = findViewById(R.id.noFacebookFriendsYet);
        View topPanel = findViewById(R.id.topPanelLayout);
        if (enableButtons) {
            topPanel.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            noText.setVisibility(View.GONE);
            // Without the fetched profile the load is put off, and onUserInfoFetched calls
            // updateUI again once the profile arrives.
            if (user != null) {
                loadFriendsList();
            }
        } else {
            topPanel.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            noText.setVisibility(View.GONE);
        }
    }

    private void loadFriendsList() {
        if (!loadingFriendsList) {
            loadingFriendsList = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.loading);
            progressDialog.setMessage(getString(R.string.progressDialogMessage));
            progressDialog.show();
            Session session = Session.getActiveSession();
            Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

                @Override
                public void onCompleted(final List<GraphUser> users, Response response) {
                    // The dialog is dismissed before users is checked, so it closes on failure
                    // too; the flag is cleared last so a later updateUI can start a fresh load.
                    FacebookActivity.this.progressDialog.dismiss();
                    FacebookActivity.this.progressDialog = null;
                    // A failed request (no network, expired token) gives null users; the next
                    // updateUI tries again.
                    if (users != null) {
                        saveFacebookFriends(users);
                    }
                    loadingFriendsList = false;
                }

            }).executeAsync();
        }
    }

    protected void saveFacebookFriends(final List<GraphUser> users) {
        // Only the IDs go to the server; the callback keeps the GraphUser list to build rows once
        // the reply arrives.
        List<String> facebookIds = new ArrayList<String>();
        for (GraphUser user : users) {
            facebookIds.add(user.getId());
        }
        service.saveFacebookFriends(getSessionId(), this.user.getId(), this.user.getName(), false, facebookIds, new IServerResultListener<FacebookFriendsDto>() {

            @Override
            public void onFinish(FacebookFriendsDto result) {
                if (result != null) {
                    updateFacebookFriends(users, result.getFacebookIds());
                } else {
                    ErrorHandler.handleException(FacebookActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(FacebookActivity.this, exception);
            }

        });
    }

    protected void updateFacebookFriends(List<GraphUser> users, List<String> facebookIds) {
        facebookFriends.clear();
        List<FacebookUser> facebookUsers = new ArrayList<FacebookUser>();
        for (GraphUser user : users) {
            // A friend is marked when the server's list contains their ID, and a null list marks
            // nobody; friends A, B, C with a reply of [B] give false, true, false.
            facebookUsers.add(new FacebookUser(user.getId(), user.getName(), facebookIds != null && facebookIds.contains(user.getId())));
        }
        // The order comes from FacebookUser's own compareTo.
        Collections.sort(facebookUsers);
        facebookFriends.addAll(facebookUsers);
        refreshList();
    }

    /**
     * Every session state change, success or error, just redraws through updateUI; the state and
     * exception are not inspected.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }

    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();

        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    private void refreshList() {
        if (facebookFriendsAdapter != null) {
            facebookFriendsAdapter.notifyDataSetChanged();
        }
    }

    public void postToWall(final String friendId) {

        Bundle params = new Bundle();
        // "to" sends the post to the friend's wall instead of the user's own.
        params.putString("to", String.valueOf(friendId));
        params.putString("caption", getString(R.string.app_name));
        params.putString("description", getString(R.string.facebookPostOnWallDescr));
        params.putString("picture", PICTURE_URL);
        params.putString("name", getString(R.string.facebookPostOnWallAction));
        params.putString("link", APP_LINK);

        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A cancelled or failed dialog gives an error or no post ID, and in that case the
                // server is not called.
                if (values != null && error == null) {
                    String postId = values.getString(FACEBOOK_POST_ID);
                    if (postId != null) {
                        postToWallDone(friendId, postId);
                    }
                }
            }

        }).build();
        feedDialog.show();
    }

    protected void postToWallDone(String friendId, final String postId) {
        service.postToWallDone(getSessionId(), friendId, postId, new IServerResultListener<UserFullProfileDto>() {

            @Override
            public void onFinish(UserFullProfileDto result) {
                if (result != null) {
                    // The toast shows only when the server's paid-till date differs from the
                    // stored one; the returned profile is stored either way.
                    if (!ObjectHelper.isEquals(getUserInformationDto().getPaidTill(), result.getPaidTill())) {
                        Toast.makeText(FacebookActivity.this, R.string.postOnWallDoneText, Toast.LENGTH_LONG).show();
                    }
                    setUserInformationDto(result);
                } else {
                    ErrorHandler.handleException(FacebookActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(FacebookActivity.this, exception);
            }

        });
    }

}
