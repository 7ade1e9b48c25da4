/*
 * Fetches the featured news feed with a Volley GET request and publishes the result through
 * LiveData as a DataWrapper. getFeaturedItems enqueues the request and returns at once. The
 * success listener turns the JSON array into FeaturedItemModel entries, reading different fields
 * for each item type. The error listener wraps the Volley error in an ErrorObject unless the
 * authorization check has already dealt with it. An empty array or a parsing failure produces a
 * welcome placeholder item instead, and each completed request replaces the value that getText
 * observers see.
 */
package com.alvonia.wovo.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.FeaturedItemModel;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedItemViewModel extends ViewModel
{
    /**
     * Holds either data or an error, never both. Each finished request overwrites the previous
     * value.
     */
    private MutableLiveData<DataWrapper<List<FeaturedItemModel>>> mFeaturedItems;
    private static final String LOG_TAG = FeaturedItemViewModel.class.getSimpleName();

    public FeaturedItemViewModel()
    {
        mFeaturedItems = new MutableLiveData<>();
    }

    /**
     * Asynchronous: the result arrives later through mFeaturedItems, not as a return value.
     */
    public void getFeaturedItems(FragmentActivity fragmentActivity)
    {
        // The error listener passes the activity to the authorization handler; this view model
        // keeps no reference to it after the call.
        final RequestQueue rq = WFCVolleyRequest.getInstance(fragmentActivity)
                .getRequestQueue();
        final String suffix = "api/NewsFeed/GetFeaturedItems";
        // The full endpoint is the configured API base followed by the suffix, so the base must
        // end with a slash.
        final String url = Config.WOVO_API + suffix;
        Logger.log(LOG_TAG,  url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(LOG_TAG,  url + " : end : url");
                        // Declared outside the try block so the catch below can append the
                        // placeholder to whatever was already parsed.
                        final List<FeaturedItemModel> lstNewsFeed = new ArrayList<>();
                        try
                        {
                            JSONArray pArray = new JSONArray(response.toString());
                            // The logo is decoded, compressed to JPEG at quality 100 and
                            // Base64-encoded once per response. It is then reused as the image for
                            // every item without a thumbnail, so the image field holds either a
                            // URL or Base64 JPEG data.
                            Bitmap icon = BitmapFactory.decodeResource(WovoApplication.getInstance()
                                    .getContext().getResources(),R.drawable.wovo_logo);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            icon.compress(Bitmap.CompressFormat.JPEG, 100  , stream);
                            String picture64bit = Base64.encodeToString(stream.toByteArray(),  0);
                            // The array order is kept. Each item is added whether or not its type
                            // matched a case.
                            for (int indexnews = 0; indexnews < pArray.length(); indexnews++)
                            {
                                FeaturedItemModel item = new FeaturedItemModel();
                                JSONObject newsItem = pArray.getJSONObject(indexnews);
                                item.setType(newsItem.getString("type"));
                                // An unknown type matches no case, so that item is added with only
                                // its type set. A matched type whose nested model lacks a required
                                // key throws a JSONException and ends the loop.
                                switch (newsItem.getString("type"))
                                {
                                    case "Case":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("caseModel");
                                            item.setTitle(newsData.getString("title"));
                                            item.setMessage(newsData.getString("message"));
                                            // Falls back to the Base64 logo when the server omits
                                            // thumbnailUrl.
                                            item.setImage(newsData.has("thumbnailUrl") ? newsData.getString("thumbnailUrl") : picture64bit);
                                            item.setCompanyPostId(String.valueOf(newsData.getInt("caseId")));
                                            break;
                                        }
                                    case "NewsLetter":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("newsLetterModel");
                                            item.setTitle(newsData.getString("postTitle"));
                                            item.setMessage(newsData.getString("postContent"));
                                            item.setImage(newsData.has("thumbnailUrl") ? newsData.getString("thumbnailUrl") : picture64bit);
                                            item.setCompanyPostId(String.valueOf(newsData.getInt("companyPostId")));
                                            break;
                                        }
                                    case "Survey":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("surveyModel");
                                            item.setTitle(newsData.getString("postTitle"));
                                            item.setMessage(newsData.getString("postContent"));
                                            item.setImage(newsData.has("thumbnailUrl") ? newsData.getString("thumbnailUrl") : picture64bit);
                                            item.setCompanyPostId(String.valueOf(newsData.getInt("companyPostId")));
                                            break;
                                        }
                                    case "PaySlip":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("payslipModel");
                                            item.setTitle(newsData.getString("title"));
                                            item.setMessage(newsData.getString("message"));
                                            // The payslip's document ID is stored in the company
                                            // post ID field.
                                            item.setCompanyPostId(String.valueOf(newsData.getInt("documentId")));
                                            item.setImage(newsData.has("thumbnailUrl") ? newsData.getString("thumbnailUrl") : picture64bit);
                                            break;
                                        }
                                    case "CompanyEvent":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("companyEventModel");
                                            item.setTitle(newsData.getString("title"));
                                            item.setMessage(newsData.getString("content"));
                                            item.setImage(newsData.has("thumbnailUrl") ? newsData.getString("thumbnailUrl") : picture64bit);
                                            // Events store their ID with setId rather than
                                            // setCompanyPostId and also keep the event date-time
                                            // string.
                                            item.setId(String.valueOf(newsData.getInt("id")));
                                            item.seteventDateTime(newsData.getString("eventDateTime"));
                                            break;
                                        }
                                    case "BroadCast":
                                        {
                                            JSONObject newsData = newsItem.getJSONObject("broadCastModel");
                                            // Broadcasts use postContent for both title and
                                            // message, and take their image from teaserImageUrl
                                            // rather than thumbnailUrl.
                                            item.setTitle(newsData.getString("postContent"));
                                            item.setMessage(newsData.getString("postContent"));
                                            item.setCompanyPostId(String.valueOf(newsData.getInt("companyPostId")));
                                            item.setImage(newsData.has("teaserImageUrl") ? newsData.getString("teaserImageUrl") : picture64bit);
                                            break;
                                        }
                                }
                                lstNewsFeed.add(item);
                            }

                            // No featured items: show the welcome placeholder
                            if (pArray.length() == 0)
                            {
                                FeaturedItemModel item = new FeaturedItemModel();
                                SharedPreferences loginSession = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                                String lang = loginSession.getString("current_language", "en-US");
                                // Title and message use the same resource key, with different
                                // second-argument text.
                                item.setTitle(ResourceUtility.getString("welcomeBroadcastTxt","Welcome to WOVO, your all-in-one app for connecting with your company. You can have your queries answered and also get latest information from company and around the globe."));
                                item.setMessage(ResourceUtility.getString("welcomeBroadcastTxt","Welcome to WOVO, your all-in-one app for connecting with your company"));
                                // noData and the "blank" type mark this entry as a placeholder
                                // rather than a real feed item.
                                item.setNoData(true);
                                item.setType("blank");
                                lstNewsFeed.add(item);
                            }

                            DataWrapper<List<FeaturedItemModel>> dataWrapper = new DataWrapper<>();
                            dataWrapper.data = lstNewsFeed;
                            // Volley delivers listener callbacks on the main thread, which
                            // setValue requires.
                            mFeaturedItems.setValue(dataWrapper);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();

                            // Parsing failed: append the welcome placeholder
                            FeaturedItemModel item = new FeaturedItemModel();
                            SharedPreferences loginSession = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                            String lang = loginSession.getString("current_language", "en-US");
                            item.setTitle(ResourceUtility.getString("welcomeBroadcastTxt","Welcome to WOVO, your all-in-one app for connecting with your company"));
                            item.setMessage(ResourceUtility.getString("welcomeBroadcastTxt","Welcome to WOVO, your all-in-one app for connecting with your company"));
                            item.setNoData(true);
                            item.setType("blank");
                            lstNewsFeed.add(item);

                            DataWrapper<List<FeaturedItemModel>> dataWrapper = new DataWrapper<>();
                            dataWrapper.data = lstNewsFeed;
                            // Even on failure observers receive data rather than an error, so
                            // parse problems never reach the error path.
                            mFeaturedItems.setValue(dataWrapper);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            // When the authorization helper handles the error, nothing is posted
                            // and observers keep the previous value.
                            boolean isHandled = NetworkUtils.isHandledAuthorizationError(error, fragmentActivity);
                            if (isHandled)
                                return;
                            Logger.log(LOG_TAG, url + " : error : url");
                            // The wrapper's data stays null, so observers tell failure apart by
                            // the error field.
                            DataWrapper<List<FeaturedItemModel>> dataWrapper = new DataWrapper<>();
                            ErrorObject errorObject = new ErrorObject();
                            // setError derives the message and status code immediately.
                            errorObject.setError(error);
                            dataWrapper.error = errorObject;
                            mFeaturedItems.setValue(dataWrapper);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
        )
        {
            // Declares a form-encoded content type even though this GET request sends no
            // parameters.
            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError
            {
                // Shared headers come from NetworkUtils so this request matches the app's other
                // API calls.
                return NetworkUtils.getHeaders();
            }
        };
        // The retry policy must be set before the request is queued to take effect.
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(request);

    }

    /**
     * Exposes the mutable holder as read-only LiveData so only this view model can post values.
     */
    public LiveData<DataWrapper<List<FeaturedItemModel>>> getText()
    {
        return mFeaturedItems;
    }
}
