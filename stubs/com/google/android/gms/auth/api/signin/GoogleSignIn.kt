// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), which needs Google Play
// services: the sign-in intent opens AccountPickerActivity, a plain screen where the user types
// the email of the account to sign in with (so one can sign in as different people). The account
// it gives back carries that email, and as its ID token the same email, which the FirebaseAuth
// stand-in reads the user from. A cancelled picker fails with ApiException 12501.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleSignInAccount internal constructor(val email: String?, val idToken: String?)

class GoogleSignInOptions private constructor(internal val requestEmail: Boolean) {

    class Builder(options: GoogleSignInOptions) {
        private var requestEmail = options.requestEmail

        fun requestEmail(): Builder {
            requestEmail = true
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(requestEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}

class GoogleSignInClient internal constructor(
    private val activity: Activity,
    private val options: GoogleSignInOptions
) {
    val signInIntent: Intent
        get() = Intent(activity, AccountPickerActivity::class.java)
            .putExtra(AccountPickerActivity.EXTRA_REQUEST_EMAIL, options.requestEmail)
}

object GoogleSignIn {
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(AccountPickerActivity.EXTRA_EMAIL)
            ?: return Task.forException(ApiException(SIGN_IN_CANCELLED))
        val requestEmail = data.getBooleanExtra(AccountPickerActivity.EXTRA_REQUEST_EMAIL, false)
        return Task.forResult(GoogleSignInAccount(if (requestEmail) email else null, email))
    }
}
