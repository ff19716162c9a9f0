/*
 * Checks the mod's start-up and its config: what the constructor registers on a dedicated server
 * and on a client, how the common TOML file is written, read and corrected, and how the enemy
 * filter modes pick the hostile types that get queued.
 */
package net.peldator.monsterpack;

import static net.peldator.monsterpack.MonsterPackConfig.ENEMY_FILTER_MODE;
import static net.peldator.monsterpack.MonsterPackConfig.ENEMY_LIST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.peldator.monsterpack.MonsterPackConfig.FilterMode;
import org.junit.jupiter.api.Test;

class MonsterPackModTest extends HostTest {
    @Test
    void startRegistersTheConfigTheSpawnHandlersAndOnAClientTheConfigScreen() {
        // The container from HostTest was built on a dedicated server, so it holds just the one
        // common config and no config screen.
        assertEquals(List.of(new ModConfig(ModConfig.Type.COMMON, MonsterPackConfig.SPEC, "monsterpack-common.toml")),
                MOD.getConfigs());
        assertTrue(MOD.getCustomExtension(IConfigScreenFactory.class).isEmpty());
        assertNull(natural(EntityType.ZOMBIE, 0.5, 0.5), "a spawn posted on NeoForge.EVENT_BUS is queued");

        // The environment is static, so it is switched only long enough to build a second,
        // client-side container and is then set back for the other tests.
        FMLEnvironment.dist = Dist.CLIENT;
        ModContainer client = new ModContainer(MonsterPackMod.MODID);
        new MonsterPackMod(BusBuilder.builder().build(), client);
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        String screen = client.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(client, null).render();
        // The screen shows the shared config values, which were loaded with their defaults before
        // this test, so pack_size_min reads 4.
        assertTrue(screen.contains("natural_packs.pack_size_min = 4\n"), screen);
    }

    @Test
    void theConfigFileIsReadAndInvalidValuesTakeTheirDefaults() throws IOException {
        Path file = configDir.resolve("monsterpack-common.toml");
        Files.writeString(file, """
                [natural_packs]
                pack_size_min = 2
                pack_size_max = 99
                [spawner_packs]
                spawner_ignores_zone_lock = false
                [enemy_filter]
                enemy_filter_mode = "SOMETIMES"
                enemy_list = ["zombie", "Not An Id"]
                """);
        // The valid min of 2 and the false flag are kept, while the max of 99 and the unknown mode
        // SOMETIMES come back as 6 and ALL_HOSTILE. The list is expected as just zombie, since
        // "Not An Id" has spaces and capitals that no valid id allows. The corrected max is also
        // written back to the file.
        MOD.loadConfigs(configDir);
        assertEquals(2, MonsterPackConfig.PACK_SIZE_MIN.get());
        assertEquals(6, MonsterPackConfig.PACK_SIZE_MAX.get());
        assertFalse(MonsterPackConfig.SPAWNER_IGNORES_ZONE_LOCK.get());
        assertEquals(FilterMode.ALL_HOSTILE, ENEMY_FILTER_MODE.get());
        assertEquals(List.of("zombie"), ENEMY_LIST.get());
        assertTrue(Files.readString(file).contains("pack_size_max = 6"));
    }

    @Test
    void aMissingConfigFileIsWrittenWithTheDefaultsAndReadBack() throws IOException {
        Path file = configDir.resolve("monsterpack-common.toml");
        // HostTest's setup already loaded from the empty folder, which wrote the file with its
        // comments and tab-indented defaults.
        assertTrue(Files.readString(file).contains("#Minimum monsters in a natural pack (inclusive).\n\tpack_size_min = 4"));
        MonsterPackConfig.LOCAL_CAP_LIMIT.set(3);
        // Reloading replaces the in-memory 3 with the file's 12.
        MOD.loadConfigs(configDir);
        assertEquals(12, MonsterPackConfig.LOCAL_CAP_LIMIT.get());
    }

    @Test
    void theEnemyFilterPicksTheHostileTypesThatArePacked() {
        // A size of 10 keeps each queue short of a trigger, so every queued spawn returns null and
        // every spawn that is left alone returns its mob.
        packSize(10);
        assertNull(natural(EntityType.GHAST, 0.5, 0.5), "ALL_HOSTILE queues any Enemy");
        assertNotNull(natural(EntityType.COW, 0.5, 0.5), "a mob that is no Enemy is left alone");

        ENEMY_FILTER_MODE.set(FilterMode.WHITELIST);
        ENEMY_LIST.set(List.of("zombie"));
        assertNull(natural(EntityType.ZOMBIE, 0.5, 0.5));
        assertNotNull(natural(EntityType.SKELETON, 0.5, 0.5));

        ENEMY_FILTER_MODE.set(FilterMode.BLACKLIST);
        // The same list now excludes zombies and queues every other hostile type, such as the
        // skeleton.
        assertNotNull(natural(EntityType.ZOMBIE, 0.5, 0.5));
        assertNull(natural(EntityType.SKELETON, 0.5, 0.5));
    }
}
