/*
 * Binds one case's thread to a RecyclerView with two row kinds: message bubbles and info rows. The
 * kind is chosen from createdBy and the upload flag. Delete selection is kept as the
 * isDeletedFromApp flag on each model, and "delete mode" is not stored anywhere: it is recomputed
 * as "at least one deletable message is marked". Every toggle tells the IMessageView whether to
 * show its delete button. deleteMessages removes the marked messages from the shared list and
 * hands their ids to the screen. One MediaPlayer at a time plays a voice note. playingMessage
 * records which row owns it, so that bind can draw a pause icon on that row and a play icon on
 * every other.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.PhotoFullPopupWindow;
import com.alvonia.wovo.model.MessageModel;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IMessageView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of one case in MessageActivity. Besides the messages it shows the rows the
 * activity and the model add by createdBy: -1 the case header, -2 the prompt to rate a closed
 * case, -3 the rating already given.
 * Messages are marked for deletion with a long press (then a tap toggles the mark); marks live on
 * the model (isDeletedFromApp). Voice notes play in one shared MediaPlayer.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative createdBy values mark rows that are not messages; a real sender id is zero or more.
     */
    private static final int CREATED_BY_HEADER = -1;
    private static final int CREATED_BY_RATE_PROMPT = -2;
    private static final int CREATED_BY_RATING_DONE = -3;

    /**
     * A message bubble, including the upload placeholder; every other row uses the info layout.
     */
    private static final int VIEW_TYPE_MESSAGE = 0;
    private static final int VIEW_TYPE_INFO = 1;

    /**
     * Background of a marked deletable message; unmarked rows are transparent.
     */
    private static final int SELECTED_ROW_COLOR = 0x331565C0;

    /**
     * The list is kept by reference; the activity adds rows to it and reads the delete marks.
     */
    public List<MessageModel> mMessageList;
    private final Context context;
    private final IMessageView messageView;
    /**
     * Read once in the constructor; a login change after the adapter is built is not picked up.
     */
    private final String currentUserId;
    private OnRateButtonActionListener rateButtonActionListener;

    /**
     * At most one player exists. playingMessage is the model it plays, compared by identity, and
     * is null when nothing plays.
     */
    private MediaPlayer mediaPlayer;
    private MessageModel playingMessage;

    /**
     * The context is the screen showing the list; when it is an IMessageView it is told about
     * delete mode and asked to send the delete request.
     */
    public MessageListAdapter(List<MessageModel> messageList, Context context) {
        this.mMessageList = messageList;
        this.context = context;
        this.messageView = (context instanceof IMessageView) ? (IMessageView) context : null;
        this.currentUserId = getCurrentUserId();
    }

    /**
     * The signed-in user's id as CaseViewAdapter reads it: the stored "userID" for a kept login,
     * Config.USER_ID otherwise.
     */
    private static String getCurrentUserId() {
        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        // A kept login, or an empty Config.USER_ID, makes the stored "userID" win, with "0" when
        // none is stored.
        if (pref.getBoolean("logged", false) || Config.USER_ID.isEmpty()) {
            return pref.getString("userID", "0");
        }
        return Config.USER_ID;
    }

    public void setButtonClickListener(OnRateButtonActionListener listener) {
        this.rateButtonActionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return isMessage(mMessageList.get(position)) ? VIEW_TYPE_MESSAGE : VIEW_TYPE_INFO;
    }

    private static boolean isMessage(MessageModel model) {
        // The upload flag makes a row a message even if its createdBy could not be set from the
        // user id.
        return model.getCreatedBy() >= 0 || model.getUploadProgress();
    }

    /**
     * A message the server knows and which can therefore be deleted.
     */
    private static boolean isDeletable(MessageModel model) {
        // Header, rate-prompt, rating and upload-placeholder rows are never deletable.
        return model.getCreatedBy() >= 0 && !model.getUploadProgress();
    }

    private boolean isMine(MessageModel model) {
        // Compared as text: a createdBy of 42 matches a stored id of "42".
        return String.valueOf(model.getCreatedBy()).equals(currentUserId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_MESSAGE) {
            holder = new MessageViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
        } else {
            holder = new InfoViewHolder(inflater.inflate(R.layout.message_list_info_item, parent, false));
        }
        // Fonts are replaced once per holder; recycled holders keep them.
        if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) holder.itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageModel model = mMessageList.get(position);
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bind(model);
        } else {
            ((InfoViewHolder) holder).bind(model);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of failing.
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A reload replaces this adapter; its voice note must not play on.
        stopMediaplayer();
    }

    // region Delete selection

    private int countSelectedMessages() {
        // Counts only deletable rows, so info rows marked by setAllMessagesDeleted never turn
        // delete mode on.
        int count = 0;
        for (MessageModel model : mMessageList) {
            if (isDeletable(model) && model.isDeletedFromApp()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks (or unmarks) every row. All rows are marked so that the activity's "delete all"
     * count matches the list size; only the messages are sent for deletion.
     */
    public void setAllMessagesDeleted(boolean isDeleted) {
        for (MessageModel model : mMessageList) {
            model.setDeletedFromApp(isDeleted);
        }
        // Every row may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Clears every mark and leaves delete mode.
     */
    public void clearSelectedDeleteMessages() {
        setAllMessagesDeleted(false);
        if (messageView != null) {
            messageView.setDeleteButton(false);
        }
    }

    /**
     * Toggles the mark of one message; the delete mode follows whether any message is marked.
     */
    private void toggleSelection(MessageModel model) {
        // Taps on non-deletable rows are ignored and leave the delete mode unchanged.
        if (!isDeletable(model)) {
            return;
        }
        model.setDeletedFromApp(!model.isDeletedFromApp());
        // Looks the row up again because the holder's position may be stale; -1 means the model is
        // no longer in the list.
        int position = mMessageList.indexOf(model);
        if (position >= 0) {
            notifyItemChanged(position);
        }
        if (messageView != null) {
            // Turning the last mark off leaves delete mode on its own, with no separate flag to
            // reset.
            messageView.setDeleteButton(countSelectedMessages() > 0);
        }
    }

    private boolean isInDeleteMode() {
        // Scans the whole list on each call. Click handlers call it, so their behaviour always
        // follows the current marks.
        return countSelectedMessages() > 0;
    }

    /**
     * Removes the marked messages from the list and asks the screen to delete their ids on the
     * server ({"caseId", "messageIds"} is built by the presenter).
     */
    public void deleteMessages() {
        JSONArray messageIdsToDelete = new JSONArray();
        // An explicit iterator allows rows to be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<MessageModel> iterator = mMessageList.iterator();
        while (iterator.hasNext()) {
            MessageModel model = iterator.next();
            if (!model.isDeletedFromApp()) {
                continue;
            }
            if (isDeletable(model)) {
                // A deleted voice note stops playing before its row goes away. The stop also runs
                // while the model can still be found, so its row is redrawn.
                if (model == playingMessage) {
                    stopMediaplayer();
                }
                messageIdsToDelete.put(model.getId());
                iterator.remove();
            } else {
                // Info rows marked by "select all" are unmarked and kept, so the header and rating
                // rows survive a delete-all.
                model.setDeletedFromApp(false);
            }
        }
        // Removals can shift many positions, so the list is redrawn as a whole.
        notifyDataSetChanged();
        if (messageView != null) {
            messageView.setDeleteButton(false);
            // No request is sent when only non-message rows were marked. For example, after
            // "select all" on a thread holding only the header, nothing is sent.
            if (messageIdsToDelete.length() > 0) {
                messageView.callMessageDeleteAPI(messageIdsToDelete);
            }
        }
    }

    // endregion

    /**
     * Adds a placeholder row with a spinner for the attachment being sent. The next load of the
     * thread, after the send, replaces it with the real message.
     */
    public void showUploadFileUI() {
        MessageModel uploadModel = new MessageModel();
        uploadModel.setAttachmentUploadProgress(true);
        try {
            // If the id is not numeric, createdBy keeps the model's default; the upload flag still
            // shows the row as a message.
            uploadModel.setCreatedBy(Integer.parseInt(currentUserId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mMessageList.add(uploadModel);
        notifyItemInserted(mMessageList.size() - 1);
    }

    /**
     * Removes the last row, which is the rate prompt when the activity calls this.
     */
    public void removeLastItem() {
        if (mMessageList == null || mMessageList.isEmpty()) {
            return;
        }
        // The last row is removed without any check of its kind, so the caller must know what it
        // is.
        int lastPosition = mMessageList.size() - 1;
        mMessageList.remove(lastPosition);
        notifyItemRemoved(lastPosition);
    }

    // region Voice notes

    /**
     * Stops and releases the voice note player, if any, and redraws the row that was playing.
     */
    public void stopMediaplayer() {
        if (mediaPlayer != null) {
            // stop can throw IllegalStateException in some player states; catching it lets release
            // still run.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // playingMessage is cleared before the row is redrawn, so that its rebind draws the play
        // icon. This also makes repeated calls harmless.
        MessageModel stopped = playingMessage;
        playingMessage = null;
        if (stopped != null && mMessageList != null) {
            int position = mMessageList.indexOf(stopped);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * A tap on the playing voice note stops it; a tap on another one stops the current one and
     * streams the new one.
     */
    private void toggleVoiceNote(MessageModel model, String url) {
        // A second tap on the same model only stops it.
        if (model == playingMessage) {
            stopMediaplayer();
            return;
        }
        // The current note is released first, so no two players ever run at once.
        stopMediaplayer();
        if (url == null || url.isEmpty()) {
            showAttachmentError();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // prepareAsync loads the stream off the main thread; playback starts only once the
            // stream is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A finished note releases the player and resets its icon.
                    stopMediaplayer();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopMediaplayer();
                    showAttachmentError();
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called.
                    return true;
                }
            });
            // Set before preparing so that the redraw below shows the pause icon at once. If setup
            // throws, the catch clears it again through stopMediaplayer.
            playingMessage = model;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopMediaplayer();
            showAttachmentError();
            return;
        }
        // Redraws the tapped row so its icon switches to pause.
        int position = mMessageList.indexOf(model);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    // endregion

    private void showAttachmentError() {
        Toast.makeText(context, ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), Toast.LENGTH_SHORT).show();
    }

    /**
     * The attachment's file URL (its "azureUrl"), with the file name part URL-encoded; null when
     * the attachment has none.
     */
    private static String getAttachmentUrl(JSONObject attachment) {
        String url = attachment.optString("azureUrl", "");
        // The literal "null" is what optString gives for a JSON null, so it is treated as no URL.
        if (url.isEmpty() || url.equalsIgnoreCase("null")) {
            return null;
        }
        return AppUtils.getEncodedUrl(url);
    }

    private void openDocument(String url) {
        if (url == null) {
            showAttachmentError();
            return;
        }
        try {
            // Any failure, such as no app being able to view the URL, becomes the generic error
            // toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showAttachmentError();
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout bubble;
        private final TextView senderText;
        private final ImageView attachImage;
        private final LinearLayout attachFileLayout;
        private final ImageView attachIcon;
        private final TextView attachName;
        private final ProgressBar uploadProgress;
        private final TextView messageText;
        private final TextView ageText;
        /**
         * Set on each bind. The listeners are made once in the constructor and read this field, so
         * they always act on the row currently shown.
         */
        private MessageModel model;

        public MessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.messageBubble);
            senderText = itemView.findViewById(R.id.messageSenderTV);
            attachImage = itemView.findViewById(R.id.messageAttachImageIV);
            attachFileLayout = itemView.findViewById(R.id.messageAttachFileLayout);
            attachIcon = itemView.findViewById(R.id.messageAttachIconIV);
            attachName = itemView.findViewById(R.id.messageAttachNameTV);
            uploadProgress = itemView.findViewById(R.id.messageUploadProgress);
            messageText = itemView.findViewById(R.id.messageTextTV);
            ageText = itemView.findViewById(R.id.messageAgeTV);

            // A long press only starts or extends a selection. On an already marked row it still
            // consumes the press but does not unmark it.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (model == null || !isDeletable(model)) {
                        return false;
                    }
                    if (!model.isDeletedFromApp()) {
                        toggleSelection(model);
                    }
                    return true;
                }
            };
            View.OnClickListener rowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside delete mode a plain tap on the row does nothing.
                    if (model != null && isInDeleteMode()) {
                        toggleSelection(model);
                    }
                }
            };
            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(rowClickListener);
            // The bubble gets the same listeners because it would otherwise take touches inside it
            // away from the row.
            bubble.setOnLongClickListener(longClickListener);
            bubble.setOnClickListener(rowClickListener);
            // Only long presses are set here; each bind sets the tap handlers of the attachment
            // views, since they depend on the attachment's kind.
            attachImage.setOnLongClickListener(longClickListener);
            attachFileLayout.setOnLongClickListener(longClickListener);
        }

        void bind(final MessageModel model) {
            this.model = model;
            boolean mine = isMine(model);

            // The cast requires the bubble's parent in message_list_item to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
            params.gravity = mine ? Gravity.END : Gravity.START;
            bubble.setLayoutParams(params);
            bubble.setBackgroundColor(ContextCompat.getColor(context, mine ? R.color.blue : R.color.wfcBGGrey));
            int textColor = mine ? Color.WHITE : Color.BLACK;
            messageText.setTextColor(textColor);
            attachName.setTextColor(textColor);
            senderText.setTextColor(textColor);
            ageText.setTextColor(mine ? ContextCompat.getColor(context, R.color.wfcBGGrey) : ContextCompat.getColor(context, R.color.gray));

            // Only deletable rows show the mark, matching what countSelectedMessages counts.
            itemView.setBackgroundColor(model.isDeletedFromApp() && isDeletable(model) ? SELECTED_ROW_COLOR : Color.TRANSPARENT);

            // The company's messages carry its name; the user's own need none.
            if (!mine && model.getCompanyName() != null && !model.getCompanyName().isEmpty()) {
                senderText.setVisibility(View.VISIBLE);
                senderText.setText(model.getCompanyName());
            } else {
                senderText.setVisibility(View.GONE);
            }

            // Holders are recycled, so the attachment views and their tap handlers are reset
            // before each bind.
            attachImage.setVisibility(View.GONE);
            attachFileLayout.setVisibility(View.GONE);
            attachImage.setOnClickListener(null);
            attachFileLayout.setOnClickListener(null);

            // The placeholder shows only the spinner and a progress text; attachment, message text
            // and age are skipped.
            if (model.getUploadProgress()) {
                uploadProgress.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(ResourceUtility.getString("uploadProgressTxt", "Upload is in progress"));
                ageText.setVisibility(View.GONE);
                return;
            }
            uploadProgress.setVisibility(View.GONE);

            if (model.getAttachment() != null) {
                bindAttachment(model, model.getAttachment());
            }

            String text = model.getMessageText();
            if (text != null && !text.isEmpty()) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(text);
            } else {
                messageText.setVisibility(View.GONE);
            }

            if (model.getAge() != null && !model.getAge().isEmpty()) {
                ageText.setVisibility(View.VISIBLE);
                ageText.setText(model.getAge());
            } else {
                ageText.setVisibility(View.GONE);
            }
        }

        /**
         * Images show inline and open full screen; voice notes play and stop in place; any other
         * file opens in a viewer app. The kind comes from the attachment's MIME type.
         */
        private void bindAttachment(final MessageModel model, JSONObject attachment) {
            final String fileType = attachment.optString("fileType", "");
            final String url = getAttachmentUrl(attachment);

            if (fileType.startsWith("image/")) {
                attachImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.image_icon_case)
                        .error(R.drawable.image_icon_case)
                        .into(attachImage);
                attachImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In delete mode a tap on an attachment toggles the mark instead of
                        // opening it.
                        if (isInDeleteMode()) {
                            toggleSelection(model);
                        } else if (url != null) {
                            new PhotoFullPopupWindow(context, R.layout.image_item_messageview, v, url, null);
                        } else {
                            showAttachmentError();
                        }
                    }
                });
                return;
            }

            attachFileLayout.setVisibility(View.VISIBLE);
            if (fileType.startsWith("audio/")) {
                // The icon is chosen at bind time; toggleVoiceNote and stopMediaplayer redraw the
                // row so it switches.
                boolean playing = model == playingMessage;
                attachIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                // The tint follows the bubble's text colour: white on the user's own messages,
                // black on the others.
                attachIcon.setColorFilter(messageText.getCurrentTextColor());
                attachName.setText(ResourceUtility.getString("audioTxt", "Audio"));
                attachFileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInDeleteMode()) {
                            toggleSelection(model);
                        } else {
                            toggleVoiceNote(model, url);
                        }
                    }
                });
            } else {
                // Removes a tint left by an audio bind in this recycled holder.
                attachIcon.clearColorFilter();
                attachIcon.setImageResource(R.drawable.icon_documents_new1);
                String fileName = attachment.optString("fileName", "");
                // An empty or "null" file name falls back to a generic label.
                attachName.setText(fileName.isEmpty() || fileName.equalsIgnoreCase("null")
                        ? ResourceUtility.getString("documentTxt", "Document") : fileName);
                attachFileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInDeleteMode()) {
                            toggleSelection(model);
                        } else {
                            openDocument(url);
                        }
                    }
                });
            }
        }
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView infoText;
        private final ImageView infoIcon;
        private final Button rateButton;

        public InfoViewHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.messageInfoTV);
            infoIcon = itemView.findViewById(R.id.messageInfoIconIV);
            rateButton = itemView.findViewById(R.id.messageRateButton);
        }

        void bind(MessageModel model) {
            // Reset first because info holders are recycled between the three kinds.
            infoIcon.setVisibility(View.GONE);
            rateButton.setVisibility(View.GONE);
            rateButton.setOnClickListener(null);

            // Chooses the text from createdBy; any value that is not a known marker shows the case
            // header.
            switch (model.getCreatedBy()) {
                case CREATED_BY_RATE_PROMPT:
                    // A closed case whose survey was cancelled or answered "not satisfied": the
                    // button opens the survey again.
                    infoText.setText(ResourceUtility.getString("caseClosedTxt", "Were you satisfied with our response?"));
                    rateButton.setVisibility(View.VISIBLE);
                    rateButton.setText(ResourceUtility.getString("sendUsFeedbackTxt", "Send Us Feedback"));
                    rateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rateButtonActionListener != null) {
                                rateButtonActionListener.onRateButtonClicked();
                            }
                        }
                    });
                    break;
                case CREATED_BY_RATING_DONE:
                    infoText.setText(ResourceUtility.getString("feedbackSuccessMgs", "FeedBack Successfully Recorded!"));
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setImageResource(model.getCaseRating() ? R.drawable.positive_smiley_icon : R.drawable.negative_smiley_icon);
                    break;
                case CREATED_BY_HEADER:
                default:
                    infoText.setText(ResourceUtility.getString("caseIdTxt", "Case ID") + ": " + model.getCaseId()
                            + "\n" + ResourceUtility.getString("showMyDetailsTxt", "Show my details") + ": "
                            + (model.isSharingDetails() ? ResourceUtility.getString("Yes", "Yes") : ResourceUtility.getString("No", "No")));
                    break;
            }
        }
    }

    /**
     * Set through setButtonClickListener; when it is unset, the rate button does nothing.
     */
    public interface OnRateButtonActionListener {
        void onRateButtonClicked();
    }
}
