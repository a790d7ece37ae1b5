/*
 * Builds a settings pane whose header switches between a compact and an expanded arrangement.
 * initLayout inflates the compact layout, looks up the child setting controls into nullable
 * fields, then prepares two ConstraintSets plus, on KitKat and later, an AutoTransition. enable
 * drives the switch: it starts the transition on the parent, applies the matching ConstraintSet to
 * spoRoot, then updates the header's status text, colour and switch. onDetachedFromWindow clears
 * every view and animation field, so enable and loadAttrs rely on initLayout having run and the
 * view still being attached.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import timber.log.Timber

class PaneSettings : CompoundView {

	// region *** CONSTRUCTOR ***
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	var vibration: LabelSwitch? = null
	var position: LabelSeek? = null
	var height: LabelSeek? = null
	var width: LabelSeek? = null
	var opacity: LabelSeek? = null
	var color: LabelColor? = null
	var header: IconLabelSwitch? = null
	var gravity: LabelLabelSimpleLauncher? = null


	override fun initLayout() {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.w_settings_pane_compact, this)

		// findViewById returns null for an id absent from the inflated layout, so each control
		// field may stay null here instead of throwing.
		vibration = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoVibration) as LabelSwitch?
		position = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoPosition) as LabelSeek?
		height = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoHeight) as LabelSeek?
		width = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoWidth) as LabelSeek?
		opacity = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoOpacity) as LabelSeek?
		color = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoColor) as LabelColor?
		header = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoHeader) as IconLabelSwitch?
		gravity = findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoGravity) as LabelLabelSimpleLauncher?

		initAnimations()
	}

	override fun loadAttrs(attrs: AttributeSet) {
		// Copies the IconLabel label and icon onto the header; header must already be bound by
		// initLayout or the !! calls throw, and an absent attribute leaves that part of the header
		// unchanged.
		context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel, 0, 0).apply {
			getString(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_label)?.let { header!!.label!!.text = it }
			getDrawable(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_icon)?.let { header!!.icon!!.setImageDrawable(it) }

			// The TypedArray is recycled only after both reads, since it cannot be read once it
			// has been returned.
			recycle()
		}
	}

	// endregion

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()

		gravity = null
		vibration = null
		position = null
		height = null
		width = null
		opacity = null
		color = null
		header = null

		transition = null
		csListExpanded = null
		csListCompact = null
	}

	// region *** ANIMATION HEADER ***
	private var transition: AutoTransition? = null
	private var csListExpanded: ConstraintSet? = null
	private var csListCompact: ConstraintSet? = null

	private fun initAnimations() {
		// Without the transitions API the transition stays null and enable skips the delayed
		// transition, so the header snaps between layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			transition = AutoTransition()
			transition?.duration = 250
			transition?.interpolator = LinearInterpolator()
		}
		csListCompact = ConstraintSet()
		csListExpanded = ConstraintSet()
		csListCompact!!.clone(context, R.layout.w_settings_pane_compact)
		csListExpanded!!.clone(context, R.layout.w_settings_pane_expanded)
	}

	fun enable(value: Boolean) {
		Timber.v("jsp enable $value")
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			// The transition must start before the ConstraintSet is applied so the layout change
			// is captured and animated over 250 ms; this needs the pane to sit in a ViewGroup
			// parent.
			TransitionManager.beginDelayedTransition(parent as ViewGroup, transition)
		setHeaderLayout(value)
		setStatus(value)
	}

	private fun setHeaderLayout(value: Boolean) {
		if (value)
			csListExpanded?.applyTo(findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoRoot) as ConstraintLayout?)
		else
			csListCompact?.applyTo(findViewById(a.jck.sparr.swipegestureslauncher.R.id.spoRoot) as ConstraintLayout?)
	}

	private fun setStatus(value: Boolean) {
		var colorId: Int
		var text: String
		if (value) {
			colorId = R.color.textPaneStateEnabled
			text = resources.getString(R.string.pane_status_enabled)
		} else {
			colorId = R.color.textPaneStateCollapsed
			text = resources.getString(R.string.pane_status_disabled)
		}
		header!!.status!!.setTextColor(ContextCompat.getColor(context, colorId))
		header!!.status!!.text = text
		header!!.switch!!.isChecked = value
	}
	// endregion
}
