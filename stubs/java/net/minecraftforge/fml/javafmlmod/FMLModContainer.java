// Stand-in for the Forge loader: one loaded mod, with its mod bus; builds the @Mod class and its subscribers.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class FMLModContainer {

    private final String modId;
    private final Class<?> modClass;
    private final List<Class<?>> subscribers;
    private final IEventBus eventBus = new EventBus();

    /** {@code subscribers}: the classes annotated @Mod.EventBusSubscriber found beside the mod's metadata. */
    public FMLModContainer(String modId, Class<?> modClass, List<Class<?>> subscribers) {
        this.modId = modId;
        this.modClass = modClass;
        this.subscribers = subscribers;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Builds the mod class with its no-argument constructor while FMLJavaModLoadingContext.get() answers for
     * this mod, then registers the static listeners of this mod's subscribers for this side on the bus each names.
     */
    public void constructMod() {
        FMLJavaModLoadingContext.active = new FMLJavaModLoadingContext(this);
        try {
            modClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("mod " + modId + " has no public no-argument constructor", e);
        } finally {
            FMLJavaModLoadingContext.active = null;
        }
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            boolean ours = annotation.modid().isEmpty() || annotation.modid().equals(modId);
            if (ours && Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
                IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? eventBus : MinecraftForge.EVENT_BUS;
                bus.register(subscriber);
            }
        }
    }
}
