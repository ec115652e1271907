/*
 * Sets up the input-channel EQ bands with one shared default and copies the graphic-EQ levels into
 * that channel's balance filters in DefData. Those filters are used by the oscilloscope display.
 */
package com.example.mixer48.comunicate.dapbean

import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.model.PublicEQ
import com.example.mixer48.comunicate.dxbean.InPutData
import com.example.mixer48.oscilloscope.DefData

/**
 * 输入通道数据
 */
class DAPInPutData:InPutData() {
    override fun initEqData() {
        for(i in inEQ.indices){
            var eq = PublicEQ()
            eq.type = 0x02
            eq.level = 200
            eq.freq = Constants.EIGHT_FREQ[i]
            eq.shf_db = 1
            inEQ[i] = eq
        }
    }

    override fun upDataInBalOscilloscopeData(ch: Int) {
        for(i in inGEQ.indices){
            // Bands past the channel's filterSize are skipped, so a shorter filter set never gets
            // an index out of range.
            if (i < DefData.InBalFilter[ch].filterSize) {
                DefData.InBalFilter[ch].getFilter(i).apply {
                    gain = inGEQ[i].level
                    freq = Constants.IN_BAL_FREQ[i]
                    type = 11
                }
                DefData.InBalFilter[ch].UpdatePoint(i)
            }
        }
    }
}
