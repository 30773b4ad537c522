// Stand-in for Minecraft's Entity: a thing in a world with an id, a position and persistent data.
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.command.ICommandSource;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Util;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public abstract class Entity implements ICommandSource {
    private static int nextEntityId;
    public World field_70170_p;
    private final int entityId = ++nextEntityId;
    protected UUID field_96093_i = UUID.randomUUID();
    private Vector3d position = Vector3d.field_186680_a;
    private CompoundNBT persistentData;
    private boolean removed;
    private boolean crouching;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    public int func_145782_y() {
        return entityId;
    }

    public UUID func_110124_au() {
        return field_96093_i;
    }

    public Vector3d func_213303_ch() {
        return position;
    }

    public double func_226277_ct_() {
        return position.field_72450_a;
    }

    public double func_226278_cu_() {
        return position.field_72448_b;
    }

    public double func_226281_cx_() {
        return position.field_72449_c;
    }

    public void func_70107_b(double x, double y, double z) {
        position = new Vector3d(x, y, z);
    }

    public World func_130014_f_() {
        return field_70170_p;
    }

    public boolean func_225608_bj_() {
        return crouching;
    }

    public void setCrouching(boolean crouching) {
        this.crouching = crouching;
    }

    public boolean func_70089_S() {
        return !removed;
    }

    public void func_70106_y() {
        removed = true;
    }

    public ITextComponent func_200200_C_() {
        return new StringTextComponent(getClass().getSimpleName());
    }

    public ITextComponent func_145748_c_() {
        return func_200200_C_();
    }

    public CompoundNBT getPersistentData() {
        if (persistentData == null) persistentData = new CompoundNBT();
        return persistentData;
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
    }

    @Override
    public boolean func_195039_a() {
        return false;
    }

    @Override
    public boolean func_195040_b() {
        return false;
    }

    @Override
    public boolean func_195041_r_() {
        return false;
    }

    protected static UUID nil() {
        return Util.field_240973_b_;
    }
}
