// Stand-in for Blood Magic's mod: the blood altar, the weak blood orb, the divination sigil and the air sigil, and each
// player's soul network. The altar used with a blood orb fills the user's network; a sigil's use is paid from it.
package wayoftime.bloodmagic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import wayoftime.bloodmagic.core.data.SoulNetwork;
import wayoftime.bloodmagic.core.data.SoulTicket;

@Mod("bloodmagic")
public class BloodMagic {
    private static final Block ALTAR = new Altar();
    private static final Item ORB = new Item(new Item.Properties().func_200917_a(1));
    private static final Map<UUID, SoulNetwork> NETWORKS = new HashMap<>();

    public BloodMagic() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Block.class, this::registerAltar);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerNetworkItems);
    }

    private void registerAltar(RegistryEvent.Register<Block> event) {
        event.getRegistry().register(ALTAR.setRegistryName("bloodmagic", "altar"));
    }

    private void registerNetworkItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(new BlockItem(ALTAR, new Item.Properties()).setRegistryName("bloodmagic", "altar"));
        event.getRegistry().register(ORB.setRegistryName("bloodmagic", "weakbloodorb"));
        event.getRegistry().register(new Sigil(0).setRegistryName("bloodmagic", "divinationsigil"));
        event.getRegistry().register(new Sigil(50).setRegistryName("bloodmagic", "airsigil"));
    }

    public static synchronized SoulNetwork network(PlayerEntity player) {
        return NETWORKS.computeIfAbsent(player.func_110124_au(), id -> new SoulNetwork(player));
    }

    // Used with the weak blood orb in hand, the altar (always full here) pours 2000 LP into the user's network, which the
    // orb caps at 5000.
    private static final class Altar extends Block {
        Altar() {
            super(AbstractBlock.Properties.func_200945_a(Material.field_151576_e));
        }

        @Override
        public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
                BlockRayTraceResult hit) {
            if (world.field_72995_K || player.func_184586_b(hand).func_77973_b() != ORB) return ActionResultType.PASS;
            network(player).fill(new SoulTicket(new StringTextComponent("Blood Altar"), 2000), 5000);
            return ActionResultType.SUCCESS;
        }
    }

    // A sigil with a cost pays it from its user's network on use (the air sigil's flight is left out); the divination
    // sigil tells the network's essence.
    private static final class Sigil extends Item {
        private final int cost;

        Sigil(int cost) {
            super(new Item.Properties().func_200917_a(1));
            this.cost = cost;
        }

        @Override
        public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
            ItemStack stack = player.func_184586_b(hand);
            if (world.field_72995_K) return ActionResult.func_226250_c_(stack);
            SoulNetwork network = network(player);
            if (cost == 0) {
                player.func_146105_b(new StringTextComponent("Current Essence: " + network.getCurrentEssence() + " LP"), false);
            } else if (!network.syphon(player, new SoulTicket(new StringTextComponent(getRegistryName().func_110623_a()), cost))) {
                return ActionResult.func_226251_d_(stack);
            }
            return ActionResult.func_226248_a_(stack);
        }
    }
}
