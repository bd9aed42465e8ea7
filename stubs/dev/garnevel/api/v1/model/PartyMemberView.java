// Stand-in for the party mod's view of one member.
package dev.garnevel.api.v1.model;

import java.util.UUID;

public record PartyMemberView(UUID playerId, PartyMemberRole role, boolean online) {
}
