package com.elvazo.managers.dock;

import java.util.ArrayList;

/**
 * Holds the bit mask for the given bit position, followed by zero
 */
final class BitMaskList extends ArrayList {
	private int bitPosition;
	private DockManager2 owner;
	
	BitMaskList(DockManager2 owner_, int bitPosition_) {
		super();
		owner = owner_;
		bitPosition = bitPosition_;
		// bitPosition is 1-based: 3 gives 4. Java masks the shift to 5 bits, so 0 gives
		// Integer.MIN_VALUE.
		final int val = 1 << ( bitPosition - 1 );
		add( Integer.valueOf( val ) );
		add( Integer.valueOf( 0 ) );
	}
}
