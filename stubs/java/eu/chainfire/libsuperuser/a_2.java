/*
 * Stands in for libsuperuser's (eu.chainfire.libsuperuser, obfuscated) debug switch: a(boolean)
 * turns the sanity check on or off. While it is on, running a shell command (d.a) from the main
 * thread throws, since it blocks until the command ends.
 */
package eu.chainfire.libsuperuser;

public final class a_2 {

    private static volatile boolean sanityChecks = true;

    private a_2() {
    }

    public static void a(boolean enabled) {
        sanityChecks = enabled;
    }

    static boolean checks() {
        return sanityChecks;
    }
}
