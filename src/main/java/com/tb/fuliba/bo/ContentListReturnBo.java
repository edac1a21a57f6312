/*
 * Reply envelope carrying a list of content items; unlike its siblings, the list is private and is
 * reached through a getter and setter.
 */
package com.tb.fuliba.bo;

import java.util.List;

public class ContentListReturnBo extends BaseReturnBo {
    private static final long serialVersionUID = 1L;
    private List<ContentBo> response;

    public List<ContentBo> getResponse() {
        return response;
    }

    public void setResponse(List<ContentBo> response) {
        this.response = response;
    }
}
