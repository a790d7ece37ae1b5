/*
 * Holds the default look and behavior settings for five edge panels and a catalog of selectable
 * panel backgrounds. The constructor runs initX, which fills color, opacity, width, height,
 * vibration and enabled with fixed defaults and builds each panel from them. The constructor then
 * replaces those panels and the views. PaneViews keeps the background list, answers size,
 * scale-type and icon queries about it, and publishes the chosen background's resource id through
 * an Rx subject.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.panel.concrete.BottomLeftPanel
import a.jck.sparr.swipegestureslauncher.data.panel.concrete.BottomPanel
import a.jck.sparr.swipegestureslauncher.data.panel.concrete.BottomRightPanel
import a.jck.sparr.swipegestureslauncher.data.panel.concrete.TopLeftPanel
import a.jck.sparr.swipegestureslauncher.data.panel.concrete.TopRightPanel
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.getRotatedDrawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class PanelsManager(
  @Transient var context: Context
){

  @Transient
  var WIDTH_MAX: Int = 0

  @Transient
  var OPACITY_MAX: Int = 0

  @Transient
  private var width: Int = 0

  @Transient
  private var height: Int = 0

  @Transient
  private var color: String = ""

  @Transient
  private var opacity: Int = 0

  @Transient
  private var vibro: Boolean = true

  @Transient
  private var enabled: Boolean = true

  var vibroDuration: Int = 10

  var maxVibroDuration: Int = 50

  lateinit var views: PaneViews

  lateinit var bottom: BottomPanel

  lateinit var topLeft: TopLeftPanel

  lateinit var topRight: TopRightPanel

  lateinit var bottomLeft: BottomLeftPanel

  lateinit var bottomRight: BottomRightPanel

  /**
   * initX has already built every panel with enabled true; the lines below replace them all, so
   * after construction bottomLeft, bottomRight and bottom start disabled while topLeft and
   * topRight start enabled.
   */
  init {
    this.context = context
    color = ""
    vibro = true
    enabled = true
    vibroDuration = 10
    maxVibroDuration = 50
    initX(this.context)
    topLeft = TopLeftPanel(color, opacity, width, height, vibro, enabled)
    topRight = TopRightPanel(color, opacity, width, height, vibro, enabled)
    bottomLeft = BottomLeftPanel(color, opacity, width, height, vibro, false)
    bottomRight = BottomRightPanel(color, opacity, width, height, vibro, false)
    bottom = BottomPanel(color, opacity, height, width, vibro, false)

    views = PaneViews(this.context)
  }

  /**
   * Init values for dimens
   */
  fun initX(context: Context) {
    this.context = context
    WIDTH_MAX = 100
    OPACITY_MAX = 255

    val colorDefault = "000000"
    val opacityDefault = 100
    val widthDefault = 35
    val heightDefault = 400
    val vibroDefault = true
    val enabledDefault = true

    color = colorDefault
    opacity = opacityDefault
    width = widthDefault
    height = heightDefault

    vibro = vibroDefault
    enabled = enabledDefault

    // On the first call, from the constructor, no panel is initialized yet, so each is created
    // from the defaults above; a later call keeps the existing panel objects and runs their own
    // initX instead.
    if (!::topLeft.isInitialized) topLeft = TopLeftPanel(color, opacity, width, height, vibro, enabled) else topLeft.initX()
    if (!::topRight.isInitialized) topRight =
      TopRightPanel(color, opacity, width, height, vibro, enabled) else topRight.initX()
    if (!::bottomLeft.isInitialized) bottomLeft =
      BottomLeftPanel(color, opacity, width, height, vibro, enabled) else bottomLeft.initX()
    if (!::bottomRight.isInitialized) bottomRight =
      BottomRightPanel(color, opacity, width, height, vibro, enabled) else bottomRight.initX()
    if (!::bottom.isInitialized) bottom = BottomPanel(color, opacity, height, width, vibro, enabled) else bottom.initX()

    if (!::views.isInitialized) views = PaneViews(
      context
    ) else views.initX(context)
  }

  /**
   * One selectable background: id is its key in the list, resId the drawable, and pro is set true
   * for ids 3 to 10.
   */
  class PaneView(val id: Int, val resId: Int, val pro: Boolean = false)

  class PaneViews(context: Context) {

    @Transient
    var context: Context

    @Transient
    var list: MutableList<PaneView> = mutableListOf()

    @Transient
    private lateinit var evPaneViewChanged: PublishSubject<Int>

    var paneViewId = R.drawable.pan13

    init {
      this.context = context
      initX(this.context)
    }

    fun initX(context: Context) {
      this.context = context
      if (list == null) list = mutableListOf()
      // Filling only an empty list lets initX run again without adding duplicates; each id equals
      // its index, 0 to 10.
      if (list.isEmpty()) {
        list.add(PaneView(0, R.drawable.pan12, false))
        list.add(PaneView(1, R.drawable.pan13, false))
        list.add(PaneView(2, R.drawable.pan1, false))
        list.add(PaneView(3, R.drawable.pan2, true))
        list.add(PaneView(4, R.drawable.pan3, true))
        list.add(PaneView(5, R.drawable.pan4, true))
        list.add(PaneView(6, R.drawable.pan5, true))
        list.add(PaneView(7, R.drawable.pan6, true))
        list.add(PaneView(8, R.drawable.pan7, true))
        list.add(PaneView(9, R.drawable.pan8, true))
        list.add(PaneView(10, R.drawable.pan9, true))
      }

      // Each call makes a new subject, so observers taken from onPaneViewChanged before it get no
      // later changes.
      evPaneViewChanged = PublishSubject.create()
    }

    fun scaleType(id: Int): ImageView.ScaleType {
      return when (id) {
        // Ids 0 and 1 are stretched to the view bounds; any other id is centered without scaling.
        0, 1 -> ImageView.ScaleType.FIT_XY
        else -> ImageView.ScaleType.CENTER
      }
    }

    fun getItem(pos: Int): PaneView {
      return list[pos]
    }

    fun getSize(): Int {
      return list.size
    }

    // Size always follows the list; setting it has no effect
    fun setSize(value: Int) {}

    fun getIcon(id: Int): Drawable {
      // Throws IllegalArgumentException unless exactly one entry has this id; the drawable then
      // comes from index id, which is that entry while ids equal positions, as initX sets them.
      require(list.filter { it.id == id }.size == 1) { "list has not one item with this id $id" }
      return context.getRotatedDrawable(list[id].resId, 90, 1, 1)
    }


    fun getIconByPos(pos: Int, w: Int, h: Int): Single<Drawable> {
      // The check and the drawable load run only on subscription, against the list at that moment;
      // an out-of-range pos reaches the subscriber as onError instead of throwing here.
      return Single.fromCallable {
        require(pos in 0 until list.size) { "list size = ${list.size}, pos=$pos" }
        return@fromCallable context.getRotatedDrawable(list[pos].resId, 90, 1, 1, w, h)
      }

    }

    fun onPaneViewChanged(): Observable<Int> = evPaneViewChanged

    fun paneViewChanged(pos: Int) {
      // Stores and emits the resource id, not the position: pos 1 emits R.drawable.pan13, the
      // starting value. An out-of-range pos throws before anything is emitted.
      paneViewId = list[pos].resId
      evPaneViewChanged.onNext(paneViewId)
    }

  }
}
