/*
 * Shows a pager of profile photos with a delete action and hands the edited URL list back to the
 * caller. The menu item opens a confirmation dialog, and confirming sends a delete request for the
 * current URL. A non-null reply removes that URL's page, while page 0 is refused before any dialog
 * opens. Pressing back returns the remaining URLs under URLS_LIST with RESULT_OK.
 */
package com.lanleria.twin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

public class EditProfilePhotoActivity extends ViewPhotosActivity {

    /**
     * Extra key under which onBackPressed returns the URL list; the starting activity has to read
     * it back with the same key.
     */
    public static final String URLS_LIST = "urls";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no title, only the delete icon, and sits in the action bar when there is
        // room.
        menu.add(null)
                .setIcon(R.drawable.ic_menu_delete)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deletePhoto();
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    protected void deletePhoto() {
        // Page 0 is refused with the cannotDeleteProfilePhoto message; any other page needs the
        // user's confirmation first.
        if (getCurrentPage() == 0) {
            DialogHelper.showDialog(this, R.string.errorDialogTitle, R.string.cannotDeleteProfilePhoto);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(R.string.deletePhotoMessage)
                    .setTitle(R.string.deletePhotoTitle)
                    .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performDeletePhoto();
                        }
                    })
                    .setNegativeButton(R.string.dialogCancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected void performDeletePhoto() {
        // The URL is read before the request so the reply acts on the photo that was confirmed,
        // even if the user pages on while it is pending.
        final String url = getCurrentUrl();
        service.deletePhoto(getSessionId(), url, new IServerResultListener<ResultDto>() {

            @Override
            public void onFinish(ResultDto result) {
                // A null result leaves the pager untouched and shows an error.
                if (result != null) {
                    refreshAdapter(url);
                } else {
                    ErrorHandler.handleException(EditProfilePhotoActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(EditProfilePhotoActivity.this, exception);
            }
        });
    }

    protected void refreshAdapter(String url) {
        // Removes the page of the deleted URL, not whatever page is current when the reply arrives.
        removePage(getUrls().indexOf(url));
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so finish ends the activity after the result is set;
        // the caller gets RESULT_OK with the current list even when nothing was deleted.
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putSerializable(URLS_LIST, getUrls());
        result.putExtras(b);
        setResult(RESULT_OK, result);

        finish();
    }

}
