/*
 * Holds the two setting values for one warp decision and turns the cost flag into a CostMode;
 * DEFAULT lets no officers start and has the initiator pay.
 */
package dev.garnevel.waystones.warp;

/** Materialized GarneVel values used by one warp decision. */
public record PartyWarpSettings(boolean officersMayStart, CostMode costMode) {
    public static final PartyWarpSettings DEFAULT = new PartyWarpSettings(false, CostMode.INITIATOR_PAYS);

    public static PartyWarpSettings fromApi(boolean officersMayStart, boolean partySharesCosts) {
        return new PartyWarpSettings(officersMayStart,
                partySharesCosts ? CostMode.PARTY_SHARES : CostMode.INITIATOR_PAYS);
    }

    public enum CostMode { INITIATOR_PAYS, PARTY_SHARES }
}
