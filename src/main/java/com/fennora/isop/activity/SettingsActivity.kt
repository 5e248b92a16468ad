package com.fennora.isop.activity

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.helper.PreferenceHelper

/**
 * The one setting: stay signed in after leaving the app. MainActivity reads it through
 * PreferenceHelper when the user exits, defaulting to true, so it is kept in the same file.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        val helper = PreferenceHelper.getInstance(this)
        val stayLogin = findViewById<SwitchCompat>(R.id.switchStayLogin)
        stayLogin.isChecked = helper?.getBoolean(MainActivity.PREFS_STAY_LOGIN, true) ?: true
        stayLogin.setOnCheckedChangeListener { _, isChecked ->
            helper?.edit()?.putBoolean(MainActivity.PREFS_STAY_LOGIN, isChecked)?.apply()
        }
    }
}
