/*
 * Message bean for a print request. It holds a binary string, an identifier and a nested Printer
 * with an id, a name, a quantity and options.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.print;

public class PrintCommand {

    private String binary;
    private String identifier;
    private Printer printer;

    public String getBinary() {
        return binary;
    }

    public void setBinary(String binary) {
        this.binary = binary;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    @Override
    public String toString() {
        // Leaves binary out, so printing a command shows only the identifier and the printer.
        return "PrintCommand{identifier='" + identifier + "', printer=" + printer + '}';
    }

    /**
     * Static nested, so JSON mappers can create it without an enclosing PrintCommand instance.
     */
    public static class Printer {
        private String id;
        private String name;
        /**
         * A primitive int, so a missing value reads as 0 rather than null.
         */
        private int qty;
        private PrintOptions options;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public PrintOptions getOptions() {
            return options;
        }

        public void setOptions(PrintOptions options) {
            this.options = options;
        }

        @Override
        public String toString() {
            // Options appear through their own toString, or as null when unset.
            return "Printer{id='" + id + "', name='" + name + "', qty=" + qty + ", options=" + options + '}';
        }
    }
}
