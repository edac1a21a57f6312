/*
 * Wraps a list of ImageBo records under the key list, so a payload of the form {"list": [...]}
 * maps onto it, and the field stays null when that key is missing.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;
import java.util.List;

/**
 * Each ImageBo element holds its pixel width and height as ints and its source, page and reference
 * addresses as strings, plus an optional content string. pageNum is a String field, although the
 * sample in the comment shows it as a number.
 */
public class ImageListBo implements Serializable {

    /**
     * list : [{"height":659,"pageNum":1,"phoneSrc":"http://img3.9ku.com/html/m/2016/818/13405.html","ref":"http://www.9ku.com/html/m/2016/518/12781.htm","src":"http://img5.9ku.com/ghdbz/2016-5/20/2016518230315688.jpg","title":"母亲节元素唯美图片","width":1094},{"height":659,"pageNum":1,"phoneSrc":"http://img5.9ku.com/html/m/2016/818/13406.html","ref":"http://www.9ku.com/html/m/2016/518/12781.htm","src":"http://img5.9ku.com/ghdbz/2016-5/20/2016518230317349.jpg","title":"母亲节元素唯美图片","width":1094},{"height":659,"pageNum":1,"phoneSrc":"http://img5.9ku.com/html/m/2016/818/13407.html","ref":"http://www.9ku.com/html/m/2016/518/12781.htm","src":"http://img1.9ku.com/ghdbz/2016-5/20/2016518230318508.jpg","title":"母亲节元素唯美图片","width":1094},{"height":659,"pageNum":1,"phoneSrc":"http://img5.9ku.com/html/m/2016/818/13408.html","ref":"http://www.9ku.com/html/m/2016/518/12781.htm","src":"http://img1.9ku.com/ghdbz/2016-5/20/2016518230320030.jpg","title":"母亲节元素唯美图片","width":1094},{"height":659,"pageNum":1,"phoneSrc":"http://img5.9ku.com/html/m/2016/818/13409.html","ref":"http://www.9ku.com/html/m/2016/518/12781.htm","src":"http://img4.9ku.com/ghdbz/2016-5/20/2016518230321244.jpg","title":"母亲节元素唯美图片","width":1094}]
     */


    public List<ImageBo> list;
}
