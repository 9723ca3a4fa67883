// Stand-in for Minecraft's world clock keys.
package net.minecraft.world.clock;

import net.minecraft.core.registries.Registries.ResourceKey;
import net.minecraft.resources.Identifier;

public final class WorldClocks {
    /**
     * Unlike Minecraft's ResourceKey, this key names no registry.
     */
    public static final ResourceKey<WorldClock> OVERWORLD = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
}
