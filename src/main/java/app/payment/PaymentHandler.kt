/*
 * Declares PaymentHandler, a class with no members, state or behavior.
 */
package app.payment

class PaymentHandler
