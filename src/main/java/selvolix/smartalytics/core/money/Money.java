/*
 * Holds an amount as a whole count of the currency's minor units.
 */
package selvolix.smartalytics.core.money;

import java.util.Currency;

public class Money {

    protected Currency currency;
    protected long minorUnits;

    public Money(Currency currency, long minorUnits) {
        this.currency = currency;
        this.minorUnits = minorUnits;
    }

    /**
     * Divides by 10 raised to the currency's fraction digits, so 1234 with 2 digits gives 12.34. A
     * null currency or a negative digit count divides by 1.
     */
    public double getAmount() {
        int digits =  currency != null ? currency.getDefaultFractionDigits() : 0;
        double dp = digits >= 0 ? digits : 0;
        double divisor = Math.pow(10.0, dp);
        return minorUnits / divisor;
    }

    public long getMinorUnits() {
        return minorUnits;
    }

}
