/*
 * Startup payload holding a client id and the list of start images.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;
import java.util.List;

public class WelcomeBo implements Serializable {
    public String clientId;
    public List<WelcomeImgBo> startImage;
}
