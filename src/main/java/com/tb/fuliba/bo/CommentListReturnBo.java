/*
 * Reply envelope whose response field is one page of comments.
 */
package com.tb.fuliba.bo;

import java.util.List;

public class CommentListReturnBo extends BaseReturnBo {
    public List<CommentBo> response;
}
