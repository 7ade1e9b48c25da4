package com.alvonia.wovo.presenter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.wovo.activities.NewsLetterFragment;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.model.NewsLetterModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewsLetterInfoView;
import com.alvonia.wovo.view.INewsLetterView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves either the list view or the single-post info view, depending on which constructor was
 * used; the other view stays null.
 */
public class NewsLetterPresenter implements INewsLetterPresenter
{
    INewsLetterView iNewsLetterView;

    INewsLetterInfoView newsLetterInfoView;

    NewsLetterModel newsLetterModel;

    private NEWSLETTER_CALL_TYPE newsletter_call_type;

    private ArrayList<CompanyPostModel> dataListMain;

    private ArrayList<CompanyPostModel> data;

    //Last search tag
    private String searchTag;

    //pagination variables.
    int pageStartIndex, pageEndIndex;

    private int companyPostID;

    public NewsLetterPresenter(INewsLetterView iNewsLetterView)
    {

        this.iNewsLetterView =  iNewsLetterView;
        newsLetterModel = new NewsLetterModel(this);
        newsletter_call_type = NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_NEWELETTER;
        // Starting at -9 and 0 means the first page request moves to 1 to 10, with each later call
        // moving forward by 10.
        pageStartIndex = -9;
        pageEndIndex = 0;
    }

    public NewsLetterPresenter(INewsLetterInfoView newsLetterInfoView)
    {
        this.newsLetterInfoView = newsLetterInfoView;
        newsLetterModel = new NewsLetterModel(this);
        newsletter_call_type = NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_SINGLE;

        // MIMETYPES_MAP is static, so every info-view presenter that gets built writes the same
        // entries into it again. Only lowercase extensions are listed, plus an uppercase ".XLSX".
        MIMETYPES_MAP.put(".pdf", "application/pdf");
        MIMETYPES_MAP.put(".zip", "application/zip");
        MIMETYPES_MAP.put(".txt", "text/plain");

        MIMETYPES_MAP.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".xls", "application/vnd.ms-excel");

        MIMETYPES_MAP.put(".doc", "application/msword");
        MIMETYPES_MAP.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        MIMETYPES_MAP.put(".ppt", "application/vnd.ms-powerpoint");
        MIMETYPES_MAP.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    /**
     * This method is used for getting latest news letters.
     */
    @Override
    public void getLatestNewsLetter()
    {
        setProgressBarVisibility(View.VISIBLE);
        newsLetterModel.callNewsLetterAPI();
    }

    /**
     * This method is used for getting paginated news letter.
     * @param pageStart unused, the presenter keeps its own page indices
     * @param pageEnd unused, the presenter keeps its own page indices
     */
    @Override
    public void getLatestNewsLetterByPage(int pageStart, int pageEnd)
    {
        // A negative start index only holds before the first page, so the spinner is shown just
        // for the initial load.
        if(this.pageStartIndex<0)
        {
            setProgressBarVisibility(View.VISIBLE);
        }
        this.pageStartIndex = this.pageStartIndex+10;
        this.pageEndIndex = this.pageEndIndex+10;
        newsLetterModel.callNewsLetterPageAPI(pageStartIndex - 1, 10);

    }

    @Override
    public void resetPageIndicesForReload()
    {
        // Resets to the same state as the constructor so that the next page call fetches 1 to 10
        // again.
        this.pageStartIndex = -9;
        this.pageEndIndex = 0;
        if(this.dataListMain!=null)
        {
            this.dataListMain.clear();
        }



    }

    @Override
    public void setProgressBarVisibility(int progressbarVisibility)
    {
        if(iNewsLetterView!=null)
        {
            iNewsLetterView.onSetProgressBarVisibility(progressbarVisibility);
        }
        else if(newsLetterInfoView!=null)
        {
            newsLetterInfoView.onSetProgressBarVisibility(progressbarVisibility);
        }
    }

    /**
     * This method is triggered from the model when the news letter is returned successfully from the API calling.
     * @param arrayListNewsLetter the returned news letters
     */
    @Override
    public void onNewsLetterSuccess(ArrayList<CompanyPostModel> arrayListNewsLetter)
    {
        // The start index is 1 only when the first page has been requested, so this is where the
        // initial-load spinner gets hidden.
        if(this.pageStartIndex==1)
        {
            iNewsLetterView.onSetProgressBarVisibility(View.INVISIBLE);
        }

        if(this.dataListMain!=null)
        {
            boolean isLast= false;
            // An empty page tells the view that there are no more pages; a null list is not
            // counted as the last page.
            if(arrayListNewsLetter!=null && arrayListNewsLetter.size()==0)
            {
                isLast = true;
            }
            this.dataListMain.addAll(arrayListNewsLetter);

            iNewsLetterView.loadMoreNewsLatter(dataListMain,isLast);
        }
        else
        {
            // The list that was just created is replaced straight away by the returned list, which
            // becomes the running list for later pages to append to.
            dataListMain = new ArrayList<>();
            this.dataListMain = arrayListNewsLetter;
            iNewsLetterView.showNewsletterItems(arrayListNewsLetter);

        }
    }

    /**
     * This method is used for searching the news by tag. It searches the whole news letter list
     * and displays the result.
     * @param tag the search tag
     * @param dataList the current news letter list
     */
    @Override
    public void searchNews(String tag , ArrayList<CompanyPostModel> dataList)
    {
            // An empty tag puts the given list back in place without calling the API.
            if (tag.isEmpty())
            {
                iNewsLetterView.reloadRecyclerView(dataList);
            }
            else
            {
                // The list and tag are kept so that onNetworkFailedRetry can repeat the search.
                data = dataList;
                searchTag = tag;
                newsLetterModel.getNewsletterByTag(tag);
                setProgressBarVisibility(View.VISIBLE);
            }
    }

    /**
     * This method is used to get the newsletter by post id.
     * @param postID the company post ID
     */
    @Override
    public void getSingleNewsLetter(int postID)
    {
        companyPostID = postID;
        setProgressBarVisibility(View.VISIBLE);
        newsLetterModel.getSingleNewsLetter(postID);
    }

    /**
     * This method is called from the model when the latest single newsletter is returned successfully.
     * @param arrayListNewsLetter the returned newsletter
     */
    @Override
    public void onSingleNewsLetterSuccess(ArrayList<CompanyPostModel> arrayListNewsLetter)
    {
        setProgressBarVisibility(View.INVISIBLE);
        newsLetterInfoView.showSingleNewsletter(arrayListNewsLetter);
    }

    @Override
    public void onSingleNewsLetterError()
    {
        setProgressBarVisibility(View.INVISIBLE);
        if(newsLetterInfoView!=null)
        newsLetterInfoView.onError(ResourceUtility.getString("genericErrorMsg", "Sorry, an error occurred while processing your request."),
                500);


    }

    /**
     * This method will be called when there is an error according to the cases.
     * @param message the error message
     * @param statusCode the status code
     * @param newslettrCallType the call type
     */
    @Override
    public void onError(String message, int statusCode,NEWSLETTER_CALL_TYPE newslettrCallType)
    {
        if(iNewsLetterView!=null)
        {
            // The page indices are stepped back so that the next page call asks for the same page
            // again; this applies to the list view only.
            pageStartIndex = pageStartIndex-10;
            pageEndIndex = pageEndIndex - 10;
            iNewsLetterView.onError(message , statusCode);
        }
        else if(newsLetterInfoView!=null)
        {
            newsLetterInfoView.onError(message,statusCode);
        }
        setProgressBarVisibility(View.INVISIBLE);
    }

    /**
     * When there is an Network error (or) Session Expiry is there, then the below method will be called.
     *
     * @param message the message
     */

    @Override
    public void onNetworkFailedExpired(NewsLetterFragment newsLetterInfoActivity, String message)
    {
        new DialogUtility().onNetworkFailed(this, newsLetterInfoActivity.getActivity(), message);
    }

    @Override
    public void onNetworkFailedExpired(AppCompatActivity newsLetterActivity, String message)
    {
        new DialogUtility().onNetworkFailed(this,newsLetterActivity,message);
    }

    @Override
    public void onNetworkFailedRetry()
    {
        // The call type is set only in the constructors, so the search branch is never chosen
        // here.
        if(this.newsletter_call_type==NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_SINGLE && this.newsLetterInfoView!=null)
        {
            getSingleNewsLetter(companyPostID);
        }
        else if(this.newsletter_call_type==NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_NEWELETTER && this.iNewsLetterView!=null)
        {
            getLatestNewsLetter();
        }
        else if(this.newsletter_call_type==NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_SEARCH_BY_TAG && this.iNewsLetterView!=null)
        {
            searchNews(searchTag,data);
        }
    }

    @Override
    public void onNewsLetterFailure()
    {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNewsLetterSearchSuccess(ArrayList<CompanyPostModel> arrayListNewsLetterSearch)
    {
        setProgressBarVisibility(View.INVISIBLE);
        iNewsLetterView.reloadRecyclerView(arrayListNewsLetterSearch);
    }

    @Override
    public void onNewsLetterSearchFailure()
    {
        setProgressBarVisibility(View.INVISIBLE);
    }

    public enum NEWSLETTER_CALL_TYPE{
        NEWSLETTER_CALL_TYPE_GET_NEWELETTER,
        NEWSLETTER_CALL_TYPE_SEARCH_BY_TAG,
        NEWSLETTER_CALL_TYPE_GET_SINGLE,
    }


    public static final HashMap<String, String> MIMETYPES_MAP = new HashMap<>();
}
