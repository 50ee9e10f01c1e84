/*
 * Removes text enclosed by a start and an end delimiter string; the constructor fixes the
 * replacement at "_".
 */
package selvolix.smartalytics.core.text;

public class DelimitedReplacer {

    protected String startDelimiter;
    protected String endDelimiter;
    protected String replacement;

    public DelimitedReplacer(String startDelimiter, String endDelimiter) {
        this.startDelimiter = startDelimiter;
        this.endDelimiter = endDelimiter;
        replacement = "_";
    }

    // keeps the text outside start/end delimited spans, appending the replacement after each kept part
    public String replaceDelimited(String input) {
        // For example, with delimiters [ and ], "a[x]b[y]c" gives "a_b_c_", "abc" gives "abc_",
        // and an empty string gives "_".
        StringBuilder sb = new StringBuilder();
        int len = input.length();
        endDelimiter.length();
        int amark = 0;
        int endIdx = len;

        do {
            int closeIdx = -1;
            int startIdx = input.indexOf(startDelimiter, amark);
            if (startIdx >= 0) {
                closeIdx = input.indexOf(endDelimiter, startIdx);
            }
            // On the first pass, endIdx stays at len when there is no start delimiter, so the
            // whole input is kept.
            if (amark == 0) {
                if (startIdx >= 0) {
                    endIdx = startIdx;
                }
            }
            else {
                // After the first pass, when no further start delimiter exists, the rest of the
                // input is kept up to len.
                endIdx = startIdx > 0 ? startIdx : len;
            }

            if (amark >= 0 && endIdx >= amark) {
                sb.append(input.substring(amark, Math.min(endIdx, len) ));
                sb.append(replacement);
                // Resumes just past the end of the end delimiter.
                amark = closeIdx > 0 ? closeIdx + endDelimiter.length() : len;
            }
        } while (amark < len && endIdx <= len && (amark >= 0 || endIdx >= 0));

        return sb.toString();
    }

}
