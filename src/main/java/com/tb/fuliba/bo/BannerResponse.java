/*
 * Wraps the list of banner entries carried in a banner reply.
 */
package com.tb.fuliba.bo;

import java.io.Serializable;
import java.util.List;

public class BannerResponse implements Serializable {

    public List<BannerBo> banner;
}
