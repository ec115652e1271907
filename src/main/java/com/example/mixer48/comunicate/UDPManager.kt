/*
 * Lazily creates one shared instance on first access, with synchronized initialisation.
 */
package com.example.mixer48.comunicate

/**
 *   UDP 连接管理
 */
class UDPManager private constructor (){

    companion object {
        val instance: UDPManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UDPManager()
        }
    }

}
