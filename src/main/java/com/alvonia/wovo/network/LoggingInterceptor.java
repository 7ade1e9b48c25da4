/*
 * Records the URL of the request that produced each response on the given payslip screen, then
 * returns the response unchanged. The URL is read after proceed returns.
 */
package com.alvonia.wovo.network;

import com.alvonia.wovo.activities.PayslipInfoActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class LoggingInterceptor implements Interceptor {
    PayslipInfoActivity act;

    public LoggingInterceptor(PayslipInfoActivity act) {
        this.act=act;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);


        act.setRealURL(response.request().url().toString());
        return response;
    }
}
