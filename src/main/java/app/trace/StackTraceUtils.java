package app.trace;

import app.logging.TraceAnchor;

/**
 * Trims stack traces so that frames from the logging package, and from an optional caller package,
 * are dropped.
 */
public class StackTraceUtils {
    /**
     * Package name of TraceAnchor with its trailing dot kept, so a sibling package that only
     * shares the leading text does not match.
     */
    private static final String packagePrefix = TraceAnchor.class.getName().substring(0, TraceAnchor.class.getName().lastIndexOf('.') + 1);

    private static StackTraceElement[] truncate(final StackTraceElement[] stack, final int limit) {
        // truncate if required
        int length = stack.length;
        // A limit of zero or less keeps every frame.
        if (limit > 0) {
            length = Math.min(limit, length);
        }
        final StackTraceElement[] trimmedStack = new StackTraceElement[length];
        System.arraycopy(stack, 0, trimmedStack, 0, trimmedStack.length);
        return trimmedStack;
    }

    public static StackTraceElement[] trimStackTrace(final StackTraceElement[] stack, final String rootPackageToSkip, final int limit) {
        return truncate(skipInternalFrames(stack, rootPackageToSkip), limit);
    }

    /**
     * Scans from the outermost frame inward. The first frame found that matches either prefix
     * marks the cut, and only the frames after it are kept. For example, with 5 frames and a match
     * at index 2, indices 3 and 4 remain. With no match, the whole stack is kept. A match at the
     * last index leaves an empty array.
     */
    private static StackTraceElement[] skipInternalFrames(final StackTraceElement[] stackFrames, final String rootPackageToSkip) {
        int rootIndex = stackFrames.length - 1;
        //Scan from the beginning of the call stack (ignoring the stack top)
        //to find the first call to our package
        while (rootIndex >= 0) {
            String className = stackFrames[rootIndex].getClassName();
            // A null rootPackageToSkip means only the logging package prefix is checked.
            if (className.startsWith(packagePrefix) || (rootPackageToSkip != null && className.startsWith(rootPackageToSkip))) {
                break;
            }
            --rootIndex;
        }
        //Found our first call, now trim on our last call
        rootIndex++;

        int newLen = (stackFrames.length - rootIndex);
        StackTraceElement[] newStack = new StackTraceElement[newLen];
        System.arraycopy(stackFrames, rootIndex, newStack, 0, newStack.length);
        return newStack;
    }
}
