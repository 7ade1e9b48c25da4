/*
 * Fetches payslip data over HTTP with Volley and hands the results to an IPayslipPresenter, and it
 * also holds a few plain getter/setter values. Each request method builds a URL from
 * Config.WOVO_API plus an endpoint path, takes headers and a retry policy from NetworkUtils, and
 * adds the request to the queue held by WFCVolleyRequest. Success listeners parse the JSON body
 * into SalaryModel objects, and transport failures all go through onVolleyError, which maps them
 * to a message and numeric code. getSinglePayslipJson starts a two-request chain: it renders the
 * payslip JSON to HTML with generatePayslipDataFromJson, then calls getSinglePayslipShortUrl,
 * whose response completes the model before the presenter hears of it. The request methods call
 * payslipPresenter, which only the one-argument constructor sets.
 */
package com.alvonia.wovo.model;

import android.text.TextUtils;
import android.util.Log;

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
import com.alvonia.wovo.presenter.IPayslipPresenter;
import com.alvonia.wovo.presenter.PayslipPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipModel {

    private static final String LOG_TAG = PayslipModel.class.getSimpleName();

    /**
     * Keys read only by generatePayslipDataFromJson from the GetPayslip response; they are
     * capitalized, unlike the camel-case keys ("title", "documentId", ...) read by the other
     * response handlers.
     */
    private static final String PAYSLIP_JSON_KEY_FIRST_NAME = "FirstName";
    private static final String PAYSLIP_JSON_KEY_LAST_NAME = "LastName";
    private static final String PAYSLIP_JSON_KEY_EMPLOYEE_ID = "EmployeeId";
    private static final String PAYSLIP_JSON_KEY_TITLE = "Title";
    private static final String PAYSLIP_JSON_KEY_FIRST_NAME_LABEL = "FirstNameLabel";
    private static final String PAYSLIP_JSON_KEY_LAST_NAME_LABEL = "LastNameLabel";
    private static final String PAYSLIP_JSON_KEY_EMPLOYEE_ID_LABEL = "EmployeeIdLabel";
    private static final String PAYSLIP_JSON_KEY_TITLE_LABEL = "TitleLabel";
    private static final String PAYSLIP_JSON_KEY_CLIENT_NAME = "CompanyName";
    private static final String PAYSLIP_JSON_KEY_PDF_NOTE = "PdfNote";
    private static final String PAYSLIP_JSON_KEY_DESCRIPTION = "Description";
    private static final String PAYSLIP_JSON_KEY_AMOUNT_LABEL = "AmountLabel";
    private static final String PAYSLIP_JSON_KEY_EARNINGS_LABEL = "EarningsLabel";
    private static final String PAYSLIP_JSON_KEY_COLUMNS = "Columns";

    /**
     * This field and the fields below it hold values for the getters and setters only; no request
     * method or listener in this class reads or writes them.
     */
    private int companyPostId;
    private String postTitle;
    private String newsTime;
    private String imageBase64News;

    private String postContent;

    private String byteArray;

    private String htmlTemplate;
    /**
     * Target of the success, failure and error callbacks made by the listeners and by
     * onVolleyError; assigned only in the one-argument constructor.
     */
    private IPayslipPresenter payslipPresenter;

    /**
     * Set by onVolleyError to the call type of the latest error; no other code in this class reads
     * it.
     */
    private PayslipPresenter.PAYSLIP_CALL_TYPE newsletter_call_type;

    public int getCompanyPostId() {
        return companyPostId;
    }


    public void setCompanyPostId(int companyPostId) {
        this.companyPostId = companyPostId;
    }

    /**
     * The news header accessors read and write the postTitle field.
     */
    public String getNewsHeader() {
        return postTitle;
    }

    public void setNewsHeader(String newsHeader) {
        this.postTitle = newsHeader;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public String getImageBase64News() {
        return imageBase64News;
    }

    public void setImageBase64News(String imageBase64News) {
        this.imageBase64News = imageBase64News;
    }

    /**
     * The content accessors read and write the postContent field.
     */
    public String getContent() {
        return postContent;
    }

    public void setContent(String newsData) {
        this.postContent = newsData;
    }

    public String getByteArray() {
        return byteArray;
    }

    public void setByteArray(String byteArray) {
        this.byteArray = byteArray;
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public void setHtmlTemplate(String htmlTemplate) {
        this.htmlTemplate = htmlTemplate;
    }

    /**
     * Leaves payslipPresenter unset, so an instance made this way is only a value holder; the
     * request methods report to the presenter and need the other constructor.
     */
    public PayslipModel() {

    }

    public PayslipModel(IPayslipPresenter payslipPresenter) {
        this.payslipPresenter = payslipPresenter;
    }

    /**
     * Fetches every payslip with a GET and delivers them as a list to onPayslipSuccess; a JSON
     * problem in any element discards the whole batch and calls onPayslipFailure instead, while
     * transport errors go to onVolleyError tagged GET_PAYSLIP.
     */
    public void callPayslipAPI() {


        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.
                getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Payslip/GetAllPayslip";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        // The response is already a String, so toString returns the same text.
                        String result = response.toString();

                        ArrayList<SalaryModel> salaryModelList = new ArrayList<>();
                        JSONArray jsonArray;
                        try {
                            // The body must be a top-level JSON array; an empty body or a JSON
                            // object throws JSONException and ends in onPayslipFailure.
                            jsonArray = new JSONArray(result);

                            // Each element must have every key read below; getString and getInt
                            // throw on a missing key, abandoning the loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SalaryModel salaryModel = new SalaryModel();

                                JSONObject object = jsonArray.getJSONObject(i);

                                salaryModel.setTitle(object.getString("title"));
                                Integer docuId = object.getInt("documentId");
                                salaryModel.setDocumentId(docuId);
                                Integer year = object.getInt("year");
                                salaryModel.setYear(year);
                                // month is sent as a string and parsed here, so "07" becomes 7; a
                                // non-numeric value raises NumberFormatException, which is not a
                                // JSONException and so is not handled by this catch.
                                Integer month = Integer.valueOf(object.getString("month"));
                                salaryModel.setMonth(month);
                                salaryModel.setShortURL(object.getString("shortURL"));
                                // byteArray is kept as the string the server sent, without
                                // decoding.
                                salaryModel.setByteArray(object.getString("byteArray"));
                                salaryModel.setStatus(object.getString("status"));
                                // The list endpoint's "jsonData" value is stored as the model's
                                // HTML template.
                                salaryModel.setHtmlTemplate(object.getString("jsonData"));

                                salaryModelList.add(salaryModel);

                            }
                            // Reached only after every element parsed; an empty array still
                            // succeeds with an empty list.
                            payslipPresenter.onPayslipSuccess(salaryModelList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            payslipPresenter.onPayslipFailure();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // List failures are reported with the GET_PAYSLIP call type so the presenter can
                // tell them from single-payslip failures.
                onVolleyError(error, PayslipPresenter.PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_PAYSLIP);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // All requests in this class start from this helper's header map; only the read call
            // adds to it.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        // Same retry policy helper for every request here, so timeouts and retry counts match
        // across endpoints.
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * POSTs a read mark for documentId; the success path only logs the body and never calls the
     * presenter, while failures still reach onVolleyError tagged GET_PAYSLIP.
     */
    public void callPayslipAReadPI(final String documentId) {
        final String token = Config.TOKEN;

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.
                getInstance().getContext()).getRequestQueue();
        // documentId is appended as-is, so the caller's string becomes the last path segment.
        String url = Config.WOVO_API + "api/Payslip/PayslipRead/" + documentId;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();

                        // Android debug log of the raw response body under the tag "result read".
                        Log.d("result read", result);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, PayslipPresenter.PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_PAYSLIP);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // documentId is sent both in the path and as a header; put changes the map
                // getHeaders returned, so that map has to accept new entries or this throws.
                Map<String, String> header = NetworkUtils.getHeaders();

                header.put("documentId", documentId);
                return header;
            }

        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * GETs one payslip as a single JSON object and delivers it as a one-element list to
     * onSinglePayslipSuccess; unlike the list call it reads "htmlTemplate" directly and sets no
     * byteArray.
     */
    public void getSinglePayslip(int documentId) {
        final String token = Config.TOKEN;

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.
                getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Payslip/GetSinglePayslip/" + documentId;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();

                        ArrayList<SalaryModel> salaryModelList = new ArrayList<>();
                        JSONObject object;

                        try {
                            // A body that is not a JSON object, or lacks any key read below, sends
                            // the call to onSinglePayslipError.
                            object = new JSONObject(result);
                            SalaryModel salaryModel = new SalaryModel();

                            salaryModel.setTitle(object.getString("title"));
                            Integer docuId = object.getInt("documentId");
                            salaryModel.setDocumentId(docuId);
                            // Same string-to-int parse of month as in the list call, e.g. "12"
                            // gives 12.
                            Integer month = Integer.valueOf(object.getString("month"));
                            salaryModel.setMonth(month);
                            Integer year = object.getInt("year");
                            salaryModel.setYear(year);
                            salaryModel.setShortURL(object.getString("shortURL"));
                            salaryModel.setHtmlTemplate(object.getString("htmlTemplate"));
                            salaryModel.setStatus(object.getString("status"));

                            salaryModelList.add(salaryModel);

                            // Wrapped in a list so single-payslip results use the same callback
                            // shape as the short-URL step.
                            payslipPresenter.onSinglePayslipSuccess(salaryModelList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            payslipPresenter.onSinglePayslipError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // Single-payslip failures carry the GET_SINGLE call type.
                onVolleyError(error, PayslipPresenter.PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_SINGLE);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }

        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }


    /**
     * Renders payslip JSON as a complete HTML page: company heading, a table of label : value
     * pairs, a description table, an earnings table from Columns and a note. Each server value
     * passes through TextUtils.htmlEncode before insertion. A missing key stops building at that
     * point, but the method still returns the part built so far with closing tags.
     */
    public String generatePayslipDataFromJson(final JSONObject jsonObject) {

        // Fallback head and stylesheet; if reading CompanyName throws, the assignment inside the
        // try never happens and this markup is what gets closed and returned.
        String html = "<!DOCTYPE html><html><head><style> " +
                "body {" +
                "  background-color: #E5E4E2 !important;" +
                "} " +
                ".company_name { " +
                " position: relative;" +
                " width: 100%; " +
                "color: Darkblue; " +
                "text-align: center; " +
                "font-size: 1.5rem;" +
                " } " +
                ".payslip_note { " +
                " position: relative; " +
                "width: 80%; " +
                "margin-left: 10%; " +
                "color: Darkblue; " +
                "font-size: 1rem;" +
                " } " +
                "table { " +
                "border: 1px solid; " +
                "font-family: arial, sans-serif; " +
                "border-collapse: collapse; " +
                "width: 80%; " +
                "margin-left: 10%; " +
                "} " +
                "th, td { " +
                "text-align: left; " +
                "padding: 6px; " +
                "} " +

                ".table_info_data{ " +
                "background-color: #2B547E !important; " +
                "color: #FFFFFF; " +
                "}" +

                ".payslip_table_border{ " +
                "border: 1px solid #000000; " +
                "} " +

                "#payslip_content tr:last-child, #payslip_content tr:first-child{ " +
                "background-color: #ADD8E6 !important; " +
                "font-weight: bold; " +
                "}" +

                "</style></head><body>";

        try {
            // Rebuilds the same head and adds the company heading; the whole expression is
            // evaluated before html changes, so it succeeds or leaves the fallback intact.
            html = "<!DOCTYPE html><html><head><style> " +
                    "body {" +
                    "  background-color: #E5E4E2 !important;" +
                    "} " +
                    ".company_name { " +
                    " position: relative;" +
                    " width: 100%; " +
                    "color: Darkblue; " +
                    "text-align: center; " +
                    "font-size: 1.5rem;" +
                    " } " +
                    ".payslip_note { " +
                    " position: relative; " +
                    "width: 80%; " +
                    "margin-left: 10%; " +
                    "color: Darkblue; " +
                    "font-size: 1rem;" +
                    " } " +
                    "table { " +
                    "border: 1px solid; " +
                    "font-family: arial, sans-serif; " +
                    "border-collapse: collapse; " +
                    "width: 80%; " +
                    "margin-left: 10%; " +
                    "} " +
                    "th, td { " +
                    "text-align: left; " +
                    "padding: 6px; " +
                    "} " +

                    ".table_info_data{ " +
                    "background-color: #2B547E !important; " +
                    "color: #FFFFFF; " +
                    "}" +

                    ".payslip_table_border{ " +
                    "border: 1px solid #000000; " +
                    "} " +

                    "#payslip_content tr:last-child, #payslip_content tr:first-child{ " +
                    "background-color: #ADD8E6 !important; " +
                    "font-weight: bold; " +
                    "}" +

                    "</style></head><body>" +
                    "<h2 class='company_name'> " +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_CLIENT_NAME)) +
                    "</h2>";

            // First info table: two rows of two cells, each cell a label from the JSON, " : ",
            // then the value.
            html = html + "<table class='table_info_data'> <tr>";
            html = html + "<td>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_FIRST_NAME_LABEL)) +
                    " : " +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_FIRST_NAME)) +
                    "</td>";

            html = html + "<td>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_LAST_NAME_LABEL)) +
                    " : " +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_LAST_NAME)) +
                    "</td>";

            html = html + "</tr><tr>";
            // For example EmployeeIdLabel "ID" and EmployeeId "E1" produce <td>ID : E1</td>.
            html = html + "<td>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_EMPLOYEE_ID_LABEL)) +
                    " : " +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_EMPLOYEE_ID)) +
                    "</td>";
            html = html + "<td>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_TITLE_LABEL)) +
                    " : " +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_TITLE)) +
                    "</td>";
            html = html + "</tr> </table><br/>";

            // Description sits in its own one-cell table with a fixed 40px row height.
            html = html + "<table class='table_info_data'> <tr style='height:40px'>";
            html = html + "<td>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_DESCRIPTION)) +
                    "</td>";

            html = html + "</tr> </table><br/>";

            // The stylesheet shades and bolds the first and last rows of this table, so the header
            // cells and the final Columns row stand out.
            html = html + "<table id='payslip_content'>";

            html = html + "<th class='payslip_table_border' style='width:50%;'>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_EARNINGS_LABEL)) +
                    "</th>";

            html = html + "<th class='payslip_table_border' style='width:10%;'>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_AMOUNT_LABEL)) +
                    "</th>";

            // Columns must be an array of objects each holding "key" and "value"; each becomes one
            // row in array order, and an empty array leaves only the header cells.
            JSONArray object = jsonObject.getJSONArray(PAYSLIP_JSON_KEY_COLUMNS);
            for (int i = 0; i < object.length(); i++) {
                JSONObject rowObject = object.getJSONObject(i);

                html = html + "<tr>";

                html = html + "<td class='payslip_table_border'>" +
                        TextUtils.htmlEncode(rowObject.getString("key")) +
                        "</td>";


                html = html + "<td class='payslip_table_border'>" +
                        TextUtils.htmlEncode(rowObject.getString("value")) +
                        "</td>";

                html = html + "</tr>";

            }
            html = html + "</table>";


            // The note uses the payslip_note class, narrowed to 80% width with a 10% left margin
            // like the tables.
            html = html + "<p class='payslip_note'>" +
                    TextUtils.htmlEncode(jsonObject.getString(PAYSLIP_JSON_KEY_PDF_NOTE)) +
                    "<p>";

        } catch (Exception e) {
            // Any exception is caught so the caller still receives a page, cut off at the first
            // missing or malformed field.
            Logger.error(LOG_TAG, "generatePayslipDataFromJson : error : " + e.toString());
            e.printStackTrace();
        }

        // Closing tags are added on every path, after a failure too.
        html = html + "</body></html>";

        return html;
    }


    /**
     * POSTs to DownloadPayslip, sets the returned shortURL on the caller's salaryModel and
     * delivers that same object as a one-element list to onSinglePayslipSuccess. The outer try
     * covers only building and queueing the request; response parsing happens later in the
     * listeners.
     */
    public void getSinglePayslipShortUrl(final SalaryModel salaryModel, int documentId) {
        try {
            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.
                    getInstance().getContext()).getRequestQueue();

            String url = Config.WOVO_API + "api/Payslip/DownloadPayslip/" + documentId;
            Logger.log(LOG_TAG, url + " : start : url");
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(LOG_TAG, url + " : end : url");
                            String result = response.toString();
                            JSONObject object;

                            ArrayList<SalaryModel> arrayList = new ArrayList<>();

                            try {
                                object = new JSONObject(result);

                                // Changes the passed-in model, so the caller's object carries the
                                // short URL afterwards.
                                salaryModel.setShortURL(object.getString("shortURL"));

                                arrayList.add(salaryModel);

                                payslipPresenter.onSinglePayslipSuccess(arrayList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payslipPresenter.onSinglePayslipError();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(LOG_TAG, url + " : error : url");
                    // Prints the stack trace before mapping the error, unlike the other error
                    // listeners.
                    error.printStackTrace();
                    // Reported as GET_SINGLE, matching getSinglePayslipJson, which starts this
                    // request.
                    onVolleyError(error, PayslipPresenter.PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_SINGLE);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }

            };

            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            // Only failures while setting up the request land here; nothing is reported to the
            // presenter.
            Logger.error(LOG_TAG, "getSinglePayslipShortUrl : error : " + e.toString());
        }

    }

    /**
     * First step of the single-payslip chain: GETs the payslip JSON, renders it to HTML, and
     * passes a partly filled model to getSinglePayslipShortUrl. The presenter hears of success
     * only from that second request.
     */
    public void getSinglePayslipJson(final int documentId) {
        try {
            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.
                    getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/Payslip/GetPayslip/" + documentId;
            Logger.log(LOG_TAG, url + " : start : url");
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(LOG_TAG, url + " : end : url");
                            String result = response.toString();
                            JSONObject object;
                            ArrayList<SalaryModel> salaryModelList = new ArrayList<>();
                            // Empty default, though it is replaced before it is used.
                            String htmlData = "";

                            try {
                                object = new JSONObject(result);
                                // generatePayslipDataFromJson catches its own errors, so a partial
                                // page does not reach this catch; only the JSONObject parse and
                                // the Title read below can.
                                htmlData = generatePayslipDataFromJson(object);

                                SalaryModel salaryModel = new SalaryModel();

                                salaryModel.setDocumentId(documentId);
                                // "Title" is the same key the HTML uses for the employee title
                                // cell.
                                salaryModel.setTitle(object.getString("Title"));
                                salaryModel.setHtmlTemplate(htmlData);

                                // Hands off to the short-URL request; from here success or failure
                                // is reported by that request's listeners.
                                getSinglePayslipShortUrl(salaryModel, documentId);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                payslipPresenter.onSinglePayslipError();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(LOG_TAG, url + " : error : url");
                    // Failures of the first step use the same GET_SINGLE type as the short-URL
                    // step.
                    onVolleyError(error, PayslipPresenter.PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_SINGLE);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }

            };

            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getSinglePayslipJson : error : " + e.toString());
        }
    }

    /**
     * Maps a Volley error to a message and code and reports it to the presenter.
     */
    void onVolleyError(VolleyError error, PayslipPresenter.PAYSLIP_CALL_TYPE call_type) {
        // Recorded before branching, so it holds this call type whichever branch runs.
        newsletter_call_type = call_type;
        // Codes passed to onError: 400 and 401 are HTTP statuses, 1 no connection, 2 timeout, 0
        // anything else. Status checks run first, so a 400 or 401 response is never reported as a
        // connection or timeout failure.
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            // Localized text under "GenericErrorMsg", with the English default when the resource
            // is absent.
            String errorMessage =
                    ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            payslipPresenter.onError(errorMessage, 400, call_type);

        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            String errorMessage;


            // Decodes the error body bytes with the platform default charset.
            String json = new String(error.networkResponse.data);

            try {
                JSONObject obj = new JSONObject(json);

                // Any JSON object body gives a session message: the localized "sessionExpired"
                // text when it has a "message" field, otherwise fixed text; e.g. {"message":"x"}
                // uses the resource.
                if (obj.has("message")) {
                    errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    errorMessage = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON object yields an empty message, still sent with code
                // 401.
                errorMessage = "";
            }

            payslipPresenter.onError(errorMessage, 401, call_type);

        } else if (error instanceof NoConnectionError) {
            String errorMessage;
            // Reuses the timeout resource key; only the default text differs, by a leading space.
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            payslipPresenter.onError(errorMessage, 1, call_type);
        } else if (error instanceof TimeoutError) {
            String errorMessage;

            errorMessage = ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection.");
            payslipPresenter.onError(errorMessage, 2, call_type);
        } else {
            // Unclassified errors, including non-400/401 HTTP statuses, send an empty message with
            // code 0.
            payslipPresenter.onError("", 0, call_type);
        }
    }

}
