/*
 * Serializable record of string fields; type is "0" unless assigned.
 */
package cn.tb.diy;

import java.io.Serializable;

public class DiyToolBO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String id;
	public String image;
	public String type = "0";
}
