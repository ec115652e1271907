/*
 * Unit-tests EqParam, which computes one band's response in dB for the EQ graph, and FILTER, which
 * holds a list of bands. band sets a band's type, frequency, gain, q index and slope, and one
 * UpData method per kind of band fills its point array. at reads the point whose
 * Constants.LHFP_freq entry is nearest a given frequency. The gain cases show 200 as 0 dB in
 * tenths of a dB: 260 gives +6 dB and 140 gives -6 dB.
 */
package com.example.mixer48

import com.example.hmdevice8080.model.PublicEQ
import com.example.mixer48.oscilloscope.Constants
import com.example.mixer48.oscilloscope.EqParam
import com.example.mixer48.oscilloscope.FILTER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/** The EQ graph's band responses in dB over the 241 frequencies. */
class EqParamTest {
    /**
     * The defaults, gain 200 and q index 95, describe a flat band with Q 1.414.
     */
    private fun band(type: Int, freq: Int, gain: Int = 200, q: Int = 95, slope: Int = 0) = EqParam().apply {
        this.type = type.toByte(); this.freq = freq.toShort(); this.gain = gain.toShort(); this.q = q.toShort()
        shf_db = slope.toByte()
    }

    /** The response at the listed frequency nearest to hz. */
    private fun EqParam.at(hz: Double) = point[Constants.LHFP_freq.indices.minByOrNull { abs(Constants.LHFP_freq[it] - hz) }!!]

    private fun near(expected: Double, actual: Double, tolerance: Double = 0.1) =
        assertTrue("expected $expected, was $actual", abs(expected - actual) <= tolerance)

    @Test
    fun qIndexIsTheBandwidthInHundredthsOfAnOctave() {
        // m_nQ turns a q index into Q: 95 gives 1.414 and 295 gives 0.404.
        near(1.414, EqParam.m_nQ[95], 0.001)
        near(0.404, EqParam.m_nQ[295], 0.001)
    }

    @Test
    fun peakAndShelvesReachTheirGain() {
        val peak = band(2, 1000, gain = 260).apply { UpDataPEQ() }
        near(6.0, peak.at(1000.0))
        near(0.0, peak.at(20.0))
        val narrow = band(2, 1000, gain = 260, q = 10).apply { UpDataPEQ() }
        // Half an octave up (1414 Hz), the q index 10 band has lost more than 2 dB beyond the q
        // index 95 band.
        assertTrue(narrow.at(1414.0) < peak.at(1414.0) - 2)
        val low = band(3, 1000, gain = 140).apply { UpDataHLEQ() }
        near(-6.0, low.at(20.0))
        near(0.0, low.at(20000.0))
        val high = band(4, 1000, gain = 140).apply { UpDataHLEQ() }
        near(-6.0, high.at(20000.0))
        near(0.0, high.at(20.0))
    }

    @Test
    fun crossoversFollowTheirTypeAndSlope() {
        // For HPF and LPF bands the gain field picks the response: 1 or 2 give -3.01 dB at the
        // corner, and 0 gives -6.02 dB.
        near(-3.01, band(8, 1000, gain = 1).apply { UpDataHPF() }.at(1000.0))
        near(-6.02, band(8, 1000, gain = 0).apply { UpDataHPF() }.at(1000.0))
        near(-3.01, band(9, 1000, gain = 2).apply { UpDataLPF() }.at(1000.0))
        // Slope 2 gives -48 dB two octaves above a 1000 Hz low-pass corner, which is 24 dB per
        // octave.
        near(-48.0, band(9, 1000, gain = 1, slope = 2).apply { UpDataLPF() }.at(4000.0), 0.5)
        near(-12.3, band(8, 1000, gain = 1).apply { UpDataHPF() }.at(500.0), 0.3)
        near(0.0, band(9, 1000, gain = 1).apply { UpDataLPF() }.at(50.0))
        val secondOrder = band(1, 1000, q = 175).apply { UpDataHighPassPEQ() }
        // A second-order high-pass sits at 20·log10(Q) at its corner, with Q taken from m_nQ[175].
        near(20 * Math.log10(EqParam.m_nQ[175]), secondOrder.at(1000.0))
    }

    @Test
    fun filterListsAddTheirCrossoversBypassed() {
        val out = FILTER()
        out.setOutEqParam(arrayOf(PublicEQ().apply { freq = 1000 }), 1)
        out.UpdatePoint(-1)
        // One band at the default gain leaves the summed curve within 0.01 dB of flat.
        assertTrue(out.point.all { abs(it) < 0.01 })
        // Crossover types 8 and 9 are added bypassed, so the curve stays flat after the recompute.
        out.initEqParam(intArrayOf(2, 8, 9))
        assertEquals(listOf<Byte>(2, 8, 9), (0..2).map { out.getFilterType(it) })
        out.UpdatePoint(-1)
        assertTrue(out.point.all { abs(it) < 0.01 })
    }

    @Test
    fun firPassesItsBandUnlessThrough() {
        val fir = band(10, 1000).apply { UpDataFirEQ(0, 1000, 10000, 3, false) }
        // With these arguments 100 Hz passes within 0.5 dB and 5000 Hz is cut by more than 40 dB;
        // true as the last argument makes every point exactly 0.
        near(0.0, fir.at(100.0), 0.5)
        assertTrue(fir.at(5000.0) < -40)
        fir.UpDataFirEQ(2, 1000, 10000, 3, true)
        assertTrue(fir.point.all { it == 0.0 })
    }

    @Test
    fun balancedFlagFlattensTheBandAndGivesTheGainBack() {
        val eq = band(2, 1000, gain = 260)
        // Setting the flag with true parks the gain and sets it to 200; clearing with true gives
        // 260 back; setting with false keeps 260.
        eq.settingShfDbIsOpen(true, true)
        assertTrue(eq.gettingShfDbIsOpen())
        assertEquals(200.toShort(), eq.gain)
        eq.settingShfDbIsOpen(false, true)
        assertEquals(260.toShort(), eq.gain)
        eq.settingShfDbIsOpen(true, false)
        assertEquals(260.toShort() to true, eq.gain to eq.gettingShfDbIsOpen())
    }
}
