/**
 * Exports the signage command package, opens it to Jackson's reflection, and needs Lombok only at
 * compile time.
 */
module signage.commands {
    requires static lombok;
    requires transitive com.fasterxml.jackson.databind;

    exports be.garlevel.fireplug.commands.signagecommand;

    opens be.garlevel.fireplug.commands.signagecommand to com.fasterxml.jackson.databind;
}
