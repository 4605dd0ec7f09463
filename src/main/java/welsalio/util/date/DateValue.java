/*
 * Declares an empty public class with no fields or methods.
 */
package welsalio.util.date;

public class DateValue {
}
