/*
 * Declares an empty public class drawerd with no fields or methods.
 */
package com.weltavia.iqcentral;

public class drawerd {}
