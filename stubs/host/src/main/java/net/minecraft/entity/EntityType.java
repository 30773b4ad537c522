// Stand-in for Minecraft's EntityType: a registered kind of entity with its factory, classification
// and size; the vanilla types the mods and the stand-in name are registered under their ids.
package net.minecraft.entity;

import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.item.minecart.ChestMinecartEntity;
import net.minecraft.entity.monster.ElderGuardianEntity;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.passive.CowEntity;
import net.minecraft.entity.passive.WolfEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.ArrowEntity;
import net.minecraft.entity.projectile.TridentEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class EntityType<T extends Entity> extends ForgeRegistryEntry<EntityType<?>> {
    public static final EntityType<ArrowEntity> field_200790_d = register("arrow", ArrowEntity::new, EntityClassification.MISC, 0.5F, 0.5F);
    public static final EntityType<ElderGuardianEntity> field_200800_n = register("elder_guardian", ElderGuardianEntity::new, EntityClassification.MONSTER, 1.9975F, 1.9975F);
    public static final EntityType<ExperienceOrbEntity> field_200752_C = register("experience_orb", ExperienceOrbEntity::new, EntityClassification.MISC, 0.5F, 0.5F);
    public static final EntityType<ItemEntity> field_200765_E = register("item", ItemEntity::new, EntityClassification.MISC, 0.25F, 0.25F);
    public static final EntityType<Entity> field_200748_an = register("spider", null, EntityClassification.MONSTER, 1.4F, 0.9F);
    public static final EntityType<ZombieEntity> field_200725_aD = register("zombie", ZombieEntity::new, EntityClassification.MONSTER, 0.6F, 1.95F);
    public static final EntityType<LightningBoltEntity> field_200728_aG = register("lightning_bolt", LightningBoltEntity::new, EntityClassification.MISC, 0.0F, 0.0F);
    public static final EntityType<PlayerEntity> field_200729_aH = register("player", null, EntityClassification.MISC, 0.6F, 1.8F);
    public static final EntityType<TridentEntity> field_203098_aL = register("trident", TridentEntity::new, EntityClassification.MISC, 0.5F, 0.5F);

    static {
        // Named by no mod's code, only by its id in talrara's list of entities kept out of the world.
        register("chest_minecart", ChestMinecartEntity::new, EntityClassification.MISC, 0.98F, 0.7F);
    }

    static {
        // Named by no mod, but bred and tamed by players: the cow and the wolf.
        register("cow", CowEntity::new, EntityClassification.CREATURE, 0.9F, 1.4F);
        register("wolf", WolfEntity::new, EntityClassification.CREATURE, 0.6F, 0.85F);
    }

    private final IFactory<T> factory;
    private final EntityClassification classification;
    private final float width;
    private final float height;

    public EntityType(IFactory<T> factory, EntityClassification classification, float width, float height) {
        this.factory = factory;
        this.classification = classification;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, IFactory<T> factory, EntityClassification classification,
            float width, float height) {
        EntityType<T> type = new EntityType<>(factory, classification, width, height);
        type.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.ENTITIES.register(type);
        return type;
    }

    /** create: a new entity of this type in the world, or null when the type can't be made by type alone. */
    public T func_200721_a(World world) {
        return factory == null ? null : factory.create(this, world);
    }

    public EntityClassification func_220339_d() {
        return classification;
    }

    /** getName: the type's translated name. */
    public ITextComponent func_212546_e() {
        ResourceLocation id = getRegistryName();
        return new TranslationTextComponent(id == null ? "entity.unregistered" : "entity." + id.func_110624_b() + "." + id.func_110623_a());
    }

    float width() {
        return width;
    }

    float height() {
        return height;
    }

    public interface IFactory<T extends Entity> {
        T create(EntityType<T> type, World world);
    }
}
