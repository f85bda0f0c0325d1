/*
 * Stand-in for the oak library's OakHttpException, which no registry serves. It is unchecked:
 * the app catches it around calls that do not declare it.
 */
package oak.http.exception;

public class OakHttpException extends RuntimeException {
}
