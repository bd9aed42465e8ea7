// Stand-in for the party mod's add-on setting write policies.
package dev.garnevel.api.v1.settings;

import dev.garnevel.api.v1.model.PartyMemberRole;

public enum AddonSettingWritePolicy {
    LEADER_ONLY;

    public boolean allows(PartyMemberRole role) {
        return role == PartyMemberRole.LEADER;
    }
}
