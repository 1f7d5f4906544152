package com.prisario.browser.menu;

/**
 * The older main screen keeps a field of this type; nothing is called on it.
 */
public class MenuHelper {
}
