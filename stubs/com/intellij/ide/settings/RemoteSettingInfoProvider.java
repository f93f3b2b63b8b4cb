// Stands in for the IDE platform's extension that names the settings a plug-in shares between a
// frontend and a backend.
package com.intellij.ide.settings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RemoteSettingInfoProvider {
  @NotNull Map<String, RemoteSettingInfo> getRemoteSettingsInfo();

  @NotNull Map<String, String> getPluginIdMapping(@NotNull RemoteSettingInfo.Endpoint endpoint);
}
