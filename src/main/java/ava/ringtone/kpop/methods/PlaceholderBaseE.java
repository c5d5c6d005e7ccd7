/*
 * Declares an empty abstract base class with no fields, constructors or methods.
 */
package ava.ringtone.kpop.methods;

public abstract class PlaceholderBaseE {
}
