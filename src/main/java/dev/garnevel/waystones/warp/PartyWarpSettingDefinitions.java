/*
 * Declares two party-scoped boolean settings that only the leader may write and that default to
 * false, and registers both with GarneVel when the class initializes. Calling the empty register()
 * is enough to trigger that, so the definitions exist before the coordinator reads them.
 */
package dev.garnevel.waystones.warp;

import dev.garnevel.api.v1.settings.AddonSettingDefinition;
import dev.garnevel.api.v1.settings.AddonSettingScope;
import dev.garnevel.api.v1.settings.AddonSettingWritePolicy;
import dev.garnevel.api.v1.settings.GarneVelAddonSettings;

/** GarneVel settings registered by the Waystones addon. */
public final class PartyWarpSettingDefinitions {
    /**
     * When true, officers as well as the leader may start a party warp.
     */
    public static final AddonSettingDefinition<Boolean> OFFICERS_MAY_START = GarneVelAddonSettings.register(
            AddonSettingDefinition.bool("better_party_x_waystones:officers_may_start",
                    AddonSettingScope.PARTY, AddonSettingWritePolicy.LEADER_ONLY, false));

    /**
     * When true, warps split costs across all participants and need every member's consent;
     * otherwise the initiator pays.
     */
    public static final AddonSettingDefinition<Boolean> PARTY_SHARES_COSTS = GarneVelAddonSettings.register(
            AddonSettingDefinition.bool("better_party_x_waystones:party_shares_costs",
                    AddonSettingScope.PARTY, AddonSettingWritePolicy.LEADER_ONLY, false));

    private PartyWarpSettingDefinitions() {}

    /** Forces the class initializer to run and register definitions with GarneVel. */
    public static void register() {}
}
