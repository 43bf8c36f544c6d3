/*
 * Each constant's name prefixes a TypedValue's text, such as "NUMBER: 2.5".
 */
package de.elroren.dhub2;

/**
 * The kinds of value that a TypedValue can hold; each has its own text form there.
 */
public enum ValueType {
    STRING,
    DECIMAL,
    NUMBER,
    COLOR,
    LIST,
    MAP,
    SQL_CONNECTOR
}
