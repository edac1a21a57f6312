/*
 * Reply envelope carrying a list of MnBo records, with the inherited status fields deciding
 * whether that list is meaningful. Callers should check isSuccess before reading response, because
 * response stays null when the reply omits it.
 */
package com.tb.fuliba.bo;

import java.util.List;

/**
 * Every MnBo field is a String, including the counters such as count, fcount and rcount and the
 * size, which arrives as text like "330X468". Anything that does arithmetic, sorting or layout
 * with these values must parse them first and handle a missing or malformed value. The time field
 * is also short text, not a date type.
 */
public class MnReturnBo extends BaseReturnBo {

    /**
     * response : [{"count":"20","fcount":"39","galleryclass":"107","id":"126","img":"http://img-5.faloo.com/6/svrpic/126/126017/s.jpg","rcount":"3","size":"330X468","time":"16-7-4","title":"《我盗墓那些年》第171章"},{"count":"20","fcount":"45","galleryclass":"106","id":"125","img":"http://img-5.faloo.com/6/svrpic/125/125308/s.jpg","rcount":"1","size":"330X468","time":"16-7-4","title":"《弹痕》第254章 较量"},{"count":"20","fcount":"44","galleryclass":"108","id":"124","img":"http://img-5.faloo.com/6/svrpic/124/124052/s.jpg","rcount":"1","size":"330X468","time":"16-7-4","title":"《拽香月定人间》第48章 帮小忙"},{"count":"20","fcount":"64","galleryclass":"108","id":"123","img":"http://img-5.faloo.com/6/svrpic/123/123677/s.jpg","rcount":"2","size":"330X468","time":"16-7-4","title":"《混在木叶的日子》第149章 撕"},{"count":"20","fcount":"46","galleryclass":"106","id":"122","img":"http://img-5.faloo.com/6/svrpic/122/122920/s.jpg","rcount":"1","size":"330X468","time":"16-7-4","title":"《医路坦途》第1092章 求你别闹"},{"count":"20","fcount":"52","galleryclass":"108","id":"121","img":"http://img-5.faloo.com/6/svrpic/121/121761/s.jpg","rcount":"2","size":"330X468","time":"16-7-4","title":"《重生之首辅嫁到》第174章 君子好逑"},{"count":"20","fcount":"33","galleryclass":"108","id":"120","img":"http://img-5.faloo.com/6/svrpic/120/120683/s.jpg","rcount":"0","size":"330X468","time":"16-7-4","title":"《重生民国之书中官》第77章 好好约会"},{"count":"20","fcount":"83","galleryclass":"108","id":"119","img":"http://img-5.faloo.com/6/svrpic/119/119977/s.jpg","rcount":"2","size":"330X468","time":"16-7-4","title":"《给多年后的你》第49章 电影院"},{"count":"20","fcount":"55","galleryclass":"106","id":"118","img":"http://img-5.faloo.com/6/svrpic/118/118999/s.jpg","rcount":"1","size":"330X468","time":"16-7-4","title":"《暗夜纯爱沫沫小姐》第676章 风林尝试着死命"},{"count":"20","fcount":"36","galleryclass":"108","id":"117","img":"http://img-5.faloo.com/6/svrpic/117/117068/s.jpg","rcount":"2","size":"330X468","time":"16-7-4","title":"《听见你的温热》第51章 列三郎"}]
     */

    public List<MnBo> response;
}
