/*
 * Drives a personal screen whose list shows the user card first, followed by chat entries.
 * userDtoUpdate shows the cached user with a LoadMore placeholder, refreshes the user from the
 * interactor and then loads chats, which sets chatListGeted. Pushed messages and chat updates only
 * touch the list after that flag is set, and they skip the room recorded by openChat until onStart
 * clears it. List edits post positions through removeItem, moveItem, insertItem and updateItem, or
 * replace the whole list.
 */
package uz.untec.homiladorlikdavri.presentation.personal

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
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.toolkit.utils.LiveEvent

class PersonalViewModel : BaseViewModel() {
    private val interactor: PersonalInteractor by lazy { PersonalInteractorImpl() }
    val listToDraw = MutableLiveData<ArrayList<Any>>()
    val loading = MutableLiveData<Boolean>()
    val openChat = LiveEvent<ChatDto>()
    private val awsStorageHelper: AwsStorageHelper by lazy {
        AwsStorageHelperImpl(
            AwsTransferUtility.getInstance()
        )
    }

    /**
     * Assigned in userDtoUpdate; getMyChatsList and updateChat read it when the list is empty, so
     * userDtoUpdate must run first.
     */
    lateinit var userInfoDto: UserInfoDto
    var chatListGeted = false
    var openedRoomId = ""
    fun userDtoUpdate() {
        // A cached user is drawn at once, before the network fetch, so the card is not blank while
        // loading.
        val cachedUserInfo = Preferences.myUserLocalDetials
        if (cachedUserInfo != null) {
            listToDraw.value = arrayListOf(
                cachedUserInfo,
                LoadMore()
            )
            userInfoDto = cachedUserInfo
        }
        vmScope.launch {
            var u = interactor.getMyUserInfo()
            // Elvis binds tighter than !=, so with no cache the week counts as 0; if
            // Preferences.week is 12, updateWeek runs.
            if (cachedUserInfo?.week ?: 0 != Preferences.week) {
                u = interactor.updateWeek(u)
            }
            Preferences.myUserLocalDetials = u
            userInfoDto = u
            // Outside admin login mode, an Admin user has its details, id and current password
            // copied into the admin fields.
            if (!Preferences.adminLoginMode && u.role == "Admin") {
                Preferences.myUserLocalDetialsADMIN = u
                Preferences.myUserIdADMIN = u.id
                Preferences.passwordADMIN = Preferences.password
                Preferences.iamAdmin = true
            }
            // The list is set on Main because setValue must be called from the main thread.
            withContext(Dispatchers.Main) {
                listToDraw.value = arrayListOf(
                    u,
                    LoadMore()
                )
            }
            // Chats load only after the user is stored, so getMyChatsList always has a user card
            // to put first.
            getMyChatsList()
        }
    }

    private fun getMyChatsList() {
        vmScope.launch {
            // Drops the LoadMore placeholder, so the appended chats replace it.
            val l = ArrayList(listToDraw.value?.filter { it !is LoadMore } ?: listOf<Any>(userInfoDto))
            l.addAll(interactor.getChatDto())
            listToDraw.postValue(l)
            chatListGeted = true
        }
    }

    fun removeChat(chatDto: ChatDto) {
        vmScope.launch {
            val res = interactor.removeChatEntity(chatDto.partner.id)
            if (res == "sucsess") {
                // The index is read before removal so the posted position is the row that
                // disappeared.
                val pos = listToDraw.value?.indexOf(chatDto) ?: return@launch
                listToDraw.value?.remove(chatDto)
                removeItem.postValue(pos)
            }
        }
    }

    fun blackList(chatDto: ChatDto) {
        vmScope.launch {
            val res = interactor.userChatToBlackList(chatDto.partner.id)
            if (res == "sucsess") {
                val pos = listToDraw.value?.indexOf(chatDto) ?: return@launch
                listToDraw.value?.remove(chatDto)
                removeItem.postValue(pos)
            }
        }
    }

    fun openChat(chatDto: ChatDto) {
        openedRoomId = chatDto.userChat.roomId
        openChat.postValue(chatDto)
    }

    fun onGetNewMessageFromFcm(messageId: String, newRoomId: String) {
        if (!chatListGeted) return
        // A message for the open room leaves the list unchanged.
        if (newRoomId == openedRoomId) return
        vmScope.launch {
            val newChatEntity = interactor.getChatEntityByRoom(newRoomId)
            listToDraw.value?.let {
                // The list is edited during the loop, but the return right after keeps the loop
                // from going on.
                for (i in 0 until it.size) {
                    val obj = it[i]
                    if (obj is ChatDto && obj.userChat.roomId == newRoomId) {
                        listToDraw.value?.remove(obj)
                        // Index 1 is the top chat slot, just below the user card at 0.
                        listToDraw.value?.add(1, newChatEntity)
                        // The pair is the old index and 1, so a chat found at index 4 is posted as
                        // a move from 4 to 1.
                        moveItem.postValue(Pair(i, 1))
                        return@launch
                    }
                }
                // A room not yet in the list is inserted as the newest chat.
                listToDraw.value?.add(1, newChatEntity)
                insertItem.postValue(1)
            }
        }
    }

    fun updateChat(newRoomId: String) {
        if (!chatListGeted) return
        vmScope.launch {
            val newChatEntity = interactor.getChatEntityByRoom(newRoomId)
            val l = ArrayList(listToDraw.value?.filter { it !is LoadMore } ?: listOf<Any>(userInfoDto))
            val values = listToDraw.value ?: return@launch
            var found = false
            for (i in 0 until values.size) {
                val roomI = values[i]
                if (roomI is ChatDto) {
                    if (roomI.userChat.roomId == newRoomId) {
                        // The matched chat is swapped in place, and a missing one goes to index 1;
                        // either way, the final order comes only from the sort below.
                        l.remove(roomI)
                        l.add(i, newChatEntity)
                        found = true
                        break
                    }
                }
            }
            if (!found) {
                l.add(1, newChatEntity)
            }

            // User card stays first, chats follow newest first
            val chats = l.filterIsInstance<ChatDto>()
            // Sorting by date descending puts the latest chat just below the user card; LoadMore
            // is not carried over.
            val sorted = chats.sortedByDescending { it.userChat.date }
            val sl = arrayListOf<Any>(userInfoDto)
            sl.addAll(sorted)
            listToDraw.postValue(sl)
        }
    }

    fun processAndSavePhotoAsFile(
        imageFile: File,
        imageUri: String,
        context: Context,
    ) {
        vmScope.launch {
            if (imageFile.exists()) {
                imageFile.delete()
            }
            // The target file is recreated empty, so no old bytes remain after the write below.
            imageFile.createNewFile()

            // Compressor scales the image at imageUri so its height and width are each at most
            // 360, then it is re-encoded as JPEG at quality 80.
            val compressedFile = Compressor(context)
                .setMaxHeight(360)
                .setMaxWidth(360)
                .compressToBitmap(File(imageUri))

            val bos = ByteArrayOutputStream()
            compressedFile.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            val bitmapdata = bos.toByteArray()


            FileOutputStream(imageFile).use { fos ->
                fos.write(bitmapdata)
                fos.flush()
            }
            // A fresh UUID becomes the photo key for both the upload and the avatar update.
            val uuid4 = UUID.randomUUID().toString()
            try {
                awsStorageHelper.uploadUserPhoto(Preferences.myUserId, uuid4, imageFile)
                interactor.updateAvatarPhoto(uuid4)
                (listToDraw.value?.get(0) as? UserInfoDto)?.avatar = uuid4
                updateItem.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onStart() {
        // Clears the open room, so messages for every room update the list again.
        openedRoomId = ""
    }
}
