// Stand-in for Fabric API's command registration event.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.context.CommandContext.CommandDispatcher;

import net.minecraft.GameHost.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer.RegistryAccess;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registryAccess, Environment environment);

    enum Environment {
        /**
         * Only INTEGRATED exists here; the game's selection also has ALL and DEDICATED.
         */
        INTEGRATED
    }
}
