/*
 * One message of the protocol: a command id, the service (channel) id it travels on, and its body.
 * The body fields are written and read through ItemListModel.
 */
package unnamed;

public final class Packet {
    private final int cmd;
    private final int serviceId;
    private final ByteStream stream;

    public Packet(int cmd, int serviceId) {
        this(cmd, serviceId, new ByteStream());
    }

    Packet(int cmd, int serviceId, ByteStream stream) {
        this.cmd = cmd;
        this.serviceId = serviceId;
        this.stream = stream;
    }

    public final ByteStream getStream() {
        return this.stream;
    }

    public final int getOpcode() {
        return this.cmd;
    }

    // The service id the packet travels on
    public final int getServiceId() {
        return this.serviceId;
    }

    public final boolean hasMore() {
        return this.stream.getPosition() < this.stream.getLength();
    }
}
