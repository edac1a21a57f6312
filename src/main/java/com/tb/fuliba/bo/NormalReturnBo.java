/*
 * Reply envelope whose response is untyped and holds whatever the parser produces.
 */
package com.tb.fuliba.bo;

public class NormalReturnBo extends BaseReturnBo {
    public Object response;
}
