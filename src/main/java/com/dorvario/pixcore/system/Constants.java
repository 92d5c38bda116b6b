package com.dorvario.pixcore.system;

/**
 * Constants of the picture library; it shares the core constants.
 */
public class Constants extends com.dorvario.core.system.Constants {
}
