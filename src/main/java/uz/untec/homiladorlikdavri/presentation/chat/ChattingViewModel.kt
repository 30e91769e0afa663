/*
 * Drives a one-to-one chat screen: it resolves the chat room, loads pages of messages through the
 * interactor and exposes them to the view as one list, newest first. Sending, receiving, removing
 * and photo-sending all edit that same list in place, then report the changed position through
 * insertItem or removeItem instead of replacing the list. One of the two open methods must run
 * first, because chatDto and partner are lateinit and every later method reads chatDto. Photos are
 * shrunk, written to a local file, uploaded under a random key and then sent as a message carrying
 * that key.
 */
package uz.untec.homiladorlikdavri.presentation.chat

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import id.zelory.compressor.Compressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.homiladorlikdavri.data.repository.ChattingRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserChat
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.CommonOperations
import uz.untec.toolkit.utils.LiveEvent

class ChattingViewModel : BaseViewModel() {
    val interactor: ChattingInteractor by lazy { ChattingInteractorImpl() }
    /**
     * Holds ChatMessage objects sorted newest first, followed by one LoadMore object when the last
     * fetched page was full.
     */
    val listToDraw = MutableLiveData<ArrayList<Any>>()
    val scrollToBottom = LiveEvent<Boolean>()
    private val awsStorageHelper: AwsStorageHelper by lazy {
        AwsStorageHelperImpl(
            AwsTransferUtility.getInstance()
        )
    }

    val loading = LiveEvent<Boolean>()

    /**
     * Set by openChatFromProfile or openChatFromGuest; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chatDto: ChatDto
    lateinit var partner: UserMinimalDto

    fun openChatFromProfile(chatDto: ChatDto) {
        this.chatDto = chatDto
        this.partner = chatDto.partner

        getListChattingMessages()
    }

    /**
     * Fetches the existing chat with this partner; if that call throws, it builds a chat only in
     * memory, with a room id derived from both user ids, and shows an empty list.
     */
    fun openChatFromGuest(partner: UserMinimalDto) {
        this.partner = partner
        vmScope.launch {
            try {
                chatDto = interactor.getChatEntity(partner.id)
                getListChattingMessages()
            } catch (e: Exception) {
                e.printStackTrace()

                // Drops the last character of the xorToKey result; if xorToKey returns null the
                // coroutine ends here and chatDto stays unset.
                val roomId = CommonOperations.xorToKey(partner.id, Preferences.myUserId)
                    ?.let { it.substring(0, it.length - 1) } ?: return@launch
                chatDto = ChatDto(
                    userChat = UserChat(
                        null,
                        Preferences.myUserId,
                        partner.id,
                        "",
                        roomId,
                        System.currentTimeMillis(),
                        0,
                        false
                    ),
                    partner = partner
                )
                // empty chat
                withContext(Dispatchers.Main) {
                    listToDraw.value = ArrayList()
                }
            }
        }
    }

    /**
     * Replaces the whole list with the latest page. For example, if CHAT_BATCH_SIZE is 20 and 20
     * messages return, the list holds 20 messages plus LoadMore; with 19 messages no marker is
     * added, since a short page is taken as the end of the history.
     */
    fun getListChattingMessages() {
        vmScope.launch {
            val list = ArrayList<Any>()
            // Without a room id nothing is loaded and listToDraw keeps its previous value.
            val roomId = chatDto.userChat?.roomId ?: return@launch
            val messages = interactor.getMyLastMessages(roomId)

            list.addAll(messages.sortedByDescending { it.date })

            if (messages.size == ChattingRepositoryImpl.CHAT_BATCH_SIZE)
                list.add(LoadMore())

            withContext(Dispatchers.Main) {
                listToDraw.value = list
                scrollToBottom.value = true
            }
        }
    }

    fun getMoreListChattingMessages() {
        vmScope.launch {
            // Copies the current items without the old LoadMore marker, so after appending there
            // is at most one marker and it stays last.
            val list = ArrayList<Any>(listToDraw.value?.filter { it !is LoadMore } ?: listOf())
            val roomId = chatDto.userChat?.roomId ?: return@launch
            // Only the room id is passed, so this class does not say which older page to fetch.
            val messages = interactor.getMyMoreMessages(roomId)

            list.addAll(messages.sortedByDescending { it.date })

            if (messages.size == ChattingRepositoryImpl.CHAT_BATCH_SIZE)
                list.add(LoadMore())

            listToDraw.postValue(list)
        }
    }

    fun removeMessage(chatMessage: ChatMessage) {
        vmScope.launch {
            interactor.removeMessage(chatMessage.id)
            // The index is read before removal so it names the row the view must delete.
            val position = listToDraw.value?.indexOf(chatMessage) ?: return@launch
            listToDraw.value?.remove(chatMessage)
            removeItem.postValue(position)
        }
    }

    /**
     * The id is left empty here; the message is put at index 0, matching newest-first order, only
     * after toChatMessage returns.
     */
    fun sendMessage(message: String) {
        val messageDto = ChatMessage(
            "",
            chatDto.userChat!!.roomId,
            System.currentTimeMillis(),
            message,
            Preferences.myUserId,
            chatDto.partner.id,
            null,
            null
        )
        vmScope.launch {
            loading.postValue(true)
            interactor.toChatMessage(messageDto)
            listToDraw.value?.add(0, messageDto)
            insertItem.postValue(0)
            loading.postValue(false)
            scrollToBottom.postValue(true)
        }
    }

    /**
     * Ignores events for other rooms and keeps only messages written by the partner, because the
     * user's own messages are already added by sendMessage.
     */
    fun getNewMessage(messageId: String, roomId: String) {
        if (chatDto.userChat!!.roomId != roomId)
            return

        vmScope.launch {
            val message = interactor.getMessageById(messageId)

            if (message.writerId == chatDto.partner.id) {
                listToDraw.value?.add(0, message)
                insertItem.postValue(0)
                scrollToBottom.postValue(true)
            }
        }
    }

    fun processAndSavePhotoAsFile(imageFile: File, imageUri: String, context: Context) {
        vmScope.launch {
            loading.postValue(true)

            // Recreates imageFile empty so the new JPEG bytes replace any earlier contents.
            if (imageFile.exists()) imageFile.delete()
            imageFile.createNewFile()

            // Scales the picture to fit within 512 by 512 pixels; it is then re-encoded as JPEG at
            // quality 80.
            val bitmap = Compressor(context)
                .setMaxHeight(512)
                .setMaxWidth(512)
                .compressToBitmap(File(imageUri))


            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            val bitmapdata = bos.toByteArray()

            val outputStream = FileOutputStream(imageFile)
            outputStream.write(bitmapdata)
            outputStream.flush()
            outputStream.close()

            // The random UUID serves both as the storage key and as the message's photo field,
            // while the text is just "photo".
            val filePath = UUID.randomUUID().toString()

            try {
                awsStorageHelper.uploadMessagePhoto(filePath, imageFile)
                val message = ChatMessage(
                    "",
                    chatDto.userChat!!.roomId,
                    System.currentTimeMillis(),
                    "photo",
                    Preferences.myUserId,
                    chatDto.partner.id,
                    null,
                    filePath
                )
                interactor.toChatMessage(message)
                loading.postValue(false)
                listToDraw.value?.add(0, message)
                insertItem.postValue(0)
                scrollToBottom.postValue(true)
            } catch (e: Exception) {
                e.printStackTrace()
                loading.postValue(false)
            }
        }
    }

}
