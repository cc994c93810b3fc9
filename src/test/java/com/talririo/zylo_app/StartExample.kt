/*
 * Runs the whole flow once and prints each step instead of asserting. It launches MainActivity and
 * registers a ready player whose formats carry labels, channel counts, sample rates, bitrates and
 * codecs. It then makes the Dart side's track calls and cue renders in order, printing every
 * answer and cue event. It ends by printing sampled ScrimDrawable alphas, LabeledSizes sorted by
 * HeightComparator, and a DefaultBytePayload's size.
 */
package com.talririo.zylo_app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.payload.DefaultBytePayload
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches MainActivity, loads media into a video_player, then plays the Dart side's
 * part and prints each answer. Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
        val player = ExoPlayer(DefaultTrackSelector())
        player.setMediaTrackGroups(listOf(
            TrackGroup(C.TRACK_TYPE_VIDEO, Format("video/avc")),
            TrackGroup(C.TRACK_TYPE_AUDIO,
                Format("audio/mp4a-latm", "en", "English", 2, 48000, 128000, "mp4a.40.2"),
                Format("audio/ac3", "en", "English 5.1", 6, 48000, 384000, "ac-3")),
            TrackGroup(C.TRACK_TYPE_TEXT, Format("text/vtt", "en", "English")),
            TrackGroup(C.TRACK_TYPE_AUDIO, Format("audio/mp4a-latm", "es", "Español", 2, 44100, 96000)),
            TrackGroup(C.TRACK_TYPE_TEXT, Format("text/vtt", "fr", "Français")),
        ))
        player.playbackState = Player.STATE_READY
        val plugin = VideoPlayerPlugin()
        engine.plugins.add(plugin)
        plugin.create(player)

        val dart = engine.dartExecutor
        // Printing the cue channel's events shows which renders reach Dart.
        dart.listen("com.talririo.zylo_app/cues") { println("cue stream <- $it") }
        fun call(method: String, vararg arguments: Pair<String, Int>) {
            dart.invokeMethod("com.talririo.zylo_app/tracks", MethodCall(method, mapOf(*arguments)), object : MethodChannel.Result {
                override fun success(result: Any?) = println("$method(${arguments.toMap()}) -> $result")
                override fun notImplemented() = println("$method -> not implemented")
            })
            // Idles after each call so that its answer is printed before the next call runs.
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun cues(vararg texts: String?) {
            println("player shows cues ${texts.toList()}")
            player.renderCues(CueGroup(texts.map { Cue(it) }))
            shadowOf(Looper.getMainLooper()).idle()
        }

        call("getTracks")
        // Picks Spanish audio, the second audio group when groups are counted per type.
        call("selectTrack", "type" to C.TRACK_TYPE_AUDIO, "groupIndex" to 1, "trackIndex" to 0)
        // Picks French subtitles, after which cue events start to flow.
        call("selectTrack", "type" to C.TRACK_TYPE_TEXT, "groupIndex" to 1, "trackIndex" to 0)
        // Only Bonjour is streamed; the blank and null cues are dropped.
        cues("Bonjour", " ", null)
        call("disableSubtitles")
        // disableSubtitles has sent its empty cue list, so this cue is not streamed.
        cues("Ignoré")
        call("enableSubtitles")
        // enableSubtitles has selected the first subtitle, English, again, so this cue is
        // streamed.
        cues("Au revoir")
        call("getTracks")
        // Not a method on the track channel, so it prints not implemented.
        call("seekTo")

        val bitmap = Bitmap.createBitmap(10, 400, Bitmap.Config.ARGB_8888)
        ScrimDrawable().apply { setBounds(0, 0, 10, 400) }.draw(Canvas(bitmap))
        // Samples column 5 at five rows; native graphics mode makes these real pixels.
        println("ScrimDrawable alpha at rows 0, 100, 200, 300, 399: " +
            listOf(0, 100, 200, 300, 399).map { Color.alpha(bitmap.getPixel(5, it)) })
        println("LabeledSizes tallest first: " +
            listOf(LabeledSize(640, 360, "360p"), LabeledSize(1920, 1080, "1080p"), LabeledSize(1280, 720, "720p"))
                .sortedWith(HeightComparator()))
        // Prints the length of the held array, which BytePayloadTest expects to be 0 rather than
        // the 3 bytes passed in.
        println("DefaultBytePayload of 3 bytes holds ${DefaultBytePayload(byteArrayOf(1, 2, 3)).data.size} bytes")
    }
}
