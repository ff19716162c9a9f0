/*
 * Adds the mod's config screen to the client, using NeoForge's generic ConfigurationScreen, which
 * builds its controls from the registered config spec.
 */
package net.peldator.monsterpack;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class MonsterPackClient {
    private MonsterPackClient() {
    }

    public static void registerConfigScreen(final ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
