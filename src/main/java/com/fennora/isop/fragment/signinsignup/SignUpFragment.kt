/*
 * Reads six fields in signUpClicked and checks them locally before calling
 * SignUpViewModel.performSignUp. A single observer of signUpResponse then handles the result:
 * LOADING shows the progress dialog, SUCCESS and ERROR dismiss it and toast a message, and SUCCESS
 * also posts a tab-switch event on the shared bus. The view model and its observer are set up in
 * onViewCreated before the button is wired. Until then, signUpClicked's viewModel?.performSignUp
 * call would do nothing.
 */
package com.fennora.isop.fragment.signinsignup

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.R
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.signinsignup.model.LoginSignUpResponse
import com.fennora.isop.fragment.viewmodel.SignUpViewModel
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory

/**
 * The sign-up tab: registers the account with the fields the server takes (school may be empty).
 * A registered account goes back to the sign-in tab; a refusal shows the server's message.
 */
class SignUpFragment : Fragment() {
    private var progressDialog: ProgressDialogueUtil? = null
    private var viewModel: SignUpViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressDialog = ProgressDialogueUtil.getInstance(activity)
        // Unlike the signed-in screens, this passes no auth token to WebServiceModule. The !!
        // throws if getApiService() returns null.
        val apiService = WebServiceModule().getApiService()!!
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory(ApiHelperImpl(apiService))).get(
            SignUpViewModel::class.java
        )
        viewModel?.signUpResponse?.observe(viewLifecycleOwner, Observer<Resource<LoginSignUpResponse>> { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    // The server's message sits two levels down (the response's data, then its
                    // data). If either level is missing, TOAST gets null.
                    TOAST(resource.data?.data?.message)
                    // SignInSignUpActivity switches the tabs on this event.
                    BusProvider.getInstance().post(SwitchTabAfterQuestionPost(0))
                }
                // LOADING only shows the dialog. SUCCESS and ERROR must each dismiss it, or it
                // stays on screen.
                Status.LOADING -> progressDialog?.showDialogue()
                Status.ERROR -> {
                    progressDialog?.dismissDialogue()
                    TOAST(resource.message)
                }
            }
        })
        view.findViewById<AppCompatButton>(R.id.btnSignUp).setOnClickListener { signUpClicked(view) }
    }

    /**
     * This runs when the fragment is destroyed, not its view. onViewCreated fetches the dialog
     * again each time the view is rebuilt.
     */
    override fun onDestroy() {
        progressDialog?.tearDown()
        super.onDestroy()
    }

    private fun signUpClicked(view: View) {
        val email = view.findViewById<EditText>(R.id.etSignUpEmail).text.toString().trim()
        val password = view.findViewById<EditText>(R.id.etSignUpPassword).text.toString().trim()
        val userName = view.findViewById<EditText>(R.id.etSignUpUsername).text.toString().trim()
        val firstName = view.findViewById<EditText>(R.id.etSignUpFirstName).text.toString().trim()
        val lastName = view.findViewById<EditText>(R.id.etSignUpLastName).text.toString().trim()
        val school = view.findViewById<EditText>(R.id.etSignUpSchool).text.toString().trim()
        when {
            listOf(email, password, userName, firstName, lastName).any { it.isEmpty() } ->
                TOAST(getString(R.string.signup_fields_required))
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> TOAST(getString(R.string.enter_email))
            !Api.isInNetwork(activity) -> TOAST(getString(R.string.error_no_internet))
            else -> viewModel?.performSignUp(email, password, userName, firstName, lastName, school)
        }
    }
}
