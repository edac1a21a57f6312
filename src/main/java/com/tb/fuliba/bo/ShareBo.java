/*
 * Share payload with title, text, links and image fields; the constructor prefills the site name
 * and site link.
 */
package com.tb.fuliba.bo;

import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.http.MyHttpUtils;

import java.io.Serializable;

public class ShareBo implements Serializable {
    public String title;
    public String titleUrl;
    public String site ;
    public String text;
    public String siteUrl ;
    public String id;
    public String imageUrl;
    public String imagePath;
    public String contenttype;
    public String url;

    /**
     * Reads the app name from resources through the App singleton, so that instance must exist
     * before any ShareBo is built.
     */
    public ShareBo() {
        site= App.getInstance().getResources().getString(R.string.app_name);
        siteUrl =MyHttpUtils.APP_DOWM;
    }
}
