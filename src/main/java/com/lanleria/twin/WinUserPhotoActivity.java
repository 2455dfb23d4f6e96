/*
 * Lists the results of photo comparisons fetched from the server. The winOnly extra chooses
 * whether the list shows the photos that won or the ones that lost, and it also sets the title and
 * the row caption. The adapter holds the same photos list that the server callback fills. After
 * new data arrives, notifyDataSetChanged tells the list to redraw. Tapping a row opens the profile
 * of that row's user.
 */
package com.lanleria.twin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.PhotoComparisonDto;
import com.lanleria.twin.api.dto.PhotoComparisonResultDto;
import com.lanleria.twin.photo.PhotoComparisonAdapter;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.ArrayList;
import java.util.List;

public class WinUserPhotoActivity extends BaseActivity {

	public static final String WIN_ONLY_PARAM = "winOnlyParam";
	public static final String MESSAGE_PARAM = "message";
	public static final String FROM_USER_ID_PARAM = "fromUserId";
	public static final String FROM_USER_NAME_PARAM = "fromUser";
	
	private PhotoComparisonAdapter photoAdapter;
	/**
	 * The adapter keeps this same list object. Change it in place and then notify; replacing it
	 * would leave the adapter showing the old list.
	 */
	List<PhotoComparisonDto> photos = new ArrayList<PhotoComparisonDto>(); 
	private boolean winOnly;
	private ListView photoListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_win_photos);
		Bundle extras = getIntent().getExtras();
		// If the extra is missing, the screen shows losing photos.
		winOnly = extras.getBoolean(WIN_ONLY_PARAM, false);
		photoListView = (ListView)findViewById(R.id.photoList);
		// imageLoader and defaultOptions are inherited fields.
		photoAdapter = new PhotoComparisonAdapter(this, photos, imageLoader, defaultOptions, 
				winOnly?getString(R.string.yourPhotoWinsAt):getString(R.string.yourPhotoLoosesAt));
		photoListView.setAdapter(photoAdapter);
		// This scrolls to the end of the list. At this point the list is still empty.
		photoListView.setSelection(photoAdapter.getCount());
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// The position is used directly as an index into photos, so the list must not have
				// header rows.
				PhotoComparisonDto dto = photos.get(position);
				if(dto!=null){
					long userId = dto.getUserId();
					viewUserProfile(userId);					
				}
			}
		});
		if(winOnly)
			setTitle(R.string.menuSeeWinPhotoGame);
		else
			setTitle(R.string.menuSeeLoosePhotoGame);
		loadPhotoListFromServer();
	}
	
	private void loadPhotoListFromServer() { 
		// Old results are cleared before the request, so a reload does not duplicate rows.
		photos.clear();
		service.getPhotoComparisonResult(getSessionId(), winOnly, new IServerResultListener<PhotoComparisonResultDto>() {
			
			@Override
			public void onFinish(PhotoComparisonResultDto result) {
				// If the result or its photo list is null, the error handler is called with a null
				// exception. If the list is empty, a toast is shown and nothing is added.
				if(result!=null && result.getPhotos()!=null){
					if(result.getPhotos().size()==0){
						Toast.makeText(WinUserPhotoActivity.this, R.string.noPhotosFoundInRating, Toast.LENGTH_LONG).show();
					} else {
						WinUserPhotoActivity.this.photos.addAll(result.getPhotos());
						refreshList();
						// After new results arrive, the list is moved to its last row.
						photoListView.setSelection(photoAdapter.getCount());
					}
				}
				else {
					ErrorHandler.handleException(WinUserPhotoActivity.this, null);
				}
			}
			
			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(WinUserPhotoActivity.this, exception);
			}
		});
	}
	
	private void refreshList() {		
		if(photoAdapter!=null)
			photoAdapter.notifyDataSetChanged();
	}
}
