/*
 * Shows the user's favorites in a grid, read from the local database when the screen is created,
 * and opens a user's profile on tap. An empty or missing list shows the no-favorites text instead
 * of filling the adapter.
 */
package com.lanleria.twin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.SearchResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.UserDAO;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.users.UsersAdapter;

import java.util.List;

public class FavoritesActivity extends BaseActivity {

    /**
     * A width in dp, converted to pixels for the current screen density before it reaches the
     * adapter.
     */
    private static final int DECREASE_WIDTH = 70;

    private GridView favoritesGrid;

    private UsersAdapter favoritesAdapter;

    private View noFavoritesYetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        noFavoritesYetText = findViewById(R.id.noFavoritesYet);
        favoritesAdapter = new UsersAdapter(R.layout.visitor_item, this, DpHelper.convertToPx(this, DECREASE_WIDTH), null, imageLoader, defaultOptions);
        favoritesGrid = (GridView) findViewById(R.id.favoritesGrid);
        favoritesGrid.setAdapter(favoritesAdapter);
        favoritesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Grid rows are the UserShortInformationDto items passed to addNewUsers, so the
                // cast matches what the adapter was filled with.
                clickOnUser((UserShortInformationDto) adapter.getAdapter().getItem(position));
            }

        });
        loadFavorites();
    }

    private void loadFavorites() {
        // Favorites come from UserDAO, the local store, not from the server call below.
        UserDAO dao = new UserDAO(this);
        List<UserShortInformationDto> favorites = dao.getFavorites();
        loadFavorites(favorites);
    }

    protected void clickOnUser(UserShortInformationDto user) {
        viewUserProfile(user);
    }

    private void loadFavoritesFromServer() {
        service.getFavorites(getSessionId(), new IServerResultListener<SearchResultDto>() {

            @Override
            public void onFinish(SearchResultDto result) {
                if (result != null) {
                    loadFavorites(result.getUsers());
                } else {
                    ErrorHandler.handleException(FavoritesActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(FavoritesActivity.this, exception);
            }

        });
    }

    protected void loadFavorites(List<UserShortInformationDto> users) {
        // Null and empty lists both count as having no favorites. Here the text is only ever made
        // visible, and a non-empty list goes to addNewUsers.
        if (users != null && users.size() > 0) {
            favoritesAdapter.addNewUsers(users);
        } else {
            noFavoritesYetText.setVisibility(View.VISIBLE);
        }
    }

}
