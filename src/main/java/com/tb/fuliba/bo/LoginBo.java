/*
 * Serializable holder for the user id returned after login.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class LoginBo implements Serializable {
    public String uid;
}
