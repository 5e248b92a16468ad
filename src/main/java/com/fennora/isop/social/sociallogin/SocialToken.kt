/*
 * Immutable holder for a social sign-in token plus optional profile fields.
 */
package com.fennora.isop.social.sociallogin

data class SocialToken(
    val token: String,
    val googleAuthCode: String = "",
    val userId: String = "",
    val userName: String = "",
    val fName: String = "",
    val lName: String = "",
    val email: String = "",
)
