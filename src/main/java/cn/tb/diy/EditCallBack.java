/*
 * Single-method callback that DiyCmActivity gives to MyEditDialog.
 */
package cn.tb.diy;

public interface EditCallBack {
	public void addText(String url);
}
