package com.tb.fuliba.bo;

import java.io.Serializable;

/**
 * One image; height and width are ints while pageNum is a string, so JSON must match those types.
 */
public class ImageBo implements Serializable {
    /**
     * height : 659
     * pageNum : 1
     * phoneSrc : http://img3.9ku.com/html/m/2016/818/13405.html
     * ref : http://www.9ku.com/html/m/2016/518/12781.htm
     * src : http://img5.9ku.com/ghdbz/2016-5/20/2016518230315688.jpg
     * title : 母亲节元素唯美图片
     * width : 1094
     */


    public int height;
    public String pageNum;
    public String phoneSrc;
    public String ref;
    public String src;
    public String title;
    public int width;
    public String content;
}
