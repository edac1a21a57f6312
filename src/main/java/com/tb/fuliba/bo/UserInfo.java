/*
 * Keeps the signed-in user's profile in app preferences under five fixed keys. saveUserInfo writes
 * those keys, getUserInfo rebuilds a profile from them, and removeUserInfo deletes them. Whether a
 * user is present is decided only by the stored id under "other_id".
 */
package com.tb.fuliba.bo;

import android.content.Context;
import android.text.TextUtils;

import com.tb.fuliba.utils.PreferencesUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String userId;
    public String userType;
    public String userGender;
    public String userIcon;
    public String userName;
    private static final long serialVersionUID = 1L;

    /**
     * Builds a fresh object from preferences rather than filling this one, so the caller's own
     * fields are never read or changed. It returns null when the stored id is missing or empty,
     * and callers must check for that. The other fields fall back to empty strings.
     */
    public UserInfo getUserInfo(Context context) {
        UserInfo bo = new UserInfo();
        bo.userId = PreferencesUtils.getString(context, "other_id", "");
        if (TextUtils.isEmpty(bo.userId)) {
            return null;
        } else {
            bo.userName = PreferencesUtils.getString(context, "user_name", "");
            bo.userGender = PreferencesUtils.getString(context, "user_gender", "");
            bo.userIcon = PreferencesUtils.getString(context, "user_img", "");
            bo.userType = PreferencesUtils.getString(context, "user_type", "");
        }
        return bo;
    }

    /**
     * Writes all five fields, storing a null or empty value as an empty string. Saving with an
     * empty userId therefore makes a later getUserInfo return null.
     */
    public void saveUserInfo(Context context) {
        PreferencesUtils.putString(context, "other_id", TextUtils.isEmpty(userId) ? "" : userId);
        PreferencesUtils.putString(context, "user_name", TextUtils.isEmpty(userName) ? "" : userName);
        PreferencesUtils.putString(context, "user_gender", TextUtils.isEmpty(userGender) ? "" : userGender);
        PreferencesUtils.putString(context, "user_img", TextUtils.isEmpty(userIcon) ? "" : userIcon);
        PreferencesUtils.putString(context, "user_type", TextUtils.isEmpty(userType) ? "" : userType);
    }

    /**
     * Deletes all five keys, after which getUserInfo returns null.
     */
    public void removeUserInfo(Context context) {
        PreferencesUtils.remove(context, "other_id");
        PreferencesUtils.remove(context, "user_name");
        PreferencesUtils.remove(context, "user_gender");
        PreferencesUtils.remove(context, "user_img");
        PreferencesUtils.remove(context, "user_type");
    }
}
