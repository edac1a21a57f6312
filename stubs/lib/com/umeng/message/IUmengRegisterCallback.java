/* Stand-in for Umeng push's IUmengRegisterCallback (a push service that cannot be had): never called, as the stand-in registers no device. */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
