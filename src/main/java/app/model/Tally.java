package app.model;

/**
 * Pairs a name with a count.
 */
public class Tally
{
    private String name;
    private int count;

    public Tally(String name, String title, int count)
    {
        this.name = name;
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    public String getName()
    {
        return name;
    }
}
