package com.tb.fuliba.bo;

import java.io.Serializable;

/**
 * Gallery entry; every field, including numeric counts and the size pair, is a string, so parse
 * before comparing.
 */
public class MnBo implements Serializable {

    /**
     * count : 20
     * fcount : 39
     * galleryclass : 107
     * id : 126
     * img : http://img-5.faloo.com/6/svrpic/126/126017/s.jpg
     * rcount : 3
     * size : 330X468
     * time : 16-7-4
     * title : 《我盗墓那些年》第171章
     */

    public String count;
    public String fcount;
    public String galleryclass;
    public String id;
    public String img;
    public String rcount;
    public String size;
    public String time;
    public String title;

}
