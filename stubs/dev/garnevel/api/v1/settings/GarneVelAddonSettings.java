// Stand-in for the party mod's add-on setting registry.
package dev.garnevel.api.v1.settings;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GarneVelAddonSettings {
    private static final Map<String, AddonSettingDefinition<?>> DEFINITIONS = new LinkedHashMap<>();

    private GarneVelAddonSettings() {
    }

    public static <T> AddonSettingDefinition<T> register(AddonSettingDefinition<T> definition) {
        DEFINITIONS.put(definition.key(), definition);
        return definition;
    }

    public static Collection<AddonSettingDefinition<?>> definitions() {
        return DEFINITIONS.values();
    }
}
