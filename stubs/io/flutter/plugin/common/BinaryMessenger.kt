// Stand-in for Flutter's BinaryMessenger (not served by any registry here): it keeps the handlers
// that channels register under their names, so the caller playing the Dart side can call a method
// channel and listen to an event channel. Messages pass as objects, not encoded bytes.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val methodHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    internal val streamHandlers = mutableMapOf<String, EventChannel.StreamHandler>()

    /** Dart's invokeMethod on the named channel; a channel with no handler answers notImplemented. */
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
        methodHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    /** Dart's listen on the named event channel. */
    fun listen(channel: String, events: EventChannel.EventSink) {
        streamHandlers.getValue(channel).onListen(null, events)
    }

    /** Dart's cancel of its subscription to the named event channel. */
    fun cancel(channel: String) {
        streamHandlers.getValue(channel).onCancel(null)
    }
}
