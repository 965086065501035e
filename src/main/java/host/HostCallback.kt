package host

/** Waits on the host for the outcome. */
class HostCallback(val outcome: Outcome, val host: Host)
