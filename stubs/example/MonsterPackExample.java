// The example: plays the host's part (Minecraft with NeoForge, here the stand-ins) to start the mod
// and run a small world. Arguments: client or server, then the number of ticks.
package example;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.peldator.monsterpack.MonsterPackMod;

public final class MonsterPackExample {
    private MonsterPackExample() {
    }

    public static void main(String[] args) throws IOException {
        FMLEnvironment.dist = args[0].equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModContainer container = new ModContainer(MonsterPackMod.MODID);
        new MonsterPackMod(BusBuilder.builder().build(), container);
        container.loadConfigs(Path.of("run", "config"));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
            System.out.println("Config screen:\n" + factory.createScreen(container, null).render());
        }

        ServerLevel level = new ServerLevel(ResourceLocation.withDefaultNamespace("overworld"), 42);
        for (int x = -48; x < 48; x++) {
            for (int z = -48; z < 48; z++) {
                level.setBlock(new BlockPos(x, 63, z), BlockState.SOLID);
            }
        }
        level.players().add(new ServerPlayer(new BlockPos(0, 64, 0)));
        level.setBlock(new BlockPos(6, 64, 6), BlockState.SOLID);
        level.setBlockEntity(new SpawnerBlockEntity(new BlockPos(6, 64, 6), EntityType.SKELETON));
        MinecraftServer server = new MinecraftServer(level);

        List<EntityType<?>> types = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER,
                EntityType.GHAST, EntityType.COW);
        RandomSource random = new RandomSource(7);
        for (int tick = 0; tick < Integer.parseInt(args[1]); tick++) {
            if (tick % 10 == 0) {
                level.spawn(types.get(random.nextInt(types.size())), random.nextInt(64) - 31.5, 64,
                        random.nextInt(64) - 31.5, EntitySpawnReason.NATURAL, null);
            }
            // A real server drives its own ticks in its own loop; here the caller advances each
            // tick by hand.
            server.tick();
        }
        System.out.println("Mobs in the level after " + args[1] + " ticks:");
        level.getAllEntities().stream()
                .collect(Collectors.groupingBy(e -> e.getType().toString(), TreeMap::new, Collectors.counting()))
                .forEach((type, count) -> System.out.println("  " + type + ": " + count));
        server.stop();
    }
}
