// Stand-in for media3's Cue and CueGroup (not served by any registry here): the cues shown at once.
package androidx.media3.common.text

class Cue(val text: CharSequence?)

class CueGroup(val cues: List<Cue>)
