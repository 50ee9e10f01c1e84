/*
 * Mutable two-field holder that compares its components with Objects.equals and prints as "& a ,
 * b".
 */
package selvolix.smartalytics.convert;

import java.util.Objects;

public class Pair<A,B> {
    public A first;

    public B second;

    public Pair() {}

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o2) {
        return  this == o2 ||((o2 instanceof Pair)) && Objects.equals(first,((Pair)o2).first) && Objects.equals(second,((Pair)o2).second);
    }

    @Override
    public int hashCode() {
        // Hashes the toString text, so changing first or second changes the hash.
        return toString().hashCode() ;
    }

    @Override
    public String toString() {
        return "& " + first + " , " + second;
    }

}
