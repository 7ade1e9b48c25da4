/*
 * Lists support cases in a RecyclerView, lets the user mark them for deletion, and sends taps on
 * to a message screen. Each ConnectMainViewModel in mDataset becomes one row. The row shows the
 * first entry of the model's caseMessages array as the latest message, with its type image,
 * attachment label and icon, status, read weight and survey smiley. A long press sets the model's
 * toDelete flag and enables the delete button on connectView, which is cast to ConnectActivity.
 * deleteCases then removes every flagged model, passes their IDs to that activity and refreshes
 * the list. Tap and long-press events also go to a listener held in a static field, so
 * setOnItemClickListener has to run before the first touch.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.ConnectActivity;
import com.alvonia.wovo.model.CaseStatus;
import com.alvonia.wovo.model.ConnectMainViewModel;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IConnectRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter that shows the cases in a recycler view.
 * Use the <code>MyClickListener</code> callback interface to get click events for each case.
 *
 * @see MyClickListener
 * @see ConnectMainViewModel
 */


public class CaseViewAdapter extends CaseSelectableAdapter<CaseViewAdapter.ViewHolder> implements IConnectRecyclerView {

    /**
     * Static, so one listener is shared by all adapter instances and the latest
     * setOnItemClickListener call wins. onClick and onLongClick call it directly.
     */
    private static MyClickListener myClickListener;



    /**
     * Kept by reference. deleteCases removes items from this same list, so the caller's list
     * shrinks too.
     */
    public ArrayList<ConnectMainViewModel> mDataset;
     Context context;
    /**
     * Receives launchMessageView on taps. It is also cast to ConnectActivity for the delete button
     * and the delete call, so those paths need a ConnectActivity here.
     */
    private IConnectRecyclerView connectView;
    private Resources mResources;

    public CaseViewAdapter(ArrayList<ConnectMainViewModel> myDataset, Context context, IConnectRecyclerView iLoadRecyclerDataView) {
        mDataset = myDataset;
        this.context = context;
        this.connectView = iLoadRecyclerDataView;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.case_recyclerview_item, parent, false);

        ViewHolder holder = new ViewHolder(v);

        // Same font swap as the calendar list: it applies only when the stored language contains
        // "my", and it is applied to the new row.
        if(WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every visual property below is set on both branches where possible, because holders are
        // recycled. The exceptions are the description, attach icon and type image.
        // For a case with no messages, these keep the previous row's state.
        ConnectMainViewModel model = mDataset.get(position);
        // The overlay and tick follow the model's toDelete flag, not the holder, so a selection
        // survives scrolling and recycling.
        if(model.isToDelete()){
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.deleteTick.setVisibility(View.VISIBLE);
        }else{
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.deleteTick.setVisibility(View.GONE);
        }

        ConnectMainViewModel.caseMessages[] caseMsgsArray = model.getCaseMessages();
        // caseIDNumber shows the case ID followed by ": ". caseIDName shows the first message's
        // type name, or the no-messages text when the array is empty.
        holder.caseIDNumber.setText(model.getCaseIDType()+": ");
        holder.caseIDName.setText(caseMsgsArray.length == 0 ? ResourceUtility.getString("noMessagesFoundTxt", "No Messages Found") : caseMsgsArray[0].messageTypeName);

        // userName becomes the first message's companyName only when that message was created by
        // someone other than the current user. When logged in, the user's ID comes from the stored
        // userID; otherwise it comes from Config.USER_ID. An empty message array skips the check.
        // A non-numeric ID makes parseInt throw, the catch swallows it, and userName stays empty.
        String userName = "";
        try {

            if (caseMsgsArray.length == 0) {
            } else if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getBoolean("logged", false)) {
                if (caseMsgsArray[0].createdBy != Integer.parseInt(WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("userID", "0"))) {
                    userName = caseMsgsArray[0].companyName;

                }
            } else {
                if (caseMsgsArray[0].createdBy != Integer.parseInt(Config.USER_ID)) {
                    userName = caseMsgsArray[0].companyName;

                }
            }
        }catch(Exception ee){}
        // Applied only when AppUtils.isRTL() returns true: right-to-left text direction with start
        // gravity.
        if(AppUtils.isRTL()){
            holder.caseDescriptionText.setTextDirection(View.TEXT_DIRECTION_RTL);
            holder.caseDescriptionText.setGravity(Gravity.START);
            holder.caseDescriptionText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

        // With an attachment, the description becomes a generic label chosen by the first
        // attachment's fileType. For example, "image/png" gives the image label and icon, while an
        // unlisted type such as "application/pdf" falls to the document label and icon. If that
        // attachment has no fileType, getString throws JSONException, and the row falls back to
        // the message text with the icon hidden.
        if (caseMsgsArray.length != 0) {
            if(caseMsgsArray[0].getAttachArray()!= null && caseMsgsArray[0].getAttachArray().length() != 0 ) {
                String description = caseMsgsArray[0].messageText;
                try {
                    holder.case_attach_icon.setVisibility(View.VISIBLE);
                    String fileType = caseMsgsArray[0].attachArray.getJSONObject(0).getString("fileType");
                    switch (fileType) {
                        case "audio/amr":
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            description = ResourceUtility.getString("audioTxt", "Audio");
                            break;
                        case "audio/wav":
                            description = ResourceUtility.getString("audioTxt", "Audio");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            break;
                        case "image/jpeg":
                            description = ResourceUtility.getString("imageTxt", "Image");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        case "image/png":
                            description = ResourceUtility.getString("imageTxt", "Image");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        case "image/jpg":
                            description = ResourceUtility.getString("imageTxt", "Image");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        case "audio/mp4":
                            description = ResourceUtility.getString("audioTxt", "Audio");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            break;
                        default:
                            description  = ResourceUtility.getString("documentTxt", "Document");
                            holder.case_attach_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_documents_new1));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    description = caseMsgsArray[0].messageText;
                    holder.case_attach_icon.setVisibility(View.GONE);
                }
                holder.caseDescriptionText.setText(description);
            }else {
                String description = caseMsgsArray[0].messageText;
                holder.case_attach_icon.setVisibility(View.GONE);
                holder.caseDescriptionText.setText(description);
            }
        }

        // This runs after the message text is set, so a closed case shows the resolved text over
        // any message or attachment label.
        if (model.getCaseStatusId() == CaseStatus.CLOSED.value) {
            holder.caseDescriptionText.setText(ResourceUtility.getString("caseResolvedMessage", "The case has been resolved."));
        }

        // A read state of 4 shows the description in normal weight; any other value shows it bold.
        if (model.getIsRead() == 4) {
            holder.caseDescriptionText.setTypeface(Typeface.DEFAULT);
        } else {
            holder.caseDescriptionText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The age text is blank when there are no messages.
        holder.caseLastUpdated.setText(caseMsgsArray.length == 0 ? "" : caseMsgsArray[0].age);
        holder.caseStatus.setText(ResourceUtility.getString("status", "Status") + ": " + model.getCaseStatusText() + " ");

        // Message type IDs 1, 2 and 3 each choose their own image and tinted circle; any other ID
        // gets the same pair as 3.
        if(caseMsgsArray.length != 0) {
            switch (caseMsgsArray[0].messageTypeId) {
                case 1:
                    Picasso.with(context).load(R.drawable.img_suggest).into(holder.imgCaseType);
                    holder.colorbackgroundTint.setBackground(context.getResources().getDrawable(R.drawable.circle_suggest_image));
                    break;
                case 2:
                    Picasso.with(context).load(R.drawable.img_ask).into(holder.imgCaseType);
                    holder.colorbackgroundTint.setBackground(context.getResources().getDrawable(R.drawable.circle_ask_image));
                    break;
                case 3:
                    Picasso.with(context).load(R.drawable.img_report).into(holder.imgCaseType);
                    holder.colorbackgroundTint.setBackground(context.getResources().getDrawable(R.drawable.circle_report_image));
                    break;
                default:
                    Picasso.with(context).load(R.drawable.img_report).into(holder.imgCaseType);
                    holder.colorbackgroundTint.setBackground(context.getResources().getDrawable(R.drawable.circle_report_image));
                    break;
            }
        }

        // The rating icon is shown only for surveyed cases and hidden for all others.
        if(model.isSurveyDone()){
            holder.caseRatingIcon.setVisibility(View.VISIBLE);
            holder.caseRatingIcon.setImageResource(model.getCaseRating() ? R.drawable.positive_smiley_icon : R.drawable.negative_smiley_icon);
        } else {
            holder.caseRatingIcon.setVisibility(View.GONE);
        }

        }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    @Override
    public void refreshListBack() {
        // Clears every toDelete flag and redraws all rows, so onBindViewHolder hides each overlay
        // and tick.
        if (mDataset != null) {
            for (int i = 0; i < mDataset.size(); i++) {
                mDataset.get(i).setToDelete(false);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onSetProgressBarVisibility(int progressBarVisibility) {

    }

    @Override
    public void onLoad(ArrayList<ConnectMainViewModel> connectMainViewModelArrayList) {

    }

    @Override
    public void onEmptyData(boolean emptyDataVisibility) {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void showCaseClosedSurvey() {

    }

    @Override
    public void onSurveySubmitted(int caseID, int isPositive) {

    }

    @Override
    public void launchNewMessageActivity() {

    }

    @Override
    public void launchMessageView(int caseID, String caseTypeStr, boolean isCaseClosed, boolean isSurveyCompleted, boolean caseRating) {

    }

    /**
     * The iterator's remove drops items while walking the list; calling list.remove inside a
     * for-each loop would throw ConcurrentModificationException. The IDs of the removed models are
     * collected in list order and passed to callCaseDeleteAPI before the full refresh. Any
     * exception is printed and not rethrown.
     */
    public void deleteCases() {
        try {
            JSONArray caseIDsToDelete = new JSONArray();
            Iterator<ConnectMainViewModel> connectMainViewModelIterator = mDataset.iterator();
            while (connectMainViewModelIterator.hasNext()) {
                ConnectMainViewModel model = connectMainViewModelIterator.next();
                if (model.isToDelete()) {
                    int caseID = model.getCaseIDType();
                    caseIDsToDelete.put(caseID);
                    connectMainViewModelIterator.remove();
                }
            }
            ((ConnectActivity) connectView).callCaseDeleteAPI(caseIDsToDelete);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServerError(String errorMessage) {

    }

    @Override
    public void onConnectionFailedError(String errorMessage) {

    }


    /**
     * Sets every model's toDelete flag to addTODelete and redraws all rows, so every overlay and
     * tick shows or hides together.
     */
    public void selectAllCasesForDelete(boolean addTODelete) {
        try {
            if (addTODelete) {
                JSONArray caseIDsToDelete = new JSONArray();
                for (ConnectMainViewModel model : mDataset) {
                    model.setToDelete(true);
                    int caseID = model.getCaseIDType();
                    caseIDsToDelete.put(caseID);
                }
                this.notifyDataSetChanged();
            } else {
                JSONArray caseIDsToNotDelete = new JSONArray();
                for (ConnectMainViewModel model : mDataset) {
                    model.setToDelete(false);
                    int caseID = model.getCaseIDType();
                    caseIDsToNotDelete.put(caseID);
                }
                this.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * View Holder class for View Adapter.
     * Handles the click and long-click events of a case item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        View selectedOverlay;
        private ImageView deleteTick;
        public TextView caseID;
        public TextView caseIDNumber;
        public TextView caseIDName;
        public TextView caseStatus;
        public TextView caseDescription;
        public TextView caseLastUpdated;
        public ImageView fav_star;
        public ImageView imgCaseType;
        public TextView caseDescriptionText;
        public ImageView case_attach_icon;
        public ImageView colorbackgroundTint;
        private ImageView caseRatingIcon;

        private boolean isSelectedForDelete;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.caseStatus = (TextView) v.findViewById(R.id.case_status);
            this.caseIDNumber = (TextView) v.findViewById(R.id.case_id_number_textview);
            this.caseIDName = (TextView) v.findViewById(R.id.case_id_type_textview);
            this.imgCaseType = (ImageView) v.findViewById(R.id.imageViewCaseType);
            this.caseDescriptionText = (TextView) v.findViewById(R.id.case_latestMessage_text);
            this.caseLastUpdated = (TextView) v.findViewById(R.id.case_time_textview);
            this.colorbackgroundTint = (ImageView) v.findViewById(R.id.colorbackgroundTint);
            // The attach icon and tick start hidden; onBindViewHolder shows them when the model
            // needs them.
            case_attach_icon = (ImageView) v.findViewById(R.id.fileImageCase);
            case_attach_icon.setVisibility(View.GONE);
            this.selectedOverlay = v.findViewById(R.id.selected_overlay);
            this.deleteTick = v.findViewById(R.id.deleteTick);
            this.deleteTick.setVisibility(View.GONE);
            this.caseRatingIcon = v.findViewById(R.id.caseRatingIconIV);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a change is pending. Such a tap
            // is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the adapter position first, then the message view opens for that
            // same position.
            myClickListener.onItemClick(position, v);
            openMessageViewOfCase(position);
        }

        /**
         * Reads the case's values from the model at the adapter position. The case type passed on
         * is the first message's type name when there is one, otherwise the model's own case type.
         * isSurveyDone's result is unboxed when it is passed as a boolean.
         */
        private void openMessageViewOfCase(int adapterPosition) {
            int caseID = mDataset.get(adapterPosition).getCaseIDType();
            String caseType = mDataset.get(adapterPosition).getCaseType();
            String caseCreatedDate = mDataset.get(adapterPosition).getCreated();
            boolean isCaseClosed = mDataset.get(adapterPosition).getCaseStatusId() == CaseStatus.CLOSED.value;
            Boolean isSurveyCompleted = mDataset.get(adapterPosition).isSurveyDone();
            boolean caseRating = mDataset.get(adapterPosition).getCaseRating();
            ConnectMainViewModel.caseMessages[] messages = mDataset.get(adapterPosition).getCaseMessages();
            if (messages.length != 0){
                caseType = messages[0].messageTypeName;
            }

            connectView.launchMessageView(caseID, caseType, isCaseClosed, isSurveyCompleted, caseRating);
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener and the selection both use getAdapterPosition. A long press while a
            // change is pending (NO_POSITION) is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return true;
            }
            // The model is flagged and the delete button enabled. The overlay and tick are shown
            // directly on this holder, so the change appears at once without a rebind. Returning
            // true consumes the long press, so no click follows it.
            myClickListener.onItemLongClick(position, v);
            addLongClickSelectionForDelete(position, this);
            selectedOverlay.setVisibility(View.VISIBLE);
            deleteTick.setVisibility(View.VISIBLE);
            setIsSelectedForDelete(true);
            return true;
        }

        public void setIsSelectedForDelete(boolean b) {
            isSelectedForDelete = b;
        }
    }

    /**
     * Flags the model at the given position and enables the delete button through the cast to
     * ConnectActivity.
     */
    private void addLongClickSelectionForDelete(int adapterPosition, ViewHolder viewHolder) {
        Log.d("----adapterpos ", adapterPosition+"");
        mDataset.get(adapterPosition).setToDelete(true);
        ((ConnectActivity) connectView).setDeleteButton(true);
    }

    /**
     * Toggles the favourite flag of a case and refreshes its item.
     *
     * @param itemPosition position of the case in the data set
     */
    public void changeFavStarImage(int itemPosition) {
        if (mDataset.get(itemPosition).isFavourite) {
            mDataset.get(itemPosition).setFavourite(false);
        } else {
            mDataset.get(itemPosition).setFavourite(true);
        }
        // Redraws only this row, not the whole list.
        notifyItemChanged(itemPosition);
    }

    public void addLongClickDelete(int id, View view) {

    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
        public void onItemLongClick(int position, View v);
    }

    /**
     * Replaces the static listener for every instance of this adapter.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        CaseViewAdapter.myClickListener = myClickListener;
    }

}
