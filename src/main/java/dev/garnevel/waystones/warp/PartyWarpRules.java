package dev.garnevel.waystones.warp;

import dev.garnevel.api.v1.model.PartyMemberRole;

import java.util.ArrayList;
import java.util.List;

/** Pure warp policy helpers kept separate from Minecraft/Waystones objects. */
public final class PartyWarpRules {
    private PartyWarpRules() {}

    /** Returns whether a role may initiate according to the party's officers setting. */
    public static boolean mayStart(PartyMemberRole role, boolean officersMayStart) {
        // Leaders may always start; officers only when the party setting allows it; a null role
        // never may.
        return role == PartyMemberRole.LEADER
                || (role == PartyMemberRole.OFFICER && officersMayStart);
    }

    /** Splits a cost into equal integer shares, with the first participants receiving remainder 1. */
    public static List<Integer> splitEvenly(int total, int payerCount) {
        // Returns an empty list for zero or negative payers, so no division by zero happens.
        if (payerCount <= 0) return List.of();
        // A negative total is treated as 0, which gives all-zero shares.
        int safeTotal = Math.max(0, total);
        int base = safeTotal / payerCount;
        // For example, 10 split among 3 gives 4, 3, 3: base 3, with the remainder of 1 going to
        // the first payer.
        int remainder = safeTotal % payerCount;
        List<Integer> result = new ArrayList<>(payerCount);
        for (int i = 0; i < payerCount; i++) {
            result.add(base + (i < remainder ? 1 : 0));
        }
        return List.copyOf(result);
    }
}
