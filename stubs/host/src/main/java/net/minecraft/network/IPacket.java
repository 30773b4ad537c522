// Stand-in for Minecraft's IPacket: something the server sends a player's connection.
package net.minecraft.network;

public interface IPacket<T> {
}
