/*
 * Holds one card's catalogue data: name, expansion, rarity, image path, site link, and four prices
 * (trend and lowest, each for normal and foil). It also holds favourite and foil flags, an icon id
 * and an owned quantity. toJson writes every field under the same keys that CardJsonParser reads,
 * so a Card can round-trip through JSON. Equality depends only on name, expansion and foil.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Card implements Serializable {
	private double lowestPrice;
	private double trendPrice;
	private double lowestPriceFoil;
	private double trendPriceFoil;
	private long id;
	private String name;
	private String expansion;
	private String image;
	private String site;
	private String rarity;
	private boolean fav;
	private boolean foil;
	private Integer icon;
	private Integer quantity;

	/**
	 * Leaves quantity null and foil false.
	 */
	public Card(long id, String name, String expansion, String image, String rarity, double trendPrice, double lowestPrice, double trendPriceFoil, double lowestPriceFoil, String site, boolean fav, Integer icon) {
		this.id = id;
		this.name = name;
		this.expansion = expansion;
		this.image = image;
		this.rarity = rarity;
		this.lowestPrice = lowestPrice;
		this.trendPrice = trendPrice;
		this.lowestPriceFoil = lowestPriceFoil;
		this.trendPriceFoil = trendPriceFoil;
		this.site = site;
		this.fav = fav;
		this.icon = icon;
	}

	public Card(long id, String name, String expansion, String image, String rarity, double trendPrice, double lowestPrice, double trendPriceFoil, double lowestPriceFoil, String site, Integer quantity, boolean fav, boolean foil, Integer icon) {
		this.id = id;
		this.name = name;
		this.expansion = expansion;
		this.image = image;
		this.rarity = rarity;
		this.lowestPrice = lowestPrice;
		this.trendPrice = trendPrice;
		this.lowestPriceFoil = lowestPriceFoil;
		this.trendPriceFoil = trendPriceFoil;
		this.site = site;
		this.fav = fav;
		this.quantity = quantity;
		this.foil = foil;
		this.icon = icon;
	}

	public String getExpansion() {
		return expansion;
	}

	public Integer getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public double getLowestPrice() {
		return lowestPrice;
	}

	@Override
	public boolean equals(Object obj) {
		// The id and prices are ignored, so the foil and non-foil copies of a card differ, while
		// two entries with different ids but equal name, expansion and foil are equal.
		if (obj != null && obj instanceof Card) {
			Card card = (Card) obj;
			return card.getName().equals(this.name) && card.getExpansion().equals(this.expansion) && card.isFoil() == this.foil;
		}

		return false;
	}

	public double getLowestPriceFoil() {
		return lowestPriceFoil;
	}

	public String getName() {
		return name;
	}

	public Integer getQuantity() {
		return quantity;
	}


	public String getRarity() {
		return rarity;
	}

	public String getSite() {
		return site;
	}

	public double getTrendPrice() {
		return trendPrice;
	}

	public double getTrendPriceFoil() {
		return trendPriceFoil;
	}

	public boolean isFoil() {
		return foil;
	}

	public void setFoil(boolean isFoil) {
		this.foil = isFoil;
	}

	/**
	 * Boxes the int into the Integer field, so after this call quantity is never null.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		json.put("expansion", expansion);
		json.put("image", image);
		json.put("site", site);
		json.put("rarity", rarity);
		json.put("trendPrice", trendPrice);
		json.put("lowestPrice", lowestPrice);
		json.put("lowestPriceFoil", lowestPriceFoil);
		json.put("trendPriceFoil", trendPriceFoil);
		json.put("fav", fav);
		json.put("foil", foil);
		json.put("icon", icon);
		// quantity and icon are Integers and may be null, for example when the shorter constructor
		// left quantity unset.
		json.put("quantity", quantity);

		return json;
	}

	@Override
	public String toString() {
		// Returns only the id as text, e.g. 42 gives "42".
		return "" + id;
	}
}
