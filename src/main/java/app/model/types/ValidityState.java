/*
 * The result of a tag's validation, held in CardStatus.
 */
package app.model.types;

public enum ValidityState
{
    VALID,
    NOT_VALID
}
