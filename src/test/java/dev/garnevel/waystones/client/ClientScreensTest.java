/*
 * Drives the add-on's client screens through ModHost: the party warp prompt a member sees when the
 * leader warps, the personal and party-leader settings panels, the text-fitting helper and the
 * request payload's codec. Each test gets a new server with four players at 10 levels in one party
 * led by Alice. Screens are read as drawn text and clicked at a label's position. Answers are
 * checked through the payloads each client sent to the server. Together the tests pin down that a
 * prompt answers once, that closing returns to the screen underneath, and who may change party
 * settings.
 */
package dev.garnevel.waystones.client;

import static dev.garnevel.example.ModHost.click;
import static dev.garnevel.example.ModHost.join;
import static dev.garnevel.example.ModHost.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.example.ModHost;
import dev.garnevel.waystones.network.AddonNetwork;
import dev.garnevel.waystones.network.PartyWarpClosedPayload;
import dev.garnevel.waystones.network.PartyWarpRequestPayload;
import dev.garnevel.waystones.network.PartyWarpResponsePayload;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;
import dev.garnevel.waystones.warp.PartyWarpSettings;

import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientScreensTest {
	/**
	 * JUnit creates a new instance for each test, so every test has its own server and players.
	 */
	private final MinecraftServer server = new MinecraftServer();
	private final ServerPlayer leader = join(server, "Alice", 10);
	private final ServerPlayer bob = join(server, "Bob", 10);
	private final ServerPlayer carol = join(server, "Carol", 10);
	private final ServerPlayer dave = join(server, "Dave", 10);
	private UUID partyId;

	@BeforeEach
	void loadModAndParty() {
		// Loads the mod once for the JVM; later calls reuse it.
		ModHost.mod();
		partyId = ModHost.party(server, leader, bob, carol, dave);
	}

	/**
	 * Builds the first entry's screen with the current screen as its parent, opens it and returns
	 * it.
	 */
	private static Screen open(ServerPlayer player, List<GarneVelClientApi.SettingsEntry> entries) {
		Minecraft client = Minecraft.of(player);
		client.run(() -> client.setScreen(entries.getFirst().screenFactory().apply(client.screen)));
		return client.screen;
	}

	private PartyWarpRequestScreen warp(ServerPlayer member) {
		// Each call makes new waystones. Sharing is off, so the leader pays 3 levels and the
		// member's prompt becomes that member's open screen.
		ModHost.warp(leader, ModHost.waystone("Spawn", 0), ModHost.waystone("Harbor", 500), new ExperienceLevelRequirement(3));
		return (PartyWarpRequestScreen) Minecraft.of(member).screen;
	}

	private static List<Object> sent(ServerPlayer player) {
		// Every payload this player's client sent to the server, in order.
		return Minecraft.of(player).sentToServer;
	}

	private static GuiGraphics.Text drawn(ServerPlayer player, String text) {
		return ModHost.draw(player).texts().stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow();
	}

	private boolean setting(boolean officers) {
		// true reads OFFICERS_MAY_START; false reads PARTY_SHARES_COSTS.
		return GarneVelServerApi.partySetting(server, partyId, officers
				? PartyWarpSettingDefinitions.OFFICERS_MAY_START : PartyWarpSettingDefinitions.PARTY_SHARES_COSTS);
	}

	@Test
	void theRequestOpensOverTheCurrentScreenAndAcceptAnswersOnce() {
		Screen settings = open(bob, GarneVelClientApi.personalSettings());
		PartyWarpRequestScreen prompt = warp(bob);
		// With the initiator paying, the member's cost line reads free, and the countdown starts
		// at the 15 s timeout.
		assertEquals(List.of("X", "Party Warp Request", "From Alice", "Harbor", "wants to take you along to this waystone",
				"Cost: free, the initiator pays", "Expires in 15 s", "Accept  Decline"), screen(bob));
		assertEquals(GarneVelStyle.GOLD, drawn(bob, "Expires in 15 s").color());
		assertTrue(click(bob, "Accept"));
		// Accept closes the prompt back to the settings screen it covered.
		assertSame(settings, Minecraft.of(bob).screen);
		// Closing the prompt again after it has answered sends nothing more; the list holds only
		// the Accept payload.
		Minecraft.of(bob).run(prompt::onClose);
		assertEquals(List.of(new PartyWarpResponsePayload(prompt.warpId(), true)), sent(bob));
	}

	@Test
	void declineTheCloseButtonAndEscapeEachSendOneDecline() {
		PartyWarpRequestScreen prompt = warp(bob);
		click(bob, "Decline");
		click(carol, "X");
		// Escape goes through keyPressed, the same path a real key press takes.
		Minecraft.of(dave).run(() -> Minecraft.of(dave).screen.keyPressed(Screen.KEY_ESCAPE, 0, 0));
		for (ServerPlayer member : List.of(bob, carol, dave)) {
			// Decline, the X button and Escape each send exactly one negative answer and leave no
			// screen open.
			assertEquals(List.of(new PartyWarpResponsePayload(prompt.warpId(), false)), sent(member));
			assertNull(Minecraft.of(member).screen);
		}
	}

	@Test
	void aClosedPacketClosesOnlyItsOwnWarpWithoutAnswering() {
		warp(bob);
		// A closed packet carrying another warp id leaves this prompt open.
		AddonNetwork.sendToPlayer(bob, new PartyWarpClosedPayload(UUID.randomUUID()));
		assertInstanceOf(PartyWarpRequestScreen.class, Minecraft.of(bob).screen);
		// The leader leaving ends the warp, and the server closes Bob's prompt without Bob
		// answering.
		server.getPlayerList().remove(leader);
		assertNull(Minecraft.of(bob).screen);
		assertTrue(sent(bob).isEmpty());
	}

	@Test
	void anUnansweredPromptDeclinesWhenItsTimeRunsOut() throws InterruptedException {
		UUID warpId = UUID.randomUUID();
		// The request is sent straight to Bob with a 1 s timeout, the initiator paying and an
		// empty cost text.
		AddonNetwork.sendToPlayer(bob, new PartyWarpRequestPayload(warpId, "Alice", "Harbor", 1,
				PartyWarpSettings.CostMode.INITIATOR_PAYS, Component.empty()));
		// The colour asserted for a countdown at 1 s.
		assertEquals(0xFFFF6B5F, drawn(bob, "Expires in 1 s").color());
		Screen prompt = Minecraft.of(bob).screen;
		// A tick before the deadline sends nothing.
		Minecraft.of(bob).run(prompt::tick);
		assertTrue(sent(bob).isEmpty());
		// Once a full second has passed, the next tick finds the time up and declines once.
		Thread.sleep(1000);
		Minecraft.of(bob).run(prompt::tick);
		assertEquals(List.of(new PartyWarpResponsePayload(warpId, false)), sent(bob));
	}

	@Test
	void theLeaderChangesTheSettingsAndOpenPanelsFollow() {
		// Bob's panel is opened first so the test can see it follow the leader's changes.
		open(bob, GarneVelClientApi.personalSettings());
		open(leader, GarneVelClientApi.partyLeaderSettings());
		assertTrue(screen(leader).contains("You lead this party and can change these settings."));
		// Each click flips a setting from off to on, and the labels change from No to Yes and from
		// the initiator paying to shared costs.
		assertTrue(click(leader, "Officers may start: No"));
		assertTrue(click(leader, "Costs: the initiator pays"));
		assertTrue(setting(true) && setting(false));
		assertTrue(screen(leader).containsAll(List.of("Officers may start: Yes", "Costs: the party shares costs")));
		// Bob's panel, already open, shows the new values without being reopened.
		assertTrue(screen(bob).containsAll(List.of("Officers may start: Yes", "Costs: the party shares costs")));
	}

	@Test
	void membersWithoutTheRightSeeDisabledButtonsAndTheHints() {
		// Alice opens the personal panel and Bob the leader panel. Neither may change settings
		// there, so both see the hint and their clicks are not taken.
		open(leader, GarneVelClientApi.personalSettings());
		open(bob, GarneVelClientApi.partyLeaderSettings());
		for (ServerPlayer player : List.of(leader, bob)) {
			assertTrue(screen(player).contains("Only the party leader can change these settings."));
			assertFalse(click(player, "Officers may start: No"));
			assertFalse(click(player, "Costs: the initiator pays"));
		}
		// Both settings are still off after the refused clicks.
		assertFalse(setting(true) || setting(false));
		// A player in no party sees the no-party text instead.
		ServerPlayer loner = join(server, "Eve", 0);
		open(loner, GarneVelClientApi.personalSettings());
		assertTrue(screen(loner).contains("You are not in a party."));
	}

	@Test
	void closingReturnsToTheScreenItWasOpenedFrom() {
		// The leader panel, opened over the personal panel, takes it as its parent.
		Screen first = open(leader, GarneVelClientApi.personalSettings());
		open(leader, GarneVelClientApi.partyLeaderSettings());
		// Back returns to the personal panel, and its X then closes to no screen.
		assertTrue(click(leader, "Back"));
		assertSame(first, Minecraft.of(leader).screen);
		assertTrue(click(leader, "X"));
		assertNull(Minecraft.of(leader).screen);
	}

	@Test
	void fitCutsTextWithAnEllipsis() {
		Font font = new Font();
		// With this Font, "abcdef" fits whole in 36; in 30, "abcdefghij" keeps four letters before
		// the ellipsis; in 3, only the ellipsis is left.
		assertEquals("abcdef", GarneVelStyle.fit(font, "abcdef", 36));
		assertEquals("abcd\u2026", GarneVelStyle.fit(font, "abcdefghij", 30));
		assertEquals("\u2026", GarneVelStyle.fit(font, "abcdef", 3));
	}

	@Test
	void aClickOnAScaledDownPanelHitsTheButtonDrawnThere() {
		// In a 300 by 200 window the panel is drawn scaled down, and a click at the drawn label
		// must still land on its button.
		Minecraft.of(leader).windowWidth = 300;
		Minecraft.of(leader).windowHeight = 200;
		open(leader, GarneVelClientApi.partyLeaderSettings());
		assertTrue(click(leader, "Officers may start: No"));
		assertTrue(setting(true));
	}

	@Test
	void aDestinationLongerThan128FailsEncoding() {
		PartyWarpRequestPayload request = new PartyWarpRequestPayload(UUID.randomUUID(), "Alice", "h".repeat(128), 15,
				PartyWarpSettings.CostMode.PARTY_SHARES, Component.literal("2 XP levels"));
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		PartyWarpRequestPayload.STREAM_CODEC.encode(buffer, request);
		assertEquals(request.destinationName(), PartyWarpRequestPayload.STREAM_CODEC.decode(buffer).destinationName());
		PartyWarpRequestPayload tooLong = new PartyWarpRequestPayload(request.warpId(), "Alice", "h".repeat(129), 15,
				PartyWarpSettings.CostMode.PARTY_SHARES, Component.literal("2 XP levels"));
		assertThrows(IllegalArgumentException.class, () -> PartyWarpRequestPayload.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(), tooLong));
	}
}
