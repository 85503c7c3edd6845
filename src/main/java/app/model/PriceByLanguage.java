package app.model;

import app.util.AppUtils;

/**
 * A card's normal and foil price in one language; either price may be null.
 */
public class PriceByLanguage
{
    private int languageId;
    private Double normalPrice;
    private Double foilPrice;

    public PriceByLanguage(int languageId, Double normalPrice, Double foilPrice)
    {
        this.languageId = languageId;
        this.normalPrice = normalPrice;
        this.foilPrice = foilPrice;
    }

    public Double getNormalPrice()
    {
        return normalPrice;
    }

    public Double getFoilPrice()
    {
        return foilPrice;
    }

    /**
     * The language's flag, or 0 (no image) for a language that AppUtils does not know.
     */
    public int getFlagResId()
    {
        return languageId >= 0 ? AppUtils.getLanguages()[languageId].getIcon() : 0;
    }
}
