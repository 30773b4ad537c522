// Stand-in for Blood Magic's SoulTicket: an amount of life essence with a description of what it is for.
package wayoftime.bloodmagic.core.data;

import net.minecraft.util.text.ITextComponent;

public class SoulTicket {
    private final ITextComponent description;
    private final int amount;

    public SoulTicket(ITextComponent description, int amount) {
        this.description = description;
        this.amount = amount;
    }

    public ITextComponent getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }
}
