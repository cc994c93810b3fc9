// Stand-in for media3's ExoPlayer (not served by any registry here). The caller sets the loaded
// media's track groups and playback state (standing in for media loading) and hands it cues
// (standing in for the subtitle renderer); the player computes its current tracks from the
// parameters in force and tells its listeners of each change.
package androidx.media3.exoplayer

import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector

class ExoPlayer(val trackSelector: TrackSelector? = null) : Player {
    private val listeners = mutableListOf<Player.Listener>()
    private var mediaTrackGroups = emptyList<TrackGroup>()

    /** Starts idle (media3's STATE_IDLE, 1). */
    var playbackState = 1
        set(value) {
            field = value
            notifyListeners { it.onPlaybackStateChanged(value) }
        }

    /** The player's own parameters, in force when it has no DefaultTrackSelector. */
    var trackSelectionParameters = TrackSelectionParameters()
        set(value) {
            field = value
            updateTracks()
        }

    var currentTracks = Tracks(emptyList())
        private set

    init {
        trackSelector?.init(::updateTracks)
    }

    fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    fun removeListener(listener: Player.Listener) {
        listeners -= listener
    }

    fun setMediaTrackGroups(groups: List<TrackGroup>) {
        mediaTrackGroups = groups
        updateTracks()
    }

    fun renderCues(cueGroup: CueGroup) {
        notifyListeners { it.onCues(cueGroup) }
    }

    /**
     * An override selects its track in its group; a type with no override that is not disabled
     * selects track 0 of its first group; a disabled type selects nothing.
     */
    private fun updateTracks() {
        val parameters = (trackSelector as? DefaultTrackSelector)?.parameters ?: trackSelectionParameters
        currentTracks = Tracks(mediaTrackGroups.map { group ->
            val selected = BooleanArray(group.formats.size)
            if (group.type !in parameters.disabledTrackTypes) {
                val override = parameters.overrides.values.find { it.type == group.type }
                if (override != null) {
                    if (override.mediaTrackGroup == group) selected[override.trackIndex] = true
                } else if (group == mediaTrackGroups.first { it.type == group.type } && selected.isNotEmpty()) {
                    selected[0] = true
                }
            }
            Tracks.Group(group, selected)
        })
        notifyListeners { it.onTracksChanged(currentTracks) }
    }

    private fun notifyListeners(event: (Player.Listener) -> Unit) {
        listeners.toList().forEach(event)
    }
}
