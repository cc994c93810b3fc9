/*
 * Answers one pending Flutter track request when the player reaches STATE_READY or reports
 * non-empty tracks. The resultDelivered flag is shared with the timeout in TrackHelper.getTracks,
 * so only the first of these paths replies and removes this listener.
 */
package com.talririo.zylo_app

import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class TracksReadyListener(
    val resultDelivered: AtomicBoolean,
    val player: ExoPlayer,
    val trackHelper: TrackHelper,
    val result: MethodChannel.Result
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Ready can arrive before any track groups exist, and returnTracks then sends empty lists.
        if (playbackState == Player.STATE_READY && resultDelivered.compareAndSet(false, true)) {
            player.removeListener(this)
            android.util.Log.d("ZyloTrackHelper", "getTracks: STATE_READY fired")
            trackHelper.returnTracks(player, result)
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Empty updates are skipped, which leaves the request to a later event or the timeout.
        if (tracks.groups.isNotEmpty() && resultDelivered.compareAndSet(false, true)) {
            player.removeListener(this)
            android.util.Log.d("ZyloTrackHelper", "getTracks: onTracksChanged fired with ${tracks.groups.size} groups")
            trackHelper.returnTracks(player, result)
        }
    }
}
