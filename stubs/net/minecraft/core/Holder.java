// Stand-in for Minecraft's registry holder: the key of a registered entry.
package net.minecraft.core;

import net.minecraft.core.registries.Registries.ResourceKey;

public record Holder<T>(ResourceKey<T> key) {
}
