package com.example.mixer48.oscilloscope;

/**
 * One crossover section as EQSurfaceView.InitEq reads it: the filter type index, the slope index
 * (level) and the frequency in Hz. InitEq keeps them in the EqParam's gain and shf_db, as
 * setHpfTypeOrOct does.
 */
public class Xover {
    private final int filter;
    private final int level;
    private final short freq;

    public Xover(int filter, int level, short freq) {
        this.filter = filter;
        this.level = level;
        this.freq = freq;
    }

    public int getFilter() {
        return filter;
    }

    public int getLevel() {
        return level;
    }

    public short getFreq() {
        return freq;
    }
}
