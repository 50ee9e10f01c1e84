/*
 * Builds a bot command as a JSON member fragment of the form "command": {...}, which needs
 * enclosing braces before it can be parsed.
 */
package selvolix.smartalytics.chat.bot;

import java.util.Locale;

/**
 * Builds the bot commands string
 */
public class CommandBuilder {

    protected String commandName;

    protected StringBuilder argsBuilder;

    public CommandBuilder(String name) {
        this.commandName = name;
        this.argsBuilder = new StringBuilder();
    }

    /**
     * value is inserted raw, so string values must arrive already quoted. For example,
     * addArg("a","1").addArg("b","\"x\"") produces "a": 1,"b": "x" inside args.
     */
    public CommandBuilder addArg(String name, String value) {
        String arg = String.format(Locale.ENGLISH, "\"%s\": %s", name, value);
        if (argsBuilder.length() > 1) {
            argsBuilder.append(',');
        }
        argsBuilder.append(arg);
        return this;
    }

    public String build() {
        return String.format(Locale.ENGLISH, "\"command\": {\"id\": \"%s\", \"args\": {%s}}", commandName, argsBuilder.toString());
    }
}
