/*
 * Keeps an ordered list of EqParam filters, each carrying its own 241-point response curve, and
 * sums those curves into one combined curve. setInEqParam, setOutEqParam and initEqParam replace
 * the list. UpdatePoint recomputes one curve, or all of them for an out-of-range index, and then
 * rebuilds the sum. The per-field setters change a filter without recomputing, so a caller must
 * follow them with UpdatePoint. An optional FIR entry (type 10) takes its settings from the public
 * fir_* fields, and is_fir decides whether HPF and LPF curves join the sum.
 */
package com.example.mixer48.oscilloscope;

import com.example.hmdevice8080.model.PublicEQ;

import java.util.ArrayList;

public class FILTER {
    /**
     * Combined curve of 241 points. Every UpdatePoint replaces it with a new array and never fills
     * it in place, so arrays returned earlier by getPoint do not change.
     */
    private double[] m_nPointY = new double[241];


    ArrayList<EqParam> eqParamList = new ArrayList<>();

    /**
     * Default centre frequencies for initEqParam, picked by position in its type array.
     */
    Short[] mFreqList = {30, 50, 100, 200, 500, 1000, 2000, 5000};

    /**
     * FIR settings stored by UpDateFirPoint and handed to the type-10 entry when all curves are
     * recomputed.
     */
    public int fir_type;
    public int fir_lfreq;
    public int fir_hfreq;
    public int fir_window;
    public boolean fir_isThrough = false;
    /**
     * When true, UpdatePoint leaves type 8 and type 9 curves out of the sum. Changing it has no
     * effect until the next UpdatePoint.
     */
    public boolean is_fir = false;

    public FILTER() {
    }

    /**
     * Rebuilds the list from the first eqParamSize entries of eqs, so eqParamSize must not exceed
     * eqs.length. Each entry becomes a type-2 band with the source Q and frequency. UpdatePoint
     * runs after each band is added, so once the loop ends the sum covers every band.
     */
    public void setInEqParam(PublicEQ[] eqs, int eqParamSize) {
        eqParamList.clear();
        for (int i = 0; i < eqParamSize; i++) {
            EqParam eqParam = new EqParam();
            eqParam.setQ(eqs[i].getBw());
            eqParam.setFreq(eqs[i].getFreq());
            eqParam.setType((byte) 2);
            eqParamList.add(eqParam);
            UpdatePoint(i);
        }
    }

    /**
     * The two extra entries always sit after the input bands: type 8 at 20 Hz, then type 9 at
     * 20000 Hz, both at gain 0, which UpdatePoint treats as bypassed.
     */
    public void setOutEqParam(PublicEQ[] eqs, int eqParamSize) {
        // The two entries appended below are not passed to UpdatePoint. The combined curve
        // therefore keeps its value from the last input band until a later UpdatePoint call.
        setInEqParam(eqs, eqParamSize);
        EqParam hpf = new EqParam();
        hpf.setGain((short) 0);
        hpf.setFreq((short) DefData.PeqFreqMin);
        hpf.setType((byte) 8);
        eqParamList.add(hpf);
        EqParam lpf = new EqParam();
        lpf.setFreq((short) DefData.PeqFreqMax);
        lpf.setGain((short) 0);
        lpf.setType((byte) 9);
        eqParamList.add(lpf);
    }

    /**
     * Type codes 8 and 9 get gain 0 at 20 Hz and 20000 Hz respectively, bypassed. Every other code
     * becomes a type-2 band at gain 200.
     */
    public void initEqParam(int[] type) {
        eqParamList.clear();
        for (int i = 0; i < type.length; i++) {
            EqParam eqParam = new EqParam();
            if (type[i] == 8) {
                eqParam.setFreq((short) DefData.PeqFreqMin);
                eqParam.setType((byte) 8);
                eqParam.setGain((short) 0);
            } else if (type[i] == 9) {
                eqParam.setFreq((short) DefData.PeqFreqMax);
                eqParam.setType((byte) 9);
                eqParam.setGain((short) 0);
            } else {
                // Indexes mFreqList by overall position, so a code other than 8 or 9 at position 8
                // or later throws ArrayIndexOutOfBoundsException. For example, {2, 2, 8, 9} gives
                // bands at 30 and 50, then the two bypassed entries.
                eqParam.setFreq(mFreqList[i]);
                eqParam.setType((byte) 2);
                eqParam.setGain((short) 200);
            }

            eqParamList.add(eqParam);
            UpdatePoint(i);
        }
    }

    /**
     * Appends without recomputing any curve and always returns true.
     */
    public boolean AddFilter(EqParam filter) {
        eqParamList.add(filter);
        return true;
    }

    public EqParam getFilter(int nIndex) {
        return eqParamList.get(nIndex);
    }

    public int getFilterSize() {
        return eqParamList.size();
    }

    public double[] getFilterPoint(int nIndex) {
        if (nIndex >= 0 && nIndex < eqParamList.size()) {
            return eqParamList.get(nIndex).getPoint();
        } else {
            // An out-of-range index yields a fresh all-zero curve instead of an exception.
            return new double[241];
        }
    }

    /**
     * Replaces the filter, then recomputes its curve and the sum.
     */
    public void setFilter(int nIndex, EqParam filter) {
        eqParamList.set(nIndex, filter);
        UpdatePoint(nIndex);
    }

    /**
     * Changes only the stored value. The curve and sum stay stale until UpdatePoint is called for
     * this index.
     */
    public void setFilterFreq(int nIndex, short nFreq) {
        EqParam eqParam = eqParamList.get(nIndex);
        eqParam.setFreq(nFreq);
        eqParamList.set(nIndex, eqParam);
    }

    public void setFilterGain(int nIndex, short nGain) {
        EqParam eqParam = eqParamList.get(nIndex);
        eqParam.setGain(nGain);
        eqParamList.set(nIndex, eqParam);
    }

    public void setFilterQ(int nIndex, short nQ) {
        EqParam eqParam = eqParamList.get(nIndex);
        eqParam.setQ(nQ);
        eqParamList.set(nIndex, eqParam);
    }

    public void setFilterShf_db(int nIndex, byte Shf_db) {
        EqParam eqParam = eqParamList.get(nIndex);
        eqParam.setShf_db(Shf_db);
        eqParamList.set(nIndex, eqParam);
    }

    public void setFilterType(int nIndex, byte nType) {
        EqParam eqParam = eqParamList.get(nIndex);
        eqParam.setType(nType);
        eqParamList.set(nIndex, eqParam);
    }

    public byte getFilterType(int nIndex) {
        return eqParamList.get(nIndex).getType();
    }


    public double[] getPoint() {
        return m_nPointY;
    }


    /**
     * For a valid index only that filter's curve is recomputed. Any other index, such as -1,
     * recomputes every curve, and only that branch handles the FIR type 10. In both cases the
     * combined curve is then rebuilt from all stored curves.
     */
    public void UpdatePoint(int nIndex) {
        if (nIndex >= 0 && nIndex < eqParamList.size()) {
            EqParam eqParam = eqParamList.get(nIndex);
            switch (eqParam.getType()) {
                case 0://LoPassEQ
                    eqParam.UpDataLowPassPEQ();
                    break;
                case 1://HiPassEQ
                    eqParam.UpDataHighPassPEQ();
                    break;
                case 2://PEQ
                case 11:
                    eqParam.UpDataPEQ();
                    break;
                case 3://HiShelfEQ
                case 4://LoShelfEQ
                    eqParam.UpDataHLEQ();
                    break;
                case 6: //Allpass1EQ
                    eqParam.UpDataAllPass1PEQ();
                    break;
                case 7: //Allpass2EQ
                    eqParam.UpDataAllPass2PEQ();
                    break;
                case 8: //HPF
                    // An HPF at the lowest frequency, or an LPF at the highest, counts as bypassed
                    // and gets an all-zero curve instead of a computed one.
                    if (eqParam.getFreq() == DefData.PeqFreqMin) {
                        eqParam.setPoint(new double[241]);
                    } else {
                        eqParam.UpDataHPF();
                    }
                    break;
                case 9: //LPF
                    if (eqParam.getFreq() == DefData.PeqFreqMax) {
                        eqParam.setPoint(new double[241]);
                    } else {
                        eqParam.UpDataLPF();
                    }
                    break;
                default:
                    break;
            }
        } else {
            for (int i = 0; i < eqParamList.size(); i++) {
                EqParam eqParam = eqParamList.get(i);
                switch (eqParam.getType()) {
                    case 0://LoPassEQ
                        eqParam.UpDataLowPassPEQ();
                        break;
                    case 1://HiPassEQ
                        eqParam.UpDataHighPassPEQ();
                        break;
                    case 2://PEQ
                        eqParam.UpDataPEQ();
                        break;
                    case 3://HiShelfEQ
                    case 4://LoShelfEQ
                        eqParam.UpDataHLEQ();
                        break;
                    case 6: //Allpass1EQ
                        eqParam.UpDataAllPass1PEQ();
                        break;
                    case 7: //Allpass2EQ
                        eqParam.UpDataAllPass2PEQ();
                        break;
                    case 8: //HPF
                        if (eqParam.getFreq() == DefData.PeqFreqMin) {
                            eqParam.setPoint(new double[241]);
                        } else {
                            eqParam.UpDataHPF();
                        }
                        break;
                    case 9: //LPF
                        if (eqParam.getFreq() == DefData.PeqFreqMax) {
                            eqParam.setPoint(new double[241]);
                        } else {
                            eqParam.UpDataLPF();
                        }
                        break;
                    case 10://fir
                        eqParam.UpDataFirEQ(fir_type, fir_lfreq, fir_hfreq, fir_window, fir_isThrough);
                        break;
                    default:
                        break;
                }
            }
        }

        // Sum all filter curves; in FIR mode the HPF/LPF curves are left out
        double[] y = new double[241];
        for (int i = 0; i < eqParamList.size(); i++) {
            EqParam eqParam = eqParamList.get(i);

            // Example: curves holding 3.0 and -1.0 at point j give y[j] = 2.0. With is_fir set, a
            // type-8 curve is skipped even when it is nonzero.
            if (is_fir) {
                if (eqParam.getType() != 9 && eqParam.getType() != 8) {
                    for (int j = 0; j < 241; j++) {
                        y[j] += eqParam.getPoint()[j];
                    }
                }
            } else {
                for (int j = 0; j < 241; j++) {
                    y[j] += eqParam.getPoint()[j];
                }
            }

        }

        m_nPointY = y;

    }

    /**
     * Keeps at most one FIR entry. If a type-10 filter already exists it returns with no change;
     * otherwise it appends one and recomputes all curves so the new entry gets its response.
     */
    public void addFirEqParam() {
        for (int i = 0; i < eqParamList.size(); i++) {
            if (eqParamList.get(i).getType() == 10) {
                return;
            }
        }
        EqParam eqParam = new EqParam();
        eqParam.setType((byte) 10);
        AddFilter(eqParam);
        UpdatePoint(-1);
    }

    public void removeFirEqParam() {
        // Walks backwards so that removing an element does not shift indices still to be visited.
        for (int i = eqParamList.size()-1; i >= 0; i--) {
            if (eqParamList.get(i).getType() == 10) {
                eqParamList.remove(i);
            }
        }
        // Recomputes all curves so the sum no longer includes the removed FIR response.
        UpdatePoint(-1);
    }

    /**
     * Stores the FIR settings first, because the full recompute below hands these fields to the
     * type-10 entry.
     */
    public void UpDateFirPoint(int nAlgorithm, int nLowFreq, int nHighFreq, int nWindow, boolean isThrough) {
        this.fir_type = nAlgorithm;
        this.fir_lfreq = nLowFreq;
        this.fir_hfreq = nHighFreq;
        this.fir_window = nWindow;
        this.fir_isThrough = isThrough;
        UpdatePoint(-1);
    }

}
