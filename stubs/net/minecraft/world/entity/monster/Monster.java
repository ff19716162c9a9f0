// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<?> type) {
        super(type);
    }
}
