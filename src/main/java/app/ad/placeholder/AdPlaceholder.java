/*
 * Declares an empty class with no members or behaviour.
 */
package app.ad.placeholder;

public class AdPlaceholder {
}
