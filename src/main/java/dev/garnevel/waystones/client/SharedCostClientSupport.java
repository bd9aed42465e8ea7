/*
 * Decides on the client whether a warp could still be started with the party sharing its cost,
 * even when the local player may not pay it alone. It returns true only when all of these hold:
 * the shared-costs party setting is on, and every part of the requirement is a shareable cost. The
 * local player must also be in a party and be allowed to start warps, and at least one other
 * member must be online.
 */
package dev.garnevel.waystones.client;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.model.PartyMemberView;
import dev.garnevel.api.v1.model.PartyView;
import dev.garnevel.waystones.warp.NativeWaystoneCosts;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;

public final class SharedCostClientSupport {
    private SharedCostClientSupport() {
    }

    public static boolean mayCollectivelyAfford(WarpRequirement requirements) {
        if (!GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS)
                || !NativeWaystoneCosts.containsOnlyShareableCosts(requirements)) {
            return false;
        }

        PartyView party = GarneVelClientApi.currentParty().orElse(null);
        if (party == null) {
            return false;
        }

        PartyMemberView localMember = GarneVelClientApi.localMember().orElse(null);
        if (localMember == null) {
            return false;
        }

        PartyMemberRole localRole = localMember.role();
        // A leader may always start. An officer may start only when OFFICERS_MAY_START is also on.
        // Any other role yields false.
        boolean mayStart = localRole == PartyMemberRole.LEADER
                || (localRole == PartyMemberRole.OFFICER
                        && GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START));

        // The local member is excluded by player id, so a party whose only online member is the
        // local player gives false, since nobody is there to share with.
        return mayStart && party.members().stream()
                .anyMatch(member -> member.online() && !member.playerId().equals(localMember.playerId()));
    }
}
