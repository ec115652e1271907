/*
 * Wraps one mutable Boolean, dadas, set at construction and reassignable afterwards.
 */
package com.example.hmdevice8080.common

class   BaseBean (
    var dadas:Boolean
)
