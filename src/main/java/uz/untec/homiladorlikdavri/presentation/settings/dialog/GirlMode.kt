package uz.untec.homiladorlikdavri.presentation.settings.dialog

/**
 * Int codes stored in Preferences.girlMode and compared against it.
 */
object GirlMode{
    val DEFAULT = 0
    val MUSLIM = 1
}
