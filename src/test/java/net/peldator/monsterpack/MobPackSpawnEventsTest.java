/*
 * Drives the mod's spawn handling through the stub level and checks the pack rules. Natural
 * hostile spawns are held back until the queue reaches the pack size, then released around the mob
 * that completes it, with one queue per dimension. A zone lock around a released pack, or the
 * local hostile cap, makes a trigger spawn alone while the queue waits. Block-entity spawners add
 * pack members and then cool down, and a sweep run from server ticks force-fires idle spawners
 * near a player. Time moves only through server.tick.
 */
package net.peldator.monsterpack;

import static net.minecraft.world.entity.EntityType.CREEPER;
import static net.minecraft.world.entity.EntityType.SKELETON;
import static net.minecraft.world.entity.EntityType.ZOMBIE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Either;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class MobPackSpawnEventsTest extends HostTest {
    /**
     * The spawner's own cell is made solid, and setBlockEntity loads its chunk, which is what lets
     * ServerLevel.tick reach it.
     */
    SpawnerBlockEntity spawner(int x, int z) {
        SpawnerBlockEntity spawner = new SpawnerBlockEntity(new BlockPos(x, 64, z), SKELETON);
        level.setBlock(spawner.getBlockPos(), BlockState.SOLID);
        level.setBlockEntity(spawner);
        return spawner;
    }

    /**
     * A skeleton at (1.5, 64, 0.5), one block beside a spawner at (0, 0), with the given owner
     * passed to FinalizeSpawnEvent.
     */
    Mob fromSpawner(Either<BlockEntity, Entity> owner) {
        return level.spawn(SKELETON, 1.5, 64, 0.5, EntitySpawnReason.SPAWNER, owner);
    }

    /**
     * The tests set this delay to 500 to make a spawner idle, then read it back to see whether
     * anything changed it.
     */
    static Field spawnDelay() throws NoSuchFieldException {
        Field field = BaseSpawner.class.getDeclaredField("spawnDelay");
        field.setAccessible(true);
        return field;
    }

    Entity first(EntityType<?> type) {
        return level.getAllEntities().stream().filter(e -> e.getType() == type).findFirst().orElseThrow();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    @Test
    void naturalSpawnsAreQueuedAndReleasedAroundTheMobThatCompletesThePack() {
        // With a size of 3, the first two spawns are queued and return null, and the third
        // completes the pack.
        packSize(3);
        assertNull(natural(ZOMBIE, 0.5, 0.5));
        assertNull(natural(CREEPER, -20.5, 0.5));
        Mob trigger = natural(SKELETON, 20.5, 20.5);
        assertNotNull(trigger);
        assertEquals(3, level.getAllEntities().size());
        // Three entities whose counts multiply to 1 means exactly one of each type.
        assertEquals(1, count(ZOMBIE) * count(CREEPER) * count(SKELETON));
        for (Entity mob : level.getAllEntities()) {
            // The queued zombie and creeper were asked for 20 blocks and more away, yet they must
            // come out within 4 blocks of the trigger.
            assertTrue(Math.hypot(mob.getX() - trigger.getX(), mob.getZ() - trigger.getZ()) <= 4);
        }
    }

    @Test
    void queuesAreKeptPerDimension() {
        packSize(2);
        ServerLevel nether = flatLevel("the_nether");
        assertNull(natural(ZOMBIE, 0.5, 0.5));
        // This nether spawn goes into the nether's own queue, so the next overworld zombie still
        // finds just one queued and completes a pack of 2.
        assertNull(nether.spawn(ZOMBIE, 0.5, 64, 0.5, EntitySpawnReason.NATURAL, null));
        assertNotNull(natural(ZOMBIE, 0.5, 0.5));
        assertEquals(2, count(ZOMBIE));
        assertTrue(nether.getAllEntities().isEmpty());
    }

    @Test
    void insideAZoneLockTheTriggerSpawnsAloneAndTheQueueWaitsForTheZoneToExpire() {
        packSize(2);
        MonsterPackConfig.PACK_ZONE_LOCK_COOLDOWN_TICKS.set(5);
        // These two zombies form a pack at the origin, which starts a zone lock for 5 ticks.
        natural(ZOMBIE, 0.5, 0.5);
        natural(ZOMBIE, 0.5, 0.5);
        assertNull(natural(SKELETON, 0.5, 0.5));
        // This creeper would complete the pack with the queued skeleton, but inside the lock it
        // spawns alone and the skeleton stays queued.
        assertNotNull(natural(CREEPER, 10.5, 0.5));
        assertNotNull(natural(CREEPER, 10.5, 0.5));
        assertEquals(0, count(SKELETON));
        // After 5 ticks the lock has expired, so the next creeper releases the skeleton.
        ticks(5);
        natural(CREEPER, 10.5, 0.5);
        assertEquals(1, count(SKELETON));
    }

    @Test
    void atTheLocalHostileCapTheTriggerSpawnsAlone() {
        packSize(2);
        MonsterPackConfig.LOCAL_CAP_LIMIT.set(2);
        // A radius of 0 takes the zone lock out of play, so only the cap of 2 can stop the creeper
        // at x 5.5.
        MonsterPackConfig.PACK_ZONE_LOCK_RADIUS.set(0.0);
        natural(ZOMBIE, 0.5, 0.5);
        natural(ZOMBIE, 0.5, 0.5);
        natural(SKELETON, 0.5, 0.5);
        natural(CREEPER, 5.5, 0.5);
        assertEquals(0, count(SKELETON));
        // Far from the two zombies, the local count is below the cap, so this trigger releases the
        // skeleton.
        natural(CREEPER, 30.5, 30.5);
        assertEquals(1, count(SKELETON));
    }

    @Test
    void membersFallBackToAnyAirThenBesideTheTrigger() {
        packSize(2);
        // The floor ends at 40, so at (60.5, 60.5) there is no ground; the released zombie must
        // still appear, at least 1.5 blocks from the trigger.
        natural(ZOMBIE, 60.5, 60.5);
        natural(SKELETON, 60.5, 60.5);
        Entity overVoid = first(ZOMBIE);
        assertTrue(Math.hypot(overVoid.getX() - 60.5, overVoid.getZ() - 60.5) >= 1.5);

        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // Walls in y 64 for 13 by 13 blocks, leaving only the trigger's own cell as air at
                // that height.
                level.setBlock(new BlockPos(x, 64, z), x == 0 && z == 0 ? BlockState.AIR : BlockState.SOLID);
            }
        }
        natural(CREEPER, 0.5, 0.5);
        natural(SKELETON, 0.5, 0.5);
        Entity walledIn = first(CREEPER);
        // With no free cell nearby, the member is expected within one block of the trigger on both
        // axes.
        assertTrue(Math.abs(walledIn.getX() - 0.5) <= 1 && Math.abs(walledIn.getZ() - 0.5) <= 1);
    }

    @Test
    void spawnerSpawnsGetPackMembersThenWaitOutTheCooldown() {
        packSize(3);
        MonsterPackConfig.SPAWNER_COOLDOWN_TICKS.set(5);
        SpawnerBlockEntity spawner = spawner(0, 0);
        // One spawner spawn with size 3 gives the skeleton plus two members; the next spawn is
        // cancelled until the 5-tick cooldown has run, and the one after gives three more, 6 in
        // all.
        assertNotNull(fromSpawner(Either.left(spawner)));
        assertEquals(3, count(SKELETON));
        assertNull(fromSpawner(Either.left(spawner)));
        ticks(5);
        assertNotNull(fromSpawner(Either.left(spawner)));
        assertEquals(6, count(SKELETON));
    }

    @Test
    void spawnerSpawnsOutsideThePackRulesAreLeftAlone() {
        packSize(2);
        SpawnerBlockEntity spawner = spawner(0, 0);
        Mob zombie = natural(ZOMBIE, 0.5, 0.5);
        natural(ZOMBIE, 0.5, 0.5);
        // An owner that is an entity rather than a block entity gets no pack: 1 skeleton.
        assertNotNull(fromSpawner(Either.right(zombie)), "entity-owned");
        MonsterPackConfig.SPAWNER_IGNORES_ZONE_LOCK.set(false);
        // Inside the zombies' zone lock, with the lock not ignored, the spawn goes ahead alone: 2
        // skeletons.
        assertNotNull(fromSpawner(Either.left(spawner)), "inside the zone lock");
        assertEquals(2, count(SKELETON));
        MonsterPackConfig.SPAWNER_IGNORES_ZONE_LOCK.set(true);
        // Because the alone spawn started no cooldown, this one is allowed, and it forms a pack of
        // 2: 4 skeletons.
        assertNotNull(fromSpawner(Either.left(spawner)), "no cooldown was started");
        assertEquals(4, count(SKELETON));
        MonsterPackConfig.SPAWNER_COOLDOWN_TICKS.set(0);
        // A cooldown of 0 disables spawner packs, so this spawn is allowed during the cooldown
        // from the last pack, and it comes alone: 5 skeletons.
        assertNotNull(fromSpawner(Either.left(spawner)), "spawner packs disabled");
        assertEquals(5, count(SKELETON));
    }

    @Test
    void idleSpawnersNearAPlayerAreForceFired() throws ReflectiveOperationException {
        packSize(2);
        level.players().add(new ServerPlayer(new BlockPos(0, 64, 0)));
        // A spawner 5 blocks from the player with a delay of 500 must be fired by the sweep within
        // 21 ticks, giving one skeleton plus one member.
        spawnDelay().setInt(spawner(5, 5).getSpawner(), 500);
        ticks(21);
        assertEquals(2, count(SKELETON));
    }

    @Test
    void theSweepSkipsSpawnersOutOfRangeOnCooldownOrOfUnaffectedTypesAndLoadsNoChunk() throws ReflectiveOperationException {
        level.players().add(new ServerPlayer(new BlockPos(0, 64, 0)));
        SpawnerBlockEntity far = spawner(17, 0);
        SpawnerBlockEntity cooling = spawner(0, 5);
        SpawnerBlockEntity cows = new SpawnerBlockEntity(new BlockPos(-5, 64, 0), EntityType.COW);
        level.setBlockEntity(cows);
        // Starts this spawner's pack cooldown, so the sweep must pass it by.
        fromSpawner(Either.left(cooling));
        spawnDelay().setInt(far.getSpawner(), 500);
        spawnDelay().setInt(cooling.getSpawner(), 500);
        spawnDelay().setInt(cows.getSpawner(), 500);
        ticks(20);
        // The far spawner is 17 blocks from the player and kept 500, while the others show 480,
        // which is 500 less the 20 ticks run, with no forced fire.
        assertEquals(500, spawnDelay().getInt(far.getSpawner()));
        assertEquals(480, spawnDelay().getInt(cooling.getSpawner()));
        assertEquals(480, spawnDelay().getInt(cows.getSpawner()), "no Enemy");
        // The spawners loaded only chunks (1, 0), (0, 0) and (-1, 0), since -5 >> 4 is -1, so
        // chunk (-1, -1) may only have come from the sweep.
        assertFalse(level.hasChunk(-1, -1));

        MonsterPackConfig.ENEMY_FILTER_MODE.set(MonsterPackConfig.FilterMode.WHITELIST);
        MonsterPackConfig.ENEMY_LIST.set(List.of("zombie"));
        SpawnerBlockEntity unlisted = spawner(5, 0);
        spawnDelay().setInt(unlisted.getSpawner(), 500);
        ticks(20);
        assertEquals(480, spawnDelay().getInt(unlisted.getSpawner()), "not in the whitelist");
    }

    @Test
    void stoppingTheServerDropsQueuesCooldownsAndZones() {
        // Builds up every kind of state: a zone lock at the origin, a queued skeleton and a
        // spawner on cooldown.
        packSize(2);
        natural(ZOMBIE, 0.5, 0.5);
        natural(ZOMBIE, 0.5, 0.5);
        natural(SKELETON, 0.5, 0.5);
        SpawnerBlockEntity spawner = spawner(0, 0);
        fromSpawner(Either.left(spawner));
        server.stop();
        // A null result means the skeleton's queue was emptied, since otherwise this creeper would
        // trigger.
        assertNull(natural(CREEPER, 0.5, 0.5), "queued anew");
        assertNotNull(natural(CREEPER, 0.5, 0.5));
        // The second creeper releases the first at the origin, so the zone lock there is gone too.
        assertEquals(2, count(CREEPER), "released where the zone was");
        assertNotNull(fromSpawner(Either.left(spawner)), "off cooldown");
    }
}
