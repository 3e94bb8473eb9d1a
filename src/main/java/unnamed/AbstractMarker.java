/*
 * Empty base for marker objects; it declares no members of its own.
 */
package unnamed;

public abstract class AbstractMarker {}
