// Stand-in for Minecraft's registry keys: the world clock registry, with the key type nested.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.clock.WorldClock;

public final class Registries {
    public static final ResourceKey<WorldClock> WORLD_CLOCK = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "world_clock"));

    public record ResourceKey<T>(Identifier location) {
    }
}
