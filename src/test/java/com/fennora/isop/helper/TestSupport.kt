package com.fennora.isop.helper

/** PreferenceHelper keeps the first context it gets: each test starts from a new application. */
fun resetPreferenceHelper() {
    PreferenceHelper::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
}
