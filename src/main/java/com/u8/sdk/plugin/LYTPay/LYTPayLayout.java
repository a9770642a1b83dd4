/*
 * Shows a payment page in a WebView for orders that U8Pay sends here. onCreate inflates the layout
 * it finds by name in the host package and starts PayTask. PayTask's onPostExecute builds the
 * WebView inside the container and loads the URL from U8Pay's stored PayParams. At that point the
 * static purchaseToken and CurUrl are set, and lytWebViewClient reads them to pass the token to
 * the page through setParams once a same-origin page finishes loading. The page ends the payment
 * through the lytapptojs JavaScript bridge, and the back key walks WebView history before asking
 * whether to leave.
 */
package com.u8.sdk.plugin.LYTPay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.utils.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class LYTPayLayout extends Activity{

    private WebView lytPayWebView;
    private ProgressDialog loadingDialog = null;
    private static String TAG = "LYTPayLayout";
    private static LYTPayLayout instance = null;
    private static boolean payBtnFlag = false;
    /**
     * Set in lytWebViewPayBegin before the first load and read by onPageFinished; a null value
     * reaches the page as the text "null".
     */
    private static String purchaseToken;
    /**
     * Start URL of the pay page; isPayPageUrl compares each finished page's scheme, host and port
     * with it, and while it is null no page counts as the pay page.
     */
    private static String CurUrl;
    private static int payType;

    /**
     * Shows a progress dialog the user cannot cancel, then on the UI thread hides it and builds
     * the pay WebView, so the WebView is only created after onCreate has returned.
     */
    class PayTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(LYTPayLayout.this,  "Is open to pay, please later...");
        }
        @Override
        protected String doInBackground(String... params){
            return "kkkk";
        }
        @Override
        protected void onPostExecute(String url)
        {
            hideProgressDialog(LYTPayLayout.this);
            lytWebViewPayBegin();
        }
    }


    /**
     * Builds a query string for the pay page from the order JSON, signed with the lowercase MD5 of
     * all JSON values joined in key order, each followed by "#". The loop fills an eight-slot
     * array, so the JSON must hold exactly eight keys: more overflows the array, and fewer leaves
     * null slots that Arrays.sort cannot compare. Either exception is caught and the method
     * returns null, as it also does when getString finds one of the eight named fields missing.
     */
    private String getWebViewPayStr(PayParams data) {
        String appId = "";
        String merchant = "";
        String productId = "";
        String price = "";
        String orderId = "";
        String accountId = "";
        String serverId = "";
        String other = "";
        String sign = "";
        String webViewPayStr = null;
        String payJson = data.getJsonString();
        try {
            JSONObject pay_data = new JSONObject(payJson);
            Log.e(TAG, "======LYTAiBeiPay========onCreate===1111 payJson:  " + data);
            appId = pay_data.getString("appId");
            merchant = pay_data.getString("merchant");
            productId = pay_data.getString("productId");
            price = pay_data.getString("price");
            orderId = pay_data.getString("orderId");
            accountId = pay_data.getString("accountId");
            serverId = pay_data.getString("serverId");
            other = pay_data.getString("other");

            StringBuilder stringBuilder = new StringBuilder();

            int i = 0;
            String[] arrSortKey = new String[8];
            for (Iterator<String> it = pay_data.keys(); it.hasNext(); ) {
                String key = it.next();
                arrSortKey[i] = key;
                i++;
            }
            // 按键名升序排序，再依次拼接对应的值
            Arrays.sort(arrSortKey);
            // With the eight keys sorted, the signed text is
            // accountId#appId#merchant#orderId#other#price#productId#serverId# with each name
            // replaced by its value; the trailing "#" is part of the md5 input.
            for (String key : arrSortKey) {
                stringBuilder.append(pay_data.getString(key)).append("#");
            }
            sign = EncryptUtils.md5(stringBuilder.toString()).toLowerCase();
            Log.e(TAG, "========LYTAiBeiPay======onCreate===1111 sign:  " + sign);

            // Values go in without URL encoding, and the sign covers the raw values, not this
            // string.
            webViewPayStr = "game_id=" + appId + "&merchant=" + merchant +
                    "&commodity_id=" + productId + "&price=" + price +
                    "&cp_order=" + orderId + "&accountd_id=" + accountId + "&server_id=" + serverId +
                    "&other=" + other + "&sign=" + sign;

        }catch (Exception e){
            e.printStackTrace();
        }
        return webViewPayStr;
    }

    //返回游戏界面
    private void startGameActivity(){
        try{
            Class.forName("{LYTPay}");
            Intent intent = new Intent(LYTPayLayout.this, U8SDK.getInstance().getContext().getClass());
            startActivity(intent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same WebView as lytWebViewPayBegin but without file access, attaches it to the
     * container and returns it without setting a client or loading anything.
     */
    public WebView createWebView(){
        Log.e(TAG, "======LYTSGPay========lytWebViewPayBegin===begin ");
        WebView lytPayWebView = new WebView(LYTPayLayout.this);

        WebSettings requestSetings = lytPayWebView.getSettings();
        requestSetings.setJavaScriptEnabled(true);
        requestSetings.setDomStorageEnabled(true);
        requestSetings.setSupportZoom(true);
        requestSetings.setBuiltInZoomControls(true);
        requestSetings.setUseWideViewPort(true);
        requestSetings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        requestSetings.setLoadWithOverviewMode(true);
        requestSetings.setJavaScriptCanOpenWindowsAutomatically(true);
        requestSetings.supportMultipleWindows();
        lytPayWebView.addJavascriptInterface(new LYTJavaScriptInterface(this), "lytapptojs");
        RelativeLayout lytweblayout = (RelativeLayout) findViewById(getResources().getIdentifier(
                "lyt_aliPay_container", "id", U8SDK.getInstance().getContext().getPackageName()));
        int mWidth = lytweblayout.getWidth();
        int mHeight = lytweblayout.getHeight();
        RelativeLayout.LayoutParams vpaParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        vpaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vpaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lytPayWebView.setLayoutParams(vpaParams);
        lytweblayout.addView(lytPayWebView);

        return lytPayWebView;
    }


    /**
     * Creates the pay WebView, adds it to lyt_aliPay_container and loads the URL from U8Pay's
     * stored PayParams. Width and height are read from the container at call time, so a container
     * not yet laid out gives a zero-sized WebView. Each call adds another WebView and replaces
     * lytPayWebView.
     */
    public void lytWebViewPayBegin(){
        Log.e(TAG, "======LYTSGPay========lytWebViewPayBegin===begin ");
        lytPayWebView = new WebView(LYTPayLayout.this);

        WebSettings requestSetings = lytPayWebView.getSettings();
        requestSetings.setJavaScriptEnabled(true);
        requestSetings.setDomStorageEnabled(true);
        requestSetings.setSupportZoom(true);
        requestSetings.setBuiltInZoomControls(true);
        requestSetings.setUseWideViewPort(true);
        requestSetings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        requestSetings.setLoadWithOverviewMode(true);
        requestSetings.setAllowFileAccess(true);
        requestSetings.setJavaScriptCanOpenWindowsAutomatically(true);
        requestSetings.supportMultipleWindows();
        // Exposes LYTJavaScriptInterface to page script as lytapptojs; on API 17 and later only
        // its @JavascriptInterface methods are reachable.
        lytPayWebView.addJavascriptInterface(new LYTJavaScriptInterface(this), "lytapptojs");
        RelativeLayout lytweblayout = (RelativeLayout) findViewById(getResources().getIdentifier(
                "lyt_aliPay_container", "id", U8SDK.getInstance().getContext().getPackageName()));
        int mWidth = lytweblayout.getWidth();
        int mHeight = lytweblayout.getHeight();
        RelativeLayout.LayoutParams vpaParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        vpaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vpaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lytPayWebView.setLayoutParams(vpaParams);
        lytweblayout.addView(lytPayWebView);

        // U8Pay stores these params in its onPostExecute before it starts this activity, so they
        // describe the order that opened this page.
        PayParams payParams = U8Pay.getInstance().getPayParams();
        String webViewStr  = payParams.getLytPayWebViewUrl();
        purchaseToken  = payParams.getPurchaseToken();
        Log.e(TAG, "-------------------- purchaseToken received : " + (purchaseToken != null));
        // CurUrl must be set before loadUrl so that isPayPageUrl recognises the first page when it
        // finishes.
        CurUrl = webViewStr;
        lytPayWebView.setWebViewClient(new lytWebViewClient());
        lytPayWebView.loadUrl(webViewStr);
        Log.e(TAG, "--------------------url:hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh webViewStr : " + webViewStr);

    }

    /**
     * Resources are looked up by name in the U8SDK context's package, so the lyt_out_pay layout
     * and its ids must exist in the host app. The back-to-game button closes at once, without the
     * confirmation the back key gives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "==============onCreate===1111");
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier(
                "lyt_out_pay", "layout", U8SDK.getInstance().getContext().getPackageName()));
        Log.e(TAG, "==============onCreate===2222");
        Button back_game = (Button) findViewById(getResources().getIdentifier("lyt_pay_enter_game", "id",
                U8SDK.getInstance().getContext().getPackageName()));

        RelativeLayout lytPay_layout = (RelativeLayout) findViewById(getResources().getIdentifier(
                "lyt_aliPay_container", "id", U8SDK.getInstance().getContext().getPackageName()));
        Log.e(TAG, "==============onCreate===3333");
        back_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
                LYTPayLayout.this.finish();
            }
        });
        // The pay WebView exists only after this task's onPostExecute runs; until then
        // lytPayWebView is null.
        new PayTask().execute("fff");
        Log.e(TAG, "==============onCreate===4444");

    }


    /**
     * Volume and home keys are consumed, back is routed to webViewGoBack instead of the default
     * finish, and every other key gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "LYTPayLayout---onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                webViewGoBack();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Steps back through WebView history first, and only on the first page asks whether to abandon
     * payment. Continue just dismisses the dialog, while Return clears the view and finishes. It
     * reads lytPayWebView, which is set only after PayTask completes.
     */
    public void webViewGoBack(){
        Log.e(TAG, "------------onCreate--------- back_game_btn begin  ");
        WebView webView = lytPayWebView;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }



        {
            AlertDialog.Builder alrBuilder = new AlertDialog.Builder(LYTPayLayout.this);
            alrBuilder.setTitle("Continue to pay？");
            alrBuilder.setMessage("Does it interrupt payment to return to the game?");
            alrBuilder.setCancelable(true);
            alrBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alrBuilder.setNeutralButton("Return", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeView();
                    LYTPayLayout.this.finish();
                }
            });
            alrBuilder.show();
            return;
        }
    }

    /**
     * The clear is posted to the WebView's queue, so it runs later on the UI thread, after this
     * method has already called finish().
     */
    public void closeView(){
        if(lytPayWebView != null){
            lytPayWebView.post(new Runnable() {
                @Override
                public void run() {
                    lytPayWebView.clearView();
                }
            });
        }
        this.finish();
    }


    /**
     * Client for the pay WebView; every override logs, and the ones returning a boolean always
     * return true.
     */
    class lytWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG, "----------WebViewClient----------onPageFinished  111111 view ：" + view + " url :" + url );
            // 支付页面加载完成后把支付凭证传给页面
            if (isPayPageUrl(url)) {
                // JSONObject.quote wraps the token in double quotes and escapes quotes and
                // backslashes, so it reaches setParams as one string literal. This runs again for
                // every same-origin page that finishes, so setParams can be called more than once.
                String call_js = "javascript:setParams(" + JSONObject.quote(purchaseToken == null ? "null" : purchaseToken) + ")";
                Log.e(TAG, "------------LYTSGPay----onPageFinished----- call_js : setParams");
                lytPayWebView.loadUrl(call_js);
            }

            // The page's cookie string is URL-decoded only to log its length; nothing else uses
            // it.
            String cookieStr = CookieManager.getInstance().getCookie(url);
            if(cookieStr!=null){
                try {
                    String cookieStr_out = URLDecoder.decode(cookieStr, "utf-8");
                    Log.e(TAG, "-----转码后 " + cookieStr_out.length());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            super.onPageFinished(view, url);
        }




        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "--------WebViewClient------------onPageStarted  view: " + view + " url :" + url + " favicon :" + favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.e(TAG, "----------WebViewClient----------onLoadResource  gggg view ："
                    + view + " url :" + url);
            // A resource whose URL contains this fixed host string stops the current load and is
            // opened through an ACTION_VIEW intent instead; the super call still runs afterwards.
            if ((url.indexOf("http://www.example.com") != -1) && (null != view))
            {
                view.stopLoading();
                view
                        .getContext()
                        .startActivity(
                                new Intent("android.intent.action.VIEW", Uri
                                        .parse(url)));
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            Log.e(TAG, "----------WebViewClient----------onReceivedSslError  gggg view ："
                    + view + " handler :" + handler + " error: " + error);
            // Cancelling stops any load that fails certificate checks instead of letting it
            // proceed.
            handler.cancel();
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            Log.e(TAG, "----------WebViewClient----------onUnhandledKeyEvent  111111 view ："
                    + view);
        }

        /**
         * Returning true keeps the WebView from handling key events, so keys reach the activity's
         * onKeyDown instead.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.e(TAG, "----------WebViewClient----------shouldOverrideKeyEvent  111111 view ："
                    + view);

            return true;
        }

        /**
         * Always returns true, so the WebView never performs a navigation on its own and any page
         * change comes from the explicit calls below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = LYTPayLayout.this;
            Log.e(TAG, "---------WebViewClient-----------shouldOverrideUrlLoading  22222222222 url " + url);
            if ((url.startsWith("s:"))
                    || (url.startsWith("")))
            {
                try
                {
                    // If no app can handle the intent, startActivity throws and the catch shows a
                    // dialog offering to install the client; the navigation is consumed either
                    // way.
                    activity
                            .startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(url)));
                    return true;
                }
                catch (Exception e)
                {
                    final Activity context = activity;
                    new AlertDialog.Builder(LYTPayLayout.this)
                            .setMessage("Do not detect the  client, please install and retry。")
                            .setPositiveButton("Install",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Uri uri = Uri
                                                    .parse("https://d..com");
                                            context.startActivity(new Intent(
                                                    "android.intent.action.VIEW", uri));
                                        }
                                    })
                            .setNegativeButton("Cancel", null).show();
                    return true;

                }

            }

            else if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                Log.e(TAG, "----------WebViewClient----------shouldOverrideUrlLoading  44444444444 ");
                return true;
            }
            Log.e(TAG, "----------WebViewClient----------shouldOverrideUrlLoading  3333333 ");
            return true;
        }

    }

    /**
     * Bridge object that page script calls to end the payment; both callbacks finish this activity
     * and pass no result back to U8Pay.
     */
    class LYTJavaScriptInterface {

        private Context mContext;

        /** Instantiate the interface and set the context */
        public LYTJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void LYTCallPaySuccess() {
            closeView();
            finish();
        }

        @JavascriptInterface
        public void LYTCallPayFailed() {
            finish();
        }
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Matches on origin only: scheme and host are compared ignoring case, and port exactly.
     * Uri.getPort returns -1 when no port is written, so a URL with an explicit :443 does not
     * match one without a port, while any path or query on the same origin does.
     */
    private static boolean isPayPageUrl(String url) {
        if (url == null || CurUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(CurUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * Converts dp to pixels with the SDK context's display density, rounded to nearest; for
     * example 48 at density 2.75 gives 132.
     */
    private int toPixelUnits(int dipUnit) {
        float scale = U8SDK.getInstance().getContext().getResources().getDisplayMetrics().density;

        return Math.round(dipUnit * scale);
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls keep the first message, and
     * the dialog stays until hideProgressDialog because the user cannot cancel it.
     */
    private void showProgressDialog(Activity activity, String message) {

        if (null == loadingDialog) {

            loadingDialog = new ProgressDialog(activity);

            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(message);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            loadingDialog.show();
        }
    }

    /**
     * Nulls the field after dismissing so the next showProgressDialog creates a fresh dialog; the
     * activity argument is not used.
     */
    private void hideProgressDialog(Activity context) {

        if (null != loadingDialog) {

            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


}
