/*
 * Serializable holder for one banner entry's name, action type, click target and picture.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class BannerBo implements Serializable {
    public String name;
    public String actionType;
    public String clickId;
    public String clickUrl;
    public String picUrl;
}
