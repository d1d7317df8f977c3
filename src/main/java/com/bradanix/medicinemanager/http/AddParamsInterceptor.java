/*
 * Adds a fixed set of HTTP headers to requests passing through an OkHttp client. A Builder
 * collects key/value pairs into the interceptor's maps, and build() hands back that same instance
 * to register on the client. On each call the outgoing request is copied, each stored header is
 * appended, and the chain proceeds with the copy.
 */
package com.bradanix.medicinemanager.http;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class AddParamsInterceptor implements Interceptor {

    private Map<String, String> mUrlParamsMap = new HashMap<>();
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

     public static final MediaType FORM_CONTENT_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // newBuilder copies URL, method, body and existing headers, so only the headers added
        // below differ from the original request.
        Request.Builder builder = oldRequest.newBuilder();
        builder.method(oldRequest.method(), oldRequest.body());

        //添加请求头参数
        if (mHeaderParamsMap.size() > 0) {
            for (Map.Entry<String, String> param : mHeaderParamsMap.entrySet()) {
                // addHeader appends, so a header name the request already carries is sent twice,
                // with both values, instead of being replaced.
                builder.addHeader(param.getKey(), param.getValue());
                // Every header key and value is written to the info log on each request.
                Log.i("HttpUtil____", "key_" + param.getKey() + "   value_" + param.getValue());
            }
        }
        Request request = builder.build();

        return chain.proceed(request);
    }

    private void printUrl(Request request, FormBody formBody) {
        StringBuilder sb = new StringBuilder();
        sb.append(request.url());
        for (int index = 0; index < formBody.size(); index++) {
            sb.append(formBody.encodedName(index))
                    .append("=")
                    .append(formBody.encodedValue(index))
                    .append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
    }

    /**
     * Builder methods write straight into one interceptor's maps, and build() returns that same
     * object, so entries added after build() still reach the installed interceptor.
     */
    public static class Builder {
        AddParamsInterceptor addParamsInterceptor;

        public Builder() {
            addParamsInterceptor = new AddParamsInterceptor();
        }

        public Builder addUrlParams(String key, String value) {
            // A repeated key replaces the earlier value.
            addParamsInterceptor.mUrlParamsMap.put(key, value);
            return this;
        }

        /**
         * Numeric overloads store String.valueOf text; for example 3 gives "3", 2.5 gives "2.5"
         * and 2.0f gives "2.0".
         */
        public Builder addUrlParams(String key, double value) {
            addParamsInterceptor.mUrlParamsMap.put(key, String.valueOf(value));
            return this;
        }


        public Builder addUrlParams(String key, int value) {
            addParamsInterceptor.mUrlParamsMap.put(key, String.valueOf(value));
            return this;
        }


        public Builder addUrlParams(String key, long value) {
            addParamsInterceptor.mUrlParamsMap.put(key, String.valueOf(value));
            return this;
        }

        public Builder addUrlParams(String key, float value) {
            addParamsInterceptor.mUrlParamsMap.put(key, String.valueOf(value));
            return this;
        }

        /**
         * Goes into the map that intercept() reads; a repeated key keeps only the last value.
         */
        public Builder addUrlParamsHeader(String key, String value) {
            addParamsInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        public AddParamsInterceptor build() {
            return addParamsInterceptor;
        }
    }

}
