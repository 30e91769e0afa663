// Stand-in for Firebase Installations (com.google.firebase.installations), which needs Google's
// servers and a configured FirebaseApp. No installation is registered anywhere here, so delete()
// has nothing to remove and completes at once.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task

class FirebaseInstallations private constructor() {

    fun delete(): Task<Void?> = Task.forResult(null)

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}
