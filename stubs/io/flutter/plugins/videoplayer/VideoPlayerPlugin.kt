// Stand-in for Flutter's video_player plugin (not served by any registry here): its players sit in
// the videoPlayers field by id, each holding its ExoPlayer in an exoPlayer field.
package io.flutter.plugins.videoplayer

import android.util.LongSparseArray
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerPlugin {
    private val videoPlayers = LongSparseArray<VideoPlayer>()
    private var nextId = 0L

    /** What Dart's create does: adds a player under the next id and answers that id. */
    fun create(exoPlayer: ExoPlayer): Long {
        val id = nextId++
        videoPlayers.put(id, VideoPlayer(exoPlayer))
        return id
    }
}

class VideoPlayer(private val exoPlayer: ExoPlayer)
