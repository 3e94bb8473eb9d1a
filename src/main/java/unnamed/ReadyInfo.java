/*
 * Immutable triple of url, base and token with value equality, a matching hashCode and a readable
 * toString. All three fields must be non-null, because equals and hashCode dereference them.
 */
package unnamed;

public final class ReadyInfo {

    public final String url;

    public final String base;

    public final String token;

    public ReadyInfo(String url, String base, String token) {
        this.url = url;
        this.base = base;
        this.token = token;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReadyInfo) {
                ReadyInfo ready = (ReadyInfo) o;
                if (!this.url.equals(ready.url) || !this.base.equals(ready.base) || !this.token.equals(ready.token)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The url hash is multiplied by 31 and combined with base through Joiner.hashStep, then
        // the token hash is added to that result.
        return this.token.hashCode() + Joiner.hashStep(this.url.hashCode() * 31, this.base, 31);
    }

    @Override
    public final String toString() {
        return "Ready(url=" + this.url + ", base=" + this.base + ", token=" + this.token + ")";
    }
}
