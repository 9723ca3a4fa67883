// Stand-in for Minecraft's command helpers.
package net.minecraft.commands;

import com.mojang.brigadier.context.CommandContext.LiteralArgumentBuilder;

public final class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
