/*
 * Runs the inherited LoaderStart checks on a game started through the Fabric loader, stored in mc.
 */
package mnm.mods.tabbychat.fabric;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;

import mnm.mods.tabbychat.LoaderStart;
import mnm.mods.tabbychat.TestGame;

class FabricStartTest extends LoaderStart {

    @BeforeAll
    static void start() throws IOException {
        mc = TestGame.start("fabric");
    }
}
