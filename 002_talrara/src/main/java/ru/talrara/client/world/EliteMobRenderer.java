/*
 * Enlarges living entities whose custom name gets a model scale above 1 from EliteVisualRules, by
 * scaling the matrix stack in the Pre render event and restoring it in Post. A per-thread stack of
 * flags pairs each Post with its Pre, including nested renders, so a pop is only issued where a
 * push was made.
 */
package ru.talrara.client.world;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.combat.elite.EliteVisualRules;

@OnlyIn(Dist.CLIENT)
public final class EliteMobRenderer {
   // Remembers per nested render call whether a matrix push has to be undone in Post
   private static final ThreadLocal<Deque<Boolean>> SCALED = ThreadLocal.withInitial(ArrayDeque::new);

   private EliteMobRenderer() {}

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void before(RenderLivingEvent.Pre<?, ?> event) {
      LivingEntity entity = event.getEntity();
      // Entities without func_200201_e() pass a null name to modelScale.
      String name = entity.func_200201_e() == null ? null : entity.func_200201_e().getString();
      float scale = EliteVisualRules.modelScale(name);
      boolean scaled = scale > 1.0F;
      // A flag is pushed even when no scaling happens, so that every Post finds a matching entry.
      SCALED.get().push(scaled);
      if (!scaled) {
         return;
      }
      event.getMatrixStack().func_227860_a_();
      event.getMatrixStack().func_227862_a_(scale, scale, scale);
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void after(RenderLivingEvent.Post<?, ?> event) {
      Deque<Boolean> stack = SCALED.get();
      if (stack.isEmpty()) {
         return;
      }
      if (stack.pop()) {
         event.getMatrixStack().func_227865_b_();
      }
      if (stack.isEmpty()) {
         // Removing the thread's deque once it is empty frees it, and the next Pre creates a fresh
         // one.
         SCALED.remove();
      }
   }
}
