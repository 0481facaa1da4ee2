/*
 * Builds the crash description handed to the Google Analytics exception reporter: a header with
 * the throwable's message and thread name, then one line per stack frame.
 */
package fr.elsavio.algoid.tools;

import com.google.analytics.tracking.android.ExceptionParser;

public class AlgoidExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        StringBuilder sb = new StringBuilder();

        sb.append("Unexpected exception " + throwable.getMessage() + "\n");
        sb.append("in thread " + threadName + "\n");

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // Each frame becomes "class.method at line", e.g. "Foo.bar at 42"; file names are left
            // out.
            sb.append(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + " at " + stackTraceElement.getLineNumber() + "\n");
        }
        return sb.toString();
    }
}
