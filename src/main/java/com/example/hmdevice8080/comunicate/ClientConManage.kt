/*
 * Process-wide shared state kept in the companion object so every caller sees one copy: screen
 * metrics, a counter, two locks, a send-status flag, and a map of MinaClientThread objects keyed
 * by string ID.
 */
package com.example.hmdevice8080.comunicate

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class ClientConManage {

    fun ByteArray2Sys(byteData: ByteArray?) {

    }

    companion object {
        var NScreenWidth = 0
        var NScreeHeight = 0
        var NDensity = 0
        var NCount = 0
        var LockCount: Lock = ReentrantLock()
        private var m_bSendStatus= false
        var M_bSendStatus: Boolean
            get() = m_bSendStatus
            set(bSendStatus) {
                m_bSendStatus = bSendStatus
            }

        var Lock: Lock = ReentrantLock()
        //clientHashTable
        private val clientThreads = HashMap<String, MinaClientThread>()
        /**
         * Registering under an existing ID replaces the earlier thread; the HashMap has no locking
         * of its own.
         */
        fun addClientConServerThread(strID: String, clientThread: MinaClientThread) {
            clientThreads[strID] = clientThread
        }

        /**
         * Returns null for an unregistered or null strID.
         */
        fun getClientConServerThread(strID: String?): MinaClientThread? {
            return clientThreads[strID]
        }

    }
}
