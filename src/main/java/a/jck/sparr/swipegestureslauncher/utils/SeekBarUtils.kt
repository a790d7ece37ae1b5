package a.jck.sparr.swipegestureslauncher.utils

import android.widget.SeekBar

/**
 * Adds listener for SeekBar events
 *
 * @param listener anonymous subroutine for listening
 */
fun SeekBar.setOnProgressListener(listener: (Int) -> Unit) {
    // This replaces any change listener set before, because a SeekBar holds only one.
    this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        // This also fires for changes made in code; fromUser is dropped here, so use the
        // two-argument overload to tell them apart.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = listener.invoke(progress)
        // Touch start and stop are ignored; only progress values reach the listener.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })
}

/**
 * Adds listener for SeekBar events
 *
 * @param listener anonymous subroutine for listening
 */
fun SeekBar.setOnProgressListener(listener: (Int, Boolean) -> Unit) {
    this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = listener.invoke(progress, fromUser)
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })
}
