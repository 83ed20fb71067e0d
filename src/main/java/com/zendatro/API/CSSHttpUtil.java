/*
 * Wraps blocking HTTP calls to a server and returns the status code with a text or byte body,
 * either in an HttpResponse or a two-element String array. The HttpResponse methods catch I/O
 * errors and print them, so callers tell failure apart only by the code and content left in the
 * response. The String-array methods throw IOException instead. The OkHttp Request methods build a
 * new client per call, add default headers and pass the request's text to an optional
 * HttpUrlCallback before sending. The other methods open an HttpURLConnection through
 * OkUrlFactory.
 */
package com.zendatro.API;

import com.zendatro.Test.HttpUrlCallback;
import com.zendatro.oauth.MiscUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CSSHttpUtil {

    protected static final String CONTROL_SUCCESS = "success";
    /**
     * Preset as the content in the form-post httpPost, so a caller sees "fail" whenever the
     * request threw or the status was not 200.
     */
    protected static final String CONTROL_FAIL = "fail";
    private static final String TAG = "CSSHttpUtil";

    /**
     * Sends a GET with the parameters as a query string and caller headers, and fills in the code
     * and, only on status 200, the body text.
     */
    public static HttpResponse httpGet(String urlPath, HashMap<String, String> param, TreeMap<String,String> header, HttpUrlCallback httpUrlCallback) {
        HttpResponse httpResponse = new HttpResponse();

        // A fresh client with these timeouts is built on every call; the read timeout of 80
        // seconds is four times the one in the form post.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(80000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS).build();

        String parameter = MiscUtil.joinString(param, true);
        String urlPath2 = urlPath;

        // Only a non-null, non-empty joined string gets appended, so an empty map yields the bare
        // URL with no trailing "?".
        if(!(parameter==null || parameter.equals(""))){
            urlPath2  = urlPath2 + "?" + parameter;
        }
        CSSLog.w("xc","url = " + urlPath2);
        Request.Builder builder = new Request.Builder();
        // Request.Builder.header replaces any earlier value with the same name, so a caller header
        // such as "User-Agent" set in the loop below overrides these defaults; the TreeMap is
        // walked in sorted key order.
        builder.header("content-type","text/html");
        builder.header("User-Agent","OkHttp");
        if(header != null){
            for(String key:header.keySet()){
                builder.header(key,header.get(key));
            }
        }
        Request request = builder.url(urlPath2).build();
        // The callback sees the request text before it is executed, so it is told even when the
        // call later fails.
        if(httpUrlCallback!=null){
            httpUrlCallback.mothGetCall(request.toString());
        }
        try {
            // execute() blocks the calling thread until the response headers arrive or a timeout
            // throws IOException.
            Response response = client.newCall(request).execute();
            httpResponse.setCode(response.code());
            // For any code other than 200 only the code is recorded; the content is left as
            // HttpResponse holds it by default.
            if(response.code() == 200){
                httpResponse.setContent(response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
            httpResponse.setContent("");
        }

        return httpResponse;
    }

    /**
     * Posts the parameters as a form body with caller headers; unlike the GET, the result is
     * preset to code -1 and content "fail" before anything is sent.
     */
    public static HttpResponse httpPost(String httpUrl, HashMap<String, String> params, TreeMap<String, String> headers, HttpUrlCallback httpUrlCallback) {
        CSSLog.e(TAG,httpUrl+" "+params);
        HttpResponse httpResponse = new HttpResponse();
        // The presets are what the caller gets if execute() throws: code -1 and "fail"; a non-200
        // reply keeps "fail" but carries the real code.
        httpResponse.setCode(-1);
        httpResponse.setContent(CONTROL_FAIL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS).build();

        // A null map yields an empty form body, so the request is still a POST.
        RequestBody requestBody = okHttpPostBody(params);
        Request.Builder builder = new Request.Builder();
        builder.header("content-type","text/html");
        builder.header("User-Agent","OkHttp");
        if(headers != null){
            for(String key:headers.keySet()){
                builder.header(key,headers.get(key));
            }
        }
        Request request = builder.url(httpUrl)
                .post(requestBody)
                .build();
        CSSLog.w("gc","request= " + request.toString());
        if(httpUrlCallback!=null){
            httpUrlCallback.mothPostCall(request.toString());
        }
        try {
            Response response = client.newCall(request).execute();

            httpResponse.setCode(response.code());
            if(response.code() == 200){
                httpResponse.setContent(response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpResponse;
    }

    /**
     * Downloads the URL as raw bytes and stores them with setFile; no text content is set by this
     * method.
     */
    public static HttpResponse httpGet(String httpUrl) {
        System.out.println(httpUrl);
        HttpResponse httpResponse = new HttpResponse();

        try {
            URL url = new URL(httpUrl);
            OkHttpClient client = new OkHttpClient();
            // OkUrlFactory gives a standard HttpURLConnection backed by this client, so the
            // timeouts below are set on the connection rather than on the client.
            HttpURLConnection connection = new OkUrlFactory(client).open(url);

            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.setRequestMethod("GET");
            connection.connect();

            int responseCode = connection.getResponseCode();
            httpResponse.setCode(responseCode);
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] bt = new byte[1024];
                int len = -1;
                // Copies the body 1024 bytes at a time until read returns -1, so bodies of any
                // size end up whole in the output stream.
                while ((len = inputStream.read(bt)) != -1) {
                    outputStream.write(bt,0, len);
                }
                outputStream.close();
                inputStream.close();
                connection.disconnect();
                httpResponse.setFile(outputStream.toByteArray());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpResponse;
    }

    /**
     * Posts a raw byte array with an explicit Content-Length, using 30-second timeouts, and on
     * status 200 stores the reply as text.
     */
    public static HttpResponse httpPost(String httpUrl, byte[] file) {
        System.out.print(httpUrl);
        System.out.print("file = " + Arrays.toString(file));
        HttpResponse httpResponse = new HttpResponse();

        try {
            URL url = new URL(httpUrl);
            OkHttpClient client = new OkHttpClient();
            HttpURLConnection connection = new OkUrlFactory(client).open(url);

            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The length must match the bytes written below; for a 5-byte array the header is "5"
            // and exactly 5 bytes are sent.
            connection.setRequestProperty("Content-Length", "" + file.length);
            connection.connect();

            OutputStream os = connection.getOutputStream();
            os.write(file, 0, file.length);
            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();
            httpResponse.setCode(responseCode);
            if (responseCode == 200) {
                StringBuffer stringBuffer = null;
                InputStream inputStream = connection.getInputStream();
                CSSLog.e("responseCode ", responseCode + "  responseCode");
                BufferedReader reader = null;
                if (responseCode == 200) {
                    reader
                            = new BufferedReader(new InputStreamReader(inputStream));
                } else {
                    reader
                            = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                }
                stringBuffer = new StringBuffer();
                String line = null;
                // readLine drops line terminators, so the lines are joined with nothing between
                // them: a reply of "ok\nDone" is stored as "okDone".
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                httpResponse.setContent(stringBuffer.toString());
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpResponse;
    }

    /**
     * Builds a form-encoded body from each map entry; HashMap iteration order is unspecified, so
     * the field order in the body may vary.
     */
    private static RequestBody okHttpPostBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (!(params == null)) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Posts raw bytes with 8-second timeouts and returns the status code and body text, throwing
     * IOException to the caller instead of catching it.
     */
    public static String[] mHttpPost(String urlPath, byte[] file) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        URL url = new URL(urlPath);
        CSSLog.w("lqm", "urlPath =" + url);
        OkHttpClient client = new OkHttpClient();
        HttpURLConnection urlConn = new OkUrlFactory(client).open(url);

        urlConn.setConnectTimeout(8000);
        urlConn.setReadTimeout(8000);

        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setRequestProperty("Content-Length", "" + file.length);

        urlConn.connect();

        OutputStream os = urlConn.getOutputStream();
        os.write(file);

        os.close();

        BufferedReader reader = null;
        int responseCode = urlConn.getResponseCode();
        CSSLog.w("HttpNetWork", "responseCode = " + responseCode);
        // A non-200 reply is read from the error stream, so the body text is returned for error
        // codes as well as success.
        if (200 == responseCode) {
            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(urlConn.getErrorStream()));
        }
        stringBuffer = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        urlConn.disconnect();
        // Index 0 holds the code as text and index 1 the body with line breaks removed, e.g. a 404
        // with body "none" gives {"404", "none"}.
        return new String[]{responseCode+"",stringBuffer.toString()};
    }
    /**
     * Sends a GET and returns the same two-element code-and-body array as mHttpPost, with the same
     * 8-second timeouts and thrown IOException.
     */
    public static String[] mHttpGet(String urlPath, byte[] file) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        // a GET carries no body: the bytes are its query, as in httpGet(urlPath, file, callback)
        URL url = new URL(file.length == 0 ? urlPath : urlPath + "?" + new String(file));
        CSSLog.w("lqm", "urlPath =" + url);
        OkHttpClient client = new OkHttpClient();
        HttpURLConnection urlConn = new OkUrlFactory(client).open(url);

        urlConn.setConnectTimeout(8000);
        urlConn.setReadTimeout(8000);

        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);

        urlConn.connect();

        BufferedReader reader = null;
        int responseCode = urlConn.getResponseCode();
        CSSLog.w("HttpNetWork", "responseCode = " + responseCode);
        if (200 == responseCode) {
            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(urlConn.getErrorStream()));
        }
        stringBuffer = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        urlConn.disconnect();
        return new String[]{responseCode+"",stringBuffer.toString()};
    }


    /**
     * Sends a GET whose query string is the given bytes, with only the default headers, and
     * records the code and, on 200, the body text.
     */
    public static HttpResponse httpGet(String urlPath, byte[] file,HttpUrlCallback httpUrlCallback) {
        HttpResponse httpResponse = new HttpResponse();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(80000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS).build();

        // The bytes are decoded with the platform default charset; the bytes of "a=1&b=2" give
        // "urlPath?a=1&b=2", while an empty array leaves the URL unchanged.
        String queryParam = new String(file);
        String urlPath2 = urlPath;
        if(!(queryParam.equals(""))){
            urlPath2  = urlPath2  + "?" + queryParam;
        }
        CSSLog.w("ccl","queryParam = " + queryParam);
        Request.Builder builder = new Request.Builder();
        builder.header("content-type","text/html");
        builder.header("User-Agent","OkHttp");
        Request request = builder.url(urlPath2).build();
        if(httpUrlCallback!=null){
            httpUrlCallback.mothGetCall(request.toString());
        }
        try {
            Response response = client.newCall(request).execute();
            httpResponse.setCode(response.code());
            if(response.code() == 200){
                httpResponse.setContent(response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
            httpResponse.setContent("");
        }

        return httpResponse;
    }
}
