/*
 * Builds the schedule rows from the age and vaccine string arrays and stores checkbox states. Each
 * age index gets its done flag from Preferences and a fixed choice of vaccine names, and writes go
 * back to Preferences under the same index.
 */
package uz.untec.homiladorlikdavri.presentation.tests.vaccines

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

class VaccinesViewModel : ViewModel() {
    val vaccinesData = MutableLiveData<List<VaccineData>>()

    /**
     * The vaccines array must have at least 11 entries, because indexes 0 to 10 are read; ages
     * past index 10 get an empty name list.
     */
    fun setValue(ages: Array<String>, vaccines: Array<String>) {
        val list = mutableListOf<VaccineData>()
        ages.forEachIndexed { index, age ->
            val obj = VaccineData(age = age, status = Preferences.getVaccinesStatus(index))
            var vaccineString = ""
            // Names are picked by fixed indexes and joined with ",\n", so each name starts a new
            // line; for index 1 the text is vaccines[1], a comma, a line break, then vaccines[2].
            when (index) {
                0 -> {
                    vaccineString += vaccines[0]
                }
                1 -> {
                    vaccineString += vaccines[1] + ",\n" + vaccines[2]
                }
                2 -> {
                    vaccineString += vaccines[1] + ",\n"
                    vaccineString += vaccines[3] + ",\n"
                    vaccineString += vaccines[6] + ",\n" + vaccines[8]
                }
                3 -> {
                    vaccineString += vaccines[1] + ",\n"
                    vaccineString += vaccines[3] + ",\n"
                    vaccineString += vaccines[6] + ",\n" + vaccines[8]
                }
                4 -> {
                    vaccineString += vaccines[1] + ",\n"
                    vaccineString += vaccines[6] + ",\n" + vaccines[9]
                }

                5 -> {
                    vaccineString += vaccines[4] + ",\n" + vaccines[8]
                }
                6 -> {
                    vaccineString += vaccines[1] + ",\n"
                    vaccineString += vaccines[5]
                }
                7 -> {
                    vaccineString += vaccines[4]
                }
                8 -> {
                    vaccineString += vaccines[1] + ",\n"
                    vaccineString += vaccines[7]
                }
                9 -> {
                    vaccineString += vaccines[10]
                }
                10 -> {
                    vaccineString += vaccines[7]
                }
            }
            obj.nameList = vaccineString
            list.add(obj)
        }
        // postValue hands the finished list to the main thread, so the observer receives every row
        // in one update.
        vaccinesData.postValue(list)
    }

    /**
     * Position is the adapter position, which equals the age index because the list keeps the
     * order of ages.
     */
    fun onChangeVaccineStatus(position: Int, status: Boolean) {
        Preferences.setVaccinesStatus(position, status)
    }
}
