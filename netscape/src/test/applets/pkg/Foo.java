/*
 * Empty packaged class, loaded by the path pkg/Foo.class.
 */
package pkg;

public class Foo {
}
