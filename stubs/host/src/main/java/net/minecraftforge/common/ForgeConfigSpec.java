// Stand-in for Forge's ForgeConfigSpec: keys with defaults, ranges and comments, bound to a night-config config.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Binds the spec to the config; values that are missing, of the wrong type or out of range are reset.
    public void setConfig(CommentedConfig config) {
        int corrected = correct(config);
        this.config = config;
        if (corrected > 0 && config instanceof FileConfig file) file.save();
    }

    // Resets every invalid value to its default, writes each key's comment, and returns how many were reset.
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(value.convertible(config.get(value.path)))) {
                // Every invalid value goes back to its default here, out-of-range numbers
                // included; Forge's correction instead clamps a number of the right type that lies
                // outside its range to the nearer bound.
                Object fallback = value.defaultValue instanceof List<?> list ? new ArrayList<>(list) : value.defaultValue;
                config.set(value.path, fallback);
                corrected++;
            }
            if (value.comment == null) {
                config.removeComment(value.path);
            } else {
                config.setComment(value.path, value.comment);
            }
        }
        return corrected;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                if (text.length() > 0) text.append('\n');
                text.append(' ').append(line);
            }
            comment = text.toString();
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, type::isInstance, takeComment(null)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment(range(min, max))));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max, takeComment(range(min, max))));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment(range(min, max))));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            Predicate<Object> validator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(fullPath(path), defaultValue, validator, takeComment(null)));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(values));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return Collections.unmodifiableList(full);
        }

        private String takeComment(String rangeLine) {
            String text = comment;
            comment = null;
            if (rangeLine == null) return text;
            return text == null ? rangeLine : text + "\n" + rangeLine;
        }

        private static String range(Object min, Object max) {
            // The range line always reads min ~ max here, whereas Forge writes an Integer range
            // that is open at one end as > min or < max.
            return " Range: " + min + " ~ " + max;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) convert(loaded().get(path));
        }

        public void set(T value) {
            loaded().set(path, value);
        }

        public void save() {
            if (loaded() instanceof FileConfig file) file.save();
        }

        // What get() returns for a raw value read from the file.
        Object convert(Object raw) {
            return raw;
        }

        // The raw value in the form the validator checks; null when it cannot be that type.
        Object convertible(Object raw) {
            return raw;
        }

        private CommentedConfig loaded() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return spec.config;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, o -> o instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, o -> o instanceof Long v && v >= min && v <= max, comment);
        }

        @Override
        Object convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        Object convertible(Object raw) {
            return raw instanceof Integer || raw instanceof Long ? ((Number) raw).longValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max, String comment) {
            super(path, defaultValue, o -> o instanceof Long v && v >= min && v <= max, comment);
        }

        @Override
        Object convert(Object raw) {
            return ((Number) raw).longValue();
        }

        @Override
        Object convertible(Object raw) {
            return raw instanceof Integer || raw instanceof Long ? ((Number) raw).longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, o -> o instanceof Double v && v >= min && v <= max, comment);
        }

        @Override
        Object convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Object convertible(Object raw) {
            return raw instanceof Number number ? number.doubleValue() : null;
        }
    }
}
