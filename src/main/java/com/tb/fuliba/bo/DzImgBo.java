/*
 * Serializable holder for one entry's title, image address, ct and type strings.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class DzImgBo implements Serializable {
    public String title;
    public String img;
    public String ct;
    public String type;
}
