// Stand-in for Minecraft's ITickableTileEntity: a tile entity that does something each tick of its world.
package net.minecraft.tileentity;

public interface ITickableTileEntity {
    void tick();
}
