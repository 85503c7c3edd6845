package app.model.types;

/**
 * The two sides of the trading tool.
 */
public enum TraderType
{
    TRADERA,
    TRADERB
}
