package uz.untec.homiladorlikdavri.presentation.settings.dialog

/**
 * Int codes stored through Preferences.setGirlMode and compared against Preferences.getGirlMode.
 */
object GirlMode{
    val DEFAULT = 0
    val MUSLIM = 1
}
