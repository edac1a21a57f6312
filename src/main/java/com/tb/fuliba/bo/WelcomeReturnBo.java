/*
 * Reply envelope whose response carries the startup client id and images.
 */
package com.tb.fuliba.bo;

public class WelcomeReturnBo extends BaseReturnBo {

    public WelcomeBo response;

}
