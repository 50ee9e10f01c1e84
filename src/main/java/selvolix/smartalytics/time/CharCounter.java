/*
 * Counts how many times one character occurs in a character sequence by checking each position in
 * turn.
 */
package selvolix.smartalytics.time;

public class CharCounter
{
    public static int countChar(char c, CharSequence cs)
    {
        int cc = 0;
        for(int i = 0; i < cs.length(); i++)
        {
            cc += (cs.charAt(i) == c ? 1 : 0);
        }
        return cc;
    }
}
