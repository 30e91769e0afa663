package uz.untec.homiladorlikdavri.core.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

/**
 * Sign-in with a Google account, then into Firebase with that account. regitUser opens Google's
 * account picker for request code 10011; the activity hands the picker's result to
 * regitRequstGet, whatever its result code. On success the account's email is stored in
 * Preferences.email before updateToSucsess is called, so FirebaseAuth.currentUser is set by
 * then; a cancelled picker or a failed sign-in calls updateToFailed.
 */
class SignInGoogleHomila(private val activity: Activity, private val updateSucsess: UpdateSucsess) {

    interface UpdateSucsess {
        fun updateToSucsess()
        fun updateToFailed()
    }

    private val googleSignInClient = GoogleSignIn.getClient(
        activity,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
    )

    fun regitUser() {
        activity.startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
    }

    fun regitRequstGet(data: Intent?) {
        val account = try {
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
        } catch (e: ApiException) {
            e.printStackTrace()
            updateSucsess.updateToFailed()
            return
        }
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Preferences.email = account.email ?: ""
                    updateSucsess.updateToSucsess()
                } else {
                    updateSucsess.updateToFailed()
                }
            }
    }

    companion object {
        const val RC_SIGN_IN = 10011
    }
}
