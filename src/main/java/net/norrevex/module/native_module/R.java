package net.norrevex.module.native_module;

/**
 * Placeholder for generated R class from resources.
 */
public final class R {
    /**
     * Prevent instantiation.
     */
    private R() {
        // Nothing to instantiate.
    }

    /**
     * Placeholder class for string constants.
     */
    public static final class string {
        /**
         * Prevent instantiation.
         */
        private string() {
            // Nothing to instantiate.
        }

        /**
         * Constant containing application name.
         */
        public static final int app_name = 0x7f0c001b;
    }
}
