package app.adapter;

/**
 * Marker interface with no members; implementers are only identified by type.
 */
public interface ItemTag {

}
