/*
 * Lists chat partners from local storage and opens a chat screen with whichever partner is tapped.
 * On creation it loads conversations from the local message store and swaps in each partner's
 * stored user record when one exists. It then brings the inherited unread-message total into line
 * with the sum of the conversations' unread counts. The chatUsers list is the one given to the
 * adapter, so every load clears and refills that same list and then notifies the adapter. A
 * server-backed loader fills the same list through the inherited service and reports failures
 * through ErrorHandler.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ChatUserDto;
import com.lanleria.twin.api.dto.ChatUsersDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.chat.ChatUserAdapter;
import com.lanleria.twin.db.MessageDAO;
import com.lanleria.twin.db.UserDAO;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.ArrayList;
import java.util.List;

public class ChatUsersActivity extends BaseActivity {

    public static final String FROM_USER_ID_PARAM = "fromUserId";
    public static final String FROM_USER_NAME_PARAM = "fromUser";

    public static final String MESSAGE_PARAM = "message";

    /**
     * The list instance given to the adapter; loaders change its contents in place and never
     * replace it.
     */
    List<ChatUserDto> chatUsers = new ArrayList<ChatUserDto>();

    private ChatUserAdapter chatUserAdapter;

    private ListView chatUsersListView;

    MessageDAO messageDAO;

    UserDAO userDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_users_dialog);

        // Both stores must exist before loadChatUsers runs at the end of onCreate, since it reads
        // from each.
        messageDAO = new MessageDAO(this);
        userDAO = new UserDAO(this);
        chatUsersListView = (ListView) findViewById(R.id.chatList);
        chatUserAdapter = new ChatUserAdapter(this, chatUsers, imageLoader, defaultOptions);
        chatUsersListView.setAdapter(chatUserAdapter);
        chatUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatUserDto chatUserDto = chatUserAdapter.getItem(position);
                // The item's count is taken off the inherited total before it is zeroed; swapping
                // these two lines would subtract 0 instead.
                decreaseUnreadMessageCount(chatUserDto.getUnreadCount());
                chatUserDto.setUnreadCount(0);
                // Redraws the rows so the zeroed count appears at once.
                chatUserAdapter.notifyDataSetInvalidated();

                Intent intent = new Intent(ChatUsersActivity.this, ChatActivity.class);
                UserShortInformationDto dto = chatUserDto.getUserDto();
                // putExtra only accepts this because the DTO type is Serializable or Parcelable.
                intent.putExtra("selectedUserParam", dto);
                startActivity(intent);
                }
            }
        );
        // Runs after the adapter is attached, so the refreshList call inside it reaches a live
        // adapter.
        loadChatUsers();
    }

    private void loadChatUsers()
    {
        // Clearing first keeps a repeated load from duplicating rows.
        chatUsers.clear();
        List<ChatUserDto> local = messageDAO.loadChatUsers();
        if (local != null && local.size() > 0) {
            int unreadCount = 0;
            for (ChatUserDto chatUserDto : local) {
                // Looks the partner up by id; if nothing is stored, the DTO from the message store
                // is kept as is.
                UserShortInformationDto user = userDAO.getUser(chatUserDto.getUserDto().getId());
                if (user != null) {
                    chatUserDto.setUserDto(user);
                }
                unreadCount += chatUserDto.getUnreadCount();
            }

            int oldCount = getUnreadMessageCount();
            if (oldCount != unreadCount) {
                // Passes the old total minus the local sum. For example, 5 and 3 give 2, while 2
                // and 5 give -3.
                decreaseUnreadMessageCount(oldCount-unreadCount);
            }

            chatUsers.addAll(local);
            refreshList();
        } else {
            // A null or empty result shows the placeholder layout, and the list stays empty.
            this.findViewById(R.id.noChatUsersLayout).setVisibility(View.VISIBLE);
        }
    }

    private void loadChatUsersFromServer()
    {
        // The list is emptied before the request, so it stays empty until onFinish adds the
        // result.
        chatUsers.clear();
        service.getChatUsers(getSessionId(), new IServerResultListener<ChatUsersDto>() {
            @Override
            public void onFinish(ChatUsersDto result) {
                if (result != null && result.getUsers() != null) {
                    chatUsers.addAll(result.getUsers());
                    refreshList();
                } else {
                    // A null result, or one without users, is reported with a null exception.
                    ErrorHandler.handleException(ChatUsersActivity.this, null);
                }
            }

            @Override
            public void onError(TwinException exception) {
                ErrorHandler.handleException(ChatUsersActivity.this, exception);
            }
        });
    }

    private void refreshList() {
        // Guards against a call made before onCreate has created the adapter.
        if (chatUserAdapter != null) {
            chatUserAdapter.notifyDataSetChanged();
        }
    }
}
