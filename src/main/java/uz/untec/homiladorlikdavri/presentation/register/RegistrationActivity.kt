/*
 * Hosts a three-step registration flow in one container, sharing one RegistrationViewModel with
 * the step fragments. A single start button acts on whichever fragment is visible: on the first
 * two steps it calls nextButtonPressed with the step number, and on the rules step it calls
 * registration. The activity reacts to the ViewModel's LiveData by sliding in the next fragment,
 * toggling the button's loading state and finishing with RESULT_OK on success. Before the second
 * step appears, it reads the last known location and sends it to FetchAddressIntentService, whose
 * answer returns through AddressResultReceiver.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import kotlinx.android.synthetic.main.activity_registration.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.FetchAddressIntentService

class RegistrationActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_registration
    lateinit var viewModel: RegistrationViewModel

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // Scoped to this activity, so fragments that ask ViewModelProvider with the activity as
        // owner receive this same instance.
        viewModel = ViewModelProvider(this).get(RegistrationViewModel::class.java)

        addFragment(
            R.id.flContainer,
            RegistrationFirstStepFragment(),
            RegistrationFirstStepFragment().javaClass.simpleName
        )

        btnStart.setOnClickListener {
            val fragment = getVisibleFragment()
            // A click while any other fragment is visible matches no branch and does nothing.
            when(fragment){
                is RegistrationFirstStepFragment -> {
                    viewModel.nextButtonPressed(1)
                }
                is RegistrationSecondStepFragment ->{
                    viewModel.nextButtonPressed(2)
                }
                is MainRulesFragment ->{
                    viewModel.registration()
                }
            }
        }

        viewModel.openSecondStep.observe(this, Observer {
            // The location lookup starts before the second step is shown, so the address may still
            // be pending when that step appears.
            getCurrentLocation()
            replaceFragmentSlide(R.id.flContainer, RegistrationSecondStepFragment(), RegistrationSecondStepFragment().javaClass.simpleName, true)
        })

        viewModel.openRuleStep.observe(this, Observer {
            replaceFragmentSlide(R.id.flContainer, MainRulesFragment(), MainRulesFragment().javaClass.simpleName, true)
        })

        ivBack.setOnClickListener {
            onBackPressed()
        }
        btnBack.setOnClickListener {
            onBackPressed()
        }
        viewModel.loadingRegistration.observe(this, Observer {
            btnStart.setButtonLoading(it)
        })
        viewModel.registrationSuccess.observe(this){
            // The caller gets RESULT_OK with an empty Intent that carries no extras.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    fun getCurrentLocation() {
        runWithPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // GPS is preferred; the network provider is asked only when GPS has no cached fix, and
            // if both are null nothing is stored or started.
            val location = gps ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            location.let {
                if (location != null) {
                    viewModel.long = location.longitude
                    viewModel.lat = location.latitude
                    val intent = Intent(this, FetchAddressIntentService::class.java)
                    // Handler() binds to the current thread's Looper, so onReceiveResult is
                    // delivered on that thread.
                    val resultReceiver = AddressResultReceiver(Handler())
                    intent.putExtra("RECEIVER", resultReceiver)
                    intent.putExtra(
                        "uz.untec.homiladorlikdavri.LOCATION_DATA_EXTRA",
                        location
                    )
                    startService(intent)
                }
            }
        }
    }

    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // On success store the resolved address, otherwise ask for manual input.
            if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {
                viewModel.shouldHandWriteAddress.postValue(false)
                // A null bundle or a missing key leaves the address as an empty string.
                viewModel.address = (
                    resultData?.getString("uz.untec.homiladorlikdavri.RESULT_DATA_KEY") ?: ""
                )
            }else{
                viewModel.shouldHandWriteAddress.postValue(true)
            }
        }
    }
}
