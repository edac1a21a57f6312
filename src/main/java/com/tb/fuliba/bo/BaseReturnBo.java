/*
 * Common reply envelope with code, description and date; isSuccess holds only when code equals
 * "00000", so a null or empty code counts as failure.
 */
package com.tb.fuliba.bo;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseReturnBo implements Serializable {
    public String code;
    public String desc;
    public String date;

    private static final long serialVersionUID = 1L;

    public boolean isSuccess() {
        return !TextUtils.isEmpty(code) && code.equals("00000");
    }
}
