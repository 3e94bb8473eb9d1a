/*
 * Value BackendSetup.provider holds once the backend is up; info tells where it listens and the
 * token callers must present.
 */
package unnamed;

public final class ServiceHolder {
    public final ReadyInfo info;

    public ServiceHolder(ReadyInfo info) {
        this.info = info;
    }
}
