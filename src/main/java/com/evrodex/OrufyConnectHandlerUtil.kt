/*
 * Funnels every Connect setting through one private put, which sends a one-entry map keyed by a
 * fixed name per setter. Showing a conversation and sending a chat message call ConnectHandler
 * directly.
 */
package com.evrodex

import android.content.Context
import support.ConnectHandler

/** Hands the page's Connect settings to the Connect service. */
class OrufyConnectHandlerUtil(val context: Context) {
    /**
     * Each call sends only its own key. For example, setAppId("abc") sends "appId" to "abc". A
     * null value is sent as-is.
     */
    private fun put(key: String, value: String?) {
        ConnectHandler.configure(context, mapOf(key to value))
    }

    fun setFcmToken(token: String) = put("fcmToken", token)
    fun widgetLogin(data: String?) = put("login", data)
    fun setExternalUserid(userId: String?) = put("externalUserId", userId)
    fun setChatId(chatId: String?) = put("chatId", chatId)
    fun setAppId(appId: String?) = put("appId", appId)
    fun setUserDetails(details: String?) = put("userDetails", details)
    fun setWidgetConfig(config: String?) = put("widgetConfig", config)

    /**
     * Uses the context passed in, not the stored one.
     */
    fun showConversation(context: Context) {
        ConnectHandler.showConversation(context)
    }

    fun sendChatMessage(message: String?) {
        ConnectHandler.sendMessage(context, message)
    }
}
