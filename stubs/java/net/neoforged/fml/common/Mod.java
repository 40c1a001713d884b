// Stand-in for the NeoForge loader: marks a mod's main class.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * The loader builds the class whose value is a mod id from META-INF/neoforge.mods.toml, on the sides named,
 * passing its constructor's parameters by type (IEventBus: the mod's bus; Dist: the side).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    String value();

    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
