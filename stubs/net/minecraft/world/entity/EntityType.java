// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;

public class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new);
    /**
     * A Monster here; Minecraft's ghast implements Enemy without extending Monster.
     */
    public static final EntityType<Monster> GHAST = register("ghast", Monster::new);
    public static final EntityType<Mob> COW = register("cow", Mob::new);

    private final Function<EntityType<T>, T> factory;

    private EntityType(Function<EntityType<T>, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, Function<EntityType<T>, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory));
    }

    /**
     * Never gives null, unlike Minecraft for a type disabled by feature flags.
     */
    public T create(ServerLevel level, EntitySpawnReason reason) {
        return factory.apply(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
