// Stand-in for Minecraft's player: health, absorption, armor and inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Items;

/**
 * Max health and armor are plain fields here; Minecraft derives them from entity attributes.
 */
public class Player {
    private final Inventory inventory = new Inventory(new ArrayList<>());
    public float maxHealth = 20.0F;
    public float absorption;
    public int armor;

    public Inventory getInventory() {
        return inventory;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public int getArmorValue() {
        return armor;
    }

    public record Inventory(List<ItemStack> items) {
        public boolean contains(Predicate<ItemStack> predicate) {
            return items.stream().anyMatch(predicate);
        }
    }

    public record ItemStack(Items item) {
        public boolean is(Items other) {
            return item == other;
        }
    }
}
