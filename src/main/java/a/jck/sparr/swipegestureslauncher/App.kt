/*
 * Application-wide setup: in onCreate it installs LeakCanary's leak watcher, starts Paper storage,
 * loads or creates the shared Model, listens for screen on/off broadcasts and optionally starts
 * ads. The steps depend on their order: Paper must be ready before loadModel reads it, and adsInit
 * reads model.showAds, so it must run after loadModel. Activities and fragments reach the single
 * Model through the application context. loadModel also subscribes to the Model's stop-service
 * events, which start or stop OverlayAreasService, and saveModel writes the Model back to Paper on
 * an IO thread.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import a.jck.sparr.swipegestureslauncher.service.ScreenStateReceiver

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.google.android.gms.ads.MobileAds
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher

import io.paperdb.Paper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class App : Application() {
    /**
     * Assigned only inside loadModel during onCreate; Android runs Application.onCreate before any
     * activity is created, so activities and fragments can read it from their own onCreate.
     */
    lateinit var model: Model

    val modelFileName = "swipegestures"
    /**
     * Paper key that saveModel writes to and loadModel reads from; both must use the same key for
     * a saved Model to be found again.
     */
    val keyModel = "keyModel71"
    private var startTime = 0L
    private lateinit var refWatcher: RefWatcher
    private lateinit var screenStateReceiver: ScreenStateReceiver


    override fun onCreate() {
        startTime = System.currentTimeMillis()
        val start = System.currentTimeMillis()
        super.onCreate()
        leakCanaryInit()
        Paper.init(this)
        initDebug()
        loadModel()
        startScreenStateReceiver()
        adsInit()


        val time = System.currentTimeMillis() - start
        // Picks the log level from the startup time: 250 ms is logged as an error and 150 ms as
        // verbose.
        if (time > 200) {
            Timber.e("jsp app loading too long: " + time)
        } else {
            Timber.v("jsp app loading: " + time)
        }
    }

    companion object {
        /**
         * Works only once leakCanaryInit has installed the watcher; inside LeakCanary's analyzer
         * process the field is never set, and reading it throws.
         */
        fun getRefWatcher(context: Context): RefWatcher {
            val application = context.applicationContext as App
            return application.refWatcher
        }
    }

    fun saveModel() {
        // Runs the write on an RxJava IO thread, so callers such as BaseRxActivity.onPause return
        // at once without waiting for the disk.
        Single.fromCallable {
            try {
                Paper.book().write(keyModel, model)
            } catch (e: Exception) {
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }


    fun loadModel() {
        try {
            // Paper returns null when nothing is stored under the key, and a new Model is created
            // in that case.
            val loadedModel: Model? = Paper.book().read(keyModel)
            if (loadedModel == null) {
                Timber.e("jsp no saved model: create new")
                model = Model(applicationContext)
            } else {
                // A restored Model is handed the application context through initX before it is
                // used.
                loadedModel.initX(applicationContext)
                model = loadedModel
            }
        } catch (e: Exception) {
            Timber.e("jsp $e")
            e.printStackTrace()
            // Any exception while reading or setting up falls back to a new Model, so model is
            // always assigned after this block.
            model = Model(applicationContext)
        }

        model.onStopService()
                .subscribe { stop: Boolean ->
                    Timber.d("jsp app onStopService: stop=$stop we should not stop service iteself")
                    // The service should run only when enabled and the event is not a stop:
                    // serviceEnabled=true with stop=false starts it, while stop=true or
                    // serviceEnabled=false stops it.
                    val shouldRun = model.serviceEnabled && !stop
                    Timber.d("jsp app onStopService: stopsssssss=$shouldRun")

                    val serviceIntent = Intent(this, OverlayAreasService::class.java)
                    if (!shouldRun) {
                        stopService(serviceIntent)
                    } else {
                        startOverlayService(serviceIntent)
                    }
                }

    }

    fun startScreenStateReceiver() {
        screenStateReceiver = ScreenStateReceiver()
        val filter = IntentFilter()
        with(filter) {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        // Screen on/off broadcasts are delivered only to receivers registered in code, so this
        // receiver is registered here on the application for the life of the process.
        registerReceiver(screenStateReceiver, filter)
    }


    fun startOverlayService(intent: Intent) {
        Timber.d("jsp start service")
        // From API 26 a background app has to use startForegroundService, and the started service
        // is then expected to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun initDebug() {
        val start = System.currentTimeMillis()
        val time = System.currentTimeMillis() - start
        Timber.v("jsp init debug laoding $time")
    }


    private fun leakCanaryInit() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            return
        }
        // If the early return above was taken, refWatcher is never assigned in that process.
        refWatcher = LeakCanary.install(this)
    }

    private fun adsInit() {
        // Ads are initialized only when the loaded Model allows them.
        if (model.showAds)
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
    }

}
