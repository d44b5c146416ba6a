/*
 * Declares HtmlMaker, a class with no fields, constructors or methods of its own.
 */
package com.renvaria.youqiuti.tools;

public class HtmlMaker {
}
