/*
 * Checked exception that ApiTask records when a task returns null without reporting any other
 * error.
 */
package app.task;

public class TaskException extends Exception {

	public static final long serialVersionUID = 1L;

}
