// Stand-in for Minecraft's Quaternion: a rotation; the stand-in renders nothing, so it carries no numbers.
package net.minecraft.util.math.vector;

public class Quaternion {
}
