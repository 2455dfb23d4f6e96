/*
 * Shows another user's profile: name, details, avatar, favorite star, photos, and a birthday
 * number when a birthday is known. onCreate takes the user id from the intent, or falls back to
 * the stored selected user and draws its short information at once. loadUserDetails then fetches
 * the full profile, caches the user in UserDAO and redraws the screen. Toggling the star updates
 * the view, the server and the local favorites table together.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.UserDAO;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.users.UserHelper;

public class UserProfileActivity extends AbstractPhotosActivity {

    /**
     * Full profile from the last successful load. It is null until then, which
     * birthdayNumerologyDetails checks.
     */
    protected UserFullProfileDto fullProfileDto;

    /**
     * Favorite state shown by the star; set from the loaded profile and flipped by
     * clickOnFavorite.
     */
    private boolean selected;

    @Override
    public int getLayoutId() {
        return R.layout.user_profile;
    }

    UserDAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new UserDAO(this);

        // -1 means no id was passed. The stored selected user is then used and shown immediately,
        // before the server replies.
        long selectedUserId = getIntent().getLongExtra("selectedUserIdParam", -1);
        if (selectedUserId == -1) {
            UserShortInformationDto selectedUser = getSelectedUserInformationDto();
            updateUserInfo(selectedUser);
            selectedUserId = selectedUser.getId();
        }

        loadUserDetails(selectedUserId);
    }

    @Override
    protected String getUserPhotoUrl() {
        // The avatar comes from the selected user, which the full-profile update replaces through
        // setSelectedUserInformationDto.
        return getSelectedUserInformationDto().getAvatarUrl();
    }

    private void loadUserDetails(long selectedUserId) {
        service.getUserFullProfile(getSessionId(), "" + selectedUserId, new IServerResultListener<UserFullProfileDto>() {
            @Override
            public void onFinish(UserFullProfileDto result) {
                // A null profile is reported through the same error handler as onError.
                if (result != null) {
                    fullProfileDto = result;
                    updateUserInfo(result);
                    dao.addUser(result.getId(), result.getUserName(), result.getAvatarUrl());
                    if (result.getPhotos() != null) {
                        loadUserPhotos(result.getPhotos().getPhotoUrls());
                    }

                } else {
                    ErrorHandler.handleException(UserProfileActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(UserProfileActivity.this, exception);
            }
        });
    }

    protected void updateUserInfo(UserShortInformationDto result) {
        TextView userName = (TextView) findViewById(R.id.userName);
        String name = UserHelper.getUserName(this, result);
        userName.setText(name);
        setTitle(this.getString(R.string.profileWindowTitle) + name);

        TextView userDetail = (TextView) findViewById(R.id.userDetail);
        userDetail.setText(UserHelper.getUserDetails(this, result,"\n"));

        //AVATAR
        if (result.getAvatarUrl() != null) {
            ImageView img = (ImageView) findViewById(R.id.userPhoto);
            imageLoader.displayImage(result.getAvatarUrl(), img, defaultOptions);
        }
    }

    /**
     * Adds the fields only the full profile has. It also stores the profile as the selected user,
     * so later sendMessage and favorite calls use it. Without a birthday, both numerology views
     * are hidden.
     */
    protected void updateUserInfo(UserFullProfileDto result) {
        updateUserInfo((UserShortInformationDto) result);

        setSelectedUserInformationDto(result);
        selected = result.isFavorite();
        updateFavoriteStar(selected);
        if (result.getBirthday() != null) {
            int num = DateHelper.getBirthdayNumerology(getTimeInGMT(result.getBirthday()));
            TextView birthdayNumerologyText = (TextView) findViewById(R.id.birthdayNumerologyTextView);
            birthdayNumerologyText.setText("" + num);
        } else {
            View birthdayNumerologyLayout = findViewById(R.id.birthdayNumerologyLayout);
            birthdayNumerologyLayout.setVisibility(View.GONE);
            View birthdayNumerologyText = findViewById(R.id.birthdayNumerologyText);
            birthdayNumerologyText.setVisibility(View.GONE);
        }
    }

    public void sendMessage(View v) {
        Intent chat = new Intent(this, ChatActivity.class);
        chat.putExtra("selectedUserParam", getSelectedUserInformationDto());
        startActivity(chat);
    }

    /**
     * Flips the star before the server answers and updates the local favorites table at once,
     * whatever the server returns. A failed call only shows an error and leaves both the star and
     * the table flipped.
     */
    public void clickOnFavorite(View v) {
        selected = !selected;
        updateFavoriteStar(selected);
        service.setFavorite(getSessionId(), getSelectedUserInformationDto().getId() + "", selected, new IServerResultListener<ResultDto>() {

            @Override
            public void onFinish(ResultDto result) {
                if (result == null) {
                    ErrorHandler.handleException(UserProfileActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(UserProfileActivity.this, exception);
            }

        });
        if (selected) {
            dao.addFavorite(getSelectedUserInformationDto().getId());
        } else {
            dao.deleteFavorite(getSelectedUserInformationDto().getId());
        }
    }

    private void updateFavoriteStar(boolean selected) {
        ImageButton userStar = (ImageButton) findViewById(R.id.userStar);
        if (selected) {
            userStar.setImageResource(R.drawable.star_on);
        } else {
            userStar.setImageResource(R.drawable.star_off);
        }
    }

    /**
     * Does nothing until a full profile with a birthday has loaded. It recomputes the number
     * rather than reading it from the view.
     */
    public void birthdayNumerologyDetails(View v) {
        if (fullProfileDto != null && fullProfileDto.getBirthday() != null) {
            int num = DateHelper.getBirthdayNumerology(getTimeInGMT(fullProfileDto.getBirthday()));

            Intent dialogIntent = new Intent(this, BirthdayNumerologyDetailsActivity.class);
            dialogIntent.putExtra("numParam", num);
            startActivity(dialogIntent);
        }
    }
}
