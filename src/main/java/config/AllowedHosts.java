/*
 * An immutable one-element set holding the app's allowed host name.
 */
package config;

import java.util.Collections;
import java.util.Set;

public final class AllowedHosts {

    public static final Set<String> hosts = Collections.singleton("invoxa.example");
}
