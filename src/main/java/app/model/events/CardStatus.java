package app.model.events;

import app.model.Card;
import app.model.types.ListMode;
import app.model.types.ValidityState;

/**
 * The validation result for a scanned tag: whether it is valid, what it holds and, for a card
 * tag, the card.
 */
public class CardStatus
{
    private String tag;
    private ValidityState state;
    private ListMode mode;
    private Card card;

    public CardStatus(String tag, ValidityState state, ListMode mode, Card card)
    {
        this.tag = tag;
        this.state = state;
        this.mode = mode;
        this.card = card;
    }

    public String getTag()
    {
        return tag;
    }

    public ValidityState getState()
    {
        return state;
    }

    public ListMode getMode()
    {
        return mode;
    }

    public Card getCard()
    {
        return card;
    }
}
