package com.elvazo.consensys.common;

/**
 * The application a manager was made for; the manager keeps it.
 */
public interface AppListener {
}
