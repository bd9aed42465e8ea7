// Stand-in for Minecraft's Packet: anything sent over a player's connection.
package net.minecraft.network.protocol;

public interface Packet {
}
