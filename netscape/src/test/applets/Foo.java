/**
 * Empty class served from the code base root and loaded by name.
 */
public class Foo {
}
