/*
 * Serializable holder for one content item: counters, flags and text are all kept as strings, and
 * type is the only numeric field. It also carries lists of featured comments and recommendations,
 * and author starts with a fixed label.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;
import java.util.List;

public class ContentBo implements Serializable {

    public String title;
    public String addr;
    public String id;
    public int type;
    public String stepCount;
    public String commentCount;
    public String step;
    public String shareCount;
    public String label;
    public String img;
    public String praiseCount;
    public String collect;
    public String praise;
    public String intro;
    public String content;
    public String author = "表情吧";
    public boolean statue;

    public List<CommentBo> godComment;
    public List<RecommendBo> recommendDto;
    private static final long serialVersionUID = 1L;
}
