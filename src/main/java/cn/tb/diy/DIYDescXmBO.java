/*
 * Serializable holder of three DiyToolBO lists.
 */
package cn.tb.diy;

import java.io.Serializable;
import java.util.List;

public class DIYDescXmBO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public List<DiyToolBO> db;
	public List<DiyToolBO> dj;
	public List<DiyToolBO> js;
}
