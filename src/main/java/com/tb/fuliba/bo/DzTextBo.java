package com.tb.fuliba.bo;

import java.io.Serializable;

/**
 * Text entry; the sample shows title holding a time string.
 */
public class DzTextBo implements Serializable {
    /**
     * ct : 语录
     * text : 一句成谶，到占枝头春色又一年，将进入，笑厮混，斯文早扫地
     * title : 07-20 18:10
     * type : text
     */

    public String ct;
    public String text;
    public String title;
    public String type;


}
