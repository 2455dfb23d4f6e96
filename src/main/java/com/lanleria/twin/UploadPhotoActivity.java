/*
 * Lets the user pick a gallery image or take a camera photo, and uploads it either as the avatar
 * or as an extra profile photo, each to its own endpoint. The Uri of the chosen picture is kept in
 * selectedImage, which the chooser reply or takePicture sets, onSaveInstanceState preserves, and
 * onActivityResult reads before it starts an UploadTask. The task calls upload off the UI thread.
 * upload resolves the Uri to a path, turns a large image into a smaller, upright temporary JPEG,
 * and posts it as multipart form data with the session id. When the task ends, an avatar upload
 * refreshes the user's profile and a photo upload reloads the photo list.
 */
package com.lanleria.twin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.lanleria.android.common.camera.ExifHelper;
import com.lanleria.android.common.helper.BitmapHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadPhotoActivity extends AbstractPhotosActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick the upload
     * endpoint and to decide whether the file is checked first.
     */
    private static final int CHOOSE_AVATAR_PHOTO = 10;
    private static final int CHOOSE_PHOTO = 11;
    private static final int TAKE_PICTURE = 12;
    private static final int TAKE_AVATAR_PICTURE = 13;

    /**
     * Used only for the temporary copy written by checkFileForSize; the empty suffix gives that
     * file no extension after the unique part that createTempFile adds.
     */
    private static final String JPEG_FILE_PREFIX = "cmr_";
    private static final String JPEG_FILE_SUFFIX = "";
    /**
     * Bundle key under which selectedImage survives recreation of the activity.
     */
    private static final String SELECTED_IMAGE = "selectedImage";

    /**
     * Uri of the image to upload. takePicture sets it before the camera starts, or
     * onActivityResult sets it from a chooser reply, and upload reads it on the background thread.
     */
    private Uri selectedImage;

    private static final String UPLOAD_AVATAR_PHOTO = "https://upload-server.example/upload_file_avatar";
    private static final String UPLOAD_PHOTO = "https://upload-server.example/upload_file";
    static final String TAG = UploadPhotoActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.upload_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation this restores the camera target, so a TAKE_* result can still find the
        // file.
        if (savedInstanceState != null) {
            selectedImage = savedInstanceState.getParcelable(SELECTED_IMAGE);
        }
        loadUserPhotos();
        refreshUserPhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for the camera's reply, which may come to a recreated activity
        outState.putParcelable(SELECTED_IMAGE, selectedImage);
    }

    @Override
    protected Class getViewPhotoActivity() {
        return EditProfilePhotoActivity.class;
    }

    /**
     * Opens a system chooser for any image type; the reply comes back under CHOOSE_AVATAR_PHOTO
     * and is sent to the avatar endpoint.
     */
    public void uploadAvatarPhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPicture)), CHOOSE_AVATAR_PHOTO);

    }

    /**
     * Same chooser as uploadAvatarPhoto, but the reply is uploaded to the general photo endpoint.
     */
    public void uploadPhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPicture)), CHOOSE_PHOTO);
    }

    public void takeAvatarPicture(View v) {
        takePicture(TAKE_AVATAR_PICTURE);
    }

    public void takePicture(View v) {
        takePicture(TAKE_PICTURE);
    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing at a fresh file, so the photo is written there.
     * The returned intent is not used; the later upload reads selectedImage instead. action is the
     * request code, either TAKE_PICTURE or TAKE_AVATAR_PICTURE.
     */
    public void takePicture(int action) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File f = createImageFile();
        Uri fp=null;
        if (f != null) {
            fp=Uri.fromFile(f);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fp);
        // Remember the target file so the captured photo can be uploaded afterwards
        if (fp!=null){
            selectedImage=fp;
        }
        startActivityForResult(takePictureIntent, action);
    }

    /**
     * Builds a path under a "twin" folder in external storage and creates the folder if needed.
     * The name is "tw-" followed by the current time in milliseconds. The file itself is not
     * created here; the camera app writes it.
     */
    private File createImageFile() {
        String tempLocation=Environment.getExternalStorageDirectory() + "/twin/";
        File fDir=new File(tempLocation);
        fDir.mkdirs();  
        // Create an image file name
        File image = new File(fDir.getAbsoluteFile(), "tw-" + System.currentTimeMillis());
        return image;
    }

    /**
     * Runs on the UploadTask background thread. Resolves selectedImage to a path, may swap in a
     * shrunk copy, and sends a multipart POST with the parts "session_id", "file" and
     * "Content-Type". Returns the response parsed as a ResultDto, or null when the body is empty
     * or only whitespace. Network and parse errors propagate to the caller.
     */
    public ResultDto upload(String url) throws Exception {
        ResultDto result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpPost postRequest = new HttpPost(url);
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            File file = new File(getRealPathFromURI(this, selectedImage));
            Log.i(TAG, "original file with size:" + file.length());
            file = checkFileForSize(this, file);
            Log.i(TAG, "reduce file with size:" + file.length());
            ContentBody cbFile = new FileBody(file, "image/jpeg");

            mpEntity.addPart("session_id", new StringBody(getSessionId(), "text/plain", Charset.forName("UTF-8")));
            mpEntity.addPart("file", cbFile);
            mpEntity.addPart("Content-Type", new StringBody("image/jpeg", Charset.forName("UTF-8")));

            postRequest.setEntity(mpEntity);

            HttpResponse httpResponse = httpClient.execute(postRequest);
            HttpEntity resEntity = httpResponse.getEntity();

            String response = EntityUtils.toString(resEntity);
            Log.d("Response:", response);

            if (response != null && !response.trim().equals("")) {
                result = getStringAsObject(response, ResultDto.class);

            }
        } finally {
            // Shutting down the connection manager in finally releases the client's connections
            // whether execute succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Returns the file unchanged when the image fits within 720 by 1280. Otherwise it decodes a
     * subsampled bitmap, rotates it upright, saves it to a temp file and returns that file
     * instead. For example, a 3000 by 4000 photo gives max(3000/720, 4000/1280) = max(4, 3) = 4,
     * so it decodes at about 750 by 1000. A 1000 by 700 image exceeds only the width limit and
     * gives max(1, 0) = 1, so it is rewritten at full size.
     */
    public static File checkFileForSize(Context context, File imagePath) {

        int targetW = 720;
        int targetH = 1280;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixel memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath.getAbsolutePath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image

        if (photoW > targetW || photoH > targetH) {
            // Integer division rounds each ratio down, so the factor can be 1 and the decoded
            // image can still exceed the targets.
            int scaleFactor = Math.max(photoW / targetW, photoH / targetH);

            // Decode the image file into a downsampled Bitmap
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath(), bmOptions);

            // Decoded pixels carry no EXIF orientation, so the rotation recorded in the source
            // file is applied here to keep the saved copy upright.
            int rotate = ExifHelper.getRotation(imagePath.getAbsolutePath());
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The unrotated bitmap is freed as soon as the rotated copy exists, so only one
                // full-size bitmap stays in memory.
                bitmap.recycle();
                bitmap = rotated;
                Log.i(TAG, "rotated width=" + rotated.getWidth() + "; rotated height=" + rotated.getHeight());
            }

            // The timestamp forms only the prefix; createTempFile still adds its own unique part,
            // so two calls within the same second do not collide.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = JPEG_FILE_PREFIX + timeStamp + "";
            File tmpImage = null;
            try {
                tmpImage = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX);
            } catch (IOException e) {
                Log.i(TAG, "" + e.getMessage());
            }

            // Without a saved copy the original file is kept.
            if (tmpImage != null && BitmapHelper.saveBitmap(context, bitmap, tmpImage)) {
                imagePath = tmpImage;
            }
            bitmap.recycle();
        }

        return imagePath;
    }

    /**
     * Turns an image Uri into a file system path. A Uri not starting with "file" is looked up
     * through the media provider's DATA column, and the first row is used. A file Uri is rebuilt
     * as a java.net.URI and converted directly, and null is returned if it cannot be parsed.
     * managedQuery ties the cursor to the activity's lifecycle, so the cursor is not closed here.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String realPath = null;
        if (!contentUri.toString().startsWith("file")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            realPath = cursor.getString(column_index);
        } else {
            try {
                File file = new File(new URI(contentUri.getScheme(), contentUri.getSchemeSpecificPart(), contentUri.getFragment()));
                file.canRead();
                realPath = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }

        return realPath;

    }

    /**
     * Routes each result by its request code, and a cancelled result does nothing. Chooser results
     * take the returned Uri and check that it is a readable, non-empty file before uploading.
     * Camera results skip that check and upload the file that takePicture stored. The
     * SHOW_FULL_SCREEN_PHOTOS branch rebuilds the photo list from the "urls" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == CHOOSE_AVATAR_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImage = imageReturnedIntent.getData();
                if (checkFile()) {
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute(new String[]{UPLOAD_AVATAR_PHOTO});
                }
            }
        } else if (requestCode == CHOOSE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImage = imageReturnedIntent.getData();
                if (checkFile()) {
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute(new String[]{UPLOAD_PHOTO});
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                UploadTask uploadTask = new UploadTask();
                uploadTask.execute(new String[]{UPLOAD_PHOTO});
            }
        } else if (requestCode == TAKE_AVATAR_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                UploadTask uploadTask = new UploadTask();
                uploadTask.execute(new String[]{UPLOAD_AVATAR_PHOTO});
            }
        } else if (requestCode == SHOW_FULL_SCREEN_PHOTOS) {
            if (imageReturnedIntent != null && imageReturnedIntent.getExtras() != null) {
                List<String> urls = (List<String>) imageReturnedIntent.getExtras().getSerializable("urls");
                if (urls != null) {
                    refreshPhotoList(urls);
                }

            }
        }
    }

    /**
     * Replaces the adapter's contents with a PhotoDto for each URL except the first; for ["a",
     * "b", "c"] it shows b and c. A null list clears the adapter and then adds an empty list.
     */
    protected void refreshPhotoList(List<String> urls) {
        photoAdapter.clear();
        List<PhotoDto> photos = new ArrayList<PhotoDto>();
        if (urls != null) {
            int count = -1;
            for (String string : urls) {
                count++;
                if (count == 0) {
                    continue;
                }
                PhotoDto photoDto = new PhotoDto();
                photoDto.setUrl(string);
                photos.add(photoDto);
            }
        }
        photoAdapter.add(photos);
    }

    private boolean checkFile() {
        return checkFile(this, selectedImage);
    }

    /**
     * Resolves the Uri to a file and returns false, after showing an error dialog, when the file
     * cannot be read or has zero length.
     */
    public static boolean checkFile(Activity activity, Uri uri) {
        File file = new File(getRealPathFromURI(activity, uri));
        boolean canRead = file.canRead() && file.length() != 0;
        if (!canRead) {
            DialogHelper.showDialog(activity, R.string.errorDialogTitle, R.string.cantReadFileMessage);
        }
        return canRead;
    }

    /**
     * Runs upload on a background thread and shows a progress dialog while it runs. doInBackground
     * returns the endpoint URL on success or null on an exception, and onPostExecute uses that
     * string to choose the follow-up.
     */
    private class UploadTask extends AsyncTask<String, Object, String> {
        private ResultDto result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initProgressBar();
        }

        ProgressDialog progressDialog;

        protected void initProgressBar() {
            progressDialog = new ProgressDialog(UploadPhotoActivity.this);
            progressDialog.setTitle(R.string.loading);
            progressDialog.setMessage(UploadPhotoActivity.this.getString(R.string.progressDialogMessage));
            progressDialog.show();
        }

        /**
         * Any error from dismiss, such as a window that is already detached, is caught so the
         * result handling after it still runs.
         */
        protected void hideProgressBar() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Throwable t) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();
            // A null string, meaning upload threw, goes to the error handler. A null ResultDto
            // from an empty response still arrives here as the URL and is treated as success.
            if (UPLOAD_AVATAR_PHOTO.equals(result)) {
                refreshUserDetails();
            } else if (UPLOAD_PHOTO.equals(result)) {
                photoAdapter.clear();
                loadUserPhotos();
            } else {
                ErrorHandler.handleException(UploadPhotoActivity.this, null);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                result = upload(params[0]);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
                return null;
            }
            return params[0];
        }
    }

    /**
     * Fetches the current user's full profile (the null user id), passes the old and new profiles
     * to checkRegistrationDetails, stores the new one and redraws the avatar. onError does
     * nothing, so a failed fetch leaves the screen unchanged.
     */
    public void refreshUserDetails() {
        service.getUserFullProfile(getSessionId(), null, new IServerResultListener<UserFullProfileDto>() {
            @Override
            public void onFinish(UserFullProfileDto result) {
                checkRegistrationDetails(getUserInformationDto(), result);
                setUserInformationDto(result);
                refreshUserPhoto();
            }

            @Override
            public void onError(TwinException exception) {
            }
        });
    }
}
