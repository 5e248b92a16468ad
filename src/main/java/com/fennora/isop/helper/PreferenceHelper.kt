package com.fennora.isop.helper

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.fennora.isop.fragment.signinsignup.model.Data
import com.fennora.isop.fragment.signinsignup.model.UserData

/**
 * Wraps one private SharedPreferences file named by APP_SHARED_PREFS. Readers use this instance's
 * prefs, but the writers and deletes go through the shared companion instance that getInstance
 * creates, so getInstance must run before any write takes effect.
 */
class PreferenceHelper(context: Context?) {

    /**
     * Stays null when the context is null, in which case the nullable getters return null and the
     * getters and helpers that use !! throw.
     */
    private var prefs: SharedPreferences? = context?.getSharedPreferences(
        APP_SHARED_PREFS,
        Context.MODE_PRIVATE
    )

    /**
     * *********************************************************************************************
     * Access token
     *
     */
    fun getAuthToken() = helper?.getString(APP_USER_ACCESS_TOKEN)

    /** Kotlin callers read the token as a property. */
    val authToken: String? @JvmName("authToken") get() = getAuthToken()


    /**
     * *********************************************************************************************
     * Token Data
     *
     */
    private fun setSocialProviderData(socialProvider: String?) {
        // A null provider name removes the key instead of storing a value, because
        // SharedPreferences treats a null string as removal.
        helper?.putString(SOCIAL_PROVIDER, socialProvider)
    }

    /**
     * Each token field gets its own editor and apply call, so the three keys are saved
     * asynchronously and not as one atomic batch; a null data clears all three.
     */
    private fun setTokenDataToPreference(data: Data?) {
        helper?.putString(APP_USER_ACCESS_TOKEN, data?.accessToken)
        helper?.putString(APP_USER_REFRESH_TOKEN, data?.refreshToken)
        helper?.putString(APP_USER_TOKEN_EXPIRE_AT, data?.expiresAt)
    }

    /**
     * *********************************************************************************************
     * User DATA
     *
     */
    fun setUserData(data: UserData?) {
        // Keys are written one at a time in this order, so if a !! below throws, the keys written
        // before it stay saved and the rest keep their old values.
        helper?.putString(
            APP_USERNAME,
            data?.userName
        )

        helper?.putString(
            APP_USER_EMAIL,
            data?.email
        )

        helper?.putString(
            APP_USER_ID,
            data?.memberId
        )
        helper?.putString(
            LOGIN_PROFILE_IMAGE,
            data?.profileImage
        )
        // Requires both data and its points to be non-null; otherwise a NullPointerException is
        // thrown here.
        helper?.putInt(POINT, data?.points!!)
        helper?.putString(
            MY_RANK,
            data?.rank
        )

        // The user is marked as logged in once the required fields above have passed, before the
        // remaining profile strings are stored.
        helper?.putBoolean(IS_LOGIN, true)
        helper?.putString(APP_USER_FIRST_NAME, data?.firstName)
        helper?.putString(APP_USER_LAST_NAME, data?.lastName)
        // premium and isMentor must also be non-null, for the same reason as points.
        helper?.putBoolean(APP_USER_PREMIUM, data?.premium!!)
        helper?.putBoolean(APP_USER_MENTOR, data?.isMentor!!)
        helper?.putString(APP_USER_FRIENDS, data?.friends)
        // A null star is skipped by putInt, so any star value stored earlier survives.
        helper?.putInt(APP_USER_STAR, data?.star)
        helper?.putString(APP_USER_NOTIFICATION, data?.notifications)
        helper?.putString(APP_USER_MESSAGE, data?.messages)
        helper?.putString(APP_USER_STATUS, data?.status)

        helper?.putString(NICK_NAME, data?.nickname)
        helper?.putString(ABOUT_YOUR_SELF, data?.aboutYourSelf)
        helper?.putString(SCHOOL, data?.school)
        helper?.putString(FACULTY, data?.faculty)
        helper?.putString(QUALIFICATION, data?.qualification)
        helper?.putString(GRADE, data?.grade)
    }

    /**
     * User data is written first, so if it throws on a missing required field, neither the
     * provider nor the tokens are saved.
     */
    fun setDataToPreference(
        data: UserData?,
        tokenData: Data?,
        socialProviderName: String?
    ) {
        setUserData(data)
        setSocialProviderData(socialProviderName)
        setTokenDataToPreference(tokenData)
    }

    /**
     * Defaults to the literal "N/A" rather than null when the key is absent; pass null explicitly
     * to detect a missing key.
     */
    fun getString(key: String, defaultValue: String?="N/A"): String? {
        return prefs?.getString(key, defaultValue)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun getStringSet(key: String, defaults: Set<String>?): Set<String>? {
        return prefs?.getStringSet(key, defaults)
    }

    /**
     * Returns 0 for a missing key, and null only when prefs is null.
     */
    fun getInt(key: String, defaultValue: Int = 0): Int? {
        return prefs?.getInt(key, defaultValue)
    }

    /**
     * Unlike getString and getInt, this getter and the ones below, as well as contains and edit,
     * dereference prefs with !!, so they throw when the instance was built with a null context.
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return prefs!!.getLong(key, defaultValue)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return prefs!!.getFloat(key, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs!!.getBoolean(key, defaultValue)
    }

    fun getAll(): Map<String, *>? {
        return prefs?.all
    }

    /**
     * Goes through the companion instance's editor and applies asynchronously; a null value
     * removes the key.
     */
    fun putString(key: String, value: String?) {
        helper?.edit()?.putString(key, value)?.apply()
    }

    fun putInt(key: String, value: Int?) {
        // A null value is ignored and the key is left in place, unlike putString, where null
        // removes it.
        if (value != null)
            helper?.edit()?.putInt(key, value)?.apply()
    }

    private fun putBoolean(key: String, value: Boolean) {
        helper?.edit()?.putBoolean(key, value)?.apply()
    }

    fun contains(key: String): Boolean {
        return prefs!!.contains(key)
    }

    /**
     * Returns a fresh editor, and the caller must call apply or commit for the changes to persist.
     */
    fun edit(): SharedPreferences.Editor {
        return prefs!!.edit()
    }

    /**
     * Clears every key in the file, including the tokens and the login flag, and applies the
     * change asynchronously.
     */
    fun deletePreferences() {
        val editor = helper?.edit()
        editor?.clear()
        editor?.apply()
    }

    fun deletePref(key: String) {
        // Uses commit, so the removal is written synchronously, and its boolean result is
        // discarded.
        helper?.edit()?.remove(key)?.commit()
    }

    companion object {
        /**
         * -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
         * Class variables
         *
         */
        private var helper: PreferenceHelper? = null

        /**
         * All instances share this file name, so changing it leaves data saved under the old name
         * unreachable.
         */
        const val APP_SHARED_PREFS = "isop_prefs"

        const val APP_USERNAME =
            "app_username"
        const val APP_USER_EMAIL =
            "app_useremail"
        const val APP_USER_ID =
            "app_userid"
        const val LOGIN_PROFILE_IMAGE =
            "login_profile_image_name"
        const val POINT =
            "point"
        const val MY_RANK =
            "my_rank"
        const val IS_LOGIN =
            "is_login"

        const val QUESTION_IMAGE_URL =
            "question_image_url"
        const val ANSWER_IMAGE_URL =
            "answer_image_url"
        const val GANG_LOGO_IMAGE_URL =
            "gang_logo_image_url"
        const val GANG_BANNER_IMAGE_URL =
            "gang_banner_image_url"
        const val PROFILE_IMAGE_URL =
            "profile_image_url"

        /**
         * *****************************************************************************************
         * Auth Preference
         *
         */

        const val SOCIAL_PROVIDER =
            "SOCIAL_PROVIDER"
        const val APP_USER_ACCESS_TOKEN =
            "APP_USER_ACCESS_TOKEN"
        const val APP_USER_REFRESH_TOKEN =
            "APP_USER_REFRESH_TOKEN"
        const val APP_USER_TOKEN_EXPIRE_AT =
            "APP_USER_TOKEN_EXPIRE_AT"


        /**
         * *****************************************************************************************
         * User Base Data Preference
         *
         */

        const val APP_USER_FIRST_NAME =
            "APP_USER_FIRST_NAME"
        const val APP_USER_LAST_NAME =
            "APP_USER_LAST_NAME"
        const val APP_USER_PREMIUM =
            "APP_USER_PREMIUM"
        const val APP_USER_MENTOR =
            "APP_USER_MENTOR"
        const val APP_USER_FRIENDS =
            "APP_USER_FRIENDS"
        const val APP_USER_STAR =
            "APP_USER_STAR"
        const val APP_USER_NOTIFICATION =
            "APP_USER_NOTIFICATION"
        const val APP_USER_MESSAGE =
            "APP_USER_MESSAGE"
        const val APP_USER_STATUS =
            "APP_USER_STATUS"

        const val NICK_NAME =
            "NICK_NAME"
        const val ABOUT_YOUR_SELF =
            "ABOUT_YOUR_SELF"
        const val SCHOOL =
            "SCHOOL"
        const val FACULTY =
            "FACULTY"
        const val QUALIFICATION =
            "QUALIFICATION"
        const val GRADE =
            "GRADE"


        /**
         * -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
         * Class methods
         *
         */

        @JvmStatic
        fun getInstance(context: Context?): PreferenceHelper? {
            // Only the first call creates the instance, and later contexts are ignored, so the
            // first context decides which prefs every write uses. If that first context was null,
            // the stored instance has null prefs and all writes do nothing.
            if (helper == null)
                helper = PreferenceHelper(context)
            return helper
        }
    }
}
