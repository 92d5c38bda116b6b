/*
 * Declares a public class with no fields, constructors or methods, so it currently adds no
 * behavior.
 */
package com.dorvario.core.utils;

public class UtilDialog {
}
