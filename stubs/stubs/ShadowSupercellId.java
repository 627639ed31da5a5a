/*
 * Stand-in for the game's native library, which is not part of this code: a Robolectric shadow
 * that implements SupercellId's native windowDidDismiss() by counting the calls and printing one
 * line each. robolectric.properties names it in `shadows`.
 */
package stubs;

import com.sellerex.titan.SupercellId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupercellId.class)
public class ShadowSupercellId {

    public static int windowDidDismissCalls;

    @Implementation
    protected void windowDidDismiss() {
        windowDidDismissCalls++;
        System.out.println("native windowDidDismiss (" + windowDidDismissCalls + ")");
    }
}
