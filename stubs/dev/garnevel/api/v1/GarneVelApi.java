// Stand-in for the party mod's API entry: the add-on API level it supports.
package dev.garnevel.api.v1;

public final class GarneVelApi {
    private static int level = 1;

    private GarneVelApi() {
    }

    public static boolean supports(int requiredLevel) {
        return requiredLevel <= level;
    }

    /** Sets the level the installed party mod offers. */
    public static void setLevel(int offeredLevel) {
        level = offeredLevel;
    }
}
