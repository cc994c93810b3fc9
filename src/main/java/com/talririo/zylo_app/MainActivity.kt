/*
 * Connects Dart to TrackHelper through the engine's messenger. A method channel routes track calls
 * to the one TrackHelper built here. An event channel stores Dart's cue sink in TrackHelper while
 * Dart listens and clears it on cancel. The engine and the sink are set on TrackHelper's class,
 * not on the instance, so they are shared.
 */
package com.talririo.zylo_app

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        TrackHelper.engine = flutterEngine
        val trackHelper = TrackHelper()

        // Each selectTrack argument is read with !!, so a missing one throws; a method not listed
        // here answers notImplemented.
        MethodChannel(flutterEngine.dartExecutor, "com.talririo.zylo_app/tracks").setMethodCallHandler { call, result ->
            when (call.method) {
                "getTracks" -> trackHelper.getTracks(result)
                "selectTrack" -> trackHelper.selectTrack(
                    call.argument<Int>("type")!!,
                    call.argument<Int>("groupIndex")!!,
                    call.argument<Int>("trackIndex")!!,
                    result,
                )
                "disableSubtitles" -> trackHelper.disableSubtitles(result)
                "enableSubtitles" -> trackHelper.enableSubtitles(result)
                else -> result.notImplemented()
            }
        }

        EventChannel(flutterEngine.dartExecutor, "com.talririo.zylo_app/cues").setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                TrackHelper.cueSink = events
            }

            override fun onCancel(arguments: Any?) {
                TrackHelper.cueSink = null
            }
        })
    }
}
