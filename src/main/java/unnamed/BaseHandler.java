/*
 * Base for packet handlers; dispatch runs handle and logs any exception it throws.
 */
package unnamed;

public abstract class BaseHandler {
	public abstract void pause();

	public abstract void resume();

	protected abstract void handle(final Packet packet);

	public final void dispatch(final Packet packet) {
		try {
			this.handle(packet);
		} catch (Exception e) {
			Debug.log(e.toString());
		}
	}

}
