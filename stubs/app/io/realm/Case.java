/* Stand-in for Realm Java 4.3 (io.realm), not the real library: string matching mode; INSENSITIVE ignores letter case. */
package io.realm;

public enum Case {
    /**
     * Realm also has SENSITIVE.
     */
    INSENSITIVE
}
