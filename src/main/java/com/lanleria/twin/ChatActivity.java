/*
 * Runs a chat with one selected user: it shows the stored conversation from a local message store
 * and sends text messages. It also attaches photos and recorded audio by uploading them as
 * multipart HTTP posts, then sending a message made of a type prefix and the server's reply. The
 * partner comes from push extras in the starting or new intent, or else from the base activity's
 * selected user; a blank name fetches the profile before the history loads. Attachments pass
 * through startActivityForResult steps (camera or gallery, then timer, then UploadTask; or
 * recorder, then UploadTask), with the selectedFile field carrying the file between steps. Tapping
 * a message opens an image viewer or downloads and plays audio on one MediaPlayer, and a Handler
 * loop pushes its position to the seek bar.
 */
package com.lanleria.twin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.view.SubMenu;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ChatMessageDto;
import com.lanleria.twin.api.dto.ChatMessagesDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.chat.ChatMessage;
import com.lanleria.twin.chat.ChatMessageAdapter;
import com.lanleria.twin.db.MessageDAO;
import com.lanleria.twin.db.UserDAO;
import com.lanleria.twin.helpers.AudioHelper;
import com.lanleria.twin.helpers.FontHelper;
import com.lanleria.twin.loader.AudioFileLoader;
import com.lanleria.twin.loader.FileLoadingListener;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.users.UserHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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

public class ChatActivity extends BaseActivity {
	private static final String TAG = ChatActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys read in onCreate and checkNewMessage. The FROM_USER_NAME_PARAM value is
	 * split by UserShortInformationDto helpers into a display name and an avatar URL.
	 */
	public static final String FROM_USER_ID_PARAM = "fromUserId";
	public static final String FROM_USER_NAME_PARAM = "fromUser";
	public static final String MESSAGE_PARAM = "message";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct from each other.
	 */
	private static final int CHOOSE_PHOTO = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int SET_TIMER = 3;
	private static final int RECORD_AUDIO = 4;
	/**
	 * SHOW_PROGRESS is the Handler message code for the seek bar loop; PROGRESS_INTERVAL is its
	 * tick in milliseconds, the same unit as MediaPlayer positions.
	 */
	protected static final int SHOW_PROGRESS = 1000;
	protected static final int PROGRESS_INTERVAL = 500;

	private static final String UPLOAD_CHAT_FILE = "https://chat-backend.example/upload_chat_file";
	private static final String UPLOAD_AUDIO_FILE = "https://chat-backend.example/upload_audio_file";
	private static final String SELECTED_IMAGE_PARAM = null;

	/**
	 * Sent as both the file part's type and a separate form part when a recording is uploaded.
	 */
	private static final String AUDIO_MIME_TYPE = "audio/3gpp";
	public static final String IMAGE_MIME_TYPE = "image/jpeg";

	/**
	 * Key for the attachment Uri, both passed to SetTimerActivity and read back from the
	 * AudioRecordActivity result.
	 */
	public static final String FILE_URI_PARAM = "imageParam";

	/**
	 * Key for the long timer value in the SetTimerActivity result.
	 */
	public static final String TIMER_PARAM = "timeParam";

	private ListView chatListView;
	private ChatMessageAdapter chatMessageAdapter;
	EditText editText;

	/**
	 * Backing list shared with chatMessageAdapter; after each change refreshChatDialog must run so
	 * the list view sees it.
	 */
	List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	/**
	 * Attachment in progress. takePicture sets it before the camera starts, CHOOSE_PHOTO and
	 * RECORD_AUDIO results set it, and setTimerForImage replaces it with the size-checked file.
	 * upload reads it on a background thread.
	 */
	private Uri selectedFile;
	private SeekBar seekBar;
	private TextView durationText;
	private View playerPanel;

	/**
	 * Used by sendMessage; loadLastChatMessages and showImage create their own MessageDAO
	 * instances.
	 */
	MessageDAO messageDAO;

	/**
	 * Null whenever nothing is playing; stopPlaying releases the player and resets this to null.
	 */
	private MediaPlayer player = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_dialog);

		messageDAO = new MessageDAO(this);	
        // A push intent carries the sender id and an encoded name. These become the selected user,
        // and the dto is also written back into the intent under "selectedUserParam".
        String fromUserId = getIntent().getStringExtra(FROM_USER_ID_PARAM);
        if (fromUserId != null) {
    		String userNameParam = getIntent().getStringExtra(FROM_USER_NAME_PARAM);
    		
    		String fromUserName = UserShortInformationDto.getUserNameFromGCM(userNameParam);
    		String userAvatarUrl = UserShortInformationDto.getUserAvatarUrlFromGCM(userNameParam);

            UserShortInformationDto dto = new UserShortInformationDto();
            dto.setId(fromUserId);
            dto.setUserName(fromUserName);
            dto.setAvatarUrl(userAvatarUrl);

            
            getIntent().putExtra("selectedUserParam", dto);
            setSelectedUserInformationDto(dto);
        }

        // Both dtos are dereferenced below without a null check, so a selected user and a current
        // user must exist by now.
        UserShortInformationDto selectedUser = getSelectedUserInformationDto();
        UserShortInformationDto user = getUserInformationDto();

		chatListView = (ListView) findViewById(R.id.chatList);
		// The adapter gets both avatar URLs to draw each side of the chat; the opponent's is
		// refreshed again in loadLastChatMessages.
		chatMessageAdapter = new ChatMessageAdapter(this, chatMessages, imageLoader, defaultOptions,
				user.getAvatarUrl(), selectedUser.getAvatarUrl());
		chatListView.setAdapter(chatMessageAdapter);
		chatListView.setSelection(chatMessageAdapter.getCount());
		chatListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				Log.i(TAG, "onClick:"+position);
				// Every message not recognized as an image message is handed to the audio path.
				ChatMessage chatMessage = (ChatMessage) adapter.getItemAtPosition(position);
				String msg = chatMessage.getMessage();
				if (MessageHelper.isImageMessage(msg)) {
					showImage(chatMessage);
				} else {
					playAudio(chatMessage);
				}
			}

		});
		editText = (EditText) findViewById(R.id.newMessage);
		playerPanel = findViewById(R.id.playerPanel);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek. The Handler's own setProgress calls arrive with
				// fromUser false, so they don't feed back into seekTo.
				if (fromUser) {
					seekChange(progress);
				}
			}
		});
		durationText = (TextView) findViewById(R.id.duration);
		
		editText.setTypeface(FontHelper.createEmojiTypeface(this));

		
		// A blank or missing name means the user is not known locally yet. The profile is fetched,
		// cached through UserDAO, made the selected user, and only then are messages loaded.
		if (selectedUser.getUserName() == null || selectedUser.getUserName().trim().equals("")) {
			// The id is concatenated with an empty string to pass it as a String. On success the
			// fetched profile also replaces the selected user.
			service.getUserShortProfile(""+selectedUser.getId(), new IServerResultListener<UserShortInformationDto>() {
	
				@Override
				public void onFinish(UserShortInformationDto result) {
					UserDAO userDao = new UserDAO(ChatActivity.this);
					userDao.addUser(result.getId(), result.getUserName(), result.getAvatarUrl());
					setSelectedUserInformationDto(result);
					loadLastChatMessages(result);
				}
	
				@Override
				public void onError(TwinException exception) {
					ErrorHandler.handleException(ChatActivity.this, exception);
				}
			});
		} else {
			loadLastChatMessages(selectedUser);
		}

		// Restores the attachment Uri stored in onSaveInstanceState, so a camera or gallery result
		// that arrives after the activity is recreated still finds its file.
		if (savedInstanceState != null) {
			selectedFile = savedInstanceState.getParcelable(SELECTED_IMAGE_PARAM);
		}
	}
	
	/**
	 * Seeking is applied only while audio is playing; with no player or a stopped one the drag
	 * changes the bar only.
	 */
	protected void seekChange(int progress) {
		if (player != null && player.isPlaying()) {
			player.seekTo(progress);
		}
	}

    /**
     * Self-rescheduling progress loop. Each SHOW_PROGRESS updates the seek bar, then posts the
     * next one aligned to the next 500 ms boundary. Example: position 1230 gives a delay of 500 -
     * 230 = 270, so the next tick lands at 1500. The loop ends once the player is null or no
     * longer playing.
     */
    private final Handler  handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case SHOW_PROGRESS:
                int pos = setProgress();
                if (player != null && player.isPlaying()) {
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, PROGRESS_INTERVAL - (pos % PROGRESS_INTERVAL));
                }
                break;
            }
        }
    };

    /**
     * Returns the playback position in milliseconds, or 0 without a player. playAudio sets the
     * seek bar maximum to the duration, so the units match.
     */
    private int setProgress() {
    	int position;
        if (player == null) {
            position = 0;
        } else {
            position = player.getCurrentPosition();
            if (seekBar != null) {
                seekBar.setProgress(position);
            }
        }

        return position;
    }

	/**
	 * Downloads the audio named in the message through the shared AudioFileLoader and plays the
	 * local file once loading completes. Failed or cancelled loads do nothing.
	 */
	protected void playAudio(ChatMessage chatMessage) {
        AudioFileLoader fileLoader = AudioFileLoader.getInstance(this);
        fileLoader.loadFile(MessageHelper.getAudioUrlFromMessage(chatMessage.getMessage()), new FileLoadingListener() {
			
			@Override
			public void onLoadingStarted(String uri) {
			}
			
			@Override
			public void onLoadingFailed(String uri, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String uri, File file) {
		        if (file != null) {
		        	playAudio(file.getAbsolutePath());
		        }
			}
			
			@Override
			public void onLoadingCancelled(String uri) {
				
			}
		});
	}

	protected void playAudio(String fileName) {
        // Releases any earlier player first, so at most one recording plays at a time.
        stopPlaying(null);
        player = new MediaPlayer();
        try {
        	
            player.setDataSource(fileName);
            // prepare is synchronous, so the duration read below is already known.
            player.prepare();
            player.start();

            // The duration in milliseconds becomes the seek bar maximum, and its formatted text is
            // shown beside it.
            int duration = player.getDuration();
            seekBar.setMax(duration);
            durationText.setText(AudioHelper.getTimeString(duration));
            startPlayProgressUpdater();
        } catch (IOException e1) {
            Log.e(TAG, "prepare() failed");
        }
        // When playback ends, the player is released and the panel hidden through the same path as
        // a manual stop.
        player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
	            stopPlaying(null);
			}
		});
        if (playerPanel != null) {
        	playerPanel.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Sends the first SHOW_PROGRESS at once; the Handler then keeps rescheduling itself while
     * playback runs.
     */
    public void startPlayProgressUpdater() {
    	if (player != null) {
	        seekBar.setProgress(player.getCurrentPosition());
	        handler.sendEmptyMessage(SHOW_PROGRESS);
    	}
    }

    /**
     * The View parameter allows binding as an onClick handler; internal callers pass null. A
     * second call is harmless because the player is already null, and hiding the panel resets the
     * bar to 0.
     */
    public void stopPlaying(View view) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (playerPanel != null) {
        	playerPanel.setVisibility(View.GONE);
        	seekBar.setProgress(0);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the attachment Uri across recreation; read back at the end of onCreate.
		outState.putParcelable(SELECTED_IMAGE_PARAM, selectedFile);
	}

	private void loadLastChatMessages(
			UserShortInformationDto selectedUser) {
		// Sets a title made of the chat window prefix and the user's name, then reloads the
		// history from the local store.
		String name = UserHelper.getUserName(this, selectedUser);
		setTitle(getString(R.string.chatWindowTitle)+name);
		loadLastChatMessages();
	}

	/**
	 * Rebuilds the list from the database for the selected user. The unread count for that user is
	 * read first and passed to decreaseUnreadMessageCount, and the opponent avatar and the title
	 * are refreshed. Nothing changes when no user is selected.
	 */
	private void loadLastChatMessages() {
		UserShortInformationDto userShortInformationDto = getSelectedUserInformationDto();
		if (userShortInformationDto != null) {
			chatMessages.clear();
			MessageDAO messageDAO = new MessageDAO(this);
			int unreadCount = messageDAO.getUnreadMessageByUser(userShortInformationDto.getId());
			decreaseUnreadMessageCount(unreadCount);
			List<ChatMessage> list = messageDAO.loadChatMessages(userShortInformationDto.getId());
			chatMessageAdapter.setOpponentAvatarUrl(userShortInformationDto.getAvatarUrl());
			setTitle(UserHelper.getUserName(this, userShortInformationDto));
			if (list != null) {
				chatMessages.addAll(list);
			}
			refreshChatDialog();
		}
	}

	private void loadLastChatMessagesFromServer() {
		UserShortInformationDto userShortInformationDto = getSelectedUserInformationDto();
		if (userShortInformationDto != null) {
			chatMessages.clear();
			service.getLastChatMessages(getSessionId(), "" + userShortInformationDto.getId(), new IServerResultListener<ChatMessagesDto>() {

				@Override
				public void onFinish(ChatMessagesDto result) {
					if (result != null && result.getMessages() != null) {
						for (ChatMessageDto chatMessageDto : result.getMessages()) {
							chatMessages.add(new ChatMessage(getString(R.string.chatYourName), chatMessageDto.getMessage(), chatMessageDto.isFromRequestUser()));
						}
						refreshChatDialog();
					} else {
						ErrorHandler.handleException(ChatActivity.this, null);
					}
				}

				@Override
				public void onError(TwinException exception) {
					ErrorHandler.handleException(ChatActivity.this, exception);
				}
				
			});
		}
	}

	/**
	 * Bound to the send button. The field is cleared even when the text was blank, which
	 * sendMessage ignores.
	 */
	public void sendMessage(View view) {
		String toString = editText.getText().toString();
		sendMessage(toString);
		editText.setText("");
	}

	/**
	 * Blank or whitespace-only text is ignored. The message is added to the list and stored
	 * locally before the server request, so it shows at once. A server error is reported through
	 * ErrorHandler, and the local copy stays.
	 */
	protected void sendMessage(String message) {
		if (message != null && !message.trim().equals("")) {
			final UserShortInformationDto userInformationDto = getSelectedUserInformationDto();
			if (userInformationDto != null) {
				ChatMessage chatMessage = new ChatMessage(getString(R.string.chatYourName), message, true);
				chatMessages.add(chatMessage);
				messageDAO.addMessage(userInformationDto.getId(), chatMessage);
				refreshChatDialog();
				
				
				service.sendMessageToUser(getSessionId(), "" + userInformationDto.getId(), message, new IServerResultListener<ResultDto>() {
					
					@Override
					public void onFinish(ResultDto result) {
						refreshChatDialog();
					}

					@Override
					public void onError(TwinException exception) {
						ErrorHandler.handleException(ChatActivity.this, exception);
					}
				});
			}
		}
	}

	/**
	 * Notifies the adapter and scrolls to a position beyond the last row so the newest messages
	 * come into view. Without an adapter yet it does nothing.
	 */
	private void refreshChatDialog() {
		if (chatMessageAdapter != null) {
			chatMessageAdapter.notifyDataSetChanged();
			chatListView.smoothScrollToPosition(chatMessageAdapter.getCount() + 100);
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Scrolls to the end each time the screen becomes visible.
        chatListView.smoothScrollToPosition(chatMessageAdapter.getCount() + 100);
    }
	
	/**
	 * When the running activity receives a new push intent, its extras may switch the selected
	 * user before the history reloads.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkNewMessage(intent, false);
	}

	/**
	 * System messages leave the chat untouched. Otherwise a sender id switches the selected user,
	 * and the history always reloads, for the new or the current user.
	 */
	private void checkNewMessage(Intent intent, boolean needLoad) {
		
		String fromUserId = intent.getStringExtra(FROM_USER_ID_PARAM);

		String userNameParam = intent.getStringExtra(FROM_USER_NAME_PARAM);
		
		String fromUserName = UserShortInformationDto.getUserNameFromGCM(userNameParam);
		String userAvatarUrl = UserShortInformationDto.getUserAvatarUrlFromGCM(userNameParam);
		
		String message = intent.getStringExtra(MESSAGE_PARAM);
		
		if (!MessageHelper.isSystemMessage(message)) {
			if (fromUserId != null) {
				
				UserShortInformationDto dto = new UserShortInformationDto();
				dto.setId(fromUserId);
				dto.setUserName(fromUserName);
				dto.setAvatarUrl(userAvatarUrl);

				intent.putExtra("selectedUserParam", dto);
				setSelectedUserInformationDto(dto);
			}
			loadLastChatMessages();
		}
	}
	
	
	/**
	 * Adds an untitled profile button that opens the selected user's profile, and an attachment
	 * submenu with photo, gallery and audio actions. The submenu's own item carries the attachment
	 * icon and is always shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu
			.add(null)
			.setIcon(R.drawable.ic_menu_profile)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					viewUserProfile(getSelectedUserInformationDto());
					return true;
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			;
		SubMenu submenu = menu.addSubMenu("Action Item");
		submenu.add(getString(R.string.takePhoto)).setIcon(R.drawable.icon_photo).setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				takePicture();
				return true;
			}
		});
		submenu.add(getString(R.string.choosePhoto)).setIcon(R.drawable.icon_gallery).setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadPhoto();
				return true;
			}
		});
		submenu.add(getString(R.string.sendAudio)).setIcon(R.drawable.icon_audio).setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				sendAudio();
				return true;
			}
		});
		MenuItem item = submenu.getItem();
		item.setIcon(R.drawable.ic_menu_attachment);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	/**
	 * Opens the recorder with the current title under "fromUser", which is the same key as
	 * FROM_USER_NAME_PARAM. The result returns as RECORD_AUDIO.
	 */
	protected void sendAudio() {
		Intent intent = new Intent(this, AudioRecordActivity.class);
		intent.putExtra("fromUser", getTitle());
		startActivityForResult(intent, RECORD_AUDIO);
	}

	/**
	 * Opens a chooser for any image type; the picked Uri returns as CHOOSE_PHOTO.
	 */
	public void uploadPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPicture)), CHOOSE_PHOTO);
	}

	/**
	 * Drives the attachment flow, and results other than RESULT_OK are ignored. A gallery pick
	 * takes its Uri from the returned data. A camera shot reads none, because the camera wrote
	 * into the file already held in selectedFile. Both then go to timer selection. SET_TIMER
	 * starts an image upload with the chosen timer. RECORD_AUDIO uploads the recording with the
	 * audio type, URL and "#audio#" prefix and no timer, so the message becomes "#audio#" plus the
	 * server result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		if (requestCode == CHOOSE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				selectedFile = imageReturnedIntent.getData();
				
				setTimerForImage();
			} 
		} else if (requestCode == TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				setTimerForImage();
			}
			
		} else if (requestCode == SET_TIMER) {
			if (resultCode == Activity.RESULT_OK) {
				long timer = imageReturnedIntent.getExtras().getLong(TIMER_PARAM);
				UploadTask task = new UploadTask();
				task.setTimer(timer);
				task.execute();
			}
		} else if (requestCode == RECORD_AUDIO) {
			if (resultCode == Activity.RESULT_OK) {
				selectedFile = imageReturnedIntent.getExtras().getParcelable(FILE_URI_PARAM);
				UploadTask task = new UploadTask();
				task.setMimeType(AUDIO_MIME_TYPE);
				task.setMessagePrefix("#audio#");
				task.setPostUrl(UPLOAD_AUDIO_FILE);
				task.execute();
			}
		}
	}

	/**
	 * Resolves the Uri to a file path, lets checkFileForSize return the file to send, and logs
	 * both sizes. selectedFile then points at that file, which SetTimerActivity receives and
	 * upload later sends.
	 */
	private void setTimerForImage() {
		Intent intent = new Intent(this, SetTimerActivity.class);

		
		File file = new File(UploadPhotoActivity.getRealPathFromURI(this, selectedFile));
				
		Log.i(TAG, "original file with size:"+file.length());
		
		file = UploadPhotoActivity.checkFileForSize(this, file);
		
		Log.i(TAG, "reduce file with size:"+file.length());

		selectedFile = Uri.fromFile(file);
		intent.putExtra(FILE_URI_PARAM, selectedFile);
		intent.putExtra(FROM_USER_NAME_PARAM, getTitle());
		startActivityForResult(intent, SET_TIMER);
	}

	/**
	 * Runs on the UploadTask background thread. It posts the session id, the recipient id, the
	 * file and its mime type as a multipart form and parses a non-blank response body into a
	 * ResultDto. It returns null when no user is selected or the body is blank, and network or
	 * parse errors propagate to doInBackground.
	 */
	public ResultDto upload(String postUrl, String mimeType, long timer) throws Exception {
		ResultDto resultDto = null;

		UserShortInformationDto userInformationDto = getSelectedUserInformationDto();
    	if (userInformationDto == null) {
    		return resultDto;
    	}

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postUrl);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        File file = new File(UploadPhotoActivity.getRealPathFromURI(this, selectedFile));
        ContentBody cbFile = new FileBody(file, mimeType);
        
		String sessionId = getSessionId();

		reqEntity.addPart("session_id", new StringBody(sessionId, "text/plain", Charset.forName("UTF-8")));
        reqEntity.addPart("to_user_id", new StringBody(""+userInformationDto.getId(), "text/plain", Charset.forName("UTF-8")));
        reqEntity.addPart("file", cbFile);
        // A form part named "Content-Type" carries the mime type as text, alongside the type
        // already set on the file part.
        reqEntity.addPart("Content-Type", new StringBody(mimeType, Charset.forName("UTF-8")));
        httpPost.setEntity(reqEntity);

        try {
        	HttpResponse response = httpClient.execute(httpPost);
        
        	HttpEntity resEntity = response.getEntity();

        	String result = EntityUtils.toString(resEntity);
        
        	Log.d("Response:", result);
        
        	if (result != null && !result.trim().equals("")) {
        		resultDto = getStringAsObject(result, ResultDto.class);
        	}
        } finally {
        	// The client is shut down after the response body has been read, and also when execute
        	// or parsing throws.
        	httpClient.getConnectionManager().shutdown();
        }
        
        // Only when a timer was chosen is the local file deleted after the request; untimed files
        // are kept.
        if (timer > 0) {
        	file.delete();
        }
        
        return resultDto;
	}

	/**
	 * Opens the image URL parsed from the message, doing nothing when there is none. With a
	 * positive timeout, the timed viewer is used, and the message is deleted from the database and
	 * the list before opening. It therefore disappears from this chat after one view. Otherwise
	 * the plain viewer gets a one-item URL list.
	 */
	public void showImage(ChatMessage chatMessage) {
		String url = MessageHelper.getImageUrlFromMessage(chatMessage.getMessage());
		Log.i(TAG, "url="+url);
		if (url != null) {
			long timer = MessageHelper.getTimeoutFromMessage(chatMessage.getMessage());
			Log.i(TAG, "timer="+timer);
			Intent intent;
			if (timer <= 0) {
				intent = new Intent(this, ViewPhotosActivity.class);
			} else {
				intent = new Intent(this, ViewPhotoWithTimerActivity.class);
				intent.putExtra("timerParam", timer);
				MessageDAO messageDAO = new MessageDAO(this);
				messageDAO.deleteMessage(chatMessage);
				chatMessages.remove(chatMessage);
				refreshChatDialog();
			}
			
			ArrayList<String> photoUrls = new ArrayList<String>();
			photoUrls.add(0, url);
			
			intent.putExtra("urlParam", photoUrls);
			startActivity(intent);
		}
	}

	/**
	 * Creates the target file first and stores its Uri in selectedFile, because the TAKE_PICTURE
	 * result is read from there and not from the returned data.
	 */
	public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        File f = createImageFile();

        Uri uri = null;
        if (f != null) {
        	uri = Uri.fromFile(f);
        }
        
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (uri != null) {
        	selectedFile = uri;
        }
        startActivityForResult(takePictureIntent, TAKE_PICTURE);
	}

	/**
	 * Builds a new file in a "twin" folder on external storage, named "tw-" plus the current
	 * milliseconds plus ".jpg", creating the folder if needed. The file itself is not created
	 * here; the camera writes it.
	 */
	private File createImageFile() {
		File f = null;
		
        boolean createTwinDir = true;
		if (createTwinDir) {
			String path = Environment.getExternalStorageDirectory() + "/twin/";
	        File fDir = new File(path);
	        fDir.mkdirs();
	        f = new File(fDir.getAbsoluteFile(), "tw-"+System.currentTimeMillis()+".jpg");
		} else {
			try {
				f = File.createTempFile("cmr", null);
	        } catch (IOException e) {
				Log.i(TAG, ""+e.getMessage());
	        }
		}
		
		return f;
	}

    @Override
    public void onPause() {
        super.onPause();
        stopPlaying(null);
    }

	/**
	 * One-shot upload of selectedFile. Its defaults describe an image upload, and the setters must
	 * be called before execute. The progress dialog is shown and hidden on the UI thread around
	 * doInBackground. Any exception there is logged and becomes a null result, which onPostExecute
	 * reports as an error.
	 */
	private class UploadTask extends AsyncTask<String, Object, ResultDto> {
		ProgressDialog progressDialog;
		/**
		 * -1 means no timer: the file is kept after upload and no number is added to the message
		 * prefix.
		 */
		long timer = -1;
		String mimeType = IMAGE_MIME_TYPE;
		String postUrl = UPLOAD_CHAT_FILE;
		String messagePrefix = "#img#";

		public void setTimer(long timer) {
			this.timer = timer;
		}

		protected void initProgressBar() {
			progressDialog = new ProgressDialog(ChatActivity.this);
			progressDialog.setTitle(R.string.loading);
			progressDialog.setMessage(getString(R.string.progressDialogMessage));
			progressDialog.show();
		}
		
		/**
		 * Any Throwable thrown while dismissing the dialog is ignored, so the result handling
		 * below still runs.
		 */
		protected void hideProgressBar() {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Throwable throwable) {
					
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initProgressBar();
		}

		@Override
		protected void onPostExecute(ResultDto result) {
			super.onPostExecute(result);
			hideProgressBar();
			if (result != null) {
				// The message text is the prefix, then timer - 1 when a timer is set, then the
				// server result. For example, timer 5 gives "#img#4" + result. With no timer (-1)
				// or timer 0 it gives "#img#" + result. A null result sends nothing and shows an error.
				sendMessage(messagePrefix+(timer>0 ? ""+(timer-1) : "") + result.getResult());
			} else {
				ErrorHandler.handleException(ChatActivity.this, null);
			}
		}

		@Override
		protected ResultDto doInBackground(String... params) {
			ResultDto result = null;
			try {
				result = upload(postUrl, mimeType, timer);
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}
			return result;
		}
		
		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
		
		public void setPostUrl(String postUrl) {
			this.postUrl = postUrl;
		}
		
		public void setMessagePrefix(String messagePrefix) {
			this.messagePrefix = messagePrefix;
		}

	}

}
