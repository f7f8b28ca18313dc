/*
 * Shows a full-screen landscape dialog where the user types a numeric gift code, then redeems it
 * against a server whose base URL comes from the launching Intent. Pressing OK starts a background
 * thread that appends the code and device ID as a query string. That thread tries up to three ways
 * of opening an HTTP connection and reads the whole response body. A toast reports the transport
 * outcome on the main thread. A successful body is split into pipe-separated fields, the status
 * and gift list are handed to GiftManager, and the activity then closes itself two seconds later.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Gifting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public final class GiftingActivity extends Activity {

    /**
     * Intent extra names read in onCreate; the server base URL extra is required and the device ID
     * extra is optional.
     */
    private static final String KEY_DEVICE_ID = "DeviceId";
    private static final String KEY_GIFTING_SERVER_BASE_URL = "GiftingServerBaseUrl";

    /**
     * Wait between a successful response and closing the screen, converted to milliseconds in
     * DelayedFinish.
     */
    private static final int SecondsToDelayBeforeClose = 2;

    // DoSendRequest result codes
    private static final int CONNECT_OK = 0;
    private static final int CONNECT_Error_ConnectionObject = (-1);    // no connection object could be created
    private static final int CONNECT_Error_ConnectTimeout = (-2);      // server returned non-OK code
    private static final int CONNECT_Error_ConnectException = (-3);    // IOException while opening connection
    private static final int CONNECT_Error_ConnectReadbuffer = (-4);   // IOException while reading response
    private static final int CONNECT_Error_NullCode = (-5);            // request code null or empty
    private static final int CONNECT_Error_NullText = (-6);            // empty response
    private static final int CONNECT_Error_MalformedURLException = (-7);      // MalformedURLException

    /**
     * Status words the server may put in the first pipe-separated field; entry i pairs with
     * ResultCodes[i], so both arrays must keep the same length and order.
     */
    private static final String[] ResultWords = {
            "OK",
            "ACTIVATY",
            "NULL",
    };

    /**
     * Only non-success entries end ProcessContent early; the success entry lets parsing go on to
     * the gift list.
     */
    private static final int[] ResultCodes = {
            GiftManager.GIFT_RESULT_SUCCESS,
            GiftManager.GIFT_RESULT_CODE_ALREADY_USED,
            GiftManager.GIFT_RESULT_INVALID_CODE,
    };

    /**
     * Appended as-is to the base URL; String.format writes a null device ID as the text null, so
     * code 123 with no ID gives "?code=123&id=null".
     */
    private static final String RequestUrlParamTemplate = "?code=%s&id=%s";

    /**
     * Bound to the main looper, so toasts and finish() posted from the request thread run on the
     * UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private String giftingServerBaseUrl;
    private String deviceId;

    private Drawable background;
    /**
     * When true, the first connection attempt goes through proxyAddress and proxyPort; when false,
     * that attempt is skipped.
     */
    private boolean useProxy = false;
    private String proxyAddress;
    private int proxyPort;

    private EditText m_ctlEdit;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Loaded by resource name through Util.GetResID and set as the window background once the
        // content view exists.
        if (background == null) {
            background = this.getApplicationContext().getResources().getDrawable(Util.GetResID("syvotia_ui_transparent", "drawable"));
        }

        // Window features must be requested before setContentView, which is why these calls come
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // init variables from intent
        {
            Intent intent = getIntent();
            giftingServerBaseUrl = intent.getStringExtra(KEY_GIFTING_SERVER_BASE_URL);
            // Without a base URL no request can be built, so creation fails at once instead of
            // showing a dialog that cannot work.
            if (giftingServerBaseUrl == null) {
                throw new RuntimeException("GiftingActivity.onCreate: giftingServerBaseUrl is null.");
            }

            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            if (deviceId == null) {
                Debug.LogDebug("GiftingActivity.onCreate: Device ID is null. Request will not include device ID.");
            }
        }

        setContentView(Util.GetResID("syvotia_ui_gift", "layout"));
        // Control widths are fractions of the display width: the code field gets half and each
        // button a quarter, so a 1280-pixel display gives 640 and 320.
        int dispWidth = getWindowManager().getDefaultDisplay().getWidth();

        getWindow().setBackgroundDrawable(background);

        m_ctlEdit = (EditText) findViewById(Util.GetResID("syvotia_ui_gift_edit", "id"));
        // The number input type brings up a numeric keyboard, so codes are expected to be digits.
        m_ctlEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(dispWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        m_ctlEdit.setLayoutParams(pa);

        Button btnOk = (Button) findViewById(Util.GetResID("syvotia_ui_gift_ok", "id"));
        Button btnCancel = (Button) findViewById(Util.GetResID("syvotia_ui_gift_cancel", "id"));
        pa = new LinearLayout.LayoutParams(dispWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnOk.setLayoutParams(pa);
        btnCancel.setLayoutParams(pa);

        // OK can be pressed many times; SendGiftingRequest ignores presses while a request is
        // running.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendGiftingRequest();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Blocks overlapping requests; it is set under the activity's lock and cleared by the worker
     * thread when it ends.
     */
    private boolean isSendingRequest = false;

    // Sends the entered code on a background thread; ignored while a request is in flight.
    private synchronized void SendGiftingRequest() {
        if (isSendingRequest) {
            return;
        }
        isSendingRequest = true;

        // Network work runs off the main thread, because Android does not allow network I/O there.
        new Thread() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    String requestCode = m_ctlEdit.getText().toString();
                    GiftingServerResponse serverResp = DoSendRequest(requestCode);
                    // The toast appears for every outcome, including success, before the body is
                    // parsed.
                    ShowMessage(serverResp.code);

                    if (serverResp.code == CONNECT_OK) {
                        // Only a transport success reaches listeners; transport failures are just
                        // logged and the screen stays open for another try.
                        ProcessContent(serverResp.content);
                        DelayedFinish();
                    } else {
                        Debug.LogWarning("GiftingActivity.DoSendRequest: Send request failed: " + serverResp.errorMessage);
                    }
                } catch (Exception e) {
                    Debug.LogDebug("GiftingActivity.SendGiftRequest: " + e.toString());
                }
                // The reset sits after the try, so the next press can still send even after the
                // worker throws.
                isSendingRequest = false;
            }
        }.start();
    }

    /**
     * Does the whole exchange synchronously and returns failures instead of throwing them. Each
     * failing stage maps to its own CONNECT_Error code with a message, and success carries the
     * full response text.
     */
    private GiftingServerResponse DoSendRequest(String requestCode) {
        if (requestCode == null || requestCode.equals("")) {
            return new GiftingServerResponse(CONNECT_Error_NullCode, null, "requestCode is null or empty.");
        }

        String urlString = this.giftingServerBaseUrl + String.format(RequestUrlParamTemplate, requestCode, this.deviceId);
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return new GiftingServerResponse(CONNECT_Error_MalformedURLException, null, "Error occured while generating URL: " + e.toString());
        }

        HttpURLConnection connection = null;
        // Up to three passes, stopping at the first that produces a connection. Pass 0 uses the
        // configured proxy, but only when useProxy is set; pass 1 uses the system proxy settings;
        // pass 2 connects directly. With useProxy false, pass 0 opens nothing and moves straight
        // on to pass 1.
        for (int retries = 0; retries < 3 && connection == null; retries++) {
            try {
                if (retries == 0 && useProxy) {
                    Debug.LogDebug("Trying to establish connection to server using given proxy settings. proxyAddress = '" + this.proxyAddress + "', proxyPort = '" + this.proxyPort + "'.");
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyAddress, this.proxyPort));
                    connection = (HttpURLConnection)url.openConnection(proxy);
                }
                else if (retries == 1) {
                    Debug.LogDebug("Trying to establish connection to server using system proxy settings.");
                    connection = (HttpURLConnection)url.openConnection();
                }
                else if (retries == 2){
                    Debug.LogDebug("Trying to establish connection to server without proxy.");
                    connection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
                }
            }
            catch (IOException e) {
                // A caught failure only ends this pass, and the loop moves on to the next
                // connection route.
                Debug.LogDebug("GiftingActivity.DoSendRequest: Failed to establish connection to Gifting server. Times tried = " + (retries + 1));
                Debug.LogDebug("GiftingActivity.DoSendRequest: Detail: " + e.toString());
            }
            catch (IllegalArgumentException e) {
                Debug.LogDebug("GiftingActivity.DoSendRequest: Failed to establish connection to Gifting server. Times tried = " + (retries + 1));
                Debug.LogDebug("GiftingActivity.DoSendRequest: Detail: " + e.toString());
            }
            catch (UnsupportedOperationException e) {
                Debug.LogDebug("Failed to establish connection to Gifting server. Times tried = " + (retries + 1));
                Debug.LogDebug("GiftingActivity.DoSendRequest: Detail: " + e.toString());
            }
        }

        // Reached only when every pass either threw or was skipped.
        if (connection == null) {
            return new GiftingServerResponse(CONNECT_Error_ConnectionObject, null, "Failed to establish connection to Gifting server after having failed all trials.");
        }

        try {
            // These options must be set before connect(); the 20-second limit covers only setting
            // up the connection, not reading the response.
            connection.setConnectTimeout(20 * 1000);	// # ms
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setUseCaches(false);

            connection.connect();

            int responseCode = connection.getResponseCode();

            // Any status other than 200, such as 404, becomes CONNECT_Error_ConnectTimeout, with
            // the status number placed in the message.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return new GiftingServerResponse(CONNECT_Error_ConnectTimeout, null, "Server returned non-OK code: " + responseCode);
            }
        }
        catch (java.io.IOException e) {
            connection.disconnect();
            return new GiftingServerResponse(CONNECT_Error_ConnectException, null, "Error occured while openning connection: " + e.toString());
        }

        String responseContent;
        InputStreamReader inputStreamReader = null;
        try {
            //서버가 반환한 내용을 읽는다.
            inputStreamReader = new InputStreamReader(connection.getInputStream());

            StringBuilder sb = new StringBuilder();
            int readCount;
            int bufferSize = 512;
            char[] msgBuffer = new char[bufferSize];
            // Reads up to 512 chars per call and appends only the count actually read, stopping
            // when read returns -1 at the end of the stream; a 1300-char body takes reads of 512,
            // 512 and 276.
            while ((readCount = inputStreamReader.read(msgBuffer, 0, msgBuffer.length)) > 0) {
                sb.append(msgBuffer, 0, readCount);
            }

            // An empty body is reported as an error rather than passed on, so ProcessContent only
            // ever receives non-empty text.
            if (sb.length() == 0) {
                inputStreamReader.close();
                connection.disconnect();
                return new GiftingServerResponse(CONNECT_Error_NullText, null, "Server response has no content.");
            }

            responseContent = sb.toString();

        }
        catch (java.io.IOException e) {
            connection.disconnect();
            return new GiftingServerResponse(CONNECT_Error_ConnectReadbuffer, null, "Error occured while generating URL: " + e.toString());
        }

        // Close InputStreamReader
        if (inputStreamReader != null) {
            // A failure while closing is only logged; the response already read is still returned.
            try {
                inputStreamReader.close();
            }
            catch (IOException e) {
                Debug.LogWarning("GiftingActivity.DoSendRequest: Excpetion thrown while closing InputStreamReader: " + e);
            }
        }

        connection.disconnect();
        return new GiftingServerResponse(CONNECT_OK, responseContent, null);
    }

    /**
     * Unchangeable result of DoSendRequest: content is set only on CONNECT_OK, and errorMessage
     * only on failures.
     */
    private final class GiftingServerResponse {
        public final int code;
        public final String content;
        public final String errorMessage;

        public GiftingServerResponse(int code, String content, String errorMessage) {
            this.code = code;
            this.content = content;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Parses a body of the form status|field|gift1,gift2 and never looks at the second field. For
     * example, "OK|x|a,b" posts GIFT_RESULT_SUCCESS with gifts a and b, while "NULL" alone posts
     * GIFT_RESULT_INVALID_CODE.
     */
    private void ProcessContent(String serverReturntext) {
        String[] parsedData = serverReturntext.split("\\|");
        // String.split drops trailing empty strings, so a body made only of separators, such as
        // "||", gives an empty array.
        if (parsedData.length == 0) {
            Debug.LogWarning("GiftingActivity.ProcessContent: parsedData is empty.");
            PostGiftResult(GiftManager.GIFT_RESULT_SERVER_ERROR, null);
            return;
        }

        String msg = parsedData[0];
        // Error ?
        int giftStatus;
        // Only a matching word with a non-success code stops processing; "OK" or an unknown word
        // carries on to the gift list checks.
        for (giftStatus = 0; giftStatus < ResultWords.length; giftStatus++) {
            if (ResultWords[giftStatus].equals(msg)) {
                if (ResultCodes[giftStatus] != GiftManager.GIFT_RESULT_SUCCESS) {
                    PostGiftResult(ResultCodes[giftStatus], null);
                    return;
                }
            }
        }

        // No Error
        if (parsedData.length < 3) {
            // Fewer than three fields after a non-error status means there is no gift list, which
            // is reported as a server error.
            Debug.LogWarning("GiftingActivity.ProcessContent: Missing required parts in parsedData.");
            PostGiftResult(GiftManager.GIFT_RESULT_SERVER_ERROR, null);
            return;
        }

        String[] giftStrs = parsedData[2].split(",");
        // A third field made only of commas splits to nothing and also counts as a server error.
        if (giftStrs.length == 0) {
            Debug.LogWarning("GiftingActivity.ProcessContent: giftStrs is too short.");
            PostGiftResult(GiftManager.GIFT_RESULT_SERVER_ERROR, null);
            return;
        }

        PostGiftResult(GiftManager.GIFT_RESULT_SUCCESS, giftStrs);
    }

    /**
     * Maps a DoSendRequest code to toast text; the connection-object, connect-exception and
     * read-buffer codes have no case of their own and use the default text.
     */
    private void ShowMessage(int errorcode) {

        String text = null;

        switch (errorcode) {
            case CONNECT_OK: {
                text = "连接成功";
                break;
            }
            case CONNECT_Error_ConnectTimeout:
                text = "连接超时";
                break;
            case CONNECT_Error_NullCode:
                text = "请填入兑换码";
                break;
            case CONNECT_Error_NullText:
                text = "兑换码数据错误";
                break;
            case CONNECT_Error_MalformedURLException:
                text = "服务器协议错误";
                break;
            default: {
                text = "未知错误";
                break;
            }
        }

        final String s = text;
        // Posted through the handler because this runs on the request thread, and toasts must be
        // shown from a looper thread.
        handler.post(new Runnable() {
            public void run() {
                Util.ShowToast(s);
            }
        });
    }

    /**
     * Every gift result goes through GiftManager, so listeners are called on the request thread,
     * not the UI thread.
     */
    private void PostGiftResult(int result, String[] gifts) {
        GiftManager.OnGiftRequestResult(result, gifts);
    }

    /**
     * Posting to the main handler makes finish() run on the UI thread after
     * SecondsToDelayBeforeClose seconds, which is 2000 ms.
     */
    private void DelayedFinish() {
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, SecondsToDelayBeforeClose * 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the drawable reference so the finished activity no longer holds it.
        background = null;
        super.onDestroy();
    }
}
