/*
 * Holds a task's name, description and unit, each empty until set.
 */
package com.elvazo.progress;

import java.io.Serializable;

public final class TaskLabel implements Serializable {
	public String name = "";
	public String description = "";
	public String unit = "";
}
