/*
 * Singleton that turns a JSON object into a UserData, filling only the id, first name, last name
 * and profile image and leaving every other field null or zero.
 */
package com.fennora.isop.datamanager;

import com.fennora.isop.fragment.signinsignup.model.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataManager {
    public static final DataManager INSTANCE = new DataManager();

    // single tone class
    private DataManager() { }

    /**
     * A null object yields a UserData whose fields are all null or zero; getString throws
     * JSONException if any of the four keys is missing, so partial JSON produces no object.
     */
    public final UserData parseUserData(final JSONObject jsonObject) throws JSONException {

        return new UserData(
                jsonObject != null ? jsonObject.getString("id") : null,
                jsonObject != null ? jsonObject.getString("first_name") : null,
                jsonObject != null ? jsonObject.getString("last_name") : null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                0,
                null,
                jsonObject != null ? jsonObject.getString("profile_image") : null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                0,
                null,null,null);
    }
}
