/*
 * Turns hostile mob spawns into packs through three NeoForge event handlers that share static
 * state. A natural spawn of an affected enemy is cancelled and its type is queued per dimension
 * until a randomly drawn pack size is reached. The spawn that completes the queue goes ahead, and
 * every queued type is then created around it. A block-spawner spawn instead gets extra copies of
 * its own type, and the spawner's game time is recorded as the start of a cooldown. Every 20
 * server ticks, spawners near players that are off cooldown have their delay zeroed through
 * reflection. All the maps and lists are cleared when the server stops.
 */
package net.peldator.monsterpack.events;

import com.mojang.datafixers.util.Either;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.peldator.monsterpack.MonsterPackConfig;
import net.peldator.monsterpack.MonsterPackMod;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles pack spawning:
 * <ul>
 *   <li>NATURAL spawns are queued per dimension and released together as a pack.</li>
 *   <li>SPAWNER spawns get extra pack members, with a per-spawner cooldown.</li>
 *   <li>Idle spawners near players are force-fired by zeroing
 *       {@code BaseSpawner.spawnDelay} via reflection once they are off cooldown.</li>
 * </ul>
 */
public class MobPackSpawnEvents {

    /**
     * Set to true only while the member loops in handleNatural and handleSpawner run, and reset in
     * a finally block so an exception cannot leave it stuck. Any FinalizeSpawnEvent seen on this
     * thread meanwhile is ignored, so pack members are never queued or expanded again.
     */
    private static final ThreadLocal<Boolean> SPAWNING_PACK =
            ThreadLocal.withInitial(() -> false);

    /** Spawner BlockEntity position → last game-time tick a pack fired from it. */
    private static final Map<BlockPos, Long> SPAWNER_LAST_FIRE = new ConcurrentHashMap<>();

    /**
     * A dimension and horizontal centre where a natural pack was released; expiry is an absolute
     * game time, and isInPackZone drops the zone once expiry <= now.
     */
    private record PackZone(ResourceLocation dim, double x, double z, long expiry) {}
    private static final List<PackZone> PACK_ZONES = new ArrayList<>();

    /**
     * One per dimension. target is the full pack size, trigger mob included, so target - 1 types
     * are queued before release.
     */
    private static final class PendingPack {
        /** Ordered list of EntityType captured in FinalizeSpawn for deferred creation */
        final List<EntityType<?>> queue = new ArrayList<>();
        int target;
        PendingPack(int target) { this.target = target; }
    }

    /**
     * An entry is removed only after a release, so the next natural spawn in that dimension draws
     * a fresh target.
     */
    private static final Map<ResourceLocation, PendingPack> PENDING_BY_DIM = new HashMap<>();

    /**
     * Reflected handle to the private {@code BaseSpawner.spawnDelay} field,
     * resolved once at class init; {@code null} if resolution failed.
     */
    private static final Field SPAWN_DELAY_FIELD = resolveSpawnDelayField();

    /**
     * Looks the field up by name. Only NoSuchFieldException is caught, and the null result turns
     * onServerTick into a no-op.
     */
    private static Field resolveSpawnDelayField() {
        try {
            Field f = BaseSpawner.class.getDeclaredField("spawnDelay");
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            MonsterPackMod.LOGGER.warn(
                    "[MonsterPack] Could not resolve BaseSpawner.spawnDelay — idle spawner force-fire is disabled. "
                    + "Newly placed spawners will use vanilla's default 200-800 tick spawn delay. "
                    + "Consider setting spawner_cooldown_ticks=0 or verifying NeoForge version compatibility.", e);
            return null;
        }
    }

    // ----------------------------------------------------------------------------------
    // NATURAL + SPAWNER pack dispatch
    // ----------------------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Members created by this class pass through here while the flag is set and must not start
        // packs of their own.
        if (SPAWNING_PACK.get()) return;

        if (event.isSpawnCancelled()) return;
        if (!(event.getEntity() instanceof Enemy)) return;

        Mob mob = event.getEntity();
        if (!MonsterPackConfig.isAffected(mob.getType())) return;

        MonsterPackMod.LOGGER.debug("[MonsterPack] FinalizeSpawn type={} entity={}", event.getSpawnType(), mob.getType());

        // Every spawn type other than NATURAL and SPAWNER is left untouched.
        switch (event.getSpawnType()) {
            case NATURAL:
                handleNatural(event, mob);
                break;
            case SPAWNER:
                handleSpawner(event, mob);
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------------
    // Force-fire of idle vanilla spawners
    // ----------------------------------------------------------------------------------
    /**
     * Throttled to once per 20 server ticks. Does nothing when the reflected field
     * is unavailable or the spawner cooldown is disabled.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (SPAWN_DELAY_FIELD == null) return;  // reflection failed at startup
        MinecraftServer server = event.getServer();
        // Runs only on ticks whose count is a multiple of 20, so a sweep happens once per second
        // of server ticks.
        if (server.getTickCount() % 20 != 0) return;
        int cooldown = MonsterPackConfig.SPAWNER_COOLDOWN_TICKS.get();
        // A cooldown of 0 or less also disables spawner packs in handleSpawner.
        if (cooldown <= 0) return;

        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            // Shared across players so each spawner is handled at most once per level per sweep.
            HashSet<BlockPos> alreadyFired = new HashSet<>();
            for (ServerPlayer player : level.players()) {
                forceFireIdleSpawnersNear(level, player.blockPosition(), now, cooldown, alreadyFired);
            }
        }
    }

    /**
     * Walks the loaded chunks within 16 blocks of {@code center} and sets the spawn
     * delay of every spawner of an affected hostile type in range to 0, unless it was already
     * handled this sweep ({@code alreadyFired}) or is still on its pack cooldown.
     */
    private static void forceFireIdleSpawnersNear(ServerLevel level, BlockPos center,
                                                  long now, int cooldown,
                                                  Set<BlockPos> alreadyFired) {
        final int r = 16;
        final int rSq = r * r;
        // Shifting right by 4 floor-divides a block coordinate into a chunk index, including for
        // negatives. For example, x = 5 gives (5 - 16) >> 4 = -1 and (5 + 16) >> 4 = 1, so chunks
        // -1 to 1 are scanned.
        int cx0 = (center.getX() - r) >> 4;
        int cx1 = (center.getX() + r) >> 4;
        int cz0 = (center.getZ() - r) >> 4;
        int cz1 = (center.getZ() + r) >> 4;

        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                // hasChunk keeps the sweep from loading or generating chunks; only chunks already
                // loaded are read.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                for (var entry : chunk.getBlockEntities().entrySet()) {
                    BlockPos bePos = entry.getKey();
                    BlockEntity be = entry.getValue();
                    if (!(be instanceof SpawnerBlockEntity sbe)) continue;
                    // The chunk square overshoots the radius, so this squared 3D distance, with Y
                    // included, trims it to a sphere of 16 blocks.
                    if (bePos.distSqr(center) > rSq) continue;
                    // A position is marked before the cooldown and type checks, so a spawner
                    // rejected for one player is not checked again for another player in the same
                    // sweep.
                    if (!alreadyFired.add(bePos)) continue;
                    Long last = SPAWNER_LAST_FIRE.get(bePos);
                    // Same test as handleSpawner. With cooldown 600, last 1000 and now 1500, 500 <
                    // 600, so the spawner is skipped.
                    if (last != null && now - last < cooldown) continue;
                    // Only spawners whose mob gets packs are forced: others never fire a pack, so no
                    // cooldown would ever hold them back.
                    Entity shown = sbe.getSpawner().getOrCreateDisplayEntity(level, bePos);
                    // The display entity stands for the spawner's configured mob; a null result
                    // fails instanceof and is skipped.
                    if (!(shown instanceof Enemy) || !MonsterPackConfig.isAffected(shown.getType())) continue;
                    try {
                        // A zero delay makes the spawner's own tick skip its countdown and go
                        // straight to a spawn attempt, which then reaches handleSpawner.
                        SPAWN_DELAY_FIELD.setInt(sbe.getSpawner(), 0);
                        MonsterPackMod.LOGGER.debug("[MonsterPack] Force-fired idle spawner at {}", bePos);
                    } catch (IllegalAccessException ignored) {
                        // unreachable — field.setAccessible(true) was called at static init.
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------
    // NATURAL — queue-and-release behaviour
    // ----------------------------------------------------------------------------------
    private static void handleNatural(FinalizeSpawnEvent event, Mob monster) {
        ServerLevelAccessor level = event.getLevel();
        RandomSource rng = level.getRandom();
        BlockPos triggerPos = monster.blockPosition();
        ResourceLocation dim = level.getLevel().dimension().location();

        int packMin = MonsterPackConfig.PACK_SIZE_MIN.get();
        int packMax = MonsterPackConfig.PACK_SIZE_MAX.get();
        // A reversed config is swapped on every call, so the warning repeats on each event.
        if (packMin > packMax) {
            int temp = packMin;
            packMin = packMax;
            packMax = temp;
            MonsterPackMod.LOGGER.warn("[MonsterPack] pack_size_min > pack_size_max, swapping values.");
        }
        int finalPackMin = packMin;
        int finalPackMax = packMax;
        // The target is drawn only when no pack is pending for this dimension. With min 2 and max
        // 5, nextInt(4) gives 0 to 3, so the target is 2 to 5; with min equal to max, nextInt(1)
        // is 0.
        PendingPack pending = PENDING_BY_DIM.computeIfAbsent(
                dim, k -> new PendingPack(finalPackMin + rng.nextInt(Math.max(1, finalPackMax - finalPackMin + 1)) )
        );

        // Queue this monster until the pack quota is met
        if (pending.queue.size() < (pending.target - 1)) {
            MonsterPackMod.LOGGER.debug("[MonsterPack] Queueing {} for pack (queue: {}/{})", monster.getType(), pending.queue.size() + 1, pending.target);
            // The mob never enters the world; only its type is kept, and a fresh entity of that
            // type is created at release.
            event.setSpawnCancelled(true);
            pending.queue.add(monster.getType());
            return;
        }

        int capLimit = MonsterPackConfig.LOCAL_CAP_LIMIT.get();
        // Returning here keeps the pending queue. The trigger mob spawns alone, and the next
        // natural spawn in the dimension retries the release.
        if (MonsterPackConfig.PACK_ZONE_LOCK_RADIUS.get() > 0 && isInPackZone(level, triggerPos)) return;
        // A cap limit of 0 or less disables the crowding check.
        if (capLimit > 0 && countNearbyHostiles(level, triggerPos) >= capLimit) return;

        SPAWNING_PACK.set(true);
        try {
            // Queued types come from any affected spawn in the dimension, so members may differ
            // from the trigger's type and are placed around the trigger wherever it stands.
            for (EntityType<?> type : pending.queue) {
                trySpawnMember(type, monster, level, rng);
            }
        } finally {
            SPAWNING_PACK.set(false);
        }

        PENDING_BY_DIM.remove(dim);
        if (MonsterPackConfig.PACK_ZONE_LOCK_RADIUS.get() > 0) {
            // The zone is centred on the trigger position, so later natural packs within the lock
            // radius are held back until it expires.
            registerPackZone(level, triggerPos);
        }
    }

    // ----------------------------------------------------------------------------------
    // SPAWNER — extra pack members with a per-spawner cooldown
    // ----------------------------------------------------------------------------------
    private static void handleSpawner(FinalizeSpawnEvent event, Mob monster) {
        int cooldownTicks = MonsterPackConfig.SPAWNER_COOLDOWN_TICKS.get();
        if (cooldownTicks <= 0) return;

        // Spawners that are entities, the right side of the Either, are not handled.
        Either<BlockEntity, Entity> owner = event.getSpawner();
        if (owner == null) {
            MonsterPackMod.LOGGER.debug("[MonsterPack] Spawner event but owner is null");
            return;
        }
        BlockEntity be = owner.left().orElse(null);
        if (!(be instanceof SpawnerBlockEntity)) {
            MonsterPackMod.LOGGER.debug("[MonsterPack] Spawner event but BlockEntity is not SpawnerBlockEntity: {}", be);
            return;
        }
        BlockPos spawnerPos = be.getBlockPos();
        long now = event.getLevel().getLevel().getGameTime();
        MonsterPackMod.LOGGER.debug("[MonsterPack] Spawner pack attempting to spawn at {} for entity type {}", spawnerPos, monster.getType());

        Long last = SPAWNER_LAST_FIRE.get(spawnerPos);
        if (last != null && (now - last) < cooldownTicks) {
            MonsterPackMod.LOGGER.debug("[MonsterPack] Spawner at {} is on cooldown, suppressing pack spawn", spawnerPos);
            // During cooldown the spawner produces nothing at all, because its own mob is
            // cancelled too.
            event.setSpawnCancelled(true);  // suppress the trigger mob; rest of pack waits
            return;
        }

        ServerLevelAccessor level = event.getLevel();
        // Returning here lets the trigger spawn alone and records no fire time. Spawner packs
        // never register zones themselves.
        if (!MonsterPackConfig.SPAWNER_IGNORES_ZONE_LOCK.get()
            && MonsterPackConfig.PACK_ZONE_LOCK_RADIUS.get() > 0
            && isInPackZone(level, monster.blockPosition())) return;

        RandomSource rng = level.getRandom();
        int packMin = MonsterPackConfig.PACK_SIZE_MIN.get();
        int packMax = MonsterPackConfig.PACK_SIZE_MAX.get();
        if (packMin > packMax) {
            int temp = packMin;
            packMin = packMax;
            packMax = temp;
            MonsterPackMod.LOGGER.warn("[MonsterPack] pack_size_min > pack_size_max, swapping values.");
        }
        // This counts the members beyond the trigger. With min 2 and max 4, the pack size is 2 to
        // 4, so extras is 1 to 3; a minimum of 0 or less can make it negative, and then the loop
        // does not run.
        int extras = packMin + rng.nextInt(Math.max(1, packMax - packMin + 1)) - 1;
        MonsterPackMod.LOGGER.debug("[MonsterPack] Spawning {} extra pack members (pack size: {})", extras, extras + 1);

        SPAWNING_PACK.set(true);
        try {
            for (int i = 0; i < extras; i++) {
                MonsterPackMod.LOGGER.debug("[MonsterPack] Spawning extra #{}...", i + 1);
                trySpawnMember(monster.getType(), monster, level, rng);
            }
        } finally {
            SPAWNING_PACK.set(false);
        }

        // Record this spawner's fire time to start its cooldown.
        SPAWNER_LAST_FIRE.put(spawnerPos, now);
        MonsterPackMod.LOGGER.debug("[MonsterPack] Spawner at {} recorded fire time, cooldown active until tick {}", spawnerPos, now + cooldownTicks);
    }

    // ----------------------------------------------------------------------------------
    // Shared helpers
    // ----------------------------------------------------------------------------------

    private static void trySpawnMember(EntityType<?> type, Mob trigger, ServerLevelAccessor level, RandomSource rng) {
        // Members are placed in three stages, each ending at the first success: spawn-rule
        // positions, then air-only positions, then a point beside the trigger.
        int posAttempts = MonsterPackConfig.PACK_SPAWN_ATTEMPTS.get();
        double packRadius = MonsterPackConfig.PACK_RADIUS.get();
        double minDist = MonsterPackConfig.MIN_DIST.get();

        // First pass: try with spawn placement checks (respects entity rules & collisions).
        for (int attempt = 0; attempt < posAttempts; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // The distance is uniform in [minDist, packRadius]; if packRadius < minDist, it is
            // exactly minDist. Y stays at the trigger's height, with no search up or down.
            double dist = minDist + rng.nextDouble() * Math.max(0, packRadius - minDist);
            double x = trigger.getX() + Math.cos(angle) * dist;
            double y = trigger.getY();
            double z = trigger.getZ() + Math.sin(angle) * dist;
            BlockPos pos = BlockPos.containing(x, y, z);

            // The NATURAL reason is used for the rule check even when the pack comes from a
            // spawner.
            if (SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, rng)) {
                if (spawnPackMember(type, level, x, y, z, pos, rng)) return;
            }
        }

        // Fallback: only require air at the position and the block above it
        for (int attempt = 0; attempt < posAttempts; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double dist = minDist + rng.nextDouble() * Math.max(0, packRadius - minDist);
            double x = trigger.getX() + Math.cos(angle) * dist;
            double y = trigger.getY();
            double z = trigger.getZ() + Math.sin(angle) * dist;
            BlockPos pos = BlockPos.containing(x, y, z);

            // Only the foot and head blocks must be air; the block below is not checked, so a
            // member can be placed over a drop.
            if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
                if (spawnPackMember(type, level, x, y, z, pos, rng)) return;
            }
        }

        // Final fallback: spawn within one block of the trigger mob
        double offsetX = (rng.nextDouble() - 0.5) * 2.0;
        double offsetZ = (rng.nextDouble() - 0.5) * 2.0;
        spawnPackMember(type, level, trigger.getX() + offsetX, trigger.getY(), trigger.getZ() + offsetZ, trigger.blockPosition(), rng);
    }

    private static boolean spawnPackMember(EntityType<?> type, ServerLevelAccessor level, double x, double y, double z, BlockPos pos, RandomSource rng) {
        Entity entity = type.create(level.getLevel(), EntitySpawnReason.MOB_SUMMONED);
        if (entity instanceof Mob copy) {
            // The member is given a random yaw from 0 to 360 and a level pitch.
            copy.snapTo(x, y, z, rng.nextFloat() * 360, 0);
            // finalizeSpawn is called directly with no group data and with the difficulty at the
            // candidate block, before the entity is added.
            copy.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
            // A false result counts as a failed attempt, so the caller moves on to the next
            // position.
            boolean added = level.addFreshEntity(copy);
            if (added) {
                MonsterPackMod.LOGGER.debug("[MonsterPack] Spawned pack member {} at {},{},{}", type, x, y, z);
            } else {
                MonsterPackMod.LOGGER.warn("[MonsterPack] addFreshEntity returned false for {} at {},{},{}", type, x, y, z);
            }
            return added;
        } else {
            MonsterPackMod.LOGGER.warn("[MonsterPack] Failed to create mob of type {} (type.create returned null or non-Mob)", type);
            return false;
        }
    }

    /**
     * Every zone is visited and expired ones are removed whatever their dimension, so pruning
     * finishes even after a hit. The distance is horizontal only and strictly below the radius.
     * The radius is read on each call, so a config change applies to zones that already exist.
     */
    private static boolean isInPackZone(ServerLevelAccessor level, BlockPos pos) {
        long now = level.getLevel().getGameTime();
        ResourceLocation dim = level.getLevel().dimension().location();
        double r = MonsterPackConfig.PACK_ZONE_LOCK_RADIUS.get();
        double rSq = r * r;
        boolean inside = false;
        Iterator<PackZone> it = PACK_ZONES.iterator();
        while (it.hasNext()) {
            PackZone z = it.next();
            if (z.expiry <= now) {
                it.remove();
                continue;
            }
            if (!inside && z.dim.equals(dim)) {
                double dx = z.x - pos.getX();
                double dz = z.z - pos.getZ();
                if (dx * dx + dz * dz < rSq) {
                    inside = true;
                }
            }
        }
        return inside;
    }

    private static void registerPackZone(ServerLevelAccessor level, BlockPos pos) {
        long expiry = level.getLevel().getGameTime()
                + MonsterPackConfig.PACK_ZONE_LOCK_COOLDOWN_TICKS.get();
        // Block X and Z are stored, so distances are measured from the block corner.
        PACK_ZONES.add(new PackZone(level.getLevel().dimension().location(), pos.getX(), pos.getZ(), expiry));
    }

    private static int countNearbyHostiles(ServerLevelAccessor level, BlockPos pos) {
        // The box is one block inflated by the radius on every side, a cube rather than a sphere.
        // For example, radius 32 gives a cube 65 blocks wide.
        AABB box = new AABB(pos).inflate(MonsterPackConfig.LOCAL_CAP_RADIUS.get());
        // Every Mob that is an Enemy is counted, not only affected types.
        return level.getLevel().getEntitiesOfClass(Mob.class, box, m -> m instanceof Enemy).size();
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppingEvent event) {
        // Static fields outlive one server run in the same process, so pending packs, cooldowns
        // and zones would otherwise carry over to the next world.
        PENDING_BY_DIM.clear();
        SPAWNER_LAST_FIRE.clear();
        PACK_ZONES.clear();
        MonsterPackMod.LOGGER.debug("[MonsterPack] Cleared pack state on server stop.");
    }
}
