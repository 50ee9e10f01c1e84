/*
 * Turns a fixed format pattern into a Function that formats each applied value with
 * Formats.formatWithDefaultLocale.
 */
package selvolix.smartalytics.core.format;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;

public class PatternFormatter<T> implements Function<T, String> {

    protected String pattern;

    public PatternFormatter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String apply(T t) {
        return Formats.formatWithDefaultLocale(pattern, t);
    }
}
