package com.fennora.isop.signin

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.facebook.internal.FacebookInitProvider
import com.fennora.isop.R
import com.fennora.isop.activity.SignInSignUpActivity
import com.fennora.isop.fragment.LoginSignUpTabFragment
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the SDKs' init providers of the manifest, which Android starts before any activity and Robolectric does not. */
fun startProviders() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.fennora.isop.firebaseinitprovider")
    Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.fennora.isop.FacebookInitProvider")
}

/** Opens SignInSignUpActivity as SplashActivity does, and destroys it after the test (it is on the app's Otto bus). */
class SignInScreen : ExternalResource() {
    private var controller: ActivityController<SignInSignUpActivity>? = null
    val activity: SignInSignUpActivity get() = controller!!.get()

    fun open(): SignInSignUpActivity {
        startProviders()
        controller = Robolectric.buildActivity(SignInSignUpActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    override fun after() {
        controller?.pause()?.stop()?.destroy()
    }

    val tabs: LoginSignUpTabFragment
        get() = activity.supportFragmentManager.findFragmentByTag("LoginSignUpTabFragment") as LoginSignUpTabFragment

    val pager: ViewPager get() = tabs.requireView().findViewById(R.id.signInSignUpViewpager)

    /** The view of the tab page of that class. */
    inline fun <reified F : Fragment> page(): View =
        tabs.childFragmentManager.fragments.filterIsInstance<F>().single().requireView()
}
