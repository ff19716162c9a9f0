// Stand-in for the host (NeoForge); see README.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A mod's settings, each under its section path, kept in a TOML file. */
public class ModConfigSpec {
    /**
     * Each value adds itself to the builder when constructed, copying the builder's current
     * section path and taking, then clearing, its pending comment; build freezes that list, and
     * load fills every value from the file and rewrites the file.
     */
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Reads every value from the TOML file; a missing or invalid one takes its default. Then writes
     * the file back with what was read, so a missing file gets every default and its comments.
     */
    public void load(Path file) throws IOException {
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        CommentedConfig corrected = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            value.load(read.get(value.path));
            corrected.set(value.path, value.get() instanceof Enum<?> e ? e.name() : value.get());
            corrected.setComment(value.path, value.comment);
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        TomlFormat.instance().createWriter().write(corrected, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /** The comment of the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return new IntValue(this, key, defaultValue, o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return new DoubleValue(this, key, defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return new BooleanValue(this, key, defaultValue, o -> o instanceof Boolean b ? b : null);
        }

        /** Read by constant name. */
        public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
            // Matches the constant name exactly, where NeoForge's default enum reading ignores
            // case.
            return new EnumValue<>(this, key, defaultValue, o -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(c -> c.name().equals(o)).findFirst().orElse(null));
        }

        /** Elements that fail {@code elementValidator} are dropped; the new-element supplier serves the GUI. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, Supplier<List<? extends T>> defaultSupplier,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return new ConfigValue<>(this, key, defaultSupplier.get(),
                    o -> o instanceof List<?> list ? (List<? extends T>) list.stream().filter(elementValidator).toList() : null);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        /** Gives the value that a raw TOML value stands for, or null when it is not valid. */
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(Builder builder, String key, T defaultValue, Function<Object, T> reader) {
            path = new ArrayList<>(builder.section);
            path.add(key);
            comment = builder.comment;
            builder.comment = "";
            builder.values.add(this);
            this.defaultValue = defaultValue;
            this.reader = reader;
            value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Returns the default before any load, whereas NeoForge throws until the config is
            // loaded.
            return value;
        }

        /**
         * Changes only this field, unlike NeoForge, which sets it in the loaded config; a later
         * load overwrites it from the file.
         */
        public void set(T value) {
            this.value = value;
        }

        private void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read == null ? defaultValue : read;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String key, Integer defaultValue, Function<Object, Integer> reader) {
            super(builder, key, defaultValue, reader);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String key, Double defaultValue, Function<Object, Double> reader) {
            super(builder, key, defaultValue, reader);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String key, Boolean defaultValue, Function<Object, Boolean> reader) {
            super(builder, key, defaultValue, reader);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder builder, String key, T defaultValue, Function<Object, T> reader) {
            super(builder, key, defaultValue, reader);
        }
    }
}
