// Stand-in for Minecraft's TileEntity: the extra data a block keeps at one position (chests and the like).
package net.minecraft.tileentity;

public class TileEntity {
}
