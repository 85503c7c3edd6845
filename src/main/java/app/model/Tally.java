package app.model;

/**
 * Pairs a name with an icon, a drawable resource id.
 */
public class Tally
{
    private String name;
    private int icon;

    public Tally(String name, String title, int icon)
    {
        this.name = name;
        this.icon = icon;
    }

    public int getIcon()
    {
        return icon;
    }

    public String getName()
    {
        return name;
    }
}
