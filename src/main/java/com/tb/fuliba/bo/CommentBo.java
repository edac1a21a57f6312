/*
 * Serializable holder for one comment: author name and icon, text, image, time, post id and the
 * name replied to.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class CommentBo implements Serializable {

    public String time;
    public String name;
    public String image;
    public String postsId;
    public String toName;
    public String id;
    public String content;
    public String icon;
}
