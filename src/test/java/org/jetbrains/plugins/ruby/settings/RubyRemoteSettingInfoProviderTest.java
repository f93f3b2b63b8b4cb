/*
 * Checks that the class path's plugin.xml descriptors register exactly one remote-setting
 * provider. That provider must share RubyEditorOptions, seeded from the frontend and kept
 * synchronized, and for each endpoint map that side's qualified setting id to the other side's
 * plug-in id.
 */
package org.jetbrains.plugins.ruby.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.ide.settings.RemoteSettingInfo;
import com.intellij.ide.settings.RemoteSettingInfoProvider;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RubyRemoteSettingInfoProviderTest {
  @Test
  void registeredProviderSharesEditorOptionsAndMapsIdsToTheOtherSide() {
    List<RemoteSettingInfoProvider> providers =
      ExtensionPointName.<RemoteSettingInfoProvider>create("com.intellij.remoteSettingInfoProvider").getExtensionList();
    // This count stays 1 only while no other descriptor on the test class path registers this
    // extension point.
    assertEquals(1, providers.size());
    RemoteSettingInfoProvider provider = providers.get(0);

    assertEquals(Map.of("RubyEditorOptions", new RemoteSettingInfo(RemoteSettingInfo.Direction.InitialFromFrontend, true)),
                 provider.getRemoteSettingsInfo());
    assertEquals(Map.of("org.jetbrains.plugins.ruby.RubyEditorOptions", "org.jetbrains.plugins.ruby.frontend"),
                 provider.getPluginIdMapping(RemoteSettingInfo.Endpoint.Backend));
    assertEquals(Map.of("org.jetbrains.plugins.ruby.frontend.RubyEditorOptions", "org.jetbrains.plugins.ruby"),
                 provider.getPluginIdMapping(RemoteSettingInfo.Endpoint.Frontend));
  }
}
