/*
 * Holds the chosen language code as LiveData and posts "uz" on creation.
 */
package uz.untec.homiladorlikdavri.presentation.language

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SelectLanguageViewModel: ViewModel() {
    val selectedLang = MutableLiveData<String>()
    init {
        selectedLang.postValue("uz")
    }
}
