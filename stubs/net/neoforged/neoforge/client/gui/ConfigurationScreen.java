// Stand-in for the host (NeoForge); see README.
package net.neoforged.neoforge.client.gui;

import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Shows every entry of the container's registered configs as "section.key = value". */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.container = container;
    }

    @Override
    public String render() {
        return container.getConfigs().stream().flatMap(c -> c.spec().getValues().stream())
                .map(v -> String.join(".", v.getPath()) + " = " + v.get()).collect(Collectors.joining("\n"));
    }
}
