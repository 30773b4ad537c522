// Stand-in for Minecraft's ISound: a sound the client would play.
package net.minecraft.client.audio;

public interface ISound {
}
