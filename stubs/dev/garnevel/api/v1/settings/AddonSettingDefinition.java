// Stand-in for the party mod's add-on setting definition.
package dev.garnevel.api.v1.settings;

public record AddonSettingDefinition<T>(String key, AddonSettingScope scope, AddonSettingWritePolicy writePolicy, T defaultValue) {
    public static AddonSettingDefinition<Boolean> bool(String key, AddonSettingScope scope, AddonSettingWritePolicy writePolicy, boolean defaultValue) {
        return new AddonSettingDefinition<>(key, scope, writePolicy, defaultValue);
    }
}
