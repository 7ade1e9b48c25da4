/*
 * Shows a mixed home feed in a RecyclerView, where each item's getType string picks one of six row
 * layouts. getItemViewType turns the type name into a code from 1 to 6. onCreateViewHolder
 * inflates the layout and holder for that code, and onBindViewHolder casts the item at that
 * position to its model class and fills the holder's views. On a tap, each holder reads its item's
 * id, asks the HomeActivity passed in as context to open a deep link or event detail, and calls
 * updateNewsFeed on the shared HomeViewModel. Because the list item is cast by its type string,
 * each item's class has to agree with that string, and the click handlers cast the context to
 * HomeActivity.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.model.BroadcastModel;
import com.alvonia.wovo.model.CaseModel;
import com.alvonia.wovo.model.CaseStatus;
import com.alvonia.wovo.model.EventsModel;
import com.alvonia.wovo.model.INewsFeed;
import com.alvonia.wovo.model.NewsletterFeedModel;
import com.alvonia.wovo.model.PayslipsModel;
import com.alvonia.wovo.model.SurveyFeedModel;
import com.alvonia.wovo.presenter.BroadcastPresenter;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.viewmodel.HomeViewModel;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NewsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's own list object, not a copy, so getItemCount, binding and every click
     * lookup read whatever the list holds at that moment; adapter positions index straight into
     * it.
     */
    private final List<INewsFeed> mDataset;
    /**
     * Used to load drawables while binding and cast to HomeActivity in the click handlers to open
     * deep links and event details.
     */
    private final Context context;
    int type;
    /**
     * Every holder's click handler reports here, passing a feed type name and the tapped item's
     * numeric id.
     */
    private HomeViewModel homeViewModel;
    public NewsFeedAdapter(List<INewsFeed> myDataset, Context context, HomeViewModel homeViewModel) {
        mDataset = myDataset;
        this.context = context;
        this.homeViewModel = homeViewModel;

    }
    private MyClickListener myClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // The codes come from getItemViewType. Code 0, which it returns for an unrecognized type
        // name, matches no case, so holder stays null; the null check below then skips the font
        // swap.
        switch (viewType) {
            case 1:
                View caseFeedView = inflater.inflate(R.layout.news_feed_connect_row, parent, false);
                holder = new CaseViewHolder(caseFeedView);
                break;
            case 2:
                View newsLetterFeedView = inflater.inflate(R.layout.news_feed_newsletter_row, parent, false);
                holder = new NewsLetterViewHolder(newsLetterFeedView);
                break;
            case 3:
                View surveyFeedView = inflater.inflate(R.layout.news_feed_survey_row, parent, false);
                holder = new SurveyViewHolder(surveyFeedView);
                break;
            case 4:
                View broadCastfeedView = inflater.inflate(R.layout.news_feed_broadcast_row, parent, false);
                holder = new BroacCastViewHolder(broadCastfeedView);
                break;
            case 5:
                View payslipCastfeedView = inflater.inflate(R.layout.news_feed_payslip_row, parent, false);
                holder = new PayslipViewHolder(payslipCastfeedView);
                break;
            case 6:
                View eventFeedView = inflater.inflate(R.layout.news_feed_event_row, parent, false);
                holder = new CompanyEventViewHolder(eventFeedView);
                break;
        }
        // Reads the saved language from the "keepLogged" preferences, falling back to "en-US". A
        // code containing "my" swaps the fonts of the new row.
        String languageCode = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        if (holder != null && languageCode.contains("my")){
            // replaceFonts takes a ViewGroup, so the row's root view is cast to one.
            WovoApplication.fontChanger.replaceFonts((ViewGroup) holder.itemView);
        }
        return holder;
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * is the first character. For example "scan.final.pdf" gives "pdf", ".env" gives "" and
     * "file." gives "" because the substring starts at the end.
     */
    private static String getFileExtension(String url){
        String extension = "";
        if (url.lastIndexOf(".") != -1 && url.lastIndexOf(".")!= 0){
            extension = url.substring(url.lastIndexOf(".") + 1);
        }
        return  extension;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch calls getItemViewType again for the same position, so the holder cast
        // matches the class onCreateViewHolder built for that code.
        if (getItemViewType(position) == 1){
            CaseModel caseModel = (CaseModel) mDataset.get(position);
            CaseViewHolder caseHolder =  ((CaseViewHolder)holder);
            caseHolder.caseStatus.setText(caseModel.getCaseStatus());
            caseHolder.caseNumber.setText(caseModel.getCaseNumber());
            // Shown up front; the no-attachment branch and the JSON failure path hide it again.
            // Because holders are recycled, visibility is set on every bind rather than left from
            // an earlier row.
            caseHolder.fileImageCase.setVisibility(View.VISIBLE);
            caseHolder.date.setText(caseModel.getCaseAge());
            // The rating icon appears only when the survey is done; a true rating shows the
            // positive smiley, otherwise the negative one. Both branches set visibility so a
            // reused row never keeps an old icon.
            if(caseModel.getSurveyDone()){
                caseHolder.caseRatingIconIV.setVisibility(View.VISIBLE);
                if(caseModel.getCaseRating()){
                    caseHolder.caseRatingIconIV.setImageResource(R.drawable.positive_smiley_icon);
                }
                else{
                    caseHolder.caseRatingIconIV.setImageResource(R.drawable.negative_smiley_icon);
                }
            }
            else{
                caseHolder.caseRatingIconIV.setVisibility(View.GONE);
            }

            // Only a non-null, non-empty attachment array takes this path, and only element 0
            // decides the label and icon.
            if (caseModel.getCaseAttachment()!=null && caseModel.getCaseAttachment().length()!=0){
                try {
                    caseHolder.fileImageCase.setVisibility(View.VISIBLE);
                    // Three audio MIME types give the Audio label and icon, and three image types
                    // give the Image ones. Anything else, such as "application/pdf", falls to the
                    // Document label. For example "image/png" sets the text to the "imageTxt"
                    // string and the image icon.
                    switch (caseModel.getCaseAttachment().getJSONObject(0).getString("fileType")){
                        case "audio/mp4":
                            caseHolder.caseText.setText(ResourceUtility.getString("audioTxt", "Audio"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            break;
                        case "audio/wav":
                            caseHolder.caseText.setText(ResourceUtility.getString("audioTxt", "Audio"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            break;
                        case "audio/amr":
                            caseHolder.caseText.setText(ResourceUtility.getString("audioTxt", "Audio"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon_case));
                            break;
                        case "image/jpeg":
                            caseHolder.caseText.setText(ResourceUtility.getString("imageTxt", "Image"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        case "image/png":
                            caseHolder.caseText.setText(ResourceUtility.getString("imageTxt", "Image"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        case "image/jpg":
                            caseHolder.caseText.setText(ResourceUtility.getString("imageTxt", "Image"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.image_icon_case));
                            break;
                        default:
                            caseHolder.caseText.setText(ResourceUtility.getString("documentTxt", "Document"));
                            caseHolder.fileImageCase.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_documents_new1));
                    }
                } catch (JSONException e) {
                    // Reached when element 0 is not an object or has no "fileType". The row then
                    // drops the file icon and shows the latest message text instead.
                    e.printStackTrace();
                    caseHolder.fileImageCase.setVisibility(View.GONE);
                    caseHolder.caseText.setText(caseModel.getCaseLatestMessage());
                }
            }
            else{
                // With no attachment, the status is compared with the CLOSED enum name. A status
                // of "CLOSED" shows the resolved message, and any other status shows the latest
                // message.
                caseHolder.fileImageCase.setVisibility(View.GONE);
                if(caseModel.getCaseStatus().equals(CaseStatus.CLOSED.name())){
                    caseHolder.caseText.setText(ResourceUtility.getString("caseResolvedMessage", "The case has been resolved."));
                }
                else {
                    caseHolder.caseText.setText(caseModel.getCaseLatestMessage());
                }
            }
            caseHolder.caseType.setText(caseModel.getCaseType());
            // Only the value 1 hides the unread marker; any other value shows it.
            if (caseModel.getIsRead() == 1){
                caseHolder.isRead.setVisibility(View.GONE);
            }
            else {
                caseHolder.isRead.setVisibility(View.VISIBLE);
            }
            // Case type ids 1, 2 and 3 each set an icon and its tinted circle background. Any
            // other id sets neither, so the views keep whatever this recycled holder showed
            // before.
            switch (caseModel.getCaseTypeID()){
                case 1:
                    caseHolder.imageView2.setImageResource(R.drawable.img_suggest);
                    caseHolder.tint.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_suggest_image));
                    break;
                case 2:
                    caseHolder.imageView2.setImageResource(R.drawable.img_ask);
                    caseHolder.tint.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_ask_image));
                    break;
                case 3:
                    caseHolder.imageView2.setImageResource(R.drawable.img_report);
                    caseHolder.tint.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_report_image));
                    break;
            }
        }
        else if(getItemViewType(position) == 2){
            // Newsletter rows set the unread marker from getIsRead, a fixed localized header and
            // the post title.
            NewsletterFeedModel newsletterFeedModel = (NewsletterFeedModel)mDataset.get(position);
            if (newsletterFeedModel.getIsRead() == 1){
                ((NewsLetterViewHolder)holder).isRead.setVisibility(View.GONE);
            }
            else {
                ((NewsLetterViewHolder)holder).isRead.setVisibility(View.VISIBLE);
            }
            ((NewsLetterViewHolder)holder).postHeader.setText(ResourceUtility.getString("newsletterTxt", "Newsletter"));
            ((NewsLetterViewHolder)holder).newsletterTitle.setText(newsletterFeedModel.getPostTitle());
        }
        else if(getItemViewType(position) == 3){
            // Survey rows show a fixed localized header, the survey age as the date and the post
            // title as the body text.
            SurveyFeedModel surveyFeedModel = (SurveyFeedModel) mDataset.get(position);
            if (surveyFeedModel.getIsRead() == 1){
                ((SurveyViewHolder)holder).isRead.setVisibility(View.GONE);
            }
            else {
                ((SurveyViewHolder)holder).isRead.setVisibility(View.VISIBLE);
            }
            ((SurveyViewHolder)holder).surveyPostTitle.setText(ResourceUtility.getString("surveyTxt", "Survey"));
            ((SurveyViewHolder)holder).date.setText(surveyFeedModel.getSurveyAge());
            ((SurveyViewHolder)holder).surveyText.setText(surveyFeedModel.getSurveyPostTitle());
        }
        else if(getItemViewType(position) == 4){
            // Broadcast rows show a fixed header and the age, then choose the body text by whether
            // the content holds a video link.
            BroadcastModel broadcastModel = (BroadcastModel) mDataset.get(position);
            if (broadcastModel.getIsRead() == 1){
                ((BroacCastViewHolder)holder).isRead.setVisibility(View.GONE);
            }
            else {
                ((BroacCastViewHolder)holder).isRead.setVisibility(View.VISIBLE);
            }
            ((BroacCastViewHolder)holder).broadcastPostTitle.setText(ResourceUtility.getString("broadcast", "Broadcast"));
            ((BroacCastViewHolder)holder).date.setText(broadcastModel.getAge());
            try {
                // When the returned map has a "vId" entry, the video icon is shown and the "url"
                // entry's text is cut out of the content. Otherwise the icon is hidden and the
                // full content is shown. Any exception along the way falls back to the full
                // content.
                Map<String, String> extractYT = BroadcastPresenter.extractYTId(broadcastModel.getPostContent());
                if(extractYT.get("vId")!=null) {
                    ((BroacCastViewHolder)holder).videoIcon.setVisibility(View.VISIBLE);
                    ((BroacCastViewHolder)holder).broadcastText.setText( broadcastModel.getPostContent().replace(extractYT.get("url"), ""));
                }
                else{
                    ((BroacCastViewHolder)holder).videoIcon.setVisibility(View.GONE);
                    ((BroacCastViewHolder)holder).broadcastText.setText(broadcastModel.getPostContent());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((BroacCastViewHolder)holder).broadcastText.setText(broadcastModel.getPostContent());
            }
        }
        else if(getItemViewType(position) == 5){
            // Payslip rows show a localized header, the payslip title and a localized "View
            // Payslips" label.
            PayslipsModel payslipsModel = (PayslipsModel) mDataset.get(position);
            if (payslipsModel.getIsRead() == 1){
                ((PayslipViewHolder)holder).isRead.setVisibility(View.GONE);
            }
            else {
                ((PayslipViewHolder)holder).isRead.setVisibility(View.VISIBLE);
            }
            ((PayslipViewHolder)holder).payslipPostHeader.setText(ResourceUtility.getString("payslipsTxt", "Payslips"));
            ((PayslipViewHolder)holder).payslipTitle.setText(payslipsModel.getPayslipTitle());
            ((PayslipViewHolder)holder).viewPayslipTV.setText(ResourceUtility.getString("viewPayslip", "View Payslips"));
        }
        else if(getItemViewType(position) == 6){
            // Event rows show title, location and date-time as given, plus a localized RSVP label.
            EventsModel eventsModel = (EventsModel) mDataset.get(position);
            if (eventsModel.getIsRead() == 1){
                ((CompanyEventViewHolder)holder).isRead.setVisibility(View.GONE);
            }
            else {
                ((CompanyEventViewHolder)holder).isRead.setVisibility(View.VISIBLE);
            }
            ((CompanyEventViewHolder)holder).eventTitle.setText(eventsModel.getEventTitle());
            ((CompanyEventViewHolder)holder).eventLocation.setText(eventsModel.getEventLocation());
            ((CompanyEventViewHolder)holder).eventDateTime.setText(eventsModel.getEventDateTime());
            ((CompanyEventViewHolder)holder).rsvpTV.setText(ResourceUtility.getString("rsvp", "RSVP"));
        }
    }
    @Override
    public int getItemCount() {
        // Sized by the shared list itself, so the count follows changes made to that list.
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type names match without regard to case, so "case" or "CASE" gives 1 and "Payslip" gives
        // 5. Any name not in the six gives 0, which onCreateViewHolder has no layout for.
        if(mDataset.get(position).getType().equalsIgnoreCase("Case")){
            return 1;
        }
        else if(mDataset.get(position).getType().equalsIgnoreCase("Newsletter")){
            return 2;
        }
        else if(mDataset.get(position).getType().equalsIgnoreCase("Survey")){
            return 3;
        }
        else if(mDataset.get(position).getType().equalsIgnoreCase("Broadcast")){
            return 4;
        }
        else if(mDataset.get(position).getType().equalsIgnoreCase("PaySlip")){
            return 5;
        }
        else if(mDataset.get(position).getType().equalsIgnoreCase("CompanyEvent")){
            return 6;
        }
        return 0;
    }

    /**
     * Stores the callback in myClickListener, replacing any earlier one.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }
    /**
     * Callback shape taking the tapped adapter position and the clicked view.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Holds a payslip row's views. A tap opens the payslip by its document id.
     */
    public class PayslipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView payslipPostHeader;
        private TextView payslipTitle;
        private TextView viewPayslipTV;
        private ImageView imageView2;
        private ImageView isRead;
        public PayslipViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);
            payslipPostHeader = itemView.findViewById(R.id.payslipPostHeaderTV);
            payslipTitle = itemView.findViewById(R.id.payslip_titleTV);
            isRead = itemView.findViewById(R.id.isReadImg);
            viewPayslipTV = itemView.findViewById(R.id.viewPayslipTV);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ((HomeActivity)context).launchDeepLink("PaySlip", Integer.parseInt(((PayslipsModel) mDataset.get(position)).getPayslipDocumentId()));
            homeViewModel.updateNewsFeed("PaySlip", Integer.parseInt(((PayslipsModel) mDataset.get(position)).getPayslipDocumentId()));
        }
    }

    /**
     * Holds an event row's views. A tap marks the event in the feed and opens its detail screen
     * for the event's date.
     */
    public class CompanyEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView eventTitle;
        private TextView eventLocation;
        private TextView eventDateTime;
        private TextView rsvpTV;
        private ImageView imageView2;
        private ImageView isRead;
        public CompanyEventViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            eventTitle = itemView.findViewById(R.id.eventTitleTV);
            eventLocation = itemView.findViewById(R.id.eventLocationTV);
            eventDateTime = itemView.findViewById(R.id.eventDateTimeTV);
            isRead = itemView.findViewById(R.id.isReadImg);
            rsvpTV = itemView.findViewById(R.id.rsvpTV);
        }

        @Override
        public void onClick(View v) {
            try {
                // The whole handler sits in one try block, so any failure is logged and the tap is
                // dropped. That includes a NO_POSITION index, which is not checked here, a
                // non-numeric event id and a malformed date. The feed update runs before the date
                // is parsed, so it still happens when parsing fails.
                homeViewModel.updateNewsFeed("CompanyEvent", Integer.parseInt(((EventsModel) mDataset.get(getAdapterPosition())).getEventID()));
                String date = ((EventsModel) mDataset.get(getAdapterPosition())).getEventDateTime();
                // Keeps only the part before the first space, dropping any time text that follows
                // the date.
                if(date.contains(" ")) {
                    date = date.substring(0, date.indexOf(" "));
                }
                String[] dateArray = date.split("/");
                // The date is read as month/day/year: field 0 is the month, field 1 the day and
                // field 2 the year. Fewer than three slash-separated fields throws and ends up in
                // the catch.
                int day = Integer.parseInt(dateArray[1]);
                int month =Integer.parseInt(dateArray[0]);
                int year = Integer.parseInt(dateArray[2]);
                ((HomeActivity)context).launchEventDetailFragment(day, month, year, Integer.parseInt(((EventsModel) mDataset.get(getAdapterPosition())).getEventID()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Holds a case row's views. A tap opens the case by the number shown in the row.
     */
    public class CaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView caseNumber;
        private TextView caseType;
        private TextView caseStatus;
        private TextView caseText;
        private TextView date;
        private ImageView imageView2;
        private ImageView tint;
        private ImageView isRead;
        private ImageView fileImageCase;
        private ImageView caseRatingIconIV;

        public CaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            caseNumber = (TextView) itemView.findViewById(R.id.caseNumberTV);
            caseType = (TextView) itemView.findViewById(R.id.caseTypeTV);
            caseStatus = (TextView) itemView.findViewById(R.id.caseStatusTV);
            caseText = (TextView) itemView.findViewById(R.id.case_subHeadingTV);
            date = (TextView) itemView.findViewById(R.id.caseAgeTV);
            tint = (ImageView) itemView.findViewById(R.id.colorbackgroundTint);
            isRead = (ImageView) itemView.findViewById(R.id.isReadImg);
            fileImageCase = itemView.findViewById(R.id.fileImageCase);
            caseRatingIconIV = itemView.findViewById(R.id.caseRatingIconIV);
            // Starts hidden; onBindViewHolder shows it only for cases with a finished survey.
            caseRatingIconIV.setVisibility(View.GONE);
            // Selecting these TextViews lets them marquee-scroll when their layout uses marquee
            // ellipsizing.
            caseType.setSelected(true);
            caseStatus.setSelected(true);

        }

        /**
         * Reads the case number from the displayed text rather than from the list, so it needs no
         * adapter position. That text has to parse as an integer, and it is used for both the deep
         * link and the feed update.
         */
        @Override
        public void onClick(View v) {
            ((HomeActivity)context).launchDeepLink("Case", Integer.parseInt(caseNumber.getText().toString()));
            homeViewModel.updateNewsFeed("Case", Integer.parseInt(caseNumber.getText().toString()));
        }
    }

    /**
     * Holds a newsletter row's views. A tap opens the newsletter post by its company post id.
     */
    public class NewsLetterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgArrow;
        private TextView postHeader;
        private TextView newsletterTitle;
        private TextView readNowTV;
        private TextView date;
        private ImageView imageView2;
        private ImageView isRead;

        public NewsLetterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            postHeader = (TextView) itemView.findViewById(R.id.newsletterPostTitleTV);
            newsletterTitle = (TextView) itemView.findViewById(R.id.newsletter_subHeadingTV);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            isRead = (ImageView) itemView.findViewById(R.id.isReadImg);
            readNowTV = itemView.findViewById(R.id.readNowTV);
            imgArrow = itemView.findViewById(R.id.imagePayslipArrow);

            // In right-to-left layouts the arrow is turned 180 degrees so it points the reading
            // way.
            if (AppUtils.isRTL()){
                imgArrow.setRotation(180f);
            }

            // The "Read Now" label is the same for every row, so it is set once when the holder is
            // created rather than on each bind.
            readNowTV.setText(ResourceUtility.getString("readNowTxt", "Read Now"));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Unlike the other holders, this one updates the feed before launching the deep link.
            // It passes getCompanyPostID's value as is, without parsing.
            homeViewModel.updateNewsFeed("NewsLetter", ((NewsletterFeedModel)mDataset.get(position)).getCompanyPostID());
            ((HomeActivity)context).launchDeepLink("NewsLetter", ((NewsletterFeedModel)mDataset.get(position)).getCompanyPostID());
        }
    }

    /**
     * Holds a survey row's views. A tap opens the survey by its company post id, which is parsed
     * to an int for both calls.
     */
    public class SurveyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView surveyPostTitle;
        private TextView surveyText;
        private TextView date;
        private ImageView imageView2;
        private ImageView isRead;

        public SurveyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            surveyPostTitle = (TextView) itemView.findViewById(R.id.surveyPostTitleTV);
            surveyText = (TextView) itemView.findViewById(R.id.survey_subHeadingTV);
            date = (TextView) itemView.findViewById(R.id.surveyPostDateTV);
            isRead = (ImageView) itemView.findViewById(R.id.isReadImg);
        }

        /**
         * getAdapterPosition() can be NO_POSITION while the list is changing. A click in that
         * window is ignored.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ((HomeActivity)context).launchDeepLink("Survey", Integer.parseInt(((SurveyFeedModel)mDataset.get(position)).getCompanyPostID()));
            homeViewModel.updateNewsFeed("Survey", Integer.parseInt(((SurveyFeedModel)mDataset.get(position)).getCompanyPostID()));
        }
    }

    /**
     * Holds a broadcast row's views, including the video icon that onBindViewHolder toggles.
     */
    public class BroacCastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView broadcastPostTitle;
        private TextView broadcastText;
        private TextView date;
        private ImageView imageView2;
        private ImageView videoIcon;
        private ImageView isRead;

        public BroacCastViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            broadcastPostTitle = (TextView) itemView.findViewById(R.id.broadcastPostTitleTV);
            broadcastText = (TextView) itemView.findViewById(R.id.broadcast_subHeadingTV);
            date = (TextView) itemView.findViewById(R.id.broadcastPostDateTV);
            isRead = (ImageView) itemView.findViewById(R.id.isReadImg);
            videoIcon = (ImageView) itemView.findViewById(R.id.videoIconImage);
        }

        @Override
        public void onClick(View v) {
            // Ignores a tap while the row has no adapter position, before any list lookup.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ((HomeActivity)context).launchDeepLink("BroadCast", Integer.parseInt(((BroadcastModel)mDataset.get(position)).getCompanyPostId()));
            // The same parsed company post id goes to the feed update after the deep link, so both
            // calls name the same broadcast.
            homeViewModel.updateNewsFeed("BroadCast", Integer.parseInt(((BroadcastModel)mDataset.get(position)).getCompanyPostId()));
        }
    }
}
