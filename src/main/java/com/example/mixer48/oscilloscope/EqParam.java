package com.example.mixer48.oscilloscope;

/**
 * One band of the EQ graph and its response in dB at the 241 frequencies of
 * Constants.LHFP_freq. gain is in 0.1 dB steps with 200 as 0 dB; q indexes m_nQ, whose entry i is
 * the Q of a bandwidth of 0.05 + 0.01 * i octaves (the mapping EQSurfaceView.PointToBW uses). For
 * the crossover types 8 (HPF) and 9 (LPF) gain holds the filter type index and shf_db the slope
 * index, as EQSurfaceView.setHpfTypeOrOct stores them. Bit 7 of shf_db is the 0 dB (balanced) flag
 * of the other types.
 */
public class EqParam {
    public static final double[] m_nQ = new double[296];

    static {
        for (int i = 0; i < m_nQ.length; i++) {
            double n = Math.pow(2, 0.05 + 0.01 * i);
            m_nQ[i] = Math.round(Math.sqrt(n) / (n - 1) * 1000) / 1000.0;
        }
    }

    /** Crossover slopes in dB/oct: Linkwitz-Riley (type index 0) has no 18 dB slope. */
    private static final int[] LR_SLOPES = {12, 24, 36, 48};
    private static final int[] SLOPES = {12, 18, 24, 36, 48};
    private static final double SHELF_Q = 0.7071;
    private static final int FIR_TAPS = 255;
    private static final double FIR_RATE = 48000;

    private byte id = 0;
    private short freq = 1000;
    private short gain = 200;
    private short q = 95;
    private byte shf_db = 0;
    private byte type = 2;
    private short oldGain = 200;
    private double[] point = new double[241];

    public void setId(byte id) { this.id = id; }
    public short getFreq() { return freq; }
    public void setFreq(short freq) { this.freq = freq; }
    public short getGain() { return gain; }
    public void setGain(short gain) { this.gain = gain; }
    public short getQ() { return q; }
    public void setQ(short q) { this.q = q; }
    public byte getShf_db() { return shf_db; }
    public void setShf_db(byte shf_db) { this.shf_db = shf_db; }
    public byte getType() { return type; }
    public void setType(byte type) { this.type = type; }
    public short getOldGain() { return oldGain; }
    public void setOldGain(short oldGain) { this.oldGain = oldGain; }
    public double[] getPoint() { return point; }
    public void setPoint(double[] point) { this.point = point; }

    public float getGaindB() {
        return (gain - 200) / 10f;
    }

    public boolean gettingShfDbIsOpen() {
        return (shf_db & 0x80) != 0;
    }

    /**
     * Sets the 0 dB flag. With moveGain, opening keeps the gain in oldGain and flattens the band to
     * 0 dB, and closing gives the kept gain back; without it only the flag changes.
     */
    public void settingShfDbIsOpen(boolean isOpen, boolean moveGain) {
        if (moveGain && isOpen && !gettingShfDbIsOpen()) {
            oldGain = gain;
            gain = 200;
        } else if (moveGain && !isOpen && gettingShfDbIsOpen()) {
            gain = oldGain;
        }
        shf_db = (byte) (isOpen ? shf_db | 0x80 : shf_db & 0x7F);
    }

    private double bandQ() {
        return m_nQ[Math.max(0, Math.min(m_nQ.length - 1, q))];
    }

    /** Peaking band; type 11 (a graphic EQ band) always spans a third of an octave. */
    public void UpDataPEQ() {
        double a = Math.pow(10, getGaindB() / 40.0);
        double bq = type == 11 ? m_nQ[28] : bandQ();
        for (int i = 0; i < point.length; i++) {
            double w = Constants.LHFP_freq[i] / freq;
            double re = (1 - w * w) * (1 - w * w);
            point[i] = 10 * Math.log10((re + sq(w * a / bq)) / (re + sq(w / (a * bq))));
        }
    }

    /** Shelving band: type 3 low shelf, type 4 high shelf. */
    public void UpDataHLEQ() {
        double a = Math.pow(10, getGaindB() / 40.0);
        double s = Math.sqrt(a) / SHELF_Q;
        for (int i = 0; i < point.length; i++) {
            double w = Constants.LHFP_freq[i] / freq;
            double low = sq(a - w * w) + sq(s * w);
            double high = sq(1 - a * w * w) + sq(s * w);
            double ratio = type == 3 ? low / high : high / low;
            point[i] = 10 * Math.log10(a * a * ratio);
        }
    }

    public void UpDataLowPassPEQ() {
        secondOrderPass(false);
    }

    public void UpDataHighPassPEQ() {
        secondOrderPass(true);
    }

    private void secondOrderPass(boolean high) {
        double bq = bandQ();
        for (int i = 0; i < point.length; i++) {
            double w = Constants.LHFP_freq[i] / freq;
            double den = sq(1 - w * w) + sq(w / bq);
            point[i] = 10 * Math.log10((high ? w * w * w * w : 1) / den);
        }
    }

    /** All-pass bands change phase only, so their magnitude is flat. */
    public void UpDataAllPass1PEQ() {
        point = new double[241];
    }

    public void UpDataAllPass2PEQ() {
        point = new double[241];
    }

    public void UpDataHPF() {
        crossover(true);
    }

    public void UpDataLPF() {
        crossover(false);
    }

    /**
     * The type index names Linkwitz-Riley, Butterworth, Bessel on DX products and Linkwitz-Riley,
     * Bessel, Butterworth on the others, as HighLowHelper's lists show them.
     */
    private void crossover(boolean high) {
        int family = Math.max(0, Math.min(2, gain));
        int[] slopes = family == 0 ? LR_SLOPES : SLOPES;
        int order = slopes[Math.max(0, Math.min(slopes.length - 1, shf_db))] / 6;
        boolean bessel = family == (com.example.hmdevice8080.common.Constants.INSTANCE.getProductIsDX() ? 2 : 1);
        double besselScale = bessel ? besselCutoff(order) : 1;
        for (int i = 0; i < point.length; i++) {
            double w = Constants.LHFP_freq[i] / freq;
            if (high) w = 1 / w;
            if (family == 0) {
                point[i] = 2 * butterworthDb(order / 2, w);
            } else if (bessel) {
                point[i] = besselDb(order, w * besselScale);
            } else {
                point[i] = butterworthDb(order, w);
            }
        }
    }

    private static double butterworthDb(int order, double w) {
        return -10 * Math.log10(1 + Math.pow(w, 2 * order));
    }

    /** Low-pass Bessel magnitude from the reverse Bessel polynomial (delay normalised). */
    private static double besselDb(int order, double w) {
        double re = 0, im = 0, wk = 1;
        for (int k = 0; k <= order; k++) {
            double c = factorial(2 * order - k) / (Math.pow(2, order - k) * factorial(k) * factorial(order - k));
            switch (k % 4) {
                case 0: re += c * wk; break;
                case 1: im += c * wk; break;
                case 2: re -= c * wk; break;
                default: im -= c * wk; break;
            }
            wk *= w;
        }
        double dc = factorial(2 * order) / (Math.pow(2, order) * factorial(order));
        return 20 * Math.log10(dc / Math.hypot(re, im));
    }

    /** The frequency where the delay-normalised Bessel low-pass is 3 dB down. */
    private static double besselCutoff(int order) {
        double lo = 0.01, hi = 100;
        for (int i = 0; i < 60; i++) {
            double mid = Math.sqrt(lo * hi);
            if (besselDb(order, mid) > -3.0103) lo = mid; else hi = mid;
        }
        return Math.sqrt(lo * hi);
    }

    private static double factorial(int n) {
        double f = 1;
        for (int i = 2; i <= n; i++) f *= i;
        return f;
    }

    /**
     * Windowed-sinc FIR: type 0 low pass at lowFreq, 2 high pass at highFreq, 1 band pass between
     * the two; window 0 RECT, 1 Kaiser, 2 Hanning, 3 Hamming, 4 Blackman, 5 Blackman-Harris.
     * Through gives a flat response.
     */
    public void UpDataFirEQ(int firType, int lowFreq, int highFreq, int window, boolean isThrough) {
        point = new double[241];
        if (isThrough) return;
        double low = Math.min(lowFreq, highFreq) / FIR_RATE;
        double high = Math.max(lowFreq, highFreq) / FIR_RATE;
        int m = (FIR_TAPS - 1) / 2;
        double[] h = new double[FIR_TAPS];
        for (int n = 0; n < FIR_TAPS; n++) {
            int k = n - m;
            double idealTap;
            if (firType == 0) {
                idealTap = sinc(lowFreq / FIR_RATE, k);
            } else if (firType == 2) {
                idealTap = (k == 0 ? 1 : 0) - sinc(highFreq / FIR_RATE, k);
            } else {
                idealTap = sinc(high, k) - sinc(low, k);
            }
            h[n] = idealTap * window(window, n);
        }
        for (int i = 0; i < point.length; i++) {
            double phase = 2 * Math.PI * Constants.LHFP_freq[i] / FIR_RATE;
            double re = 0, im = 0;
            for (int n = 0; n < FIR_TAPS; n++) {
                re += h[n] * Math.cos(phase * n);
                im -= h[n] * Math.sin(phase * n);
            }
            point[i] = Math.max(-100, 20 * Math.log10(Math.hypot(re, im) + 1e-12));
        }
    }

    /** Ideal low-pass tap k for a cutoff given as a fraction of the sample rate. */
    private static double sinc(double cutoff, int k) {
        return k == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * k) / (Math.PI * k);
    }

    private static double window(int type, int n) {
        double x = 2 * Math.PI * n / (FIR_TAPS - 1);
        switch (type) {
            case 1: {
                double r = 2.0 * n / (FIR_TAPS - 1) - 1;
                return bessel0(6 * Math.sqrt(1 - r * r)) / bessel0(6);
            }
            case 2: return 0.5 - 0.5 * Math.cos(x);
            case 3: return 0.54 - 0.46 * Math.cos(x);
            case 4: return 0.42 - 0.5 * Math.cos(x) + 0.08 * Math.cos(2 * x);
            case 5: return 0.35875 - 0.48829 * Math.cos(x) + 0.14128 * Math.cos(2 * x) - 0.01168 * Math.cos(3 * x);
            default: return 1;
        }
    }

    /** Modified Bessel function of order 0, for the Kaiser window. */
    private static double bessel0(double x) {
        double sum = 1, term = 1;
        for (int k = 1; k < 30; k++) {
            term *= (x / (2 * k)) * (x / (2 * k));
            sum += term;
        }
        return sum;
    }

    private static double sq(double v) {
        return v * v;
    }
}
