/*
 * World settings; when hasNoSky is set, World skips every sky-light update.
 */
package unnamed;

public class WorldProvider {
	public boolean hasNoSky;
}
