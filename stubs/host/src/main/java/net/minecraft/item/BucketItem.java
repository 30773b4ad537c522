// Stand-in for Minecraft's BucketItem: a bucket, empty or holding a fluid.
package net.minecraft.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) {
        super(properties);
    }
}
