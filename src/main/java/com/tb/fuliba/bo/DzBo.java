/*
 * Serializable holder for one entry's title, content, time and type strings.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class DzBo implements Serializable {
    public String content;
    public String title;
    public String time;
    public String type;
}
