/*
 * Declares a public class with no fields, methods or declared constructors.
 */
package com.briraren.app.core.manager;

public class ShortcutHelperManager {}
