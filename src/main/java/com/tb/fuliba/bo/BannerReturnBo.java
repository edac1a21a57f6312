/*
 * Reply envelope whose response field carries the banner list payload.
 */
package com.tb.fuliba.bo;

public class BannerReturnBo extends BaseReturnBo {

    public BannerResponse response;

}
