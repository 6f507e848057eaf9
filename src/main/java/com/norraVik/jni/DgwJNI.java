/*
 * Declares an empty public class with no fields or methods.
 */
package com.norraVik.jni;

public class DgwJNI
{
}
