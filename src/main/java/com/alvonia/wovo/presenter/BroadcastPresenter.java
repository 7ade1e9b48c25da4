/*
 * Drives the broadcast list and the single-newsletter screen. Whichever view was passed to the
 * constructor receives progress, results and errors, and the other view stays null.
 * getLatestBroadcast starts the model call. onBroadcastSuccess keeps the list, removes the last
 * link from each post that points to a YouTube video, marks that post as a video and then shows
 * the list. searchNews filters a list in memory instead of calling the model, and after a network
 * failure a retry reloads broadcasts only when the presenter was built for the broadcast view.
 */
package com.alvonia.wovo.presenter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.wovo.activities.BroadcastFragment;
import com.alvonia.wovo.model.BroadcastModel;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IBroadcastView;
import com.alvonia.wovo.view.INewsLetterInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @class : BroadcastPresenter <br/>
 * Contains the business logic for the Broadcast fragments
 */
public class BroadcastPresenter implements IBroadcastPresenter {

    /**
     * All instances share this map. Only the newsletter constructor fills it, keyed by file
     * extension with its leading dot, and building it again just overwrites the same entries.
     */
    public static final HashMap<String, String> MIMETYPES_MAP = new HashMap<>();
    /**
     * Set by the constructor that was used and read by onNetworkFailedRetry to decide whether a
     * retry reloads broadcasts.
     */
    private BROADCAST_CALL_TYPE newsletter_call_type;

    IBroadcastView iBroadcastView;
    INewsLetterInfoView newsLetterInfoView;
    BroadcastModel broadcastModel;
    int pageStartIndex;
    int pageEndIndex;

    private int companyPostID;
    private BROADCAST_CALL_TYPE callType;
    private ArrayList<CompanyPostModel> data;
    private String searchTag;
    private ArrayList<CompanyPostModel> dataListMain;


    public BroadcastPresenter(IBroadcastView iBroadcastView) {
        this.iBroadcastView= iBroadcastView;
        this.broadcastModel= new BroadcastModel(this);
        this.newsletter_call_type = BROADCAST_CALL_TYPE.CALL_TYPE_BROADCAST;
        pageStartIndex = -9;
        pageEndIndex=0;
    }
    public BroadcastPresenter(INewsLetterInfoView newsLetterInfoView) {
        this.newsLetterInfoView= newsLetterInfoView;
        this.broadcastModel= new BroadcastModel(this);
        this.newsletter_call_type = BROADCAST_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_SINGLE;
        //Common format
        MIMETYPES_MAP.put(".pdf", "application/pdf");
        MIMETYPES_MAP.put(".zip", "application/zip");
        MIMETYPES_MAP.put(".txt", "text/plain");
        //Excel
        MIMETYPES_MAP.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".xls", "application/vnd.ms-excel");
        //Word
        MIMETYPES_MAP.put(".doc", "application/msword");
        MIMETYPES_MAP.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        //Powerpoint
        MIMETYPES_MAP.put(".ppt", "application/vnd.ms-powerpoint");
        MIMETYPES_MAP.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

    }


    @Override
    public void getLatestBroadcast() {
        setProgressBarVisibility(View.VISIBLE);
        broadcastModel.callBroadcastAPI();
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // The broadcast view wins when both views are set; when neither is set, nothing happens.
        if(iBroadcastView != null){
            iBroadcastView.onSetProgressBarVisibility(visibility);
        }else if(newsLetterInfoView != null){
            newsLetterInfoView.onSetProgressBarVisibility(visibility);
        }
    }

    @Override
    public void onBroadcastSuccess(ArrayList<CompanyPostModel> arrayListBroadcast) {
        if(arrayListBroadcast != null){
            ArrayList<CompanyPostModel> dataatIndex = new ArrayList<CompanyPostModel>();

            // Kept as the list that processForVideo later shows. Posts are edited in place, so
            // this reference sees the changes.
            dataListMain = arrayListBroadcast;
            processForVideo(arrayListBroadcast);
        }else if(arrayListBroadcast == null){
            // A null result still clears the screen by showing an empty list.
            iBroadcastView.showBroadcastItems(new ArrayList<CompanyPostModel>());
        }

        // This calls the broadcast view directly rather than through setProgressBarVisibility, so
        // this path needs iBroadcastView to be set.
        iBroadcastView.onSetProgressBarVisibility(View.INVISIBLE);
    }

    private void processForVideo(ArrayList<CompanyPostModel> arrayListBroadcast){
        // A failure on any post stops the loop and is only printed. Posts after it stay unchanged
        // and the list is not shown.
        try{
            for(int h=0; h< arrayListBroadcast.size();h++){
                Map<String, String> map = extractYTId(arrayListBroadcast.get(h).getPostContent());
                // This is null both when no link was found (the map is empty) and when the last
                // link is not a YouTube video.
                String vId = map.get("vId");
                if(vId != null){
                    arrayListBroadcast.get(h).setVideo(true);
                    arrayListBroadcast.get(h).setVideoId(vId);
                    String newString = arrayListBroadcast.get(h).getPostContent().replace(map.get("url"),"");

                    arrayListBroadcast.get(h).setPostContent(newString);
                }
            }
            iBroadcastView.showBroadcastItems(dataListMain);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Takes the last URL found in the text and extracts a YouTube video id from it, if it is one
    public static Map<String, String> extractYTId(String ytUrl) {
        // The map holds "vId" and "url" only when some link was found; otherwise it is returned
        // empty.
        Map<String, String> mapToReturn = new HashMap<>();
        String vId = null;
        String youTubeUrlRegex = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";
        Pattern compiledPattern = Pattern.compile(youTubeUrlRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(ytUrl);

        String urlToRemove = null;
        // Each find overwrites urlToRemove, so only the last link in the text is kept.
        while (matcher.find()) {
            urlToRemove = ytUrl.substring(matcher.start(0), matcher.end(0));
        }
        if (urlToRemove != null) {
            String pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";

            Pattern compiledPattern1 = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher1 = compiledPattern1.matcher(urlToRemove.trim());

            vId = matcher1.matches() ? matcher1.group(1) : null;

            mapToReturn.put("vId", vId);
            mapToReturn.put("url", urlToRemove);
        }

        return mapToReturn;
    }

    @Override
    public void searchNews(String searchTag, ArrayList<CompanyPostModel> data) {
        // An empty tag restores the given list without a search. Otherwise the posts whose text
        // contains the tag, ignoring case, are shown.
        if (searchTag.isEmpty()) {
            iBroadcastView.reloadRecyclerView(data);
        } else {
            this.data= data;
            this.searchTag = searchTag;
            setProgressBarVisibility(View.VISIBLE);
            ArrayList<CompanyPostModel> found = new ArrayList<>();
            for (CompanyPostModel post : data) {
                // Both sides are lowercased, so the tag "Pay" finds a post containing "payday".
                if (post.getPostContent().toLowerCase().contains(searchTag.toLowerCase())) {
                    found.add(post);
                }
            }
            // Results go through the same callback a model search would use, which hides the
            // progress bar shown above and reloads the list.
            onNewsLetterSearchSuccess(found);
        }
    }

    @Override
    public void getSingleNewsLetter(int NewsID) {
        this.companyPostID = NewsID;
        setProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onSingleNewsLetterSuccess(ArrayList<CompanyPostModel> arrayListSingleNewsletter) {
        setProgressBarVisibility(View.INVISIBLE);
        // This assumes the presenter was built with the newsletter view.
        newsLetterInfoView.showSingleNewsletter(arrayListSingleNewsletter);
    }

    @Override
    public void onSingleNewsLetterError() {
        setProgressBarVisibility(View.INVISIBLE);
        if(newsLetterInfoView != null){
            // Reports a fixed code of 500 with the localized generic message, falling back to the
            // English text.
            newsLetterInfoView.onError(ResourceUtility.getString("genericErrorMsg", "Sorry, an error occurred while processing your request."),500);
        }

    }

    @Override
    public void onError(String message, int errorCode, BROADCAST_CALL_TYPE callType) {
        this.callType = callType;
        if(iBroadcastView != null){
            // Only the broadcast view receives the message; for the newsletter view, only the
            // progress bar is hidden.
            iBroadcastView.onError(message,errorCode);
        }
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkFailedExpired(BroadcastFragment fragment, String message) {
        new DialogUtility().onNetworkFailed(this, fragment.getActivity(), message);
    }

    @Override
    public void onNetworkFailedExpired(AppCompatActivity newsLetterActivity, String message) {
        new DialogUtility().onNetworkFailed(this, newsLetterActivity, message);
    }

    @Override
    public void onNetworkFailedRetry( ) {
        // Newsletter presenters ignore a retry, because their call type is only ever
        // NEWSLETTER_CALL_TYPE_GET_SINGLE.
        if (newsletter_call_type == BROADCAST_CALL_TYPE.CALL_TYPE_BROADCAST) {
            getLatestBroadcast();
        }
    }

    @Override
    public void onNewsLetterFailure() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNewsLetterSearchSuccess(ArrayList<CompanyPostModel> newsletterList) {
        setProgressBarVisibility(View.INVISIBLE);
        // Search results always go to the broadcast view.
        iBroadcastView.reloadRecyclerView(newsletterList);
    }

    @Override
    public void onNewsLetterSearchFailure() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    /**
     * In this class only CALL_TYPE_BROADCAST and NEWSLETTER_CALL_TYPE_GET_SINGLE are assigned; any
     * value may arrive through onError.
     */
    public enum BROADCAST_CALL_TYPE{
        NEWSLETTER_CALL_TYPE_GET_NEWELETTER,
        NEWSLETTER_CALL_TYPE_SEARCH_BY_TAG,
        NEWSLETTER_CALL_TYPE_GET_SINGLE,
        CALL_TYPE_BROADCAST
    }

}
