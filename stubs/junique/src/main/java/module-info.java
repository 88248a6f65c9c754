/**
 * Replacement for JUnique (no registry serves it): one lock per id on this machine, and messages to the holder.
 */
module junique {
	exports it.sauronsoftware.junique;
}
