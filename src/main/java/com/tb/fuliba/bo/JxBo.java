/*
 * Serializable holder for one item: picture, link, title, description, hot time and a statue flag.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class JxBo implements Serializable {
    public String picUrl;
    public String url;
    public String title;

    public String description;
    public String hottime;
    public boolean statue;

}
