/*
 * Two thin wrappers. One keeps the Firebase Messaging instance, and the other wraps that helper so
 * the bridge reaches messaging through it.
 */
package app.firebase

import com.google.firebase.messaging.FirebaseMessaging

class FirebaseMessagingHelper(val messaging: FirebaseMessaging)

/** Holds the messaging helper for the page's topic commands. */
class MessagingHolder(val delegate: FirebaseMessagingHelper)
