/*
 * Holds the web app controller and declares no behaviour of its own.
 */
package app.feature

import app.web.WebAppController

class UserAgentHelper(val controller: WebAppController)
