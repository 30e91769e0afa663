// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), read from
// the Bundle of a push the way FCM lays one out: "gcm.n.e" = "1" marks a notification, whose tag,
// title and body localization keys are "gcm.n.tag", "gcm.n.title_loc_key", "gcm.n.body_loc_key";
// the data entries are the other string entries, minus FCM's own ("google.*", "gcm.*", "from",
// "message_type", "collapse_key").
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    val data: Map<String, String> by lazy {
        bundle.keySet()
            .filterNot {
                it.startsWith("google.") || it.startsWith("gcm.") ||
                    it == "from" || it == "message_type" || it == "collapse_key"
            }
            .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
            .toMap()
    }

    val notification: Notification? by lazy {
        if (bundle.getString("gcm.n.e") == "1") Notification(bundle) else null
    }

    class Notification internal constructor(bundle: Bundle) {
        val tag: String? = bundle.getString("gcm.n.tag")
        val titleLocalizationKey: String? = bundle.getString("gcm.n.title_loc_key")
        val bodyLocalizationKey: String? = bundle.getString("gcm.n.body_loc_key")

        override fun toString() =
            "Notification(tag=$tag, titleLocalizationKey=$titleLocalizationKey, bodyLocalizationKey=$bodyLocalizationKey)"
    }
}
