/*
 * Empty class with no members, used as a host callback's outcome.
 */
package host

class Outcome
