package app.model;

/**
 * A sort choice of the filter spinners. sortOrder (1 to 6) is read by the card and collection
 * lists, sortType (1 to 4) by the set list; 0 means the choice does not apply to that list.
 */
public class Filter
{
    private String label;
    private int icon;
    private int sortOrder;
    private int sortType;

    public Filter(String label, int icon, int sortOrder, int sortType)
    {
        this.label = label;
        this.icon = icon;
        this.sortOrder = sortOrder;
        this.sortType = sortType;
    }

    public String getLabel()
    {
        return label;
    }

    public int getIcon()
    {
        return icon;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public int getSortType()
    {
        return sortType;
    }
}
