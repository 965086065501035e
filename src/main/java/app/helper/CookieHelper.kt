/*
 * Empty class with no members, state or behaviour.
 */
package app.helper

class CookieHelper
