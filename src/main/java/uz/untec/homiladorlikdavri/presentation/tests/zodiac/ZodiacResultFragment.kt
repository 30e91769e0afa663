/*
 * Shows the zodiac sign for the date held in the activity's TestZodiacViewModel. Its observer maps
 * the date's day of year to an index into the parallel ZodiacTestUtils tables and fills the texts
 * and the image from that row. Back, whether from the system or from either back control, clears
 * the shared date so the activity resets its form, then pops this fragment; the tests button
 * closes the whole activity.
 */
package uz.untec.homiladorlikdavri.presentation.tests.zodiac

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_zodiac_result.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.tests.ZodiacTestUtils
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.onBackPressedDispatcher

class ZodiacResultFragment : BaseFragment() {

    lateinit var activityViewModel: TestZodiacViewModel

    override fun getLayout() = R.layout.fragment_zodiac_result

    override fun initViewModels(savedInstanceState: Bundle?) {
        activityViewModel = ViewModelProvider(requireActivity())[TestZodiacViewModel::class.java]
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is alive.
        onBackPressedDispatcher.addCallback(this) {
            activityViewModel.selectedDate.postValue(null)
            parentFragmentManager.popBackStack()
        }

        activityViewModel.selectedDate.observe(this) {
            // Null arrives after back clears the date; returning early keeps the shown result
            // until the fragment is popped.
            val date = it ?: return@observe
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date
            val dayCount = calendar.get(Calendar.DAY_OF_YEAR)
            // Find the first zodiac whose last day of year is not before the given day
            var count = 0
            // DAY_OF_YEAR is 1 to 366, so COUNT_OF_DAYS must ascend and end at 366 or more, or the
            // index runs past the array.
            while (dayCount > 0) {
                if (dayCount <= ZodiacTestUtils.COUNT_OF_DAYS[count]) {
                    tvMainText.text = getString(ZodiacTestUtils.ZODIAC_INFO[count])
                    tvChildHoodInfo.text = getString(ZodiacTestUtils.ZODIAC_BABY[count])
                    tvGreatPeople.text = getString(ZodiacTestUtils.ZODIAC_PEOPLE[count])
                    tvZodiac.text = getString(ZodiacTestUtils.ZODIACS[count])
                    tvZodiacDate.text = getString(ZodiacTestUtils.ZODIAC_DATE[count])
                    ivZodiac.setImageResource(ZodiacTestUtils.ZODIACS_IMAGE[count])
                    break
                }
                count++
            }
        }

        ivBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        btnToTheTests.setOnClickListener {
            requireActivity().finish()
        }
    }
}
