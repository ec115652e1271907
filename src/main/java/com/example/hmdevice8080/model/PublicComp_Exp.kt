/*
 * Unpacks an eight-byte record into four single-byte fields and a four-byte tail; byteData needs
 * at least eight bytes or indexing throws.
 */
package com.example.hmdevice8080.model

class PublicComp_Exp {
    var Comp_Exp_t: Byte = 0
    var Comp_Exp_a: Byte = 0
    var Comp_Exp_r: Byte = 0
    var Comp_Exp_ratio: Byte = 0
    var empty2: ByteArray = ByteArray(4)
    fun refreshData(byteData: ByteArray) {
        Comp_Exp_t = byteData[0]
        Comp_Exp_a = byteData[1]
        Comp_Exp_r = byteData[2]
        Comp_Exp_ratio = byteData[3]
        System.arraycopy(byteData,4,empty2,0,empty2.size);
    }
}
