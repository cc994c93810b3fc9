// Stand-in for media3's C constants (not served by any registry here), with media3's values.
package androidx.media3.common

object C {
    const val TRACK_TYPE_AUDIO = 1
    const val TRACK_TYPE_VIDEO = 2
    const val TRACK_TYPE_TEXT = 3
}
