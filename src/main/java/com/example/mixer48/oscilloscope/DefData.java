/*
 * Builds the default equalizer state as static FILTER arrays of EqParam bands for every input,
 * output and input-balance channel, and holds the value ranges the EQ code works with. The static
 * block only sizes the arrays from the channel counts in DXManagerData. Their entries stay null
 * until initAllFilterEq runs, so it must be called before any channel's FILTER is read. Each init
 * method creates a fresh FILTER per channel and fills it with bands whose frequencies come from
 * the shared Constants tables. The number of bands depends on whether Constants reports a DX
 * product.
 */
package com.example.mixer48.oscilloscope;

import com.example.mixer48.comunicate.DataTypeTransform;
import com.example.mixer48.managers.DXManagerData;

public class DefData {

    public static final int PeqFreqMiddle = 0;      // eq 초기값
    public static final int PeqFreqMin = 20;        // fequecy 최소값 저장
    public static final int PeqFreqMax = 20000;     // fequecy 최대값 저장
    public static final float PeqFreqStep = 1;     // fequecy y축 간격

    public static final int PeqGainMiddle = 20;
    public static final int PeqGainMin = 0;        // gain 최소값 저장
    /**
     * At PeqGainStep 0.1, the range 0 to 320 spans 32.0 units, and the default band gain of 200
     * used below lies inside it.
     */
    public static final int PeqGainMax = 32*10;    // gain 최대값 저장
    public static final float PeqGainStep = 0.1f;   // gain y축 간격

    public static final float PeqBWMiddle = 0;      // bandwidth 초기값
    public static final int PeqBWMin = 0;           // bandwidth 최소값 저장
    public static final int PeqBWMax = 295;        // bandwidth 최대값 저장
    public static final float PeqBWStep = 1;       // bandwidth x축 간격

    public static final int EchoLHFLevelMiddle = 18;
    public static final int EchoLHFLevelMin = 0;
    public static final int EchoLHFLevelMax = 360;
    public static final float EchoLHFLevelStep = 0.1f;

    /**
     * There is one FILTER per input channel, one per output channel and one per input channel for
     * the balance EQ. The arrays are static, so every reader sees the objects that the latest
     * initAllFilterEq call put in place.
     */
    public static FILTER [] InFilter;
    public static FILTER [] OutFilter;
    public static FILTER [] InBalFilter;

    public static DataTypeTransform Trans = new DataTypeTransform();

    static {
        // These lines only set the array lengths; every slot holds null until the init methods
        // fill it.
        InFilter = new FILTER[DXManagerData.DX_IN_CH_MAX];
        OutFilter = new FILTER[DXManagerData.DX_OUT_CH_MAX];
        InBalFilter = new FILTER[DXManagerData.DX_IN_CH_MAX];
    }

    /**
     * Replaces every slot of all three arrays with a new FILTER. A FILTER reference taken before
     * this call still points at the old object with its old bands.
     */
    public static void initAllFilterEq(){
        initInFilter();
        initOutFilter();
        initInBalFilter();
    }

    private static void initInFilter(){
        // DX products get 8 bands and other products get 10. For non-DX products, getEIGHT_FREQ()
        // must therefore hold at least 10 entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int bandCount = (com.example.hmdevice8080.common.Constants.INSTANCE.getProductIsDX())? 8 : 10;
        for( int i=0 ; i<InFilter.length ; i++ ) {
            InFilter[i] = new FILTER();
            for (int j = 0; j < bandCount; j++) {
                EqParam eq = new EqParam();                                                           // inFilter eq class 생성
                eq.setType((byte) 2);                                                                 // Eq 타입 준비
                eq.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getEIGHT_FREQ()[j]);               // freq 준비
                // Every band starts at gain 200, which lies inside the PeqGainMin..PeqGainMax
                // range of 0 to 320.
                eq.setGain((short)200);                                                               // Gain 준비
                InFilter[i].AddFilter(eq);                                                            // inFilter add
            }
        }
    }

    private static void initOutFilter(){
        for( int i=0 ; i<OutFilter.length ; i++ ) {
            OutFilter[i] = new FILTER();
            // bandCount is 8 for DX products and 10 otherwise, the same rule as for the input
            // filters.
            int bandCount = (com.example.hmdevice8080.common.Constants.INSTANCE.getProductIsDX())? 8 : 10;
            for (int j = 0; j < bandCount ; j++) {
                EqParam eq = new EqParam();                                                           // outFilter eq class 생성
                eq.setType((byte) 2);                                                                 // Eq 타입 준비
                eq.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getEIGHT_FREQ()[j]);    // freq 준비
                eq.setGain((short)200);                                                               // Gain 준비
                OutFilter[i].AddFilter(eq);                                                            // outFilter add
            }

            // After the peaking bands, each output channel gets one filter at PeqFreqMin (20) and
            // one at PeqFreqMax (20000), both with gain 0. A DX output therefore receives 10
            // EqParam objects and any other output receives 12.
            EqParam hpf = new EqParam();                                                           // Hpf eq class 생성
            hpf.setType((byte) 8);                                                                    // Eq 타입 준비
            hpf.setFreq((short) PeqFreqMin);                                                          // freq 준비
            hpf.setGain((short) 0);                                                                   // Gain 준비
            OutFilter[i].AddFilter(hpf);                                                               // Hpf add

            EqParam lpf = new EqParam();                                                           // Lpf eq class 생성
            lpf.setType((byte) 9);                                                                    // Eq 타입 준비
            // 20000 is below the short maximum of 32767, so the cast keeps the value unchanged.
            lpf.setFreq((short) PeqFreqMax);                                                          // freq 준비
            lpf.setGain((short) 0);                                                                   // Gain 준비
            OutFilter[i].AddFilter(lpf);                                                               // Lpf add
        }
    }

    private static void initInBalFilter(){
        // Each balance channel gets 31 bands of type 11, with frequencies taken from IN_BAL_FREQ
        // indices 0 to 30. That list must hold at least 31 entries, or get(j) throws.
        for( int i=0 ; i<InBalFilter.length ; i++ ){
            InBalFilter[i] = new FILTER();
            for (int j = 0; j < 31; j++) {
                EqParam proEq = new EqParam();
                proEq.setType((byte) 11);
                // Each entry is unboxed, so a null entry throws NullPointerException.
                proEq.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getIN_BAL_FREQ().get(j));
                proEq.setGain((short) 200);
                InBalFilter[i].AddFilter(proEq);
            }
        }
    }

    /**
     * Fills every slot of the caller's array in place with a new FILTER that starts with 8 type-2
     * bands from EIGHT_FREQ. The eq value selects the extra entries. A value of 1 adds the 20 and
     * 20000 pass filters. A value of 2 adds bands 8 to 30 from IN_BAL_FREQ, for 31 in all. Any
     * other value leaves just the 8 bands.
     */
    private static void initDXNormalFilter(FILTER [] filter, int eq){
        for( int i=0 ; i<filter.length ; i++ ) {
            filter[i] = new FILTER();
            for (int j = 0; j < 8; j++) {
                EqParam eqParam = new EqParam();                                                                       // eq class 생성
                eqParam.setType((byte) 2);                                                                             // Eq 타입 준비
                eqParam.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getEIGHT_FREQ()[j]);                            // freq 준비
                eqParam.setGain((short) 200);                                                                          // Gain 준비
                filter[i].AddFilter(eqParam);                                                                          // filter add
            }

            if( eq == 1) {
                EqParam hpf = new EqParam();                                                                    // Hpf eq class 생성
                hpf.setType((byte) 8);                                                                             // Eq 타입 준비
                hpf.setFreq((short) PeqFreqMin);                                                                   // freq 준비
                hpf.setGain((short) 0);                                                                            // Gain 준비
                filter[i].AddFilter(hpf);                                                             // Hpf add

                EqParam lpf = new EqParam();                                                                    // Lpf eq class 생성
                lpf.setType((byte) 9);                                                                             // Eq 타입 준비
                lpf.setFreq((short) PeqFreqMax);                                                                   // freq 준비
                lpf.setGain((short) 0);                                                                            // Gain 준비
                filter[i].AddFilter(lpf);                                                             // Lpf add
            } else if( eq == 2){
                // continues after the 8 bands above, up to 31 in total
                for (int j = 8; j < 31; j++) {
                    EqParam proEq = new EqParam();
                    proEq.setType((byte) 2);
                    // These upper bands read IN_BAL_FREQ starting at index 8, so the first eight
                    // entries of that list are never used here.
                    proEq.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getIN_BAL_FREQ().get(j));
                    proEq.setGain((short) 200);
                    filter[i].AddFilter(proEq);
                }
            }
        }
    }

    /**
     * Rebuilds the caller's array in place like initDXNormalFilter, but with 10 base bands. A
     * value of 0 gives 10 bands. A value of 1 gives 10 bands plus the 20 and 20000 pass filters,
     * 12 entries in all. A value of 2 gives 31 type-2 bands, all taken from IN_BAL_FREQ. Any other
     * value leaves each FILTER empty.
     */
    private static void initDAPFilter(FILTER [] filter, int eq){
        for( int i=0 ; i<filter.length ; i++ ) {
            filter[i] = new FILTER();
            // for normal
            if( eq == 0 ) {
                for (int j = 0; j < 10; j++) {
                    EqParam eqParam = new EqParam();                                                                       // eq class 생성
                    eqParam.setType((byte) 2);                                                                             // Eq 타입 준비
                    eqParam.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getEIGHT_FREQ()[j]);                            // freq 준비
                    eqParam.setGain((short) 200);                                                                          // Gain 준비
                    filter[i].AddFilter(eqParam);                                                                          // filter add
                }
            } else if( eq == 1){
                // This branch repeats the eq 0 band loop before it appends the two pass filters.
                for (int j = 0; j < 10; j++) {
                    EqParam eqParam = new EqParam();                                                                       // eq class 생성
                    eqParam.setType((byte) 2);                                                                             // Eq 타입 준비
                    eqParam.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getEIGHT_FREQ()[j]);                            // freq 준비
                    eqParam.setGain((short) 200);                                                                          // Gain 준비
                    filter[i].AddFilter(eqParam);                                                                          // filter add
                }
                EqParam hpf = new EqParam();                                                                    // Hpf eq class 생성
                hpf.setType((byte) 8);                                                                             // Eq 타입 준비
                hpf.setFreq((short) PeqFreqMin);                                                                   // freq 준비
                hpf.setGain((short) 0);                                                                            // Gain 준비
                filter[i].AddFilter(hpf);                                                             // Hpf add

                EqParam lpf = new EqParam();                                                                    // Lpf eq class 생성
                lpf.setType((byte) 9);                                                                             // Eq 타입 준비
                lpf.setFreq((short) PeqFreqMax);                                                                   // freq 준비
                lpf.setGain((short) 0);                                                                            // Gain 준비
                filter[i].AddFilter(lpf);                                                             // Lpf add
            } else if( eq == 2){
                for (int j = 0; j < 31; j++) {
                    EqParam proEq = new EqParam();
                    proEq.setType((byte) 2);
                    // Unlike the input-balance filters, these 31 bands use type 2, the same as the
                    // other band loops in this class.
                    proEq.setFreq(com.example.hmdevice8080.common.Constants.INSTANCE.getIN_BAL_FREQ().get(j));
                    proEq.setGain((short) 200);
                    filter[i].AddFilter(proEq);
                }
            }
        }
    }
}
