package dev.garnevel.example;

import java.nio.file.Path;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.waystones.AddonConfig;
import dev.garnevel.waystones.GarneVelXWaystones;

/** Loads the mod as Forge would, with the game folder given as the first argument. */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        ModHost.load(Path.of(args.length > 0 ? args[0] : "."));
        System.out.println("Loaded " + GarneVelXWaystones.MOD_ID + "; party warp requests time out after "
                + AddonConfig.requestTimeoutSeconds() + " s");
        GarneVelClientApi.personalSettings().forEach(entry -> System.out.println("Personal settings entry: " + entry.id() + " \"" + entry.title().getString() + "\""));
        GarneVelClientApi.partyLeaderSettings().forEach(entry -> System.out.println("Party leader settings entry: " + entry.id() + " \"" + entry.title().getString() + "\""));
    }
}
