/*
 * Builds the common config spec with one bounded value: how many seconds party members get to
 * answer a warp request.
 */
package dev.garnevel.waystones;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AddonConfig {
	public static final ForgeConfigSpec SPEC;

	private static final ForgeConfigSpec.IntValue REQUEST_TIMEOUT_SECONDS;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		REQUEST_TIMEOUT_SECONDS = builder
				.comment("How long party members have to answer a party warp request.")
				.defineInRange("requestTimeoutSeconds", 15, 5, 60);
		SPEC = builder.build();
	}

	private AddonConfig() {
	}

	public static int requestTimeoutSeconds() {
		// Before the spec loads, this returns 15, which matches the defined default.
		return SPEC.isLoaded() ? REQUEST_TIMEOUT_SECONDS.get() : 15;
	}
}
