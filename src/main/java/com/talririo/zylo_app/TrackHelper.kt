package com.talririo.zylo_app

import android.os.Handler
import android.os.Looper
import android.util.LongSparseArray
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Helper class for track detection, selection, and subtitle cue streaming.
 *
 * Encapsulates:
 *   - Flutter engine + player discovery via reflection (VideoPlayerPlugin → ExoPlayer)
 *   - Audio / subtitle track listing from ExoPlayer's current tracks
 *   - Track selection via TrackSelectionOverride / DefaultTrackSelector
 *   - Subtitle cue listener to stream cue text to Flutter
 */
class TrackHelper {

    /**
     * This state is shared by every TrackHelper instance, so at most one cue listener and one
     * player are tracked at a time.
     */
    companion object {
        var engine: FlutterEngine? = null
        var cueSink: EventChannel.EventSink? = null
        private var playerListener: Player.Listener? = null
        private var exoPlayer: ExoPlayer? = null

        /**
         * Attach the cue listener if none is attached to the active player yet.
         * Called when subtitles are enabled or a text track is selected.
         */
        fun ensureCueListener() {
            // Returns early while a listener is recorded on the active player, so repeated enable
            // or select calls attach only one listener, and a new player gets it moved to it.
            val player = findPlayer() ?: return
            if (playerListener != null && exoPlayer === player) return
            startCueListener(player)
        }

        /**
         * Find the active ExoPlayer instance via reflection on VideoPlayerPlugin.
         *
         * Returns null if engine is null, or any reflection step fails.
         */
        fun findPlayer(): ExoPlayer? {
            val eng = engine
            if (eng == null) {
                android.util.Log.w("ZyloTrackHelper", "findPlayer: engine is null")
                return null
            }
            return try {
                val plugins = eng.plugins
                // Use reflection to find the VideoPlayerPlugin in the registry's Map fields.
                var videoPlugin: Any? = null
                // Every Map field of the registry is scanned. The first value whose class name
                // contains VideoPlayerPlugin wins.
                for (pluginField in plugins.javaClass.declaredFields) {
                    if (!Map::class.java.isAssignableFrom(pluginField.type)) continue
                    pluginField.isAccessible = true
                    val pluginMap = pluginField.get(plugins) as? Map<*, *> ?: continue
                    videoPlugin = pluginMap.entries.find { it.value?.javaClass?.name?.contains("VideoPlayerPlugin") == true }?.value
                    if (videoPlugin != null) break
                }
                if (videoPlugin == null) {
                    android.util.Log.w("ZyloTrackHelper", "findPlayer: VideoPlayerPlugin not found in registry")
                    return null
                }

                // The field must hold a LongSparseArray. Any other type gives null, which is
                // reported as not found.
                val playerMapField = videoPlugin.javaClass.getDeclaredField("videoPlayers")
                playerMapField.isAccessible = true
                val playerMap = playerMapField.get(videoPlugin) as? LongSparseArray<*>
                if (playerMap == null || playerMap.size() == 0) {
                    android.util.Log.w("ZyloTrackHelper", "findPlayer: videoPlayers is null or empty (size=${playerMap?.size()})")
                    return null
                }
                android.util.Log.d("ZyloTrackHelper", "findPlayer: ${playerMap.size()} player(s) in map")
                // LongSparseArray keeps keys in ascending order, so this takes the player with the
                // largest key.
                val lastEntry = playerMap.valueAt(playerMap.size() - 1) ?: return null

                var cls: Class<*>? = lastEntry.javaClass
                var exoPlayerField: Field? = null
                // Walks up the superclass chain because the field may be declared on a parent
                // class. The loop ends once a class has no superclass.
                while (cls != null && exoPlayerField == null) {
                    try {
                        exoPlayerField = cls.getDeclaredField("exoPlayer")
                    } catch (_: NoSuchFieldException) {
                        cls = cls.superclass
                    }
                }
                if (exoPlayerField == null) {
                    android.util.Log.w("ZyloTrackHelper", "findPlayer: exoPlayer field not found")
                    return null
                }
                exoPlayerField.isAccessible = true
                val exoPlayer = exoPlayerField.get(lastEntry) as? ExoPlayer
                if (exoPlayer != null) {
                    android.util.Log.d("ZyloTrackHelper", "findPlayer: got ExoPlayer, state=${exoPlayer.playbackState}, trackGroups=${exoPlayer.currentTracks.groups.size}")
                }
                exoPlayer
            } catch (e: Exception) {
                android.util.Log.e("ZyloTrackHelper", "findPlayer error: ${e.javaClass.simpleName}: ${e.message}")
                null
            }
        }

        /**
         * Attach (or re-attach) the cue listener to the given player.
         * Removes any previously attached listener first.
         */
        fun startCueListener(exoPlayer: ExoPlayer) {
            // Removing first keeps a single CueListener attached across repeated calls.
            stopCueListener() // Remove old listener first
            val listener = CueListener()
            playerListener = listener
            this.exoPlayer = exoPlayer
            exoPlayer.addListener(listener)
            android.util.Log.d("ZyloTrackHelper", "startCueListener: attached to player state=${exoPlayer.playbackState}")
        }

        /**
         * Stop and remove the current cue listener, clearing all references.
         * Safe to call even if no listener is active.
         */
        fun stopCueListener() {
            // Removes the listener from the player it was added to, which is not necessarily the
            // one passed to startCueListener.
            playerListener?.let { listener ->
                exoPlayer?.removeListener(listener)
            }
            playerListener = null
            exoPlayer = null
        }

        /**
         * Listens for subtitle cues and streams cue text to Flutter via cue channel.
         */
        private class CueListener : Player.Listener {
            override fun onCues(cueGroup: CueGroup) {
                // Null and blank cue texts are dropped. An empty list is still sent, which clears
                // the text shown in Flutter.
                val lines = cueGroup.cues.mapNotNull { it.text?.toString()?.takeIf { s -> s.isNotBlank() } }

                // onCues arrives on the player's thread, and EventSink calls belong on the main
                // thread.
                Handler(Looper.getMainLooper()).post {
                    cueSink?.success(mapOf("cues" to lines))
                }
            }
        }
    }

    /**
     * Disable subtitles using the DefaultTrackSelector, or the player's parameters as a fallback.
     */
    fun disableSubtitles(result: MethodChannel.Result) {
        val player = findPlayer()
        if (player == null) {
            result.success(false)
            return
        }

        try {
            val trackSelector = findTrackSelector(player)
            if (trackSelector != null) {
                // buildUpon keeps every other parameter, so only the text-type flag changes.
                val newParams = trackSelector.parameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
                trackSelector.setParameters(newParams)
            } else {
                // Fallback: try disabling via player trackSelectionParameters
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
            }
            // Detaches the listener and sends an empty cue list so no stale subtitle stays on
            // screen.
            stopCueListener()
            cueSink?.success(mapOf("cues" to emptyList<String>()))
            result.success(true)
        } catch (e: Exception) {
            // Failures answer false rather than a channel error.
            result.success(false)
        }
    }

    /**
     * Re-enable text tracks (subtitles).
     */
    fun enableSubtitles(result: MethodChannel.Result) {
        val player = findPlayer()
        if (player == null) {
            result.success(false)
            return
        }

        try {
            val trackSelector = findTrackSelector(player)
            if (trackSelector != null) {
                val newParams = trackSelector.parameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .build()
                trackSelector.setParameters(newParams)
            } else {
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .build()
            }
            // Re-attach cue listener
            ensureCueListener()
            result.success(true)
        } catch (e: Exception) {
            result.success(false)
        }
    }

    /**
     * Iterate Tracks groups and collect audio + subtitle track metadata.
     */
    fun collectTracks(tracks: Tracks): Pair<List<Map<String, Any?>>, List<Map<String, Any?>>> {
        val audioTracks = mutableListOf<Map<String, Any?>>()
        val subtitleTracks = mutableListOf<Map<String, Any?>>()
        // Group indices count only groups of the same type. For groups [video, audio, text,
        // audio], the audio groups are 0 and 1 and the text group is 0. selectTrack resolves
        // groupIndex the same way.
        var audioGroupIndex = 0
        var subtitleGroupIndex = 0

        for (group in tracks.groups) {
            val trackType = group.type
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                val isSelected = group.isTrackSelected(i)
                when (trackType) {
                    C.TRACK_TYPE_AUDIO -> {
                        android.util.Log.d("ZyloTrackHelper", "Audio track: mime=${format.sampleMimeType} lang=${format.language} label=${format.label} ch=${format.channelCount} rate=${format.sampleRate} bitrate=${format.bitrate} codecs=${format.codecs}")
                        audioTracks.add(mapOf(
                            "groupIndex" to audioGroupIndex,
                            "trackIndex" to i,
                            "language" to format.language,
                            "label" to format.label,
                            "channels" to format.channelCount,
                            "mimeType" to format.sampleMimeType,
                            "bitrate" to format.bitrate,
                            "isSelected" to isSelected,
                        ))
                    }
                    C.TRACK_TYPE_TEXT -> {
                        subtitleTracks.add(mapOf(
                            "groupIndex" to subtitleGroupIndex,
                            "trackIndex" to i,
                            "language" to format.language,
                            "label" to format.label,
                            "mimeType" to format.sampleMimeType,
                            "isSelected" to isSelected,
                        ))
                    }
                }
            }
            // Counters advance per group, even for a group with no tracks, so indices stay aligned
            // with selectTrack.
            if (trackType == C.TRACK_TYPE_AUDIO) audioGroupIndex++
            if (trackType == C.TRACK_TYPE_TEXT) subtitleGroupIndex++
        }

        return Pair(audioTracks, subtitleTracks)
    }

    /**
     * Access the TrackSelector from an ExoPlayer via the public interface.
     * Returns null if no DefaultTrackSelector is attached.
     */
    fun findTrackSelector(player: ExoPlayer): DefaultTrackSelector? {
        return try {
            // A selector of any other type, or none, gives null, and callers then use the player's
            // own parameters.
            player.trackSelector as? DefaultTrackSelector
        } catch (_: Exception) { null }
    }

    /**
     * Get all audio and subtitle tracks from the player.
     *
     * If tracks are already available, returns them immediately. Otherwise waits
     * for onTracksChanged / STATE_READY and returns whatever is available at the
     * timeout deadline — even if empty.
     * Always calls result.success() — never result.error() — so Flutter receives
     * a definitive answer instead of hanging forever.
     */
    fun getTracks(result: MethodChannel.Result) {
        val player = findPlayer()
        if (player == null) {
            android.util.Log.w("ZyloTrackHelper", "getTracks: no active ExoPlayer")
            result.success(mapOf<String, Any>(
                "subtitles" to emptyList<Map<String, Any?>>(),
                "audio" to emptyList<Map<String, Any?>>(),
                "error" to "No active player found",
            ))
            return
        }

        val currentTracks = player.currentTracks
        android.util.Log.d("ZyloTrackHelper", "getTracks: ${currentTracks.groups.size} groups, state=${player.playbackState}")

        // If tracks are already present, return immediately — no need to wait.
        if (currentTracks.groups.isNotEmpty()) {
            returnTracks(player, result)
            return
        }

        // Tracks not available yet — wait for them to become ready.
        val resultDelivered = AtomicBoolean(false)
        val mainHandler = Handler(Looper.getMainLooper())

        val listener = TracksReadyListener(
            resultDelivered = resultDelivered,
            player = player,
            trackHelper = this,
            result = result,
        )
        // This is removed by whichever path delivers the result first.
        player.addListener(listener)

        // Timeout: deliver whatever tracks are available (even if empty).
        mainHandler.postDelayed({
            onTracksTimeout(resultDelivered, player, listener, result)
        }, 8000)
    }

    /** Send current audio + subtitle tracks to Flutter. */
    fun returnTracks(player: ExoPlayer, result: MethodChannel.Result) {
        try {
            val tracks = player.currentTracks
            val (audio, subtitles) = collectTracks(tracks)
            android.util.Log.d("ZyloTrackHelper", "returnTracks: ${audio.size} audio, ${subtitles.size} subtitle")
            // Errors are also sent via success with an "error" key, so Flutter always gets a map.
            result.success(mapOf<String, Any>("subtitles" to subtitles, "audio" to audio))
        } catch (e: Exception) {
            android.util.Log.e("ZyloTrackHelper", "returnTracks error", e)
            result.success(mapOf<String, Any?>(
                "subtitles" to emptyList<Map<String, Any?>>(),
                "audio" to emptyList<Map<String, Any?>>(),
                "error" to e.message,
            ))
        }
    }

    /** Called when the timeout fires. Always returns whatever tracks are available. */
    private fun onTracksTimeout(
        resultDelivered: AtomicBoolean,
        player: ExoPlayer,
        listener: TracksReadyListener,
        result: MethodChannel.Result,
    ) {
        // Only the first caller to flip the flag removes the listener and answers.
        if (resultDelivered.compareAndSet(false, true)) {
            player.removeListener(listener)
            android.util.Log.w("ZyloTrackHelper", "getTracks: timeout — returning whatever is available")
            returnTracks(player, result)
        }
    }

    /**
     * Select a specific track.
     *
     * If the target track is already selected, returns success immediately without
     * touching the player. Otherwise applies a TrackSelectionOverride:
     *   - With DefaultTrackSelector: set TrackSelectionParameters
     *   - Without: fall back to player's trackSelectionParameters overrides
     * For text tracks, also ensures the cue listener is attached.
     */
    fun selectTrack(type: Int, groupIndex: Int, trackIndex: Int, result: MethodChannel.Result) {
        val player = findPlayer()
        if (player == null) {
            result.success(false)
            return
        }

        try {
            // 1. Check if target is already selected — skip if so.
            val tracks = player.currentTracks
            // Counts only groups of the requested type, matching the groupIndex produced by
            // collectTracks.
            var resolvedGroupIndex = 0
            for (group in tracks.groups) {
                if (group.type != type) continue
                if (resolvedGroupIndex == groupIndex) {
                    if (group.isTrackSelected(trackIndex)) {
                        android.util.Log.d("ZyloTrackHelper", "selectTrack: already selected, skipping")
                        result.success(true)
                        return
                    }

                    // 2. Try DefaultTrackSelector first.
                    val trackSelector = findTrackSelector(player)
                    if (trackSelector != null) {
                        val override = androidx.media3.common.TrackSelectionOverride(
                            group.mediaTrackGroup,
                            trackIndex,
                        )
                        // Clearing overrides of this type first leaves one override per type.
                        // Re-enabling the type undoes a prior disableSubtitles.
                        trackSelector.setParameters(
                            trackSelector.parameters.buildUpon()
                                .clearOverridesOfType(type)
                                .addOverride(override)
                                .setTrackTypeDisabled(type, false)
                                .build()
                        )
                        android.util.Log.d("ZyloTrackHelper", "selectTrack via trackSelector: type=$type group=$groupIndex track=$trackIndex OK")
                    } else {
                        // 3. Fallback: player trackSelectionParameters override.
                        val override = androidx.media3.common.TrackSelectionOverride(
                            group.mediaTrackGroup,
                            trackIndex,
                        )
                        // setOverrideForType replaces any existing override for the same track
                        // type.
                        player.trackSelectionParameters = player.trackSelectionParameters
                            .buildUpon()
                            .setOverrideForType(override)
                            .setTrackTypeDisabled(type, false)
                            .build()
                        android.util.Log.d("ZyloTrackHelper", "selectTrack via params: type=$type group=$groupIndex track=$trackIndex OK")
                    }

                    // 4. For subtitles, ensure the cue listener is running.
                    if (type == C.TRACK_TYPE_TEXT) {
                        ensureCueListener()
                    }
                    result.success(true)
                    return
                }
                resolvedGroupIndex++
            }
            // Reached when groupIndex exceeds the number of groups of this type.
            result.success(false)
        } catch (e: Exception) {
            android.util.Log.e("ZyloTrackHelper", "selectTrack error", e)
            // Errors, including a trackIndex outside the group, answer false.
            result.success(false)
        }
    }
}
