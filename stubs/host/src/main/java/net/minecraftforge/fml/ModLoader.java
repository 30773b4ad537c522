// Stand-in for FML's mod loader: finds the mod files on the class path by their META-INF/mods.toml,
// scans their classes' annotations, constructs each @Mod class, loads the configs, fires the
// registry events and fills @ObjectHolder fields (on a client, the particle factory event), then
// posts the setup events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.LanguageMap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.ObjectHolder;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {}

    /** Loads every mod on the class path once per process; later calls return the same mod list. */
    public static synchronized ModList loadMods(Dist dist, Path gameDir) {
        if (loaded) return ModList.get();
        loaded = true;
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(gameDir);
        ForgeRegistries.ITEMS.getRegistryName();

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<ModFileInfo> files = discover(loader);
        // The minecraft and forge entries are fixed values here, not read from their own mod files
        // as in Forge.
        ModList list = new ModList(files, List.of(new ModInfo("minecraft", "Minecraft", "1.16.5"), new ModInfo("forge", "Forge", "36.2.39")));
        ModList.set(list);

        List<ModContainer> containers = new ArrayList<>();
        // Mods are constructed in the order the class loader returns their mods.toml files,
        // whereas Forge sorts them by their declared dependencies first.
        for (ModFileInfo file : files) {
            for (IModInfo info : file.getMods()) {
                ModContainer container = new ModContainer(info);
                list.addContainer(container);
                containers.add(container);
                construct(container, file, loader);
            }
        }
        ModLoadingContext.get().setActiveContainer(null);

        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        if (dist == Dist.CLIENT) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());

        for (IForgeRegistry<?> registry : ForgeRegistries.inOrder()) {
            for (ModContainer container : containers) {
                post(container, new RegistryEvent.Register<>(registry));
            }
        }
        // Holders are filled once, after every registry's event, whereas Forge refreshes them
        // after each registry's event, so here a listener for a later registry cannot read an
        // earlier registry's holders.
        injectObjectHolders(files, loader);
        // On a client the particle manager asks each mod for its particle factories.
        if (dist == Dist.CLIENT) {
            for (ModContainer container : containers) post(container, new ParticleFactoryRegisterEvent());
        }

        // Forge posts these setup events to mods in parallel on worker threads, but here each mod
        // runs in turn on the calling thread.
        for (ModContainer container : containers) post(container, new FMLCommonSetupEvent(container));
        for (ModContainer container : containers) {
            post(container, dist == Dist.CLIENT ? new FMLClientSetupEvent(container) : new FMLDedicatedServerSetupEvent(container));
        }
        List<String> namespaces = new ArrayList<>();
        namespaces.add("minecraft");
        for (ModContainer container : containers) namespaces.add(container.getModId());
        LanguageMap.loadNamespaces(loader, namespaces);
        return list;
    }

    private static void post(ModContainer container, net.minecraftforge.eventbus.api.Event event) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            container.getEventBus().post(event);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private static void construct(ModContainer container, ModFileInfo file, ClassLoader loader) {
        Type modType = Type.getType(Mod.class);
        for (ModFileScanData.AnnotationData data : file.getFile().getScanResult().getAnnotations()) {
            if (!data.getAnnotationType().equals(modType) || !container.getModId().equals(data.getAnnotationData().get("value"))) continue;
            ModLoadingContext.get().setActiveContainer(container);
            try {
                Class<?> modClass = Class.forName(data.getClassType().getClassName(), true, loader);
                modClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Forge wraps such a failure in a mod loading exception and reports it with the
                // others, whereas this stub stops loading at the first failure.
                throw new IllegalStateException("Failed to create mod instance. ModID: " + container.getModId(), e);
            }
        }
    }

    private static void injectObjectHolders(List<ModFileInfo> files, ClassLoader loader) {
        Type holderType = Type.getType(ObjectHolder.class);
        for (ModFileInfo file : files) {
            for (ModFileScanData.AnnotationData data : file.getFile().getScanResult().getAnnotations()) {
                // Only annotated fields are filled here, and a bare value resolves to the
                // minecraft namespace, whereas Forge also fills each public static final field of
                // a class annotated @ObjectHolder and resolves bare names against that class's
                // namespace.
                if (!data.getAnnotationType().equals(holderType) || data.getTargetType() != ElementType.FIELD) continue;
                try {
                    Class<?> owner = Class.forName(data.getClassType().getClassName(), true, loader);
                    Field field = owner.getDeclaredField(data.getMemberName());
                    ResourceLocation name = new ResourceLocation((String) data.getAnnotationData().get("value"));
                    for (IForgeRegistry<?> registry : ForgeRegistries.inOrder()) {
                        if (registry.getRegistrySuperType().isAssignableFrom(field.getType()) && registry.containsKey(name)) {
                            StaticFields.set(field, registry.getValue(name));
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot fill object holder " + data.getClassType().getClassName() + "." + data.getMemberName(), e);
                }
            }
        }
    }

    private static List<ModFileInfo> discover(ClassLoader loader) {
        List<ModFileInfo> files = new ArrayList<>();
        try {
            // Forge also finds mods in the game's mods folder through its locators, while this
            // stub looks only for META-INF/mods.toml on the context class loader.
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            for (URL url : Collections.list(tomls)) {
                Path root = rootOf(url);
                List<IModInfo> mods = new ArrayList<>();
                try (InputStream in = url.openStream()) {
                    CommentedConfig toml = new TomlParser().parse(in);
                    List<Config> entries = toml.get("mods");
                    for (Config entry : entries) {
                        String id = entry.get("modId");
                        Object version = entry.get("version");
                        Object name = entry.get("displayName");
                        mods.add(new ModInfo(id, name == null ? id : name.toString(), version == null ? "0" : version.toString()));
                    }
                }
                files.add(new ModFileInfo(new ModFile(root, scan(root)), mods));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                String spec = url.toString();
                return Paths.get(new java.net.URI(spec.substring(4, spec.indexOf("!/"))));
            }
            return Paths.get(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static ModFileScanData scan(Path root) throws IOException {
        ModFileScanData data = new ModFileScanData();
        if (Files.isDirectory(root)) {
            scanTree(root, data);
        } else {
            try (FileSystem jar = FileSystems.newFileSystem(root, (ClassLoader) null)) {
                scanTree(jar.getPath("/"), data);
            }
        }
        return data;
    }

    private static void scanTree(Path root, ModFileScanData data) throws IOException {
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().collect(java.util.stream.Collectors.toList());
        }
        for (Path path : classes) {
            new ClassReader(Files.readAllBytes(path)).accept(new Scanner(data), ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }

    private static final class Scanner extends ClassVisitor {
        private final ModFileScanData data;
        private Type type;

        Scanner(ModFileScanData data) {
            super(Opcodes.ASM9);
            this.data = data;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            type = Type.getObjectType(name);
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            return record(descriptor, ElementType.TYPE, type.getClassName());
        }

        @Override
        public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
            return new FieldVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    return record(annotation, ElementType.FIELD, name);
                }
            };
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    return record(annotation, ElementType.METHOD, name + descriptor);
                }
            };
        }

        private AnnotationVisitor record(String descriptor, ElementType target, String member) {
            Map<String, Object> values = new LinkedHashMap<>();
            data.getAnnotations().add(new ModFileScanData.AnnotationData(Type.getType(descriptor), target, type, member, values));
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visit(String name, Object value) {
                    values.put(name, value);
                }

                @Override
                public void visitEnum(String name, String descriptor, String value) {
                    values.put(name, value);
                }
            };
        }
    }

    /** Writes static fields, final ones included, as Forge's object holders do. */
    static final class StaticFields {
        private static final sun.misc.Unsafe UNSAFE;

        static {
            try {
                Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                UNSAFE = (sun.misc.Unsafe) field.get(null);
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        @SuppressWarnings("deprecation")
        static void set(Field field, Object value) {
            UNSAFE.putObjectVolatile(UNSAFE.staticFieldBase(field), UNSAFE.staticFieldOffset(field), value);
        }
    }
}
