/*
 * One parsed pin entry: the domains it covers and the pins that apply to them. The parser keeps an
 * entry only when both lists are non-empty.
 */
package selvolix.smartalytics.pinning;

import java.util.ArrayList;
import java.util.List;

public class DomainConfig {
    public List<String> domains = new ArrayList<>();
    public List<String> pins = new ArrayList<>();

    public boolean isValid(){
        return !domains.isEmpty() && !pins.isEmpty();
    }

    @Override
    public String toString() {
        // Example: domains [a, b] and pins [p] render as "da,b,\np\n".
        StringBuilder sb = new StringBuilder("d");
        for(String domain : domains)
            sb.append(domain).append(',');
        sb.append('\n');

        for(String pin : pins)
            sb.append(pin).append('\n');
        return sb.toString();
    }
}
