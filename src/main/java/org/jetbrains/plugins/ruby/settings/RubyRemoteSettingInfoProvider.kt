/*
 * Declares RubyEditorOptions as a remote setting taken initially from the frontend, and maps its
 * qualified name to the plugin id on the other side of each endpoint.
 */
package org.jetbrains.plugins.ruby.settings

import com.intellij.ide.settings.RemoteSettingInfo
import com.intellij.ide.settings.RemoteSettingInfoProvider

class RubyRemoteSettingInfoProvider : RemoteSettingInfoProvider {
  override fun getRemoteSettingsInfo(): Map<String, RemoteSettingInfo> =
    mapOf(
      "RubyEditorOptions" to RemoteSettingInfo(RemoteSettingInfo.Direction.InitialFromFrontend, true),
    )

  override fun getPluginIdMapping(endpoint: RemoteSettingInfo.Endpoint): Map<String, String> =
    when (endpoint) {
      // The backend maps the Ruby plugin's name to the frontend plugin id; every other endpoint
      // gets the reverse mapping.
      RemoteSettingInfo.Endpoint.Backend -> mapOf(
        "org.jetbrains.plugins.ruby.RubyEditorOptions" to "org.jetbrains.plugins.ruby.frontend"
      )

      else -> mapOf(
        "org.jetbrains.plugins.ruby.frontend.RubyEditorOptions" to "org.jetbrains.plugins.ruby"
      )
    }
}
