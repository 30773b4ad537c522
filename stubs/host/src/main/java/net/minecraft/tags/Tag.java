// Stand-in for Minecraft's tags: a named tag with a fixed list of members.
package net.minecraft.tags;

import java.util.List;

import net.minecraft.util.ResourceLocation;

/**
 * The members are fixed when the tag is made; Minecraft's named tags take theirs from the loaded
 * data.
 */
public class Tag<T> implements ITag.INamedTag<T> {
    private final ResourceLocation name;
    private final List<T> members;

    @SafeVarargs
    public Tag(ResourceLocation name, T... members) {
        this.name = name;
        this.members = List.of(members);
    }

    @Override
    public ResourceLocation func_230234_a_() {
        return name;
    }

    @Override
    public boolean func_230235_a_(T element) {
        return members.contains(element);
    }

    @Override
    public List<T> func_230236_b_() {
        return members;
    }

    @Override
    public String toString() {
        return "NamedTag[" + name + "]";
    }
}
