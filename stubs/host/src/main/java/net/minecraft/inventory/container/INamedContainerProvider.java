// Stand-in for Minecraft's INamedContainerProvider: a menu's title together with its container maker.
package net.minecraft.inventory.container;

import net.minecraft.util.text.ITextComponent;

public interface INamedContainerProvider extends IContainerProvider {
    ITextComponent func_145748_c_();
}
