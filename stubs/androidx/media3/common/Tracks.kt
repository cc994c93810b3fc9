// Stand-in for media3's Tracks, TrackGroup and Format (not served by any registry here): the
// media's track groups, their formats, and which tracks are selected.
package androidx.media3.common

class Tracks(val groups: List<Group>) {
    class Group(val mediaTrackGroup: TrackGroup, private val selected: BooleanArray) {
        val type: Int get() = mediaTrackGroup.type
        val length: Int get() = mediaTrackGroup.formats.size

        fun getTrackFormat(trackIndex: Int): Format = mediaTrackGroup.formats[trackIndex]
        fun isTrackSelected(trackIndex: Int): Boolean = selected[trackIndex]
    }
}

class TrackGroup(val type: Int, vararg formats: Format) {
    val formats = formats.toList()
}

class Format(
    val sampleMimeType: String?,
    val language: String? = null,
    val label: String? = null,
    val channelCount: Int = -1,
    val sampleRate: Int = -1,
    val bitrate: Int = -1,
    val codecs: String? = null,
)
