// Stand-in for media3's Player (not served by any registry here): its listener and the ready state.
package androidx.media3.common

import androidx.media3.common.text.CueGroup

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onCues(cueGroup: CueGroup) {}
    }

    companion object {
        const val STATE_READY = 3
    }
}
