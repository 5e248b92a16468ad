/*
 * Sign-in screen that logs a user in with email and password, Facebook or Google, and offers a
 * password-reset dialog. onCreateView loads preferences, sending an already logged-in user to
 * MainActivity, and starts the asynchronous FCM token fetch; it then builds the view model and
 * registers observers on its login and reset results, while onViewCreated wires the click
 * handlers. Password login calls the view model directly, and both social paths end in
 * performSocialLogin with an access token: Facebook through onFbSuccess, Google through an Rx
 * login, an auth-code exchange and callGoogleLoginApi. The socialProvider field, set by the tapped
 * button, ties a social click to the later token, the stored session and the sign-out on error.
 * Each request reports Resource updates whose status drives the progress dialog, toasts and
 * navigation.
 */
package com.fennora.isop.fragment.signinsignup

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fcm.FirebaseService
import com.fennora.isop.fragment.signinsignup.model.LoggedInUserData
import com.fennora.isop.fragment.viewmodel.SignInViewModel
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.Logger
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.Utils
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.retrofit.networking.GoogleApiCall
import com.fennora.isop.social.facebook.FbConnectHelper
import com.fennora.isop.social.sociallogin.GoogleNetwork
import com.fennora.isop.social.sociallogin.RxSocialLogin
import com.fennora.isop.social.sociallogin.SocialToken
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import com.facebook.GraphResponse
import com.facebook.login.widget.LoginButton
import com.google.android.gms.common.SignInButton
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * A simple [Fragment] subclass.
 */
class SignInFragment : Fragment(), FbConnectHelper.OnFbSignInListener,
    GoogleApiCall.PerformGoogleSignIn {
    private var fbConnectHelper: FbConnectHelper? = null
    /**
     * Latest Google login subscription; onDestroy disposes it if it is still active.
     */
    private var gSignInDisposable: Disposable? = null
    private var googleNetwork: GoogleNetwork? = null
    private var helper: PreferenceHelper? = null
    private var progressDialog: ProgressDialogueUtil? = null
    /**
     * Either "facebook" or "google", written by the matching button before its login starts and
     * never cleared; performSocialLogin sends nothing while it is null, and the login observer
     * stores it with the session and uses it to pick which provider to sign out of on error.
     */
    private var socialProvider: String? = null
    private var viewModel: SignInViewModel? = null

    /**
     * Called by GoogleApiCall, which subscribe hands this fragment as the callback, once the
     * Google auth code has been exchanged for an access token.
     */
    override fun callGoogleLoginApi(accessToken: String) {
        performSocialLogin(accessToken)
    }

    /**
     * Every result goes to both the Facebook helper and the RxSocialLogin singleton; this method
     * does no filtering by request code itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fbConnectHelper?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        val resultFromGoogleSignIn = RxSocialLogin.Factory.getInstance()
        resultFromGoogleSignIn.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        // Order matters: the preference helper must exist before anything reads FCM_TOKEN, and the
        // view model must be set before the observers, since both observer methods use viewModel?.
        // and would otherwise register nothing. Setup continues even after
        // initializeSharedPreference has started MainActivity.
        val view = inflater.inflate(R.layout.fragment_sign_in, container, false)
        initializeSharedPreference()
        fbConnectHelper = FbConnectHelper(this, this)
        progressDialog = ProgressDialogueUtil.getInstance(activity)
        setupViewModel()
        setupObserver()
        resetPasswordObserver()
        return view
    }

    override fun onDestroy() {
        progressDialog?.tearDown()
        super.onDestroy()
        // Disposing stops a pending Google login from delivering a token to this destroyed
        // fragment.
        if (gSignInDisposable != null && !gSignInDisposable!!.isDisposed) {
            gSignInDisposable?.dispose()
        }
    }

    override fun onFbError(errorMessage: String) {
        this@SignInFragment.TOAST("error$errorMessage")
    }

    override fun onFbSuccess(graphResponse: GraphResponse) {
        super.onFbSuccess(graphResponse)
    }

    /**
     * Facebook path: the token goes straight to the backend social login, tagged with the provider
     * recorded by fbLoginClicked.
     */
    override fun onFbSuccess(accessToken: String) {
        performSocialLogin(accessToken)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun fbLoginClicked() {
        view?.findViewById<LoginButton>(R.id.loginFacebook)?.setOnClickListener {
            // The provider must be recorded before connect, because the token callback reads it to
            // build the request.
            socialProvider = "facebook"
            fbConnectHelper?.fbSignOut()
            fbConnectHelper?.connect()
        }
    }

    private fun forgetPasswordClicked() {
        view?.findViewById<TextView>(R.id.tvForgotPassword)?.setOnClickListener {
            forgetPasswordDialog()
        }
    }

    // method for showing dialog on Forget Password.
    private fun forgetPasswordDialog() {
        // Built in code rather than from a layout: one EditText inside a LinearLayout. A standard
        // AlertDialog button closes the dialog after its listener runs, so an invalid address or
        // missing network shows a toast and the dialog is gone.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.getString(R.string.forget_pass_dialog_title))
        val layout = LinearLayout(activity)
        val emailInput = EditText(activity)
        emailInput.hint = getString(R.string.hint_email)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(20, 20, 20, 20)
        emailInput.layoutParams = params
        layout.addView(emailInput)
        builder.setView(layout)
        // The address is trimmed before both the pattern check and the reset request; a valid
        // address with network goes to recoverPasswordTask, whose result arrives in
        // resetPasswordObserver.
        builder.setPositiveButton(
            activity!!.getString(R.string.ok),
            DialogInterface.OnClickListener { di, which ->
                if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.text.toString().trim()).matches()
                ) this@SignInFragment.TOAST(
                    getString(R.string.enter_email)
                ) else if (Api.isInNetwork(activity)) recoverPasswordTask(emailInput.text.toString().trim())
                else this@SignInFragment.TOAST(getString(R.string.error_no_internet))
            })
        builder.setNegativeButton(activity!!.getString(R.string.cancel), DismissDialogListener.instance)
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    private fun googleLoginClicked() {
        // Created once when the views are wired and reused by every tap; it is also the object the
        // error path signs out of.
        googleNetwork = GoogleNetwork.create(
            getString(R.string.google_server_client_id),
            activity!!
        )

        view?.findViewById<SignInButton>(R.id.loginGoogle)?.setOnClickListener {
            socialProvider = "google"
            // Each tap starts a new Rx login; its result returns through onActivityResult, and the
            // emitted SocialToken is handled in subscribe.
            subscribe(RxSocialLogin.Factory.getInstance().loginTo(activity!!, googleNetwork!!))
        }
    }

    private fun initView() {
        googleLoginClicked()
        forgetPasswordClicked()
        loginButtonClicked()
        linkPrivacyPolicy()
        fbLoginClicked()
    }

    private fun initializeSharedPreference() {
        helper = PreferenceHelper.getInstance(activity)
        setUpFirebase()
        // A session already flagged in preferences skips this screen; the FCM fetch above has been
        // started by then.
        if (helper?.getBoolean("is_login", false)!!) {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }
    }

    private fun linkPrivacyPolicy() {
        view?.findViewById<TextView>(R.id.tvPrivacyPolicy)?.movementMethod = LinkMovementMethod.getInstance()
        view?.findViewById<TextView>(R.id.tvPrivacyPolicy)?.text =
            Utils.fromHtml(resources.getString(R.string.link_privacy_policy))
    }

    //method for getting user details from textfields.
    private fun loginButtonClicked() {
        view?.findViewById<AppCompatButton>(R.id.btnLogin)?.setOnClickListener {
            // Both fields are trimmed, so input made only of spaces counts as empty and hits the
            // required-fields toast.
            val userName = view!!.findViewById<EditText>(R.id.etUsername)?.text.toString().trim()
            val password = view!!.findViewById<EditText>(R.id.password1)?.text.toString().trim()
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                if (Api.isInNetwork(activity))
                    // The FCM token is stored asynchronously by setUpFirebase. Until it arrives,
                    // getString gives its default "N/A", which the login sends.
                    helper?.getString("FCM_TOKEN")?.let { viewModel?.performLogin(userName, password, it) }
                else Toast.makeText(activity, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, getString(R.string.email_password_required), Toast.LENGTH_SHORT).show()
        }
    }

    private fun performSocialLogin(accessToken: String) {
        // With no provider recorded nothing is sent; the FCM token is read from preferences at
        // call time, so it is whatever setUpFirebase has stored by then.
        socialProvider?.let {
            helper?.getString("FCM_TOKEN")?.let { fcmToken ->
                viewModel?.performSocialLogin(
                    it, accessToken,
                    fcmToken
                )
            }
        }
    }

    private fun recoverPasswordTask(email: String) {
        viewModel?.resetPassword(email)
    }

    private fun resetPasswordObserver() {
        viewModel?.resetResponse?.observe(viewLifecycleOwner, // setting Observer on ViewModel
            object : Observer<Resource<GeneralResponse>> {
                override fun onChanged(resource: Resource<GeneralResponse>) {
                    // LOADING shows the shared progress dialog; SUCCESS and ERROR both dismiss it
                    // and toast the server message, taken from the response body or from the
                    // Resource itself.
                    when (resource.status) {
                        Status.SUCCESS -> {
                            progressDialog?.dismissDialogue()
                            this@SignInFragment.TOAST(resource.data?.message)
                        }
                        Status.LOADING -> progressDialog?.showDialogue()
                        Status.ERROR -> {
                            progressDialog?.dismissDialogue()
                            this@SignInFragment.TOAST(resource.message)
                        }
                    }
                }
            })
    }

    private fun setUpFirebase() {
        // Runs on each onCreateView; only success is handled, writing the token both to
        // preferences, where the login calls read it, and to FirebaseService.token.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
            object : OnSuccessListener<InstanceIdResult?> {
                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                    helper?.putString("FCM_TOKEN", instanceIdResult!!.token)
                    FirebaseService.token = instanceIdResult!!.token
                }
            }
        )
    }

    private fun setupObserver() {
        viewModel?.loggedInUserData?.observe(viewLifecycleOwner, // setting Observer on ViewModel
            object : Observer<Resource<LoggedInUserData>> {
                override fun onChanged(resource: Resource<LoggedInUserData>) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            progressDialog?.dismissDialogue()
                            // Navigation happens only when the response carries data; a SUCCESS
                            // with null data just closes the progress dialog and stays on this
                            // screen.
                            resource.data?.let { data ->
                                val userData = data.userData
                                val tokenData = data.tokenData
                                Logger.e("USER_DATA", userData.toString())
                                // The provider saved with the session is whatever socialProvider
                                // holds at this moment, which for a password login may be left
                                // from an earlier social attempt.
                                helper?.setDataToPreference(userData, tokenData, socialProvider)
                                // As the "is_login" path in initializeSharedPreference, this
                                // finishes the activity.
                                startActivity(Intent(activity, MainActivity::class.java))
                                activity?.finish()
                            }
                        }
                        Status.LOADING -> progressDialog?.showDialogue()
                        Status.ERROR -> {
                            progressDialog?.dismissDialogue()
                            // Signs out of the last chosen social provider; a failed password
                            // login also takes this branch whenever socialProvider is set.
                            if ("facebook" == socialProvider) {
                                fbConnectHelper?.fbSignOut()
                            } else if ("google" == socialProvider) {
                                googleNetwork?.signOut(activity!!)
                            }
                            this@SignInFragment.TOAST(resource.message)
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    private fun setupViewModel() {
        val apiService = WebServiceModule().getApiService()!!
        // The view model is keyed to this fragment's own viewModelStore, so it survives the
        // fragment's configuration changes but is not shared with the activity; the factory gives
        // it an API helper built on the web service.
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory(ApiHelperImpl(apiService))).get(
            SignInViewModel::class.java
        )
    }

    private fun subscribe(loginObservable: Observable<SocialToken>) {
        // Only the Google auth code is used from the token; GoogleApiCall exchanges it and calls
        // back callGoogleLoginApi, and the call is skipped if the fragment has lost its activity.
        // Any error from the login observable only shows a toast.
        gSignInDisposable = loginObservable.subscribe(
            object : Consumer<SocialToken> {
                override fun accept(token: SocialToken) {
                    activity?.let {
                        GoogleApiCall.getAccessTokenForGoogleLogin(
                            it,
                            token.googleAuthCode,
                            this@SignInFragment
                        )
                    }
                }
            },
            object : Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    this@SignInFragment.TOAST(error.message)
                }
            }
        )
    }
}
