/*
 * Serializable holder for one recommended item's id and title.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;

public class RecommendBo implements Serializable {
    /**
     * id : fpd6A8eCd6efbB8CA34EE3aF19A437D1
     * title : 清明、端午中秋就是假期了，你过节偷懒了，但过节可一点没偷懒
     */

    public String id;
    public String title;
}
