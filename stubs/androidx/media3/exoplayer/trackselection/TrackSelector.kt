// Stand-in for media3's TrackSelector and DefaultTrackSelector (not served by any registry here):
// the selector holds the parameters in force and tells its player when they change.
package androidx.media3.exoplayer.trackselection

import androidx.media3.common.TrackSelectionParameters

abstract class TrackSelector {
    private var invalidationListener: (() -> Unit)? = null

    fun init(listener: () -> Unit) {
        invalidationListener = listener
    }

    protected fun invalidate() {
        invalidationListener?.invoke()
    }
}

class DefaultTrackSelector : TrackSelector() {
    private var current = TrackSelectionParameters()

    val parameters: TrackSelectionParameters get() = current

    fun setParameters(parameters: TrackSelectionParameters) {
        current = parameters
        invalidate()
    }
}
