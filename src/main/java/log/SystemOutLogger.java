/*
 * Print logger that sends its entries to the standard output stream.
 */
package log;

import java.io.PrintStream;

public class SystemOutLogger extends AbstractPrintLogger {
    @Override
    protected PrintStream createPrinter() {
        return System.out;
    }
}
