// Stand-in for Minecraft's items.
package net.minecraft.world.item;

public enum Items {
    CLOCK
}
