/*
 * Serializable holder for one start image's name and image address.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class WelcomeImgBo implements Serializable {
    /**
     * name : 0
     * image : http://192.168.31.2/upload/startImage/IMG_4384_0.GIF
     */

    public String name;
    public String image;
}
