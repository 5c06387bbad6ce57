/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.seltatia.mathsworkout.util;

public class AdHelper {

}
