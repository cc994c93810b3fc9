/*
 * Drives MainActivity's two channels as the Dart side would, under Robolectric against the media3
 * and Flutter stubs. Each test launches a fresh activity and listens to the cue channel. Where a
 * player is wanted, it registers a VideoPlayerPlugin holding the test's ExoPlayer. call() idles
 * the main looper before it returns, and listed() reads getTracks answers back as rows of
 * (groupIndex, trackIndex, language, isSelected).
 */
package com.talririo.zylo_app

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val TRACKS = "com.talririo.zylo_app/tracks"
private const val CUES = "com.talririo.zylo_app/cues"
/**
 * The getTracks answer when nothing is listed; without a player, an error key is added to it.
 */
private val NO_TRACKS = mapOf("subtitles" to emptyList<Any>(), "audio" to emptyList<Any>())

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Group indices count per type, so the audio groups are 0 and 1 though they sit second and
    // fourth, and the same holds for the text groups.
    private val media = listOf(
        TrackGroup(C.TRACK_TYPE_VIDEO, Format("video/avc")),
        TrackGroup(C.TRACK_TYPE_AUDIO, Format("audio/mp4a-latm", "en"), Format("audio/ac3", "en")),
        TrackGroup(C.TRACK_TYPE_TEXT, Format("text/vtt", "en")),
        TrackGroup(C.TRACK_TYPE_AUDIO, Format("audio/mp4a-latm", "es")),
        TrackGroup(C.TRACK_TYPE_TEXT, Format("text/vtt", "fr")),
    )
    private val selector = DefaultTrackSelector()
    private var player = ExoPlayer(selector)
    private val cues = mutableListOf<Any?>()
    private lateinit var engine: FlutterEngine

    @Before
    fun launch() {
        // MainActivity stores the engine and cue sink on TrackHelper's class, so they persist from
        // test to test; each test calls stopCueListener before launching.
        TrackHelper.stopCueListener()
        engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
        // Listening makes MainActivity's onListen store this sink in TrackHelper.cueSink, so every
        // cue event lands in cues.
        engine.dartExecutor.listen(CUES) { cues += it }
    }

    private fun addPlayer(withMedia: Boolean = true) {
        if (withMedia) player.setMediaTrackGroups(media)
        val plugin = VideoPlayerPlugin()
        // The stub registry keys plugins by class, so a second addPlayer replaces the earlier
        // plugin rather than adding another.
        engine.plugins.add(plugin)
        plugin.create(player)
    }

    private fun call(method: String, vararg arguments: Pair<String, Int>): List<Any?> {
        val answers = mutableListOf<Any?>()
        engine.dartExecutor.invokeMethod(TRACKS, MethodCall(method, mapOf(*arguments)), object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun notImplemented() { answers += "notImplemented" }
        })
        idle()
        return answers
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun select(type: Int, groupIndex: Int, trackIndex: Int) =
        call("selectTrack", "type" to type, "groupIndex" to groupIndex, "trackIndex" to trackIndex).single()

    /** Each listed track of the key's kind as (groupIndex, trackIndex, language, isSelected). */
    @Suppress("UNCHECKED_CAST")
    private fun listed(key: String) = ((call("getTracks").single() as Map<String, Any?>)[key] as List<Map<String, Any?>>)
        .map { listOf(it["groupIndex"], it["trackIndex"], it["language"], it["isSelected"]) }

    private fun selectedOf(key: String) = listed(key).filter { it[3] == true }

    private fun render(vararg texts: String?) {
        player.renderCues(CueGroup(texts.map { Cue(it) }))
        // Idles so that the sink has received whatever the render led to before cues is checked.
        idle()
    }

    @Test
    fun getTracksListsAudioAndSubtitlesWithGroupIndicesCountedPerType() {
        addPlayer()
        // Only track 0 of the first group of each type is selected, which is the stub player's
        // choice when there is no override.
        assertEquals(listOf(listOf(0, 0, "en", true), listOf(0, 1, "en", false), listOf(1, 0, "es", false)), listed("audio"))
        assertEquals(listOf(listOf(0, 0, "en", true), listOf(1, 0, "fr", false)), listed("subtitles"))
    }

    @Test
    fun selectTrackSelectsTheTrackAndUndoesDisabledSubtitles() {
        addPlayer()
        assertEquals(true, select(C.TRACK_TYPE_AUDIO, 1, 0))
        assertEquals(listOf(listOf(1, 0, "es", true)), selectedOf("audio"))

        call("disableSubtitles")
        // Answers true after disableSubtitles and leaves French selected, so selecting a text
        // track turns subtitles back on.
        assertEquals(true, select(C.TRACK_TYPE_TEXT, 1, 0))
        assertEquals(listOf(listOf(1, 0, "fr", true)), selectedOf("subtitles"))
    }

    @Test
    fun disableSubtitlesClearsTheCuesAndStopsThem() {
        addPlayer()
        call("enableSubtitles")
        assertEquals(listOf(true), call("disableSubtitles"))
        assertTrue(selectedOf("subtitles").isEmpty())
        // Disabling sends exactly one event with an empty cue list, and later renders send
        // nothing.
        assertEquals(listOf(mapOf("cues" to emptyList<String>())), cues)
        render("late")
        assertEquals(1, cues.size)
    }

    @Test
    fun enableSubtitlesSelectsTheFirstSubtitleAgainAndStreamsItsCuesOnce() {
        addPlayer()
        call("disableSubtitles")
        // Drops the empty-cues event that disableSubtitles sent.
        cues.clear()
        assertEquals(listOf(true), call("enableSubtitles"))
        assertEquals(listOf(true), call("enableSubtitles"))
        assertEquals(listOf(listOf(0, 0, "en", true)), selectedOf("subtitles"))
        render("Hello")
        // Two enables still give one event per render, so a repeated enable does not double the
        // events.
        assertEquals(listOf(mapOf("cues" to listOf("Hello"))), cues)
    }

    @Test
    fun cuesFollowTheNewPlayerWhenANewVideoIsOpened() {
        addPlayer()
        call("enableSubtitles")
        val first = player
        player = ExoPlayer(DefaultTrackSelector())
        addPlayer()
        call("enableSubtitles")
        // Cues from the replaced player are not streamed; only the newest player's cue reaches the
        // sink.
        first.renderCues(CueGroup(listOf(Cue("old"))))
        render("new")
        assertEquals(listOf(mapOf("cues" to listOf("new"))), cues)
    }

    @Test
    fun selectingASubtitleStreamsItsCueTextsWithoutNullOrBlankOnesUntilCancelled() {
        addPlayer()
        render("before any subtitle was chosen")
        select(C.TRACK_TYPE_TEXT, 1, 0)
        // Blank and null texts are dropped, so the one event holds two cues, and the render before
        // the selection sent nothing.
        render("Bonjour", " ", null, "à tous")
        assertEquals(listOf(mapOf("cues" to listOf("Bonjour", "à tous"))), cues)

        // Cancelling makes onCancel clear TrackHelper.cueSink, so the next render sends nothing.
        engine.dartExecutor.cancel(CUES)
        render("after cancel")
        assertEquals(1, cues.size)
    }

    @Test
    fun withoutAPlayerGetTracksAnswersAnErrorAndTheOthersFalse() {
        // With no plugin registered, getTracks answers empty lists plus an error, and the other
        // methods answer false.
        assertEquals(listOf(NO_TRACKS + ("error" to "No active player found")), call("getTracks"))
        assertEquals(false, select(C.TRACK_TYPE_AUDIO, 0, 0))
        assertEquals(listOf(false), call("disableSubtitles"))
        assertEquals(listOf(false), call("enableSubtitles"))
        assertEquals(listOf("notImplemented"), call("seekTo"))
    }

    @Test
    fun getTracksWaitsForTracksAndAnswersOnce() {
        addPlayer(withMedia = false)
        val answers = call("getTracks")
        assertEquals(0, answers.size)
        player.setMediaTrackGroups(media)
        // Once the groups arrive, getTracks answers a single time, with the three audio tracks,
        // even after eight seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals(1, answers.size)
        assertEquals(3, ((answers.single() as Map<*, *>)["audio"] as List<*>).size)
    }

    @Test
    fun getTracksWithNoTracksAnswersEmptyListsAfterEightSeconds() {
        addPlayer(withMedia = false)
        val answers = call("getTracks")
        player.setMediaTrackGroups(emptyList())
        // With empty groups, the answer comes 8000 ms after the call: none at 7999 ms, empty lists
        // one millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999))
        assertEquals(0, answers.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf(NO_TRACKS), answers)
    }

    @Test
    fun getTracksAnswersWhatThereIsWhenThePlayerIsReady() {
        addPlayer(withMedia = false)
        val answers = call("getTracks")
        player.playbackState = Player.STATE_READY
        // The answer comes during the state change itself, with no further idling.
        assertEquals(listOf(NO_TRACKS), answers)
    }

    @Test
    fun selectTrackSkipsASelectedTrackAndRefusesOnesThatDoNotExist() {
        addPlayer()
        assertEquals(true, select(C.TRACK_TYPE_AUDIO, 0, 0))
        // Choosing the track that is already selected answers true yet adds no override.
        assertTrue(selector.parameters.overrides.isEmpty())
        // Audio has only groups 0 and 1, and group 0 has only tracks 0 and 1, so both indexes of 2
        // are refused.
        assertEquals(false, select(C.TRACK_TYPE_AUDIO, 2, 0))
        assertEquals(false, select(C.TRACK_TYPE_AUDIO, 0, 2))
    }

    @Test
    fun withoutADefaultTrackSelectorThePlayersOwnParametersAreUsed() {
        // With no selector, the stub player decides from its own trackSelectionParameters, and all
        // three calls still work through them.
        player = ExoPlayer()
        addPlayer()
        assertEquals(true, select(C.TRACK_TYPE_AUDIO, 1, 0))
        assertEquals(listOf(listOf(1, 0, "es", true)), selectedOf("audio"))
        assertEquals(listOf(true), call("disableSubtitles"))
        assertTrue(selectedOf("subtitles").isEmpty())
        assertEquals(listOf(true), call("enableSubtitles"))
        assertEquals(listOf(listOf(0, 0, "en", true)), selectedOf("subtitles"))
    }
}
