/*
 * Builds a vertical list with one inflated row per PriceByLanguage, in list order, showing the
 * normal price, the foil price and a flag image. An empty list leaves the layout with no children.
 */
package com.tallarex.magiccardmarketeuprices.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarex.magiccardmarketeuprices.R;

import app.model.PriceByLanguage;
import app.util.AppUtils;

import java.util.List;

public class LanguagePricesView extends LinearLayout
{
    public LanguagePricesView(Context context, AttributeSet attrs, List<PriceByLanguage> prices)
    {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        for (PriceByLanguage price : prices)
        {
            // Inflating with a null parent drops the root's XML layout params, so addView applies
            // default vertical LinearLayout params.
            LinearLayout root = (LinearLayout) View.inflate(context, R.layout.price_by_lang, null);

            TextView normalPrice = root.findViewById(R.id.price_by_lang_normal_price);
            normalPrice.setText(context.getString(R.string.normal_price, AppUtils.formatPrice(price.getNormalPrice())));

            TextView foilPrice = root.findViewById(R.id.price_by_lang_foil_price);
            foilPrice.setText(context.getString(R.string.foil_price, AppUtils.formatPrice(price.getFoilPrice())));

            ImageView imgView = root.findViewById(R.id.price_by_lang_flag);
            imgView.setImageResource(price.getFlagResId());

            addView(root);
        }
    }
}
