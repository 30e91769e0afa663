// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served and needs
// Google's servers: signs in with a Google credential from the Google sign-in stand-in
// (com.google.android.gms.auth.api.signin) and keeps the signed-in user for the life of the
// process (a restart starts signed out). The user's uid is made from the account's email, so
// signing in again with the same email gives the same user, and another email another user.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String?
)

class AuthResult internal constructor(val user: FirebaseUser?)

/** A credential of a sign-in provider; the Google stand-in's ID token carries the account's email. */
class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(PROVIDER_ID, idToken)
}

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val email = credential.idToken?.trim()
        if (email.isNullOrEmpty()) {
            return Task.forException(IllegalArgumentException("The credential holds no ID token"))
        }
        val uid = UUID.nameUUIDFromBytes("${credential.provider}:${email.lowercase()}".toByteArray())
            .toString().replace("-", "")
        val user = FirebaseUser(uid, email, null)
        currentUser = user
        return Task.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
