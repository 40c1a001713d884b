// Stand-in for the Forge loader: marks a mod's main class, and the classes whose static listeners the loader registers.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

/** The loader builds the class whose value is a mod id from META-INF/mods.toml. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    String value();

    /** The class's static {@code @SubscribeEvent} methods are registered on the bus named, on the sides named. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {

        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        /** Empty: the mod of the metadata file beside the class. */
        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** MinecraftForge.EVENT_BUS: the game's events. */
            FORGE,
            /** The mod's own bus: loading events. */
            MOD
        }
    }
}
