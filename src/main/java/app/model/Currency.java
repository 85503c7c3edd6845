/*
 * Value holder for one currency as read by CurrencyParser: symbol, short code, description and
 * rate, with no setters.
 */
package app.model;

public class Currency
{
    private String symbol;
    private String code;
    private String description;
    private Double rate;

    public Currency(String symbol, String code, String description, Double rate)
    {
        this.symbol = symbol;
        this.code = code;
        this.description = description;
        this.rate = rate;
    }

    public String getDescription()
    {
        return description;
    }

    public Double getRate()
    {
        return rate;
    }

    public String getCode()
    {
        return code;
    }

    public String getSymbol()
    {
        return symbol;
    }

    /**
     * Printing a Currency shows its symbol, not its code or description.
     */
    @Override
    public String toString()
    {
        return getSymbol();
    }
}
