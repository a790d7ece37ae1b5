/*
 * Wraps TextWatcher so the caller supplies one lambda, which is called only from onTextChanged.
 */
package a.jck.sparr.swipegestureslauncher.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.setOnTextChangedListener(listener: (text: String, start: Int, before: Int, count: Int) -> Unit) {
    val textWatcher = object : TextWatcher {
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            // A string template turns a null CharSequence into the text "null".
            listener("$text", start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

    }
    // Each call adds another watcher alongside any already attached.
    this.addTextChangedListener(textWatcher)
}
