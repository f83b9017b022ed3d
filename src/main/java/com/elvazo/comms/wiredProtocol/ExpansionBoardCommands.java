package com.elvazo.comms.wiredProtocol;

/** Expansion (daughter) board component. */
public final class ExpansionBoardCommands {
	public static final ProtocolCommand MEMORY = new ProtocolCommand("EXP_BOARD_MEMORY", 0x04, 0x01);
	/** 3 bytes: board id, revision, special revision */
	public static final ProtocolCommand DAUGHTER_CARD_ID = new ProtocolCommand("DAUGHTER_CARD_ID", 0x04, 0x02);
}
