package com.fennora.isop.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.fragment.signinsignup.SignInFragment
import com.fennora.isop.fragment.signinsignup.SignUpFragment
import com.google.android.material.tabs.TabLayout

/**
 * The Login / Signup tabs that SignInSignUpActivity hosts: page 0 signs in, page 1 signs up.
 */
class LoginSignUpTabFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_sign_up_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        viewPagerAdapter.addFragment(SignInFragment(), getString(R.string.login))
        viewPagerAdapter.addFragment(SignUpFragment(), getString(R.string.signup_sign_up))
        val viewPager = view.findViewById<ViewPager>(R.id.signInSignUpViewpager)
        viewPager.adapter = viewPagerAdapter
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    /**
     * SignInSignUpActivity passes its results on here, and the Facebook and Google sign-ins of the
     * sign-in page wait for them, so they go on to the pages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Shows the page at position (0 sign in, 1 sign up); a position past the last page shows the
     * last one. Does nothing while the fragment has no view.
     */
    fun switchTab(position: Int) {
        view?.findViewById<ViewPager>(R.id.signInSignUpViewpager)?.currentItem = position
    }
}
