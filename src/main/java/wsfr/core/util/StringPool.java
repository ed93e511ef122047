/*
 * Shared constants for the UTF-8 and ISO-8859-1 charset names.
 */
package wsfr.core.util;

public interface StringPool {
    String UTF_8 = "UTF-8";
    String ISO_8859_1 = "ISO-8859-1";
}
