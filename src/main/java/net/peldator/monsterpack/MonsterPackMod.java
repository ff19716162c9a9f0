/*
 * Entry point that NeoForge constructs for the monsterpack mod. It registers the common config
 * spec, subscribes the pack-spawning event handlers to the game event bus, and adds the config
 * screen only on the client.
 */
package net.peldator.monsterpack;

import com.mojang.logging.LogUtils;

import net.peldator.monsterpack.events.MobPackSpawnEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(MonsterPackMod.MODID)
public class MonsterPackMod {
    public static final String MODID = "monsterpack";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MonsterPackMod(final IEventBus modEventBus, final ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, MonsterPackConfig.SPEC);
        // Registering the class rather than an instance subscribes only its static annotated
        // handler methods.
        NeoForge.EVENT_BUS.register(MobPackSpawnEvents.class);
        // Keeps MonsterPackClient, which references client GUI classes, from being loaded on a
        // dedicated server.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            MonsterPackClient.registerConfigScreen(modContainer);
        }
    }
}
