package com.google.firebase.inappmessaging.internal

import com.google.android.gms.tasks.OnFailureListener

/** Reports a topic subscription that failed; kind is taken as given. */
class k(val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        println("Subscribing to topic failed: ${e.message}")
    }
}
