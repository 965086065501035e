package web

/** The same task as BridgeUiTask, for the kinds below 25. */
typealias BridgeAction = BridgeUiTask
