// Stand-in for the party mod's view of a party.
package dev.garnevel.api.v1.model;

import java.util.List;
import java.util.UUID;

public record PartyView(UUID partyId, List<PartyMemberView> members) {
}
