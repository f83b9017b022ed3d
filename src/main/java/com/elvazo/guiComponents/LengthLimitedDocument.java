package com.elvazo.guiComponents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text document that refuses an insertion that would make it longer than its limit. */
public class LengthLimitedDocument extends PlainDocument {

	private final int limit;

	public LengthLimitedDocument(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text != null && getLength() + text.length() <= limit) {
			super.insertString(offset, text, attributes);
		}
	}
}
