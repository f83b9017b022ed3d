package com.elvazo.consensys.common;

/**
 * The program's editions. The id is the number stored as App_Code in a database's info table
 * (AppConfig.getEditionId), the name is the one shown to the user.
 */
public enum AppEdition {
	Consensys(0, "Consensys"),
	ConsensysPro(1, "ConsensysPRO"),
	ConsensysProEval(2, "ConsensysPRO Evaluation"),
	MercuryLive(3, "MercuryLive"),
	NeuroLynQ(4, "NeuroLynQ"),
	ConsensysGQ(5, "ConsensysGQ"),
	ClearSKY(6, "ClearSKY"),
	Cadence(7, "Cadence"),
	Fusion(8, "Fusion"),
	StroKare(9, "StroKare"),
	NeuHome(10, "NeuroLynQ@Home");

	private final int id;
	private final String name;

	private AppEdition(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCurrentEdition() {
		return AppConfig.getEdition() == this;
	}
}
