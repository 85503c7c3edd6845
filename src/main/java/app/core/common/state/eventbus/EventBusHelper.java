package app.core.common.state.eventbus;

import android.app.Activity;

import app.state.StateHolder;

/**
 * Applies a StateHolder received through EventBus to the activity that received it.
 */
public class EventBusHelper
{
    /**
     * The holder's bundle, when it has one, is merged into the activity's intent extras, where
     * the activity reads its state from.
     */
    public static void handleEvent(Activity activity, StateHolder state)
    {
        if (state.hasBundle()) {
            activity.getIntent().putExtras(state.getBundle());
        }
    }
}
