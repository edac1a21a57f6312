/*
 * Renders one news article from a bundled asset inside a WebView. onCreate reads "fuli_json.txt"
 * from assets, takes the object under a fixed key, keeps its body, title, source, time and img
 * array in fields, then loads "newspage.html" from assets. The page's script calls back through
 * the "news" JavaScript bridge: getTitlePre and getBody return HTML built from those fields,
 * getBody also fills list and listBo with one ImageBo per image, and imgOnClick opens
 * ImageActivity with listBo and the tapped index. listBo holds images only after getBody has run.
 * A progress bar tracks the page load.
 */
package com.tb.fuliba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tb.fuliba.bo.ImageBo;
import com.tb.fuliba.bo.ImageListBo;
import com.tb.fuliba.utils.AppMobelInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class TestActivity extends Activity {

    private WebView webview;

    private LinearLayout loadingLay;

    private ProgressBar progressBar;

    /**
     * Stays null if the asset could not be parsed; getBody checks for that.
     */
    private JSONArray imgArray;

    private List<ImageBo> list;

    private ImageListBo listBo;

    /**
     * Article HTML with image placeholders; getBody rewrites it in place, replacing each image's
     * "ref" token with markup.
     */
    private String contentStr;

    private String titleStr;

    private String sourceStr;

    private String ptime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        list = new ArrayList<ImageBo>();
        listBo = new ImageListBo();

        loadingLay = (LinearLayout) findViewById(R.id.loading);
        webview = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Only the methods of JsInteration marked @JavascriptInterface can be called from the
        // page, under the name "news".
        webview.addJavascriptInterface(new JsInteration(), "news");

        webview.setWebViewClient(new WebViewClient() {
            // 在当前WebView中打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and updates it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // If the asset cannot be read the string is empty, parsing throws JSONException, and all
        // article fields stay null.
        String str = getAssertString();
        try {
            JSONObject obj = new JSONObject(str);
            JSONObject listObj = obj.getJSONObject("B3JIDVPV00014JB6");
            contentStr = listObj.getString("body");
            titleStr = listObj.getString("title");
            sourceStr = listObj.getString("source");
            ptime = listObj.getString("ptime");
            imgArray = listObj.getJSONArray("img");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        webview.loadUrl("file:///android_asset/newspage.html");
        Toast.makeText(getApplicationContext(), "22222", Toast.LENGTH_LONG).show();
    }

    private String getAssertString() {
        AssetManager assetManager = getAssets();
        String strResponse = "";
        try {
            InputStream ims = assetManager.open("fuli_json.txt");
            strResponse = getStringFromInputStream(ims);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Lines are appended without their line breaks, so "a\nb" becomes "ab"; the platform default
     * charset is used, a read error yields the text read so far, and the reader is closed in
     * finally.
     */
    private static String getStringFromInputStream(InputStream inputStream) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {

        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    public class JsInteration {
        @JavascriptInterface
        public void toastMessage(String message) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public String getTitlePre() {
            // Two paragraphs: the title at 22px, then source and time at 14px separated by spaces;
            // a null field is concatenated as the text "null".
            return "<p style=\"font-size: 22px;\">" + titleStr + "</p><p style=\"font-size: 14px;\">" + sourceStr
                    + "                   " + ptime + "</p>";
        }

        @JavascriptInterface
        public void imgOnClick(int num) {
            // num is passed on as "pageNum" and the whole image list as "bo", so the viewer can
            // open at the tapped picture.
            Intent intent = new Intent(TestActivity.this, ImageActivity.class);
            intent.putExtra("pageNum", num);
            intent.putExtra("bo", listBo);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getBody() {
            if (imgArray != null) {
                list.clear();
                for (int i = 0; i < imgArray.length(); i++) {
                    try {
                        ImageBo bo = new ImageBo();
                        bo.title = titleStr;
                        bo.content = "";
                        // Unlike ImgFallActivity, pageNum here holds position and total, e.g.
                        // "1/5" for the first of five images.
                        bo.pageNum = i + 1 + "/" + imgArray.length();

                        JSONObject obj = imgArray.getJSONObject(i);
                        int wpx = obj.getInt("width");
                        int hpx = obj.getInt("height");

                        double wp = (wpx + 0.0) / (AppMobelInfo.WIDTH_PIXELS + 0.0);

                        // Equals hpx * WIDTH_PIXELS / wpx / DENSITY * 0.92; with WIDTH_PIXELS 1080
                        // and DENSITY 3, a 540x400 image gives wp 0.5, then 800, then 266.67,
                        // times 0.92 is 245.33, cast to 245.
                        int finalHpx = (int) (hpx / wp / AppMobelInfo.DENSITY * 0.92);

                        String alt = obj.getString("alt");
                        String src = obj.getString("src");

                        bo.src = src;

                        // A fixed-height placeholder carrying the image URL in a pre-src
                        // attribute, followed by the image's alt text as a caption.
                        String co = "<a href=\"javascript:void(0)\" style=\"height:" + finalHpx + "px;"
                                + " width:100%;\" class=\"src-box\"" + " pre-src=\"" + src + "\"></a>";

                        co += "<p style=\"font-size: 14px;\">" + alt + "</p>";

                        String ref = obj.getString("ref");
                        System.out.println(contentStr);
                        // String.replace swaps every occurrence of the ref token; because
                        // contentStr is overwritten, a second call finds no tokens left but still
                        // rebuilds list.
                        contentStr = contentStr.replace(ref, co);
                        System.out.println(contentStr);
                        list.add(bo);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If imgArray is null the list is left as it was, which is empty before the first
            // call.
            listBo.list = list;
            System.out.println(contentStr);
            return contentStr;
        }

        @JavascriptInterface
        public int getTextSize() {
            return 2;
        }

    }
}
