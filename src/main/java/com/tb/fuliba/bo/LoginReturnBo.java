/*
 * Reply envelope whose response field carries the login result's user id.
 */
package com.tb.fuliba.bo;

public class LoginReturnBo extends BaseReturnBo {

    public LoginBo response;
}
