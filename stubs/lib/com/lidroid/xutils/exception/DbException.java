/* Stand-in for xUtils 2's DbException (xUtils 2 is not served by any registry): declared by the app's download manager; nothing constructs one. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
