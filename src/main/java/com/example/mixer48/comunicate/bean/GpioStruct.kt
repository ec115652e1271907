/*
 * Parses a GPIO configuration record: eight single-byte fields from buff[0] to buff[7], then a
 * 16-byte control code starting at offset 8, 24 bytes in all as NEED_BYTE_SIZE states.
 */
package com.example.mixer48.comunicate.bean

class GpioStruct {

    var GpioNo:Byte=0
    var GpioDir:Byte=0
    var TriggerCtr:Byte=0
    var GpioEn:Byte=0

    var TriggerOutType:Byte=0
    var GpioCh:Byte=0
    var StepLevel:Byte=0
    var GpioUser:Byte=0


    var GpioCmd= ByteArray(16)


    fun refreshGpioStructData(buff: ByteArray){

        GpioNo=buff[0]
        GpioDir=buff[1]
        TriggerCtr=buff[2]
        GpioEn=buff[3]
        TriggerOutType=buff[4]
        GpioCh=buff[5]
        StepLevel=buff[6]
        GpioUser=buff[7]

        // Copies bytes 8 to 23; a shorter buffer makes arraycopy throw.
        System.arraycopy(buff,8, GpioCmd,0,GpioCmd.size)//控制码

    }



    companion object  {

        const val  NEED_BYTE_SIZE=24
    }
}
