// Stand-in for the party mod's add-on setting scopes.
package dev.garnevel.api.v1.settings;

public enum AddonSettingScope {
    PARTY
}
