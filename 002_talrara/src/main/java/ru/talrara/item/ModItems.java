/*
 * Declares every talrara item as a RegistryObject on a single DeferredRegister. Calling get() on
 * any entry only works once item registration has run. Currency items and contracts use
 * ItemGroup.field_78026_f, while the trading stand is a BlockItem in ItemGroup.field_78031_c. All
 * seal entries go through the seal helper, which varies only id, rarity and foil.
 */
package ru.talrara.item;

import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.Rarity;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.block.ModBlocks;

/**
 * Deferred item register for the "talrara" namespace; each supplier runs only when the item
 * registry fires.
 */
public final class ModItems {

    /**
     * Every entry below must be registered through this one register; an id used twice here
     * clashes within the talrara namespace.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "talrara");

    /**
     * Both denarius coins are plain items with no behaviour of their own, stacking to 64.
     */
    public static final RegistryObject<Item> COPPER_DENARIUS = ITEMS.register("copper_denarius",
        () -> new Item(new Item.Properties().func_200916_a(ItemGroup.field_78026_f).func_200917_a(64)));

    public static final RegistryObject<Item> SILVER_DENARIUS = ITEMS.register("silver_denarius",
        () -> new Item(new Item.Properties().func_200916_a(ItemGroup.field_78026_f).func_200917_a(64)));

    /**
     * RafCoinItem sets its own properties in its no-argument constructor, so the constructor
     * reference works as the supplier.
     */
    public static final RegistryObject<Item> RAF_COIN = ITEMS.register("raf_coin", RafCoinItem::new);

    /**
     * The block is looked up inside the supplier, which works because Forge fires block
     * registration before item registration. The stand stacks to one.
     */
    public static final RegistryObject<Item> TRADING_STAND = ITEMS.register("trading_stand",
        () -> new BlockItem(ModBlocks.TRADING_STAND.get(),
            new Item.Properties().func_200916_a(ItemGroup.field_78031_c).func_200917_a(1)));

    /**
     * Each stack holds a single contract, keeping each contract's UUID tag on its own stack.
     */
    public static final RegistryObject<Item> DUNGEON_CONTRACT = ITEMS.register("dungeon_contract",
        () -> new DungeonContractItem(new Item.Properties()
            .func_200916_a(ItemGroup.field_78026_f)
            .func_200917_a(1)));

    /**
     * Seal rarity rises from COMMON to EPIC down the list. Only the last four pass foil as true,
     * which in SealItem limits them to 16 per stack and forces func_77636_d to true.
     */
    public static final RegistryObject<Item> SEAL_HARVEST = seal("seal_harvest", Rarity.COMMON, false);
    public static final RegistryObject<Item> SEAL_MASON = seal("seal_mason", Rarity.COMMON, false);
    public static final RegistryObject<Item> SEAL_FORGE = seal("seal_forge", Rarity.COMMON, false);
    public static final RegistryObject<Item> SEAL_PROVISION = seal("seal_provision", Rarity.COMMON, false);
    public static final RegistryObject<Item> SEAL_ALCHEMY = seal("seal_alchemy", Rarity.COMMON, false);
    public static final RegistryObject<Item> SEAL_EXPLORER = seal("seal_explorer", Rarity.UNCOMMON, false);
    public static final RegistryObject<Item> SEAL_VALOR = seal("seal_valor", Rarity.UNCOMMON, false);
    public static final RegistryObject<Item> SEAL_GUARDIAN = seal("seal_guardian", Rarity.UNCOMMON, false);
    public static final RegistryObject<Item> SEAL_DRAGON_CLAW = seal("seal_dragon_claw", Rarity.UNCOMMON, false);
    public static final RegistryObject<Item> SEAL_LORE = seal("seal_lore", Rarity.UNCOMMON, false);
    public static final RegistryObject<Item> SEAL_GROVE = seal("seal_grove", Rarity.RARE, false);
    public static final RegistryObject<Item> SEAL_DELVER = seal("seal_delver", Rarity.RARE, false);
    public static final RegistryObject<Item> SEAL_TIDE = seal("seal_tide", Rarity.RARE, false);
    public static final RegistryObject<Item> SEAL_NIGHT = seal("seal_night", Rarity.RARE, false);
    public static final RegistryObject<Item> SEAL_COMMERCE = seal("seal_commerce", Rarity.RARE, false);
    public static final RegistryObject<Item> SEAL_SOVEREIGN = seal("seal_sovereign", Rarity.EPIC, false);
    public static final RegistryObject<Item> SEAL_PHOENIX = seal("seal_phoenix", Rarity.EPIC, true);
    public static final RegistryObject<Item> SEAL_VOID = seal("seal_void", Rarity.EPIC, true);
    public static final RegistryObject<Item> SEAL_SOLAR = seal("seal_solar", Rarity.EPIC, true);
    public static final RegistryObject<Item> SEAL_DRAGON_LEGACY = seal("seal_dragon_legacy", Rarity.EPIC, true);

    /**
     * Each call adds one entry to ITEMS whose supplier builds a new SealItem with the given rarity
     * and foil.
     */
    private static RegistryObject<Item> seal(String id, Rarity rarity, boolean foil) {
        return ITEMS.register(id, () -> new SealItem(rarity, foil));
    }

    private ModItems() {}
}
