/*
 * Base activity that re-reads the shared Model on every resume and, while in the foreground, opens
 * the upgrade screen or a launcher's settings screen when the Model asks for them. It also runs a
 * tap-target tutorial: 800 ms after resume, callNextTapView asks the subclass's initTargets for
 * the targets and shows the first one. A click on a target runs its callback and then shows the
 * next target, while a cancel only runs the callback. On pause it dismisses the tutorial view,
 * drops all subscriptions and saves the Model.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.crashreport.ReportingActivity
import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherCustomActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.clearUi
import a.jck.sparr.swipegestureslauncher.utils.clearView
import a.jck.sparr.swipegestureslauncher.utils.onIO
import a.jck.sparr.swipegestureslauncher.utils.startMyActivity
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import timber.log.Timber

open class BaseRxActivity : ReportingActivity() {
    lateinit var model: Model
    /**
     * Filled by subclasses overriding initTargets; callNextTapView always shows the entry at index
     * 0.
     */
    @JvmField protected val tapTargets = mutableListOf<TapAct>()
    /**
     * The tutorial view currently on screen, dismissed in onPause.
     */
    private var tapView: View? = null

    private val _compositeDisposable = CompositeDisposable()

    fun add(disposable: Disposable) {
        _compositeDisposable.add(disposable)
        Timber.v("jsp ${javaClass.simpleName} subscription added")
    }

    fun setTapView(tapView: View?) {
        this.tapView = tapView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val startTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        model = (applicationContext as App).model
        Timber.v("jsp ${javaClass.simpleName} onCreate")

        Timber.v("jsp ${javaClass.simpleName} onCreate loading: ${System.currentTimeMillis() - startTime}")
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so the activity uses whatever Model instance App holds now.
        model = (applicationContext as App).model

        //observe model show pro dialog
        add(model.onShowProDialog()
                .subscribe { _ ->
                    showProDialog()
                })

        //observe open settings
        add(model.launchersManager.onOpenSettings()
                .subscribe { id: Int ->
                    openLauncherSettings(id)
                })


        Timber.v("jsp ${javaClass.simpleName} onResume")

        // Tracked with the other subscriptions, so pausing within the 800 ms cancels the tutorial
        // before it appears.
        add(Single.timer(800, TimeUnit.MILLISECONDS)
                .onIO()
                .subscribe { _ ->
                    callNextTapView()
                })


    }

    override fun onPause() {
        super.onPause()
        Timber.v("jsp ${javaClass.simpleName} onPause")
        tapView?.clearView()
        // Subscriptions are made in onResume and dropped here, so Model events are handled only
        // while the activity is in the foreground.
        _compositeDisposable.clear()
        (applicationContext as App).saveModel()
    }


    override fun onDestroy() {
        super.onDestroy()
        Timber.v("jsp ${javaClass.simpleName} onDestroy")
        _compositeDisposable.clear()
        // dispose follows clear only at final teardown; after it, the container refuses any
        // further add.
        _compositeDisposable.dispose()
        clearUi()
        Timber.d("jsp ${javaClass.simpleName} subscriptions cleared")
        App.getRefWatcher(this).watch(this)
    }

    fun showProDialog() {
        startMyActivity(UpgradeToPremiumActivity::class.java)
    }

    fun openLauncherSettings(launcherId: Int) {
        val launcher = model.launchersManager.getLauncherById(launcherId)
        // Custom launchers open LauncherCustomActivity, and all others open
        // LauncherDefinedActivity.
        val intent = if (!launcher.isCustom)
            Intent(this, LauncherDefinedActivity::class.java)
        else
            Intent(this, LauncherCustomActivity::class.java)

        if (!model.animateAppSwitches)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) //remove animation when swithching activities

        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one, and
        // SINGLE_TOP delivers the intent to onNewIntent when that activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)

        // The launcher id goes under the launcher manager's key.
        intent.putExtra(model.launchersManager.keyLauncherId, launcherId)
        startActivity(intent)
    }

    open fun initTargets() {
        Timber.d("jsp init targets")
        tapTargets.clear()
    }

    fun getTapTargets(): List<TapAct> {
        return tapTargets
    }

    /**
     * Applies the shared tutorial colours; with cancelable(true), tapping outside dismisses the
     * target and fires onTargetCancel.
     */
    fun ttDefP(target: TapTarget) = target
            .outerCircleColor(R.color.ttServiceTogglerOuter)
            .targetCircleColor(R.color.ttServiceTogglerInner)
            .titleTextColor(R.color.ttServiceTogglerText)
            .descriptionTextColor(R.color.ttServiceTogglerDesc)
            .dimColor(R.color.ttServiceTogglerBlack)
            .drawShadow(true)
            .tintTarget(false)
            .transparentTarget(false)
            .cancelable(true)

    fun callNextTapView() {
        // The list is rebuilt on every call, so what appears next depends on what initTargets
        // returns after the previous callback has run; an empty list ends the chain.
        initTargets()
        if (tapTargets.isEmpty()) return
        val currentTapAct = tapTargets.first()
        tapView = TapTargetView.showFor(this, currentTapAct.target, currentTapAct.listener)
    }

    fun getTapTarget(listener: () -> Unit): TapTargetView.Listener {
        return object : TapTargetView.Listener() {
            override fun onTargetClick(view: TapTargetView) {
                Timber.e("jsp tap target event")
                super.onTargetClick(view)
                listener()
                callNextTapView()
            }

            /**
             * Unlike a click, a cancel does not show the next target, so the chain stops until the
             * next resume.
             */
            override fun onTargetCancel(view: TapTargetView?) {
                super.onTargetCancel(view)
                listener()
            }
        }
    }

    fun sendMail(text: String) {
        // ACTION_SENDTO with a bare mailto: URI is answered only by email apps; if none is
        // installed, startActivity throws ActivityNotFoundException.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        with(emailIntent) {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.my_email)))
            putExtra(Intent.EXTRA_SUBJECT, "Rate report")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(emailIntent)
    }


}
