/*
 * Keeps a reference to the web app controller and adds no behaviour.
 */
package app.bridge

import app.web.WebAppController

class BridgeHandler(val controller: WebAppController)
