package app.core;

/**
 * A junk whitelist rule that {@link WhitelistManager} stores by its type: a path (TYPE_FIRST), or a
 * path with its package and description (TYPE_SECOND, TYPE_THIRD).
 * These values are read-only from outside: the class has getters but no setters.
 */
public class AdInfo {

    /**
     * These type codes are public static but not final, so other code can reassign them.
     */
    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;

    private String key;
    private int type;
    private String label;
    private String name;

    public final String getKey()
    {
        return key;
    }

    public final String getLabel()
    {
        return label;
    }

    public final int getType()
    {
        return type;
    }

    public final String getName()
    {
        return name;
    }

}
