// Stand-in for media3's TrackSelectionParameters and TrackSelectionOverride (not served by any
// registry here): the overrides and disabled track types that decide the selection.
package androidx.media3.common

/**
 * Holds a single track index in this stub, unlike media3, whose override holds a list of track
 * indices.
 */
class TrackSelectionOverride(val mediaTrackGroup: TrackGroup, val trackIndex: Int) {
    val type: Int get() = mediaTrackGroup.type
}

class TrackSelectionParameters(
    val overrides: Map<TrackGroup, TrackSelectionOverride> = emptyMap(),
    val disabledTrackTypes: Set<Int> = emptySet(),
) {
    fun buildUpon() = Builder(this)

    class Builder(parameters: TrackSelectionParameters) {
        private val overrides = parameters.overrides.toMutableMap()
        private val disabledTrackTypes = parameters.disabledTrackTypes.toMutableSet()

        fun addOverride(override: TrackSelectionOverride) = apply { overrides[override.mediaTrackGroup] = override }

        fun clearOverridesOfType(trackType: Int) = apply { overrides.values.removeAll { it.type == trackType } }

        fun setOverrideForType(override: TrackSelectionOverride) = clearOverridesOfType(override.type).addOverride(override)

        fun setTrackTypeDisabled(trackType: Int, disabled: Boolean) = apply {
            if (disabled) disabledTrackTypes += trackType else disabledTrackTypes -= trackType
        }

        fun build() = TrackSelectionParameters(overrides.toMap(), disabledTrackTypes.toSet())
    }
}
