/*
 * Holds the raw status string for each of eight play formats and turns it into a display label
 * only when a getter is called, each getter going through formatStatus.
 */
package app.model;

public class Legality {
	private String vintage;
	private String legacy;
	private String modern;
	private String standard;
	private String commander;
	private String pauper;
	private String pioneer;
	private String brawl;

	public Legality(String vintage, String legacy, String modern, String standard, String commander, String pauper, String pioneer, String brawl) {
		this.vintage = vintage;
		this.legacy = legacy;
		this.modern = modern;
		this.standard = standard;
		this.commander = commander;
		this.pauper = pauper;
		this.pioneer = pioneer;
		this.brawl = brawl;
	}

	public String getBrawl() {
		return formatStatus(brawl);
	}

	public String getCommander() {
		return formatStatus(commander);
	}

	public String getLegacy() {
		return formatStatus(legacy);
	}

	public String getModern() {
		return formatStatus(modern);
	}

	public String getPauper() {
		return formatStatus(pauper);
	}

	public String getPioneer() {
		return formatStatus(pioneer);
	}

	public String getStandard() {
		return formatStatus(standard);
	}

	public String getVintage() {
		return formatStatus(vintage);
	}

	/**
	 * Maps the four known statuses to labels, e.g. "not_legal" gives "Not Legal"; null and any
	 * other string, including differently cased ones, give "-".
	 */
	public String formatStatus(String status) {
		if (status != null) {
			switch (status) {
				case "legal":
					return "Legal";
				case "banned":
					return "Banned";
				case "not_legal":
					return "Not Legal";
				case "restricted":
					return "Restricted";
			}
		}

		return "-";
	}
}
