/*
 * The constructor used decides which payload is set: longValue, result or neither. The one not set
 * stays 0 or null, so a receiver must know from the type which getter to read.
 */
package app.model.events;

import app.model.types.EventType;

/**
 * An EventBus message: its type, and an optional number or result array.
 */
public class EventMessage
{
    private EventType type;
    private long longValue;
    private Object[] result;

    public EventMessage(EventType type)
    {
        this.type = type;
    }

    public EventMessage(EventType type, long longValue)
    {
        this.type = type;
        this.longValue = longValue;
    }

    public EventMessage(EventType type, Object[] result)
    {
        this.type = type;
        this.result = result;
    }

    public EventType getType()
    {
        return type;
    }

    public long getLongValue()
    {
        return longValue;
    }

    public Object[] getResult()
    {
        return result;
    }
}
