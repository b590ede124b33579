/*
 * A test on one entity, passed in to keep or drop it from a search.
 */
package unnamed;

public interface EntitySelector {
	boolean matches(Entity entity);
}
