/*
 * Lets the user pick an action from three tabbed pages: apps, actions and launchers. The choice
 * goes either to a launcher or to the current command. onCreate reads launcherId, builds the pager
 * and links the tabs and the ViewPager both ways. onResume subscribes to the model streams and
 * passes each disposable to add. With a positive launcherId, a chosen launchable goes to
 * launcher.chooseAction; a repeated choice shows a snackbar, and the launcher's onActionChosen
 * finishes the activity. Otherwise the choice is stored through commandsManager.setAction.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.free.R
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_actions.*
import timber.log.Timber

class ActionsActivity : BaseRxActivity() {

    /**
     * onResume treats only values above zero as a launcher id. Zero or a negative value sends
     * choices to the current command.
     */
    private var launcherId: Int = 0
    /**
     * The [android.support.v4.view.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory.
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_actions)

        //TODO handle empty setIntent;
        // Bundle.getInt returns 0 when the key is absent, which selects the command branch in
        // onResume.
        launcherId = intent.getExtras().getInt(model.launchersManager.keyLauncherId)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        val fragmentManager = supportFragmentManager
        // The title order must match SectionsPagerAdapter.getItem: 0 apps, 1 actions, 2 launchers.
        // The array length also sets the page count, so three titles give three pages.
        val tabTitles = arrayOf(resources.getString(R.string.action_app),
                resources.getString(R.string.action_action),
                resources.getString(R.string.action_launcher))
        mSectionsPagerAdapter = SectionsPagerAdapter(fragmentManager, tabTitles)

        // Tabs are added from the same array, so tab i labels page i.
        mSectionsPagerAdapter.getTabs().forEach { tab -> addTab(tab) }

        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter

        // Swiping the pager selects the matching tab.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        // Tapping a tab moves the pager, so tabs and pages stay in step in both directions.
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))

        checkModel()
    }

    fun addTab(text: String) {
        val tab = tabs.newTab()
        tab.text = text
        tabs.addTab(tab)
    }

    override fun onResume() {
        super.onResume()
        // This is subscribed in both branches, so the activity closes whenever the commands
        // manager reports an action set.
        val disposableCommandManager = model.commandsManager.onActionSet().subscribe(Consumer<Int> { integer -> finish() })
        add(disposableCommandManager)
        if (launcherId > 0) {
            // The launcher is looked up again on each resume with the stored id.
            val launcher = model.launchersManager.getLauncherById(launcherId)
            val disposableLauncher = model.onActionChoosen()
                    .subscribe { launchable -> launcher.chooseAction(launchable) }
            add(disposableLauncher)
            // A repeated choice only shows a snackbar; the activity stays open.
            val disposableRepeated = launcher.onRepeatedActionChosen()
                    .subscribe { launchable -> showSnackbarRepeatedAction(launchable) }
            add(disposableRepeated)
            // The activity finishes only when the launcher itself reports a chosen action.
            val disposableLauncherFinish =
                    launcher.onActionChosen().subscribe(Consumer<Launchable> { launchable: Launchable? -> finish() })
            add(disposableLauncherFinish)
        } else {
            // currentCommandId is read at each emission, not when subscribing.
            val disposableAction = model.onActionChoosen()
                    .subscribe { action ->
                        model.commandsManager
                                .setAction(model.commandsManager.currentCommandId, action)
                    }
            add(disposableAction)
        }
    }

    private fun showSnackbarRepeatedAction(action: Launchable) {
        // The message uses description(this), so the launchable is described with this activity as
        // context.
        Snackbar.make(container,
                "Action " + action.description(this) + " is already in launcher",
                Snackbar.LENGTH_LONG)
                .show()
    }

    fun checkModel() {
        // Debug log only. The safe call puts "null" in the message when no trigger is set.
        Timber.d("jsp current trigger: ${model.triggerChooser.currentTrigger?.description(this)}")
    }

    override fun onBackPressed() {
        // newCommand is cleared before the default back handling closes the activity.
        model.commandsManager.newCommand = false
        super.onBackPressed()
    }
}
