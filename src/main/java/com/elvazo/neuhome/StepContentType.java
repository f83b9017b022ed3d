package com.elvazo.neuhome;

/** What a set-up step shows under its text: nothing, a busy bar, the video guide, an image, the step's own content, or a label. */
public enum StepContentType {
	NULL,
	LOAD,
	VIDEO,
	IMAGE,
	CUSTOM,
	LABEL
}
