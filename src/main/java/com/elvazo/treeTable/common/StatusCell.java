package com.elvazo.treeTable.common;

/**
 * State text of a span row with the span's number.
 */
public final class StatusCell {
	public final String text;
	public final int number;

	public StatusCell(String text, int number) {
		this.text = text;
		this.number = number;
	}

	@Override
	public String toString() {
		return text;
	}
}
