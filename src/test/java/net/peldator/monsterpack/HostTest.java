/*
 * Shared setup for the mod's tests against the stub host. The mod is built once per JVM on a fresh
 * mod bus. Each test instance gets its own flat overworld and a server over it. Configs are loaded
 * from a new temporary folder before each test, and the server's stopping event is posted after
 * it, which clears the mod's queues, cooldowns and zones. The helpers spawn naturally at ground
 * height, count entities of a type and pin the pack size.
 */
package net.peldator.monsterpack;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The host's part for the tests: the mod started on a dedicated server, and a flat world to spawn in. */
abstract class HostTest {
    static final ModContainer MOD = new ModContainer(MonsterPackMod.MODID);

    static {
        new MonsterPackMod(BusBuilder.builder().build(), MOD);
    }

    @TempDir
    Path configDir;
    final ServerLevel level = flatLevel("overworld");
    final MinecraftServer server = new MinecraftServer(level);

    @BeforeEach
    void loadDefaultConfig() throws IOException {
        // The folder starts empty for each test, so values an earlier test set go back to their
        // defaults.
        MOD.loadConfigs(configDir);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Solid floor at y 63 for x and z in -40..40, which is 81 by 81 blocks; anywhere else the stub
     * level reads air, so mobs there stand over void.
     */
    static ServerLevel flatLevel(String dimension) {
        ServerLevel level = new ServerLevel(ResourceLocation.withDefaultNamespace(dimension), 1);
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                level.setBlock(new BlockPos(x, 63, z), BlockState.SOLID);
            }
        }
        return level;
    }

    /**
     * Min and max are set equal, so every pack the tests expect has exactly this many members.
     */
    static void packSize(int size) {
        MonsterPackConfig.PACK_SIZE_MIN.set(size);
        MonsterPackConfig.PACK_SIZE_MAX.set(size);
    }

    /** A natural spawn on the ground; null when the mod cancelled it. */
    Mob natural(EntityType<?> type, double x, double z) {
        return level.spawn(type, x, 64, z, EntitySpawnReason.NATURAL, null);
    }

    long count(EntityType<?> type) {
        return level.getAllEntities().stream().filter(e -> e.getType() == type).count();
    }
}
