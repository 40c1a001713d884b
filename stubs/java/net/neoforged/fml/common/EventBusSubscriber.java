// Stand-in for the NeoForge loader: marks a class whose static listeners the loader registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Each static {@code @SubscribeEvent} method goes to the bus its event belongs to: events marked IModBusEvent to
 * the mod's bus, the others to NeoForge.EVENT_BUS.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** Empty: the mod of the metadata file beside the class. */
    String modid() default "";
}
