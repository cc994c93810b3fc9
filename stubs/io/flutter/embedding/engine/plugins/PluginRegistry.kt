// Stand-in for Flutter's engine plugin registry (not served by any registry here): it keeps its
// plugins in a Map field, keyed by their class.
package io.flutter.embedding.engine.plugins

class PluginRegistry {
    private val plugins = mutableMapOf<Class<*>, Any>()

    fun add(plugin: Any) {
        plugins[plugin.javaClass] = plugin
    }
}
