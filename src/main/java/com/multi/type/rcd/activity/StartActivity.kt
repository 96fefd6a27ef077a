package com.multi.type.rcd.activity

import android.content.Intent
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.util.EventTracker
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class StartActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_start

    // Keeps the splash screen visible until init has finished
    private val keepOnScreen = AtomicBoolean(true)
    private lateinit var mSplashScreen: SplashScreen
    private lateinit var mCoroutineScope: CoroutineScope
    private var splashDone = false

    override fun installSplash() {
        super.installSplash()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        // The splash stays up while keepOnScreen is true; the coroutine below clears it.
        mSplashScreen.setKeepOnScreenCondition { keepOnScreen.get() }
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Main.immediate runs the step at once, before the first onResume: splashDone is set
        // before the splash is released, so onResume only runs the privacy check once the splash
        // step has completed.
        mCoroutineScope.launch(Dispatchers.Main.immediate) {
            splashDone = true
            keepOnScreen.compareAndSet(true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the splash coroutine if the activity is destroyed before it runs.
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (splashDone) {
            checkPrivacy()
        }
    }

    private fun goToLauncher() {
        // The policy grant is reported as accepted before the launcher starts.
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        EventTracker.setUp()
        startActivity(Intent(this, LauncherActivity::class.java))
        finish()
        // Passing 0 for both animations removes the transition between the two screens.
        overridePendingTransition(0,0)
    }

    /**
     * With a callback, every outcome calls the callback instead of navigating or finishing.
     */
    private fun checkPrivacy(callback: (() -> Unit)? = null) {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    if(callback!=null)callback()
                    else goToLauncher()
                }

                override fun onNegtiveClick() {
                    if(callback!=null)callback()
                    else finish()
                }

            })) {
            // When showPrivacy returns false, the flow continues at once as if the user had
            // accepted.
            if(callback!=null)callback()
            else goToLauncher()
        }
    }
}
