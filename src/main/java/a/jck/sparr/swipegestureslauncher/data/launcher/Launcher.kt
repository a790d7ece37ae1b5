/*
 * Holds one launcher grid: its slots of launchable actions, its rows, columns, icon size and
 * spacing, and the limits that bound them. Each change goes through a setter or mutator, which
 * updates the stored value and then emits on a matching RxJava subject so views can react.
 * Changing rows or columns recomputes the icon-size limit, which can shrink the icon size, which
 * in turn recomputes the spacing limit and can shrink spacing. Fields marked @Transient are
 * excluded from serialization, and the subjects exist only after initX runs.
 */
package a.jck.sparr.swipegestureslauncher.data.launcher

import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.HiddenApps
import android.graphics.Color
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

/**
 * The default icon size derives from the width and columns, e.g. screenMinWidth 1080 and 3 columns
 * give 1080 / 3 - 3 * 60 = 180.
 */
open class Launcher(var screenMinWidth: Int = 0,
                    var id: Int = 1,
                    private var _name: String = "empty",
                    private var _rows: Int = 3,
                    private var _cols: Int = 3,
                    private var _iconSize: Int = screenMinWidth / _cols - _cols * 60,
                    private var _space: Int = 50,
                    var pro: Boolean = false,
                    var _items: MutableList<Launchable> = mutableListOf(),
                    var scrollable: Boolean = false,
                     /* The below fields need not be persisted */
                    @Transient var appMan: ApplicationsManager) {


    open fun getItemsSize(): Int {
        return _items.size
    }

    /**
     * Out-of-range positions return a new EmptyAction that is not added to the list, so reads
     * never throw.
     */
    open fun getItem(position: Int): Launchable {
        if (position in 0 until _items.size) {
            return _items[position]
        }
        return EmptyAction()
    }

    /**
     * Open so that subclasses can override it; this class always answers true.
     */
    open val isCustom: Boolean
        get() {
            Timber.d("jsp isCustom of custom launcher")
            return true
        }

    /**
     * Does nothing here beyond logging; subclasses can override it.
     */
    open fun openLauncher(hiddenApps: HiddenApps) {
        Timber.d("jsp open custom launcher")
        return
    }

    /**
     * Compares the exact runtime class, so the check is by class and not by equality. Because
     * getItem returns an EmptyAction for any out-of-range position, this returns without inserting
     * when pos is past the end.
     */
    private fun insertEmptyItem(pos: Int) {
        if (getItem(pos).javaClass == EmptyAction::class.java) {
            return
        }
        _items.add(pos, EmptyAction())
    }


    /**
     * Swaps the contents of two slots, growing the list first if the target lies past its end.
     */
    fun swapItems(prevPos: Int, pos: Int) {
        if (prevPos == pos) {
            return
        }
        if (prevPos < 0) {
            return
        }
        // Pads every index from the current size through pos, e.g. size 4 and pos 6 add empty
        // actions at 4, 5 and 6, giving size 7.
        if (pos >= _items.size) {
            (_items.size..pos).forEach { _items.add(it, EmptyAction()) }
        }
        val prevItem = getItem(prevPos)
        val item = getItem(pos)
        _items[pos] = prevItem
        _items[prevPos] = item
        // The list is already swapped here; these calls put each item back at its own index so
        // that replace events are emitted for both positions.
        replaceItem(pos, _items[pos])
        replaceItem(prevPos, _items[prevPos])
    }


    /**
     * This and the other event subjects are lateinit and are created only in initX, so emitting
     * before initX has run throws.
     */
    @Transient
    private lateinit var evReplaceItem: PublishSubject<Int>
    fun onReplaceItem(): Observable<Int> = evReplaceItem


    /**
     * Sets slot pos to action. For pos inside the list the old item is removed and action is
     * inserted at the same index, so the size stays the same; past the end the list is padded with
     * empty actions first.
     */
    fun replaceItem(pos: Int, action: Launchable) {
        var before = ""
        _items.forEach { before += " ${it.idString()}, " }
        Timber.d("jsp before: $before")

        // out of range positions are padded with empty actions
        if (pos < 0 || _items.size <= pos) {
            (_items.size..pos).forEach { _items.add(it, EmptyAction()) }
        } else {
            _items.removeAt(pos)
        }
        _items.add(pos, action)
        var after = ""
        _items.forEach { after += " ${it.idString()}, " }
        Timber.d("jsp after: $after")

        // Emitted only after the list is changed, so a subscriber that reads getItem(pos) sees the
        // new action.
        evReplaceItem.onNext(pos)
    }


    /**
     * The limits are not persisted; initX resets them to 8, 8, 300 and 300, and initMaxVals can
     * lower the row and column limits.
     */
    @Transient
    var maxRows = 8
    @Transient
    var maxCols = 8
    @Transient
    var maxIconSize: Int = 300
    @Transient
    var maxSpacing: Int = 300
    var background: Int = Color.parseColor("#dc000000")

    @Transient
    private lateinit var evMaxIconSizeChanged: PublishSubject<Int>
    fun onMaxIconSizeChanged(): Observable<Int> = evMaxIconSizeChanged


    private fun maxIconSizeChange(size: Int) {
        maxIconSize = size
        evMaxIconSizeChanged.onNext(size)
    }

    @Transient
    private lateinit var evMaxSpacingChanged: PublishSubject<Int>
    fun onMaxSpacingChanged(): Observable<Int> = evMaxSpacingChanged

    private fun maxSpacingChange(spacing: Int) {
        maxSpacing = spacing
        evMaxSpacingChanged.onNext(spacing)
    }


    @Transient
    private lateinit var evNameChanged: PublishSubject<String>
    fun onNameChanged(): Observable<String> = evNameChanged


    private fun nameChanged(name: String) {
        evNameChanged.onNext(name)
    }


    var name: String
        get() = _name
        set(value) {
            // Strips every newline, tab and space, e.g. "My Apps" becomes "MyApps", and emits the
            // cleaned name on every assignment, even when it is unchanged.
            _name = value.replace("\n", "").replace("\t", "").replace(" ", "")
            nameChanged(_name)
        }


    @Transient
    private lateinit var evRowsChanged: PublishSubject<Int>
    fun onRowsChanged(): Observable<Int> = evRowsChanged

    private fun rowsChanged(rows: Int) {
        evRowsChanged.onNext(rows)
    }

    var rows: Int
        get() {
            // The setter stores the raw value, and this getter clamps it. Zero or less reads as 1,
            // and values above maxRows read as maxRows.
            if (_rows <= 0) {
                return 1
            }
            if (_rows > maxRows) {
                return maxRows
            }
            return _rows
        }
        set(value) {
            // The equality check and the stored value use the raw number, not the clamped one that
            // the getter returns.
            if (_rows == value) {
                return
            }
            Timber.d("jsp set rows to $value")
            _rows = value
            // The icon limit must be recomputed before the spacing limit, because the spacing
            // limit is derived from both maxIconSize and iconSize.
            setMaxIconSize()
            setMaxSpacing()
            rowsChanged(_rows)
            Timber.w("jsp height = ${getHeight()}")
        }




    /**
     * Pro allows up to 8 by 8 and otherwise 2 by 2; the getters clamp existing row and column
     * values to these limits without rewriting them.
     */
    fun initMaxVals(proVersion: Boolean) {
        maxCols = if (proVersion || pro) 8 else 2
        maxRows = if (proVersion || pro) 8 else 2
        setMaxIconSize()
        setMaxSpacing()
    }


    /**
     * The rows and cols getters never return less than 1, so the division is defined. For example,
     * 1080 across 3 by 3 gives a limit of 360, and an icon size of 180 stays at 180.
     */
    private fun setMaxIconSize() {
        val maxSize = screenMinWidth / max(cols, rows)
        maxIconSizeChange(maxSize)
        iconSize = min(maxSize, iconSize)
    }

    /**
     * The spacing limit is whatever room the icon leaves within its limit, floored at zero, e.g.
     * 360 - 180 = 180, so a space of 50 is kept.
     */
    private fun setMaxSpacing() {
        var maxSpace = maxIconSize - iconSize
        if (maxSpace < 0) {
            maxSpace = 0
        }
        maxSpacingChange(maxSpace)
        space = min(maxSpace, space)
    }


    @Transient
    private lateinit var evColumnsChanged: PublishSubject<Int>
    fun onColumnsChanged(): Observable<Int> = evColumnsChanged

    private fun columnsChanged(cols: Int) {
        evColumnsChanged.onNext(cols)
    }


    var cols: Int
        get() {
            if (_cols <= 0) {
                return 1
            }
            if (_cols > maxCols) {
                return maxCols
            }
            return _cols
        }
        set(value) {
            if (_cols == value) {
                return
            }
            Timber.d("jsp set cols to $value")
            _cols = value
            setMaxIconSize()
            setMaxSpacing()
            columnsChanged(_cols)
            Timber.w("jsp width = ${getWidth()}")

        }


    @Transient
    private lateinit var evIconSizeChanged: PublishSubject<Int>
    fun onIconSizeChanged(): Observable<Int> = evIconSizeChanged

    private fun iconSizeChanged(iconsize: Int) {
        evIconSizeChanged.onNext(iconsize)
    }

    var iconSize: Int
        get() = _iconSize
        set(value) {
            if (_iconSize == value) {
                return
            }
            Timber.d("jsp set icon size to $value")
            _iconSize = value
            // A larger icon leaves less room, so the spacing limit is recomputed and may reduce
            // space before listeners hear of the new size.
            setMaxSpacing()
            iconSizeChanged(_iconSize)
        }


    @Transient
    private lateinit var evSpaceChanged: PublishSubject<Int>
    fun onSpaceChanged(): Observable<Int> = evSpaceChanged

    fun spaceChanged(space: Int) {
        evSpaceChanged.onNext(space)
    }


    var space: Int
        get() = _space
        set(value) {
            // Unlike the icon size, changing the space does not recompute any limit.
            if (_space == value) {
                return
            }
            Timber.d("jsp set space to $value")
            _space = value
            spaceChanged(_space)
        }


    /**
     * Uses the clamped rows, e.g. 3 * (180 + 50) = 690; getWidth does the same with columns.
     */
    fun getHeight(): Int {
        return rows * (iconSize + space)
    }

    fun getWidth(): Int {
        return cols * (iconSize + space)
    }


    /**
     * The slot awaiting a choice; it is set by openActionChooser and reset to -1 after a
     * successful chooseAction.
     */
    @Transient
    private var chooseForPos = -1
    @Transient
    private lateinit var evOpenActionChooser: PublishSubject<Int>
    fun onOpenActionChooser(): Observable<Int> = evOpenActionChooser
    fun openActionChooser(pos: Int) {
        chooseForPos = pos
        evOpenActionChooser.onNext(pos)
    }

    @Transient
    private lateinit var evActionChosen: PublishSubject<Launchable>
    fun onActionChosen(): Observable<Launchable> = evActionChosen

    /**
     * openActionChooser must run first, because the placement target comes from chooseForPos.
     */
    fun chooseAction(action: Launchable) {
        Timber.d("jsp choose action ${action.description(appMan.context)}")

        fun notifyRepeated(action: Launchable) {
            repeatedActionChosen(action)
        }

        // an action already present in the launcher is reported instead of placed
        val actionId = action.idString()
        val matches = mutableListOf<Launchable>()
        _items.forEach {
            if (it.idString() == actionId) {
                matches.add(it)
            }
        }
        // On a duplicate, chooseForPos is left set and no actionChosen event is emitted, so the
        // chooser can be answered again for the same slot.
        if (matches.isNotEmpty()) {
            notifyRepeated(action)
            return
        }


        replaceItem(chooseForPos, action)
        chooseForPos = -1

        evActionChosen.onNext(action)
    }

    @Transient
    private lateinit var evRepeatedActionChosen: PublishSubject<Launchable>
    fun onRepeatedActionChosen(): Observable<Launchable> = evRepeatedActionChosen

    fun repeatedActionChosen(action: Launchable) {
        evRepeatedActionChosen.onNext(action)
    }


    @Transient
    private lateinit var evLaunchAction: PublishSubject<Launchable>
    fun onLaunchAction(): Observable<Launchable> = evLaunchAction

    /**
     * Only emits the action; launching it is left to whoever subscribes.
     */
    fun launchAction(action: Launchable) {
        evLaunchAction.onNext(action)
    }

    fun printItems() {
        _items.forEach { Timber.d("jsp action ${it.description(appMan.context)}") }
    }

    /**
     * Resets the transient state and creates fresh subjects, which drops any earlier subscribers.
     * This must run before any setter or event method is used.
     */
    open fun initX(applicationsManager: ApplicationsManager){
        appMan = applicationsManager
        maxRows = 8
        maxCols = 8
        maxIconSize = 300
        maxSpacing = 300
        chooseForPos = -1
        evReplaceItem = PublishSubject.create<Int>()
        evMaxIconSizeChanged = PublishSubject.create<Int>()
        evMaxSpacingChanged = PublishSubject.create<Int>()
        evNameChanged = PublishSubject.create<String>()
        evRowsChanged = PublishSubject.create<Int>()
        evColumnsChanged = PublishSubject.create<Int>()
        evIconSizeChanged = PublishSubject.create<Int>()
        evSpaceChanged = PublishSubject.create<Int>()
        evOpenActionChooser = PublishSubject.create<Int>()
        evActionChosen = PublishSubject.create<Launchable>()
        evRepeatedActionChosen = PublishSubject.create<Launchable>()
        evLaunchAction = PublishSubject.create<Launchable>()
    }

    /**
     * Runs after all property initializers above, so the max fields already exist; recomputing the
     * limits then clamps the constructor's icon size and spacing.
     */
    init {
        initX(appMan)


        setMaxIconSize()
        setMaxSpacing()
        Timber.d("jsp $this")
    }





}
