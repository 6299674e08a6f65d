/*
 * Runs each request on a new thread and hands the parsed reply back through the main-thread
 * handler. doAction and uploadFile build the URL and body on the caller's thread, reading
 * Constants.IP and, for uploads, Constants.fileName at that moment; post does the HTTP exchange
 * and turns every outcome into one ActionResponse, and deliver routes it by code.
 */
package com.ixlaren.txzlapp.common.http;

import android.content.Context;
import android.os.Handler;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.utils.MainHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls the server actions and uploads files.
 * Action: POST http://<IP>/ServiceServlet/<action>, body = the params as a JSON object.
 * Upload: POST http://<IP>/ServiceServlet/upload?fileType=..&uploadPath=..&fileName=.., body = the file.
 * Reply: {"code": int, "message": "text", "data": any}; code 0 goes to onSuccess, any other code to
 * onError. A failed connection goes to onError with code -1.
 * The work runs on a new thread; the listener is called on the main thread.
 */
public class ServerAdaptor {
    /**
     * One shared instance, holding the application context used for the error text.
     */
    private static ServerAdaptor instance;
    private Context context;
    /**
     * Main-thread handler that deliver posts each result to.
     */
    private Handler handler = MainHandler.getInstance();

    private ServerAdaptor(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context fixes the instance; its application context is kept so no
     * Activity is held.
     */
    public static synchronized ServerAdaptor getInstance(Context context) {
        if (instance == null) {
            instance = new ServerAdaptor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param type   always 1 in the app; not used
     * @param action e.g. "LoginAction$loginApp" or "com.ixlaren.bankapp.client.action.TaskAction$getType"
     */
    public void doAction(int type, String action, Map<String, Object> params, final HttpReponseListener listener) throws IxlarenException {
        final byte[] body;
        try {
            // Building the JSON on the caller's thread means a bad parameter throws here, before
            // any thread starts, and no listener is called; a map with userId "7" is sent as
            // {"userId":"7"}.
            body = new JSONObject(params).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IxlarenException("请求参数错误", e);
        }
        final String url = "http://" + Constants.IP + "/ServiceServlet/" + action;
        // The login action gets its own timeout; every other action uses Constants.TIME_OUT.
        final int timeout = "LoginAction$loginApp".equals(action) ? Constants.LOGIN_TIME_OUT : Constants.TIME_OUT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, "application/json; charset=UTF-8", body, timeout, listener);
            }
        }).start();
    }

    /**
     * The file name sent is Constants.fileName, which callers set just before.
     */
    public void uploadFile(String fileType, String pathKey, final InputStream in, final HttpReponseListener listener) throws IOException {
        // Each query value is URL-encoded; Constants.fileName is read now, so changing it
        // afterwards does not affect this upload.
        final String url = "http://" + Constants.IP + "/ServiceServlet/upload?fileType=" + URLEncoder.encode(fileType, "UTF-8")
                + "&uploadPath=" + URLEncoder.encode(pathKey, "UTF-8")
                + "&fileName=" + URLEncoder.encode(Constants.fileName, "UTF-8");
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    // The whole file is read into memory, and the stream closed, before
                    // connecting; a read failure reports code -1 without contacting the server.
                    body = readAll(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    deliver(listener, new ActionResponse(-1, "文件读取失败", null));
                    return;
                }
                post(url, "application/octet-stream", body, Constants.DOWNLOAD_TIME_OUT, listener);
            }
        }).start();
    }

    private void post(String url, String contentType, byte[] body, int timeout, HttpReponseListener listener) {
        ActionResponse response;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // One timeout, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sets Content-Length from the body size and streams the body
            // instead of buffering it.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            // getInputStream throws for an HTTP error status, and a body that is not a JSON object
            // makes parsing throw; both land in the catch below.
            JSONObject reply = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
            Object data = reply.opt("data");
            // JSON null becomes Java null, so data is null both when the key is absent and when it
            // holds null.
            if (data == JSONObject.NULL) {
                data = null;
            }
            // optString would turn a JSON null into the text null; the isNull check gives an empty
            // message for null or absent.
            String message = reply.isNull("message") ? "" : reply.optString("message");
            // A reply without a numeric code gets -1 and goes to onError.
            response = new ActionResponse(reply.optInt("code", -1), message, data);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure gets the same no-internet text, whatever the cause.
            response = new ActionResponse(-1, context.getString(R.string.no_internet), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Called after the connection is closed and outside the try, so the listener is called
        // once whatever happened.
        deliver(listener, response);
    }

    /** Reads the stream to its end and closes it. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private void deliver(final HttpReponseListener listener, final ActionResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only code 0 counts as success; a reply with code 2 reaches onError with its
                // message and data.
                if (response.getCode() == 0) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(response);
                }
            }
        });
    }
}
