// Stand-in for Minecraft's world clock definition, used only as a registry type.
package net.minecraft.world.clock;

public interface WorldClock {
}
