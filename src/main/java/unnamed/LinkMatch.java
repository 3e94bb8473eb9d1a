/*
 * One regex match found in a text: the matcher positioned on the match and the text it searched.
 * MainActivity.handleIntent builds it only after find succeeded and reads matcher.group().
 */
package unnamed;

import java.util.regex.Matcher;

public final class LinkMatch {
    public final Matcher matcher;
    public final CharSequence input;

    public LinkMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
