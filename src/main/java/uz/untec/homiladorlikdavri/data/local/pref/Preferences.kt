package uz.untec.homiladorlikdavri.data.local.pref

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import uz.untec.homiladorlikdavri.data.const_.Language
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.toolkit.extensions.serialize

/**
 * The app's stored settings and user data, kept in one SharedPreferences file. init must run
 * (the Application does it) before any property is read. Each property is stored under its own
 * name; user objects are stored as JSON.
 */
object Preferences {
    private const val FILE_NAME = "homiladorlikdavri_preferences"
    private lateinit var preferences: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Logout: everything stored goes, so every property reads its default again.
     */
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    // "uz" until the user picks a language; BaseActivity.attachBaseContext reads it first.
    var language by string(Language.UZ.serialize())
    var deviceId by string("")
    var email by string("")
    var dataFilled by boolean(false)
    var isPregnant by boolean(false)
    var week by int(1)
    var firstDayOfPeriod by long(0L)
    var lastDayOfPeriod by long(0L)
    // 0 = not given yet (the intro keeps its button off while either is 0).
    var periodLength by int(0)
    var periodDuration by int(0)
    var birthDay by long(0L)

    /**
     * Whole years since birthDay; 0 while no birthday is stored.
     */
    val age: Int
        get() {
            if (birthDay == 0L) return 0
            val birth = java.util.Calendar.getInstance().apply { timeInMillis = birthDay }
            val now = java.util.Calendar.getInstance()
            var years = now.get(java.util.Calendar.YEAR) - birth.get(java.util.Calendar.YEAR)
            if (now.get(java.util.Calendar.DAY_OF_YEAR) < birth.get(java.util.Calendar.DAY_OF_YEAR)) years--
            return years
        }

    var girlMode by int(GirlMode.DEFAULT)
    var myUserId by string("")
    var password by string("")
    var myUserIdADMIN by string("")
    var passwordADMIN by string("")
    var myUserLocalDetials by user()
    var myUserLocalDetialsADMIN by user()
    var iamAdmin by boolean(false)
    var adminLoginMode by boolean(false)
    var iamBlocked by boolean(false)
    var iamHardBlocked by boolean(false)
    var fcmToken by string("")
    var subscribeNewQuestion by boolean(true)
    var offlineDatasVersion by int(0)
    var lastArticleDate by long(0L)
    var lastArticleText by string("")
    var tempWeight by string("")
    var tempHeight by string("")
    var tempWeekInfo by string("")
    var tempQuota by string("")

    fun getVaccinesStatus(index: Int): Boolean = preferences.getBoolean("vaccine_$index", false)

    fun setVaccinesStatus(index: Int, status: Boolean) {
        preferences.edit().putBoolean("vaccine_$index", status).apply()
    }

    /**
     * The weight control test's last inputs; 0 means not entered.
     */
    object ControlWeightTest {
        var oldWeightTest by float(0f)
        var currentWeightTest by float(0f)
        var controlHeightTest by float(0f)
        var controlLastMenstrualDayTest by long(0L)
    }

    private fun string(default: String) = pref(default, { k, d -> getString(k, d) ?: d }, { k, v -> putString(k, v) })
    private fun int(default: Int) = pref(default, { k, d -> getInt(k, d) }, { k, v -> putInt(k, v) })
    private fun long(default: Long) = pref(default, { k, d -> getLong(k, d) }, { k, v -> putLong(k, v) })
    private fun float(default: Float) = pref(default, { k, d -> getFloat(k, d) }, { k, v -> putFloat(k, v) })
    private fun boolean(default: Boolean) = pref(default, { k, d -> getBoolean(k, d) }, { k, v -> putBoolean(k, v) })
    private fun user() = pref<UserInfoDto?>(null,
        { k, _ -> getString(k, null)?.let { gson.fromJson(it, UserInfoDto::class.java) } },
        { k, v -> if (v == null) remove(k) else putString(k, gson.toJson(v)) })

    private fun <T> pref(
        default: T,
        read: SharedPreferences.(String, T) -> T,
        write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ) = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T =
            preferences.read(property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            preferences.edit().write(property.name, value).apply()
        }
    }
}
