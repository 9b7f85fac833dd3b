/*
 * Empty class: it declares no fields, methods or constructors of its own.
 */
package com.cy.kindergarten.base;

public class SharedPreferencesBase {
}
