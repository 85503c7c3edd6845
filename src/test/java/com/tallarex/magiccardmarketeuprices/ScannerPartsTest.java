/*
 * Tests two pieces that tag scanning uses, without starting the app. CardValidationListener turns
 * a validation response into a CardStatus event on the default EventBus. CameraPreview sets up an
 * opened camera. The class registers itself as a subscriber, so validate can collect the posted
 * statuses in a list. The listener is called directly with hand-built JSON. Unlike the other
 * tests, this class runs with the plain Robolectric runner instead of AppTest.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import app.api.response.CardValidationListener;
import app.model.CameraPreview;
import app.model.events.CardStatus;
import app.model.types.ListMode;
import app.model.types.ValidityState;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

/**
 * The parts that a tag scan rests on: the card validation answer and the camera preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerPartsTest
{
    /**
     * Filled by onStatus and cleared at the start of each validate call.
     */
    private final List<CardStatus> statuses = new ArrayList<>();

    /**
     * With the default POSTING thread mode, EventBus delivers on the thread that posts. So the
     * list is already filled when onResponse returns.
     */
    @Subscribe
    public void onStatus(CardStatus status)
    {
        statuses.add(status);
    }

    /**
     * Wraps a fixed card and one currency (usd, rate 2) in a response with the given status and
     * type. Returns the first status posted, or null when nothing was posted.
     */
    private CardStatus validate(String status, String type) throws Exception
    {
        JSONObject card = new JSONObject().put("id", 101).put("loc_name", "Ember Drake").put("expansion_name", "Dawn of Embers")
                .put("expansion_icon", 3).put("image_path", "./img/DOE.png").put("site_link", "site").put("rarity", "mythic")
                .put("prices", new JSONObject().put("trend", 10).put("lowest_ex", 8).put("trend_foil", 20).put("lowest_ex_foil", 16));
        JSONObject data = new JSONObject().put("status", status).put("type", type).put("tag", "tag-1").put("card", card)
                .put("currencies", new org.json.JSONArray().put(new JSONObject().put("short_code", "usd").put("symbol", "$")
                        .put("description", "US dollar").put("rate", 2)));
        // Clearing first makes each call return only the event that its own response caused.
        statuses.clear();
        new CardValidationListener().onResponse(new JSONObject().put("data", data));
        return statuses.isEmpty() ? null : statuses.get(0);
    }

    @Test
    public void validationAnswersPostTheTagsStatus() throws Exception
    {
        // Registering inside the test and unregistering in finally keeps the shared default bus
        // from holding this instance if an assert fails.
        EventBus.getDefault().register(this);
        try
        {
            CardStatus card = validate("valid", "card");
            assertEquals("tag-1", card.getTag());
            assertEquals(ListMode.CARD, card.getMode());
            assertEquals("Ember Drake", card.getCard().getName());
            // The currencies in the response are stored on the MagicCardsPrice singleton and can
            // be looked up by short code.
            assertEquals("$", MagicCardsPrice.getInstance().getCurrencies().get("usd").getSymbol());
            assertEquals(ListMode.COLLECTION, validate("valid", "collection").getMode());
            assertEquals(ListMode.EMPTY, validate("valid", "empty").getMode());
            // An "expired" status gives NOT_VALID and no mode, even though the type is "card".
            CardStatus invalid = validate("expired", "card");
            assertEquals(ValidityState.NOT_VALID, invalid.getState());
            assertNull(invalid.getMode());
            // The type "deck" posts no event, so validate returns null.
            assertNull(validate("valid", "deck"));
        }
        finally
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void cameraPreviewTurnsTheImageAndStartsHidden()
    {
        // Camera 0 reports a sensor orientation of 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.setupActivity(Activity.class);
        Camera camera = Camera.open(0);

        CameraPreview preview = new CameraPreview(activity, 0, camera);
        // The preview copies the 90 into the display orientation, sets JPEG quality 80, and picks
        // a picture width from 600 to 699.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(80, camera.getParameters().getJpegQuality());
        assertTrue(camera.getParameters().getPictureSize().width >= 600 && camera.getParameters().getPictureSize().width < 700);

        // Preview starts when the surface is created, even though the view itself stays GONE.
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.GONE, preview.getVisibility());
        // Destroying the surface stops the preview.
        preview.surfaceDestroyed(preview.getHolder());
        assertTrue(!shadowOf(camera).isPreviewing());
    }
}
