/*
 * Hour-and-minute picker dialog whose only change is to hide the picker's curtain.
 */
package uz.untec.homiladorlikdavri.util.dialogs.datepicker

class CustomTimePickerDialogFragment: HourAndMinutePickerDialogFragment() {
    override fun initChild() {
        super.initChild()
        mHourAndMinutePicker.setShowCurtain(false)
    }
}
