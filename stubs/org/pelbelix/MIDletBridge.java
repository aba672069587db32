// Stand-in for the phone-port bridge org.pelbelix.MIDletBridge, which no registry serves. The
// game calls only getResourceAsStream; on MicroEmulator the resources lie on the class path.
package org.pelbelix;

import java.io.InputStream;

public class MIDletBridge {

    public static InputStream getResourceAsStream(Class origin, String name) {
        return origin.getResourceAsStream(name);
    }
}
