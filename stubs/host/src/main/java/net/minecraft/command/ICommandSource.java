// Stand-in for Minecraft's ICommandSource: what a command's feedback is sent to.
package net.minecraft.command;

import java.util.UUID;

import net.minecraft.util.text.ITextComponent;

/**
 * Feedback target; its shared instance drops messages and answers every flag false.
 */
public interface ICommandSource {
    ICommandSource field_213139_a_ = new ICommandSource() {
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
    };

    void func_145747_a(ITextComponent component, UUID sender);

    boolean func_195039_a();

    boolean func_195040_b();

    boolean func_195041_r_();
}
