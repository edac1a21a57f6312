/*
 * Reply envelope whose response field carries a single content item.
 */
package com.tb.fuliba.bo;

public class ContentReturnBo extends BaseReturnBo {
    public ContentBo response;
}
