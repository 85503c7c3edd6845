package app.model.types;

/**
 * What a validated tag holds: a card, a collection or nothing yet.
 */
public enum ListMode
{
    CARD,
    COLLECTION,
    EMPTY
}
