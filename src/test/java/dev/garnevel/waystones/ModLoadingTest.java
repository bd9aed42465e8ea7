/*
 * Checks that the mod refuses to load unless the party API reports level 1, and that a refused
 * load registers no settings and leaves the config spec unloaded. At level 1 the mod reads its
 * common config from the game folder: a timeout of 99 yields 15, while 30 is taken as written on
 * the next load.
 */
package dev.garnevel.waystones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.garnevel.api.v1.GarneVelApi;
import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.api.v1.settings.AddonSettingDefinition;
import dev.garnevel.api.v1.settings.GarneVelAddonSettings;
import dev.garnevel.example.ModHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
	@Test
	void loadsOnlyOnApiLevelOneAndReadsItsConfig(@TempDir Path gameDirectory) throws Exception {
		GarneVelApi.setLevel(0);
		// At level 0 the constructor throws before it registers anything, as the checks that
		// follow show.
		IllegalStateException refused = assertThrows(IllegalStateException.class, () -> ModHost.load(gameDirectory));
		assertEquals("Better Party Add-on API v1.1 is required", refused.getMessage());
		assertTrue(GarneVelAddonSettings.definitions().isEmpty());
		assertTrue(GarneVelClientApi.personalSettings().isEmpty());
		assertFalse(AddonConfig.SPEC.isLoaded());

		GarneVelApi.setLevel(1);
		// The config sits at <game folder>/config/<mod id>-common.toml. It is written before
		// loading so the constructor reads it.
		Path config = Files.createDirectories(gameDirectory.resolve("config")).resolve(GarneVelXWaystones.MOD_ID + "-common.toml");
		Files.writeString(config, "requestTimeoutSeconds = 99\n");
		ModHost.load(gameDirectory);
		assertEquals(15, AddonConfig.requestTimeoutSeconds());
		assertEquals(List.of(GarneVelXWaystones.MOD_ID + ":officers_may_start", GarneVelXWaystones.MOD_ID + ":party_shares_costs"),
				GarneVelAddonSettings.definitions().stream().map(AddonSettingDefinition::key).toList());
		assertEquals(1, GarneVelClientApi.personalSettings().size());
		assertEquals(1, GarneVelClientApi.partyLeaderSettings().size());

		Files.writeString(config, "requestTimeoutSeconds = 30\n");
		// Loading again rereads the same file, so the new value replaces the old one.
		ModHost.load(gameDirectory);
		assertEquals(30, AddonConfig.requestTimeoutSeconds());
	}
}
