// Stand-in for Flutter's FlutterEngine (not served by any registry here): its plugin registry and
// the messenger that the Dart side talks through.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val plugins = PluginRegistry()
    val dartExecutor = BinaryMessenger()
}
