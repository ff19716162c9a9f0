// Stand-in for the host (Minecraft); see README.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** One dimension: blocks (air unless set), loaded chunks, entities and players. */
public class ServerLevel implements ServerLevelAccessor {
    private final ResourceKey<ServerLevel> dimension;
    private final RandomSource random;
    private long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<List<Integer>, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceLocation dimension, long seed) {
        this.dimension = new ResourceKey<>(dimension);
        this.random = new RandomSource(seed);
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air; a real level generates terrain there.
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // A fresh default instance that ignores pos; Minecraft derives it from difficulty, time
        // and the chunk's inhabited time.
        return new DifficultyInstance();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Refuses only the same object added twice; Minecraft refuses an entity whose UUID is
        // already in use.
        return !entities.contains(entity) && entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(e)).toList();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(List.of(chunkX, chunkZ));
    }

    /** Loads the chunk when it is not loaded yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(List.of(chunkX, chunkZ), k -> new LevelChunk());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().put(pos, blockEntity);
    }

    public void tick() {
        gameTime++;
        // Only spawner block entities tick here; entities never tick or move, unlike in Minecraft.
        for (LevelChunk chunk : chunks.values()) {
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                if (be instanceof SpawnerBlockEntity spawner) spawner.getSpawner().serverTick(this, spawner);
            }
        }
    }

    /**
     * The spawn path, as NeoForge hooks it: creates and places the mob, posts FinalizeSpawnEvent,
     * and unless that cancels the spawn, finalizes the mob and adds it. Returns it, or null.
     */
    public Mob spawn(EntityType<?> type, double x, double y, double z, EntitySpawnReason reason,
                     Either<BlockEntity, Entity> spawner) {
        if (!(type.create(this, reason) instanceof Mob mob)) return null;
        mob.snapTo(x, y, z, 0, 0);
        if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, this, reason, spawner)).isSpawnCancelled()) return null;
        mob.finalizeSpawn(this, getCurrentDifficultyAt(mob.blockPosition()), reason, null);
        addFreshEntity(mob);
        return mob;
    }
}
