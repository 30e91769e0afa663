/*
 * Receives Firebase pushes and turns them into presentation events posted to the application's
 * eventMessages. Notification messages are routed by the notification tag through
 * PushAction.findByType. Data-only messages are routed by comparing the data "tag" value with
 * PushAction type strings.
 */
package uz.untec.homiladorlikdavri.core.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import uz.untec.homiladorlikdavri.presentation.AnsweredMyQuestion
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.IamBlocked
import uz.untec.homiladorlikdavri.presentation.NewAnswer
import uz.untec.homiladorlikdavri.presentation.NewArticle
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.NewQuestion

class MessageReciverFirebase : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("onMessageReceived", remoteMessage.notification.toString())
        Log.d("onMessageReceived", remoteMessage.data.toString())
        // A null tag becomes "", which matches no type and so reaches else. NEW_ARZ,
        // ANSWER_FOR_ALL and QUESTION_BLOCK are also ignored on this path.
        remoteMessage.notification?.let { notification ->
            when (PushAction.findByType(notification.tag ?: "")) {
                // The body localization key is passed first and the title key second; a missing
                // key becomes "".
                PushAction.NEW_MESSAGE -> HomiladorlikDavriApplication.eventMessages.postValue(
                    NewMessage(
                        remoteMessage.notification!!.bodyLocalizationKey
                            ?: "",
                        remoteMessage.notification!!.titleLocalizationKey ?: ""
                    )
                )
                PushAction.NEW_QUESTION -> HomiladorlikDavriApplication.eventMessages.postValue(
                    NewQuestion()
                )
                PushAction.QUESTION_AUTHOR -> HomiladorlikDavriApplication.eventMessages.postValue(
                    AnsweredMyQuestion(remoteMessage.notification?.bodyLocalizationKey ?: "")
                )
                PushAction.BLOCK -> HomiladorlikDavriApplication.eventMessages.postValue(IamBlocked())
                PushAction.NEW_ARTICLE -> HomiladorlikDavriApplication.eventMessages.postValue(
                    NewArticle()
                )
                else -> Unit
            }
        }


        // Data-only messages carry their action in the "tag" field
        if (remoteMessage.data["tag"] != null && remoteMessage.notification == null) {
            // This branch runs only when there is no notification, so one message never posts
            // events from both paths.
            val tag = remoteMessage.data["tag"]
            when (tag) {
                PushAction.ANSWER_FOR_ALL.type -> HomiladorlikDavriApplication.eventMessages.postValue(
                    NewAnswer.wrap(remoteMessage.data)
                )
                // A QUESTION_BLOCK without a "question" entry returns from the method, so no event
                // is posted.
                PushAction.QUESTION_BLOCK.type -> HomiladorlikDavriApplication.eventMessages.postValue(
                    BlockedQuestion(remoteMessage.data["question"] ?: return)
                )
            }
        }
    }


    /**
     * The token is only passed to the superclass; it is not stored here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
