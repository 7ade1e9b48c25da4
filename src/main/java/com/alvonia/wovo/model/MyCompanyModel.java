/*
 * Fetches a company's support documents, its FAQs and tag-searched FAQs, and also serves as the
 * holder for one parsed support document (name, base64 content, URL). Each fetch method builds a
 * Volley StringRequest and takes headers and a retry policy from NetworkUtils. It then adds the
 * request to the shared queue from WFCVolleyRequest, so the result arrives later in a listener. A
 * successful response must be a JSON array: it is parsed into a list and passed to the presenter
 * supplied at construction, and a parse failure goes to that presenter's failure callback.
 * Transport and HTTP errors from all three calls pass through onVolleyError. It turns them into a
 * message and a numeric code and sends them to every presenter that is set.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.HelpPresenter;
import com.alvonia.wovo.presenter.IFAQPresenter;
import com.alvonia.wovo.presenter.IMyCompanyPresenter;
import com.alvonia.wovo.presenter.MyCompanyPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyModel {
    private static final String LOG_TAG = MyCompanyModel.class.getSimpleName();
    /**
     * Holds the document content exactly as received under the JSON key "imageInbase64"; it is not
     * decoded here.
     */
    private String fileBase64;
    private String documentName;
    private String fileUrl;
    private Context context;
    /**
     * Each presenter constructor sets just one of these three fields and leaves the others null,
     * so every callback site checks for null before calling.
     */
    private IFAQPresenter iFaqPresenter;
    private HelpPresenter iHelpPresenter;
    private IMyCompanyPresenter iMyCompanyPresenter;
    /**
     * Records the call type of the most recent error that passed through onVolleyError.
     */
    private MyCompanyPresenter.MYCOMPANY_CALL_TYPE mycompany_call_type;

    public String getFileBase64() {
        return fileBase64;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * Private, so the URL can only come from the "azureUrl" key parsed in getMyCompanyDocuments.
     */
    private void setFileAzureUrl(String fileUrl) {this.fileUrl = fileUrl;}
    public String getFileUrl()
    { return this.fileUrl;}

    /**
     * Sets no presenter and no context; getMyCompanyDocuments uses it to create one plain data
     * holder per JSON row.
     */
    public MyCompanyModel() {
    }

    /**
     * The context comes from the application singleton rather than from the caller, so the request
     * queue is tied to the application context.
     */
    public MyCompanyModel(HelpPresenter Ipresenter) {
        iHelpPresenter = Ipresenter;
        context = WovoApplication.getInstance().getContext();
    }
    public MyCompanyModel(IMyCompanyPresenter Ipresenter) {
        iMyCompanyPresenter = Ipresenter;
        context = WovoApplication.getInstance().getContext();
    }
    public MyCompanyModel(IFAQPresenter Ipresenter) {
        iFaqPresenter = Ipresenter;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * POSTs to GetAllSupportDocuments with the company code appended unencoded as a path segment,
     * and reports only to the MyCompany presenter.
     */
    public void getMyCompanyDocuments(final String strCompanyCode) {
        RequestQueue queue;
        queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/MyCompany/GetAllSupportDocuments/" + strCompanyCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String strResponse = response.toString();
                JSONArray jsonarray = null;
                ArrayList<MyCompanyModel> myCompanyDocumentModelsList = new ArrayList<MyCompanyModel>();
                try {
                    // Every element must have fileName, imageInbase64 and azureUrl; getString
                    // throws when a key is missing, so one bad element turns the whole response
                    // into a failure. An empty array yields success with an empty list.
                    jsonarray = new JSONArray(strResponse);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        MyCompanyModel myCompanyModel = new MyCompanyModel();
                        myCompanyModel.setDocumentName(jsonobject.getString("fileName"));
                        myCompanyModel.setFileBase64(jsonobject.getString("imageInbase64"));
                        myCompanyModel.setFileAzureUrl(jsonobject.getString("azureUrl"));
                        myCompanyDocumentModelsList.add(myCompanyModel);
                    }
                    // Only the MyCompany presenter is notified here, of the list or of a parse failure.
                    if (iMyCompanyPresenter != null)
                        iMyCompanyPresenter.onMyCompanyDocumemntsListSuccess(myCompanyDocumentModelsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iMyCompanyPresenter != null)
                        iMyCompanyPresenter.onMyCompanyDocumemntsListFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // Volley errors such as timeouts or non-2xx statuses land here, not in the parse
                // catch block above.
                onVolleyError(error, MyCompanyPresenter.MYCOMPANY_CALL_TYPE.MYCOMPANY_CALL_TYPE_GET_DOCUMENTS);

            }
        }) {
            // Headers are supplied per request by overriding getHeaders, so each call picks up
            // whatever NetworkUtils currently returns.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }



    /**
     * Only a null code falls back to the stored "companyCode" preference; an empty string passed
     * in skips that fallback and requests all FAQs without a company filter. For example, "ABC"
     * gives api/FAQ/GetAllFAQ?CompanyCode=ABC.
     */
    public void getCompanyFAQs(String companyCode) {

        RequestQueue queue;
        queue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        if (companyCode == null) {
            companyCode = Helper.getStoredPrefString("companyCode", "");
        }

        String url;
        // Rechecked after the fallback because the stored preference may itself be empty.
        if (companyCode == null || companyCode.isEmpty())
            url = Config.WOVO_API + "api/FAQ/GetAllFAQ";
        else {
            url = Config.WOVO_API + "api/FAQ/GetAllFAQ?CompanyCode=" + companyCode;
        }
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String strResponse = response.toString();
                JSONArray jsonarray = null;
                try {
                    ArrayList<FAQModel> FAQModelList = new ArrayList<FAQModel>();
                    jsonarray = new JSONArray(strResponse);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        FAQModel faqModel = new FAQModel();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        faqModel.setQuestion(jsonobject.getString("question"));
                        faqModel.setAnswer(jsonobject.getString("answer"));
                        FAQModelList.add(faqModel);
                    }
                    // The FAQ presenter takes precedence over the help presenter; the MyCompany
                    // presenter is never told of FAQ results.
                    if (iFaqPresenter != null)
                        iFaqPresenter.onCompanyFAQSuccess(FAQModelList);
                    else if (iHelpPresenter != null)
                        iHelpPresenter.onHelpSuccess(FAQModelList);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iFaqPresenter != null)
                        iFaqPresenter.onCompanyFAQFailure();
                    else if (iHelpPresenter != null)
                        iHelpPresenter.onHelpFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, MyCompanyPresenter.MYCOMPANY_CALL_TYPE.CALL_TYPE_GET_COMPANY_FAQ);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Uses GET, unlike the two POST calls above. For example, text "leave pay" with companyID 7
     * gives api/FAQ/GetFAQBasedOnTagSearch/leave%20pay/7.
     */
    public void getFAQFromTag(final String strText, int companyID) {

        // The search text is percent-encoded as a single path segment, spaces becoming %20.
        final String strTextFinal = Uri.encode(strText);
        RequestQueue queue;
        queue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        // Converting an int never yields an empty string, so only 0 triggers the stored
        // "companyID" fallback; the isEmpty checks matter only for that stored value.
        String strCompanyID = "" + companyID;
        if (strCompanyID.isEmpty() || strCompanyID.equals("0")) {
            strCompanyID = Helper.getStoredPrefString("companyID", "");
        }

        String url;
        // With no company ID available, the search goes to the MyCompany support endpoint, which
        // takes the text alone.
        if (strCompanyID.isEmpty())
            url = Config.WOVO_API + "api/MyCompany/GetSupportFAQBasedOnTagSearch/" + strTextFinal;
        else {
            url = Config.WOVO_API + "api/FAQ/GetFAQBasedOnTagSearch/" + strTextFinal + "/" + strCompanyID;
        }

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String strResponse = response.toString();
                JSONArray jsonarray = null;
                ArrayList<FAQModel> FAQModelList = new ArrayList<FAQModel>();

                try {
                    jsonarray = new JSONArray(strResponse);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        FAQModel faqModel = new FAQModel();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        faqModel.setQuestion(jsonobject.getString("question"));
                        faqModel.setAnswer(jsonobject.getString("answer"));
                        FAQModelList.add(faqModel);
                    }
                    if (iFaqPresenter != null)
                        iFaqPresenter.onCompanyFAQTAGSuccess(FAQModelList);
                    else if (iHelpPresenter != null)
                        iHelpPresenter.onHelpTAGSearchSuccess(FAQModelList);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iFaqPresenter != null)
                        iFaqPresenter.onCompanyFAQTAGFailure();
                    else if (iHelpPresenter != null)
                        iHelpPresenter.onHelpTAGSearchFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, MyCompanyPresenter.MYCOMPANY_CALL_TYPE.CALL_TYPE_GET_COMPANY_FAQ_TAG);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Status checks come before the type checks, so a response with status 400 or 401 is
     * classified by status. Otherwise NoConnectionError gives code 1 and TimeoutError gives code
     * 2, both with the same connection message. Any other error, such as a 500, is reported with
     * code 0 and an empty message.
     */
    private void onVolleyError(VolleyError error, MyCompanyPresenter.MYCOMPANY_CALL_TYPE call_type) {

        this.mycompany_call_type = call_type;
        String errorMessage = "";
        int code = 0;
        if ((error.networkResponse != null) &&
                (error.networkResponse.statusCode == 400)) {
            code = 400;
            errorMessage = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
        } else if (error.networkResponse != null &&
                error.networkResponse.statusCode == 401) {

            code = 401;
            // Decodes the body with the platform default charset; if the body is not JSON, the
            // exception is swallowed and the 401 is reported with an empty message.
            String response = new String(error.networkResponse.data);
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("message")) {
                    errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    errorMessage = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

        } else if (error instanceof NoConnectionError) {
            code = 1;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        } else if (error instanceof TimeoutError) {
            code = 2;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        }
        // All non-null presenters are called, not just the first; with the shown constructors only
        // one is ever set.
        if (iFaqPresenter != null)
            iFaqPresenter.onError(errorMessage, code,call_type);
        if (iMyCompanyPresenter != null)
            iMyCompanyPresenter.onError(errorMessage, code,call_type);
        if (iHelpPresenter != null)
            iHelpPresenter.onError(errorMessage, code,call_type);

    }

}
