/*
 * A key with an optional string value; the one-argument constructor leaves the value null.
 */
package app.model;

public class KeyValue
{
    private String key;
    private String value;

    public KeyValue(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public String getKey()
    {
        return key;
    }

    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
