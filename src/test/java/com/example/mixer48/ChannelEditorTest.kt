/*
 * Drives the channel editor fragment through its panels and checks two things for each control:
 * the frame it sends, and the channel data and curve it changes. Each test connects or starts the
 * app and picks a channel tab. It clicks controls that are found first by the panel's include id
 * and then by the control id. It then reads back the frame text returned by sent and the channel
 * objects in DXManagerData. Editor state lives in shared singletons (DXManagerData.INSTANCE, the
 * DefData filter tables, Constants.PRODUCT), so the product is set before the tab under test is
 * opened.
 */
package com.example.mixer48

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.comunicate.dapbean.DAPOutPutData
import com.example.mixer48.comunicate.dxbean.InPutData
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.fragment.EnterFragment
import com.example.mixer48.helper.HighLowHelper
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EQ
import com.example.mixer48.oscilloscope.EQSurfaceView
import com.example.mixer48.oscilloscope.FILTER
import com.example.mixer48.oscilloscope.Xover
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** EQ, crossover, FIR, gain/polarity/mute, delay, noise gate, compressor, GEQ. */
class ChannelEditorTest : AppTest() {
    /**
     * A getter, so every use looks the fragment up again by its tag instead of holding one
     * instance.
     */
    private val editor get() = activity.supportFragmentManager.findFragmentByTag("EnterFragment") as EnterFragment
    private val data get() = DXManagerData.INSTANCE

    /**
     * The include id picks a panel, and the control id is then searched only inside it, so the
     * same control id in several panels stays unambiguous.
     */
    private fun panel(include: Int): View = activity.findViewById(include)
    private fun click(include: Int, id: Int) = panel(include).findViewById<View>(id).performClick()
    private fun inData(ch: Int) = data.getChPutData(ChType.IN_CH, ch) as InPutData
    /**
     * The cast also holds for a 0x44 product, since DAPOutPutData passes through it, as
     * deviceCrossoverDataRedrawsTheOutputCurve shows.
     */
    private fun outData(ch: Int) = data.getChPutData(ChType.OUT_CH, ch) as OutPutData

    @Test
    fun eqBandSelectAndGainStepSendTheBandAndRedrawTheCurve() {
        connect()
        // Tab 1 is the first input channel, so the frames below carry dtype=01 and ch=00; tab 5
        // gives dtype=04, the first output.
        selectTab(1)
        // One click moves the band number from EQ[1] to EQ[2], so the gain step edits inEQ[1].
        click(R.id.peq_include, R.id.peq_num)
        assertEquals("EQ[2]", panel(R.id.peq_include).findViewById<TextView>(R.id.peq_num).text)
        val before = DefData.InFilter[0].point
        // The new level 201 is 0x00C9, which is written low byte first as C900 after the frequency
        // field 3200 (0x0032 = 50).
        val frame = sent(0xA1) { click(R.id.peq_include, R.id.peq_gain_plus) }
        // Band 2 of input A: 50 Hz, level 201, bw 95, shf_db 1, type 2.
        assertTrue(frame.startsWith("type=A1 dtype=01 scene=00 ch=00 id=03 len=8 data=3200C9005F000102"))
        assertEquals(201.toShort(), inData(0).inEQ[1].level)
        assertFalse(before.contentEquals(DefData.InFilter[0].point))
    }

    @Test
    fun graphTakesCurveDataAndKeepsItsCrossoverHandles() {
        start()
        val view = EQSurfaceView(activity)
        view.InitEq(arrayOf(EQ()), Xover(1, 2, 100), Xover(0, 0, 5000))
        assertEquals(100 to 5000, view.hpfFreq to view.lpfFreq)
        // The first two Xover arguments come back as gain and shf_db of filter slot 1 of the
        // loaded filter.
        assertEquals(1.toShort() to 2.toByte(), view.loadCurrentFilter().getFilter(1).let { it.gain to it.shf_db })
        // Passes only if setEq accepts default filters for channel 0 without throwing.
        view.setEq(0, arrayOf(EQ()), FILTER(), FILTER(), 0)
    }

    @Test
    fun eqTypeDialogBypassAllAndResetAreSent() {
        connect()
        selectTab(1)
        click(R.id.peq_include, R.id.peq_parameter)
        // Menu entry 1 sets type 3 on band 1, which is byte 7 of the band frame.
        assertEquals("03", byteOf(sent(0xA1) { pickFromMenu(1) }, 7))
        assertEquals(3.toByte(), inData(0).inEQ[0].type)

        sent(0xA3) { click(R.id.peq_include, R.id.peq_bypass) }
        // Bypass-all sets the shf_db open flag on every filter of input A's curve; EqParamTest
        // shows that flag resets the band's gain to 200.
        assertTrue(DefData.InFilter[0].run { (0 until filterSize).all { getFilter(it).gettingShfDbIsOpen() } })

        click(R.id.peq_include, R.id.peq_reset)
        // Reset asks for confirmation, and only the OK click sends the 0xA3 frame that puts band 1
        // back to type 2.
        sent(0xA3) { clickInDialog(activity.getString(R.string.ok_str)) }
        assertEquals(2.toByte(), inData(0).inEQ[0].type)
    }

    @Test
    fun crossoverFrequencyAndTypeAreSetAndSent() {
        connect()
        selectTab(5)
        val frame = sent(0xA1) { click(R.id.high_low_include, R.id.high_plus) }
        // HPF 21 Hz, LR, slope 0; LPF 20000 Hz.
        assertTrue(frame.startsWith("type=A1 dtype=04 scene=00 ch=00 id=03 len=8 data=15000000204E0000"))
        // The 21 Hz step also moves the graph's HPF handle.
        assertEquals(21, editor.mEQView.hpfFreq)
        click(R.id.high_low_include, R.id.h_filter_type)
        // Byte 2 of the crossover frame is the HPF type chosen from the menu.
        assertEquals("01", byteOf(sent(0xA1) { pickFromMenu(1) }, 2))
        assertEquals(1.toByte(), outData(0).xover[0].hl_type)

        // A panel that no refresh has reached yet offers the slopes of type 0.
        val fresh = activity.layoutInflater.inflate(R.layout.high_low_include, null)
        // Constructing the helper attaches its listeners to the fresh view without any refresh
        // having filled it.
        HighLowHelper(fresh, activity, editor.mEQView)
        fresh.findViewById<View>(R.id.l_filter_slope).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun deviceCrossoverDataRedrawsTheOutputCurve() {
        start()
        // The same output is redrawn under each product; 0x44 needs setDAPInitData first so the
        // channels are rebuilt as DAP objects.
        for (product in listOf<Byte>(0x48, 0x44)) {
            Constants.PRODUCT = product
            if (product == 0x44.toByte()) data.setDAPInitData()
            val out = outData(0)
            out.xover[0].hl_freq = 1000
            out.upDataOscilloscopeData(0)
            // A 1000 Hz high-pass pulls the first point of the output curve below -20 dB; the
            // product value labels a failure.
            assertTrue("$product", DefData.OutFilter[0].point[0] < -20)
            // A channel past the graph's table has no curve to refresh.
            out.upDataOscilloscopeData(DefData.OutFilter.size)
        }
        assertTrue(outData(0) is DAPOutPutData)
    }

    @Test
    fun firOnTypeAndWindowAreSetSentAndDrawn() {
        // Connects as product 0x44 before output A is opened.
        connect(0x44)
        selectTab(5)
        assertEquals("01", byteOf(sent(0xA1) { click(R.id.fir_include, R.id.fir_sel_icon) }, 7))
        // Picks the FIR band out of output A's filter list by type 10; first throws if there is
        // none.
        val fir = DefData.OutFilter[0].run { (0 until filterSize).map { getFilter(it) }.first { it.type == 10.toByte() } }
        click(R.id.fir_include, R.id.fir_type)
        // Byte 0 of the FIR frame is the FIR type picked from the menu.
        assertEquals("02", byteOf(sent(0xA1) { pickFromMenu(2) }, 0))
        click(R.id.fir_include, R.id.fir_window_type)
        val frame = sent(0xA1) { pickFromMenu(3) }
        // Hamming: attenuation 32 dB.
        assertEquals("20" to "03", byteOf(frame, 6) to byteOf(frame, 7))
        // The window change redraws the FIR band fetched earlier, so its points now include cuts
        // below -20 dB.
        assertTrue(fir.point.any { it < -20 })
    }

    @Test
    fun gainPolarityMuteDelayAndNoiseGateAreSentAndLinkedInputsFollow() {
        connect()
        // Puts input B into input A's link group so that edits to A are copied to B.
        data.mSysDevice.mInLink[1] = data.mSysDevice.mInLink[0]
        selectTab(1)
        val gain = sent(0xA1) { click(R.id.zy_jx_include, R.id.gp_plus) }
        // The gain 361 is 0x0169, sent low byte first as 69 then 01 in bytes 2 and 3.
        assertEquals("6901", byteOf(gain, 2) + byteOf(gain, 3))
        assertEquals("01", byteOf(sent(0xA1) { click(R.id.zy_jx_include, R.id.zy_jx_less_plus_bt) }, 1))
        assertEquals("00", byteOf(sent(0xA1) { click(R.id.zy_jx_include, R.id.gp_mute) }, 0))
        // Delay sits in bytes 4 and 5, low byte first, so one plus step reads 01 00.
        assertEquals("0100", sent(0xA1) { click(R.id.delay_include, R.id.delay_plus) }.let { byteOf(it, 4) + byteOf(it, 5) })
        assertEquals("01", byteOf(sent(0xA1) { click(R.id.noise_gate_include, R.id.noise_gate_plus) }, 6))
        // The linked copy arrives later, so the test waits for input B to hold the gain 361 and
        // noise gate 1 that were sent for A.
        AppDriver.waitFor { inData(1).gain == 361.toShort() && inData(1).noisegate == 1.toByte() }
    }

    @Test
    fun compressorSwitchAndThresholdAreSent() {
        connect()
        selectTab(5)
        // The switch is the panel's sel_icon ImageView, found inside compressor_include because
        // the id is shared.
        val on = sent(0xA1) { panel(R.id.compressor_include).findViewById<ImageView>(R.id.sel_icon).performClick() }
        assertTrue(on.startsWith("type=A1 dtype=04 scene=00 ch=00 id=02"))
        // Byte 7 reads 0x80 once the compressor is switched on.
        assertEquals("80", byteOf(on, 7))
        val threshold = sent(0xA1) { click(R.id.compressor_include, R.id.threshold_plus) }
        // The threshold 391 is 0x0187, sent low byte first as 87 01 and kept in lim_t.
        assertEquals("8701", byteOf(threshold, 0) + byteOf(threshold, 1))
        assertEquals(391.toShort(), outData(0).lim_t)
    }

    @Test
    fun geqBandGainIsSent() {
        connect(0x44)
        // Index 13 is past 1 home, 4 input and 8 output tabs, the first of the four extra tabs a
        // 0x44 product has; its frames use id=0C.
        selectTab(1 + 4 + 8)
        val frame = sent(0xA1) { click(R.id.peq_include, R.id.peq_gain_plus) }
        assertTrue(frame.startsWith("type=A1 dtype=01 scene=00 ch=00 id=0C len=2 data=C900"))
        assertEquals(201.toShort(), inData(0).inGEQ[0].level)

        // The Q and frequency bars stay locked on a GEQ band, whatever its filter type.
        DefData.InBalFilter[0].getFilter(1).type = 2
        click(R.id.peq_include, R.id.peq_num)
        val peq = panel(R.id.peq_include)
        assertFalse(peq.findViewById<View>(R.id.peq_q_value_seek).isEnabled || peq.findViewById<View>(R.id.peq_frequency_seek).isEnabled)
    }
}
