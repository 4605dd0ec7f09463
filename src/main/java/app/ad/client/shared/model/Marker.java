/*
 * Declares an empty class with no state or behaviour, usable as a type.
 */
package app.ad.client.shared.model;

public class Marker {
}
