/*
 * Wraps an inflated search layout holding an edit field plus search and delete icons, exposing
 * them as nullable fields for callers to wire up. initLayout binds the fields, no XML attributes
 * are read, and onDetachedFromWindow drops all three references, so callers must not use them
 * after detach.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView

class SearchView : CompoundView {

	// region *** CONSTRUCTOR ***
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	var editText: EditText? = null
	var search: ImageView? = null
	var delete: ImageView? = null


	override fun initLayout() {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.w_searchview, this)
		editText = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_edit) as EditText?
		search = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_search) as ImageView?
		delete = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_delete) as ImageView?
	}

	/**
	 * Declared attributes are ignored; nothing is read from attrs.
	 */
	override fun loadAttrs(attrs: AttributeSet) {}

	// endregion

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()

		editText = null
		delete = null
		search = null
	}
}
