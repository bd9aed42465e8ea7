// Stand-in for the party mod's member roles.
package dev.garnevel.api.v1.model;

public enum PartyMemberRole {
    LEADER,
    OFFICER,
    MEMBER
}
