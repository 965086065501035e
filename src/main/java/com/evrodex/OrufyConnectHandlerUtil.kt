package com.evrodex

import android.content.Context
import support.ConnectHandler

/** Keeps the page's Connect settings and hands them to the Connect service. */
class OrufyConnectHandlerUtil(val context: Context) {
    val settings = HashMap<String, String?>()

    private fun put(key: String, value: String?) {
        settings[key] = value
        ConnectHandler.configure(context, settings)
    }

    fun setFcmToken(token: String) = put("fcmToken", token)
    fun widgetLogin(data: String?) = put("login", data)
    fun setExternalUserid(userId: String?) = put("externalUserId", userId)
    fun setChatId(chatId: String?) = put("chatId", chatId)
    fun setAppId(appId: String?) = put("appId", appId)
    fun setUserDetails(details: String?) = put("userDetails", details)
    fun setWidgetConfig(config: String?) = put("widgetConfig", config)

    fun showConversation(context: Context) {
        ConnectHandler.showConversation(context)
    }

    fun sendChatMessage(message: String?) {
        ConnectHandler.sendMessage(context, message)
    }
}
