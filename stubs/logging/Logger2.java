// Stand-in for the Cubism 2 core's logger (proprietary engine, not served).
package logging;

public class Logger2 {
    public static void log(String message) {
        System.out.println(message);
    }
}
