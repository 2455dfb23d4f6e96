/*
 * Base screen that shows a user's avatar and a grid of their photos, and opens a full-screen
 * viewer over them. onCreate sets the subclass layout, then wires the grid to a PhotoAdapter that
 * starts with no list; loadUserPhotos fetches the photo list from the service and appends it to
 * that adapter. Tapping a grid photo or the profile photo starts the viewer with the avatar URL
 * first, followed by the adapter's photo URLs.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.api.dto.UserPhotosDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.photo.PhotoAdapter;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPhotosActivity extends BaseActivity {
	protected static final int SHOW_FULL_SCREEN_PHOTOS = 1111;

	protected PhotoAdapter photoAdapter;
	protected GridView userPhotoGrid;
	protected ImageView userPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// The adapter starts with no list; photos arrive later through loadUserPhotos.
		photoAdapter = new PhotoAdapter(this, null, imageLoader, defaultOptions);

		userPhotoGrid = (GridView) findViewById(R.id.userPhotoGrid);
		userPhoto = (ImageView) findViewById(R.id.userPhoto);
		
		initGrid(userPhotoGrid, photoAdapter);
	}

	protected void initGrid(GridView userPhotoGrid, final PhotoAdapter photoAdapter) {
		// A layout without the grid is allowed; the adapter then stays unattached.
		if (userPhotoGrid != null) {
			userPhotoGrid.setAdapter(photoAdapter);
			userPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					clickOnPhoto(photoAdapter.getItem(position));
				}
			});
		}
	}

	protected void clickOnPhoto(PhotoDto item) {
		showFullScreenPhotos(item.getUrl());
	}

	public void showFullScreenPhotos(String currentPhotoUrl) {
		Intent intent = new Intent(this, getViewPhotoActivity());
		ArrayList<String> photoUrls = photoAdapter.getAllPhotoUrls();
		// The avatar goes first so the viewer's list begins with the profile photo; a null current
		// URL comes from the profile photo tap.
		photoUrls.add(0, getUserPhotoUrl());
		intent.putExtra("urlParam", photoUrls);
		intent.putExtra("currentPhoto", currentPhotoUrl);
		startActivityForResult(intent, SHOW_FULL_SCREEN_PHOTOS);
	}

	protected Class getViewPhotoActivity() {
		return ViewPhotosActivity.class;
	}

	protected String getUserPhotoUrl() {
		return getUserInformationDto().getAvatarUrl();
	}

	protected void refreshUserPhoto() {
		UserShortInformationDto userInformationDto = getUserInformationDto();
		// Falls back to the default drawable when there is no profile or it has no avatar URL.
		if (userInformationDto != null) {
            String avatarUrl = userInformationDto.getAvatarUrl();
            if (avatarUrl != null) {
                imageLoader.displayImage(userInformationDto.getAvatarUrl(), userPhoto, defaultOptions);
            } else {
                userPhoto.setImageResource(R.drawable.default_photo);
            }
        } else {
            userPhoto.setImageResource(R.drawable.default_photo);
        }
	}


	protected void loadUserPhotos() {
		service.getUserPhotos(getSessionId(), new IServerResultListener<UserPhotosDto>() {
			public void onFinish(UserPhotosDto userPhotosDto) {
				// A null result with no exception is still reported, passing null to the error
				// handler.
				if (userPhotosDto != null) {
					loadUserPhotos(userPhotosDto.getPhotoUrls());
				} else {
					ErrorHandler.handleException(AbstractPhotosActivity.this, null);
				}
			}

			public void onError(TwinException exception) {
				ErrorHandler.handleException(AbstractPhotosActivity.this, exception);
			}
		});
	}

	protected void loadUserPhotos(List<PhotoDto> list) {
		photoAdapter.add(list);
	}

	public abstract int getLayoutId();

	public void clickOnProfilePhoto(View v) {
		showFullScreenPhotos(null);
	}

}
