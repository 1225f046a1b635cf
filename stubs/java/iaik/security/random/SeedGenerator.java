/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.random;

/** A source of seed bytes; the default is the class given to setDefault, made afresh on each call. */
public abstract class SeedGenerator {

    private static Class defaultClass;

    public abstract byte[] getSeed();

    public static void setDefault(Class seedGeneratorClass) {
        defaultClass = seedGeneratorClass;
    }

    /** A new instance of the default class, or null when none was set. */
    public static SeedGenerator getDefault() {
        try {
            return defaultClass == null ? null : (SeedGenerator)defaultClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RandomException("Cannot create seed generator: " + e);
        }
    }
}
