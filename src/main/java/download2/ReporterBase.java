/*
 * Declares an empty class with no fields or methods of its own.
 */
package download2;

public class ReporterBase {
}
