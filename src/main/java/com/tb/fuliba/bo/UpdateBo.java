/*
 * Serializable holder for update details: name, size, force flag, description, download link and
 * version code, all stored as strings.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class UpdateBo implements Serializable{

    /**
     * name : openLock
     * size : 4351665
     * isForce : 0
     * desc : <t1>&lt;t2&gt;功能优化&lt;/t2&gt;&lt;t2&gt;bug修复&lt;/t2&gt;</t1>
     * downUrl : http://192.168.31.2/upload/app/openLockV2.0.2.apk
     * code : 2.0.2
     */

    public String name;
    public String size;
    public String isForce;
    public String desc;
    public String downUrl;
    public String code;
    private static final long serialVersionUID = 1L;
}
