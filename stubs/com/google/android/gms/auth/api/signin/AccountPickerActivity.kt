// Stand-in for Google's account picker (part of the Google sign-in stand-in in GoogleSignIn.kt):
// a plain screen with one field where the user types the email of the Google account to sign in
// with. A well-formed email finishes it with RESULT_OK; Back cancels it.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import uz.untec.homiladorlikdavri.R

class AccountPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standin_account_picker)
        val etEmail = findViewById<EditText>(R.id.etStandinAccountEmail)!!
        findViewById<Button>(R.id.btnStandinAccountNext)!!.setOnClickListener {
            val email = etEmail.text.toString().trim()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                setResult(RESULT_OK, Intent().putExtras(intent).putExtra(EXTRA_EMAIL, email))
                finish()
            } else {
                etEmail.error = getString(R.string.standin_account_email_wrong)
            }
        }
    }

    companion object {
        internal const val EXTRA_EMAIL = "email"
        internal const val EXTRA_REQUEST_EMAIL = "request_email"
    }
}
